/*
 * Reads and writes decant records in the helper's table. Every method locks on the singleton
 * helper, so all instances share one lock. Each method reopens the database if an earlier call
 * closed it and closes it again when done. Records awaiting upload are those whose isUpdate text
 * is "false"; records with an empty, "null" or missing user_id count as having no user. Inserts,
 * updates and user changes run in a transaction and report success as a boolean; delete does not.
 */
package com.calvenex.isommelier.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvenex.isommelier.bean.DecantRecordInfo;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.common.ISommelierAPI;

import java.util.ArrayList;

public class DecantRecordService {

	private DbHelper helper;
	private SQLiteDatabase db;

	public DecantRecordService(Context context) {
		helper = DbHelper.getInstance(context);
		// Opened here, but every method closes it after use, so each later call reopens it under
		// the lock.
		db = helper.getWritableDatabase();
	}

	// 查询 醒酒记录
	public ArrayList<DecantRecordInfo> getAllUnUpdateDecantRecord() {
		synchronized (helper) {
			if (!db.isOpen()) {
				db = helper.getWritableDatabase();
			}
			// Matches the stored text "false", not a boolean, so rows saved with any other
			// isUpdate text are never returned.
			Cursor cursor = db.rawQuery(
					"select * from " + DbHelper.DECANT_TABLE_NAME
							+ " where isUpdate=?",
					new String[] { String.valueOf("false") });
			ArrayList<DecantRecordInfo> decantRecordList = new ArrayList<DecantRecordInfo>();

			while (cursor.moveToNext()) {
				DecantRecordInfo info = new DecantRecordInfo();
				info.setId(cursor.getString(cursor.getColumnIndex("_id")));
				info.setUser_id(cursor.getString(cursor
						.getColumnIndex("user_id")));
				info.setSerialnumber(cursor.getString(cursor
						.getColumnIndex("serialnumber")));
				info.setWine_year_id(cursor.getString(cursor
						.getColumnIndex("wine_year_id")));
				info.setDecant_recipe_id(cursor.getString(cursor
						.getColumnIndex("decant_recipe_id")));
				info.setWname(cursor.getString(cursor.getColumnIndex("wname")));
				info.setWyear(cursor.getString(cursor.getColumnIndex("wyear")));
				info.setWtime(cursor.getString(cursor.getColumnIndex("wtime")));
				info.setIsUpdate(cursor.getString(cursor
						.getColumnIndex("isUpdate")));
				info.setMac_address(cursor.getString(cursor
						.getColumnIndex("mac_address")));
				info.setSsid(cursor.getString(cursor.getColumnIndex("ssid")));
				info.setDecant_time(cursor.getString(cursor
						.getColumnIndex("decant_time")));
				info.setLongitude(cursor.getString(cursor
						.getColumnIndex("longitude")));
				info.setLatitude(cursor.getString(cursor
						.getColumnIndex("latitude")));
				decantRecordList.add(info);
			}
			cursor.close();
			db.close();
			return decantRecordList;
		}
	}

	// 查询 没有用户的醒酒记录
	public ArrayList<DecantRecordInfo> getAllUnUndateUserDecantRecord() {
		synchronized (helper) {
			if (!db.isOpen()) {
				db = helper.getWritableDatabase();
			}
			// Covers three ways a missing user can be stored: an empty string, the literal text
			// "null", and SQL NULL.
			Cursor cursor = db.rawQuery(
					"select * from " + DbHelper.DECANT_TABLE_NAME
							+ " where user_id=? or user_id=? or user_id is null",
					new String[] { "", "null" });
			ArrayList<DecantRecordInfo> decantRecordList = new ArrayList<DecantRecordInfo>();

			while (cursor.moveToNext()) {
				DecantRecordInfo info = new DecantRecordInfo();
				info.setId(cursor.getString(cursor.getColumnIndex("_id")));
				info.setUser_id(cursor.getString(cursor
						.getColumnIndex("user_id")));
				info.setSerialnumber(cursor.getString(cursor
						.getColumnIndex("serialnumber")));
				info.setWine_year_id(cursor.getString(cursor
						.getColumnIndex("wine_year_id")));
				info.setDecant_recipe_id(cursor.getString(cursor
						.getColumnIndex("decant_recipe_id")));
				info.setWname(cursor.getString(cursor.getColumnIndex("wname")));
				info.setWyear(cursor.getString(cursor.getColumnIndex("wyear")));
				info.setWtime(cursor.getString(cursor.getColumnIndex("wtime")));
				info.setIsUpdate(cursor.getString(cursor
						.getColumnIndex("isUpdate")));
				info.setMac_address(cursor.getString(cursor
						.getColumnIndex("mac_address")));
				info.setSsid(cursor.getString(cursor.getColumnIndex("ssid")));
				info.setDecant_time(cursor.getString(cursor
						.getColumnIndex("decant_time")));
				info.setLongitude(cursor.getString(cursor
						.getColumnIndex("longitude")));
				info.setLatitude(cursor.getString(cursor
						.getColumnIndex("latitude")));
				info.setDecant_record_id(cursor.getString(cursor
						.getColumnIndex("decant_record_id")));
				decantRecordList.add(info);
			}
			cursor.close();
			db.close();
			return decantRecordList;
		}
	}

	// 新增一条醒酒记录
	public boolean save(DecantRecordInfo info) {
		synchronized (helper) {
			if (!db.isOpen()) {
				db = helper.getWritableDatabase();
			}
			// If the insert throws, the transaction is never marked successful, so endTransaction
			// rolls it back and false is returned. _id is assigned by autoincrement, and
			// decant_record_id stays NULL until update sets it.
			db.beginTransaction();
			try {
				db.execSQL(
						"insert into TB_DECANT_RECORD_iF(user_id, serialnumber,wine_year_id,"
								+ "decant_recipe_id,wname,wyear,wtime,isUpdate,mac_address,ssid,decant_time,"
								+ "longitude,latitude) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { info.getUser_id(),
								info.getSerialnumber(), info.getWine_year_id(),
								info.getDecant_recipe_id(), info.getWname(),
								info.getWyear(), info.getWtime(),
								info.getIsUpdate(), info.getMac_address(),
								info.getSsid(), info.getDecant_time(),
								info.getLongtitude(), info.getLatitude() });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				db.endTransaction();
			}
			db.close();
		}
		// Runs only after a successful insert, once the helper lock is released: an upload holds
		// ISommelierAPI's lock and then takes the helper's.
		ISommelierAPI.sendAllRecord2Server(App.Context());
		return true;
	}

	// 更新上传状态、用户和记录id
	public boolean update(DecantRecordInfo info) {
		synchronized (helper) {
			if (!db.isOpen()) {
				db = helper.getWritableDatabase();
			}
			db.beginTransaction();
			try {
				// Returns true even when no row has this _id, because execSQL reports no row
				// count.
				db.execSQL(
						"update TB_DECANT_RECORD_iF set isUpdate=?,user_id=?,decant_record_id=? where _id=?",
						new Object[] { info.getIsUpdate(), info.getUser_id(),
								info.getDecant_record_id(), info.getId() });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				db.endTransaction();
			}
			db.close();
			return true;
		}
	}

	// 更新记录所属用户
	public boolean updateUserRecord(DecantRecordInfo info) {
		synchronized (helper) {
			if (!db.isOpen()) {
				db = helper.getWritableDatabase();
			}
			db.beginTransaction();
			try {
				// Changes only the owner; upload state and record id stay as they were.
				db.execSQL(
						"update TB_DECANT_RECORD_iF set user_id=? where _id=?",
						new Object[] { info.getUser_id(), info.getId() });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				db.endTransaction();
			}
			db.close();
			return true;
		}
	}

	// 删除 醒酒记录
	public void delete(String id) {
		synchronized (helper) {
			if (!db.isOpen()) {
				db = helper.getWritableDatabase();
			}
			// No transaction and no catch, so a failure reaches the caller, and a missing id
			// deletes nothing.
			db.execSQL("delete from TB_DECANT_RECORD_iF where _id=?",
					new Object[] { id });
			db.close();
		}
	}

}
