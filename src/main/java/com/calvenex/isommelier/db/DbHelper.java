/*
 * Opens the app's SQLite database holding one table of decant records, created on first use. A
 * single shared helper is handed out by getInstance. An upgrade from an older version only re-runs
 * the "if not exists" create, so an existing table is left as it is.
 */
package com.calvenex.isommelier.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "calveNex.db";
	private static final int VERSION = 2;
	public static final String DECANT_TABLE_NAME = "TB_DECANT_RECORD_iF";

	public static final String CREATE_DECANT_TABLE = "create table if not "
			+ "exists " + DECANT_TABLE_NAME + "(" + "_id integer primary key "
			+ "autoincrement,ssid text,serialnumber text,wine_year_id "
			+ "text,decant_recipe_id text,wname text,wyear text, wtime "
			+ "varchar,user_id text, mac_address text,decant_time text, "
			+ "isUpdate text,latitude text,longitude text,decant_record_id text)";

	private static DbHelper mInstance;
	public static Context mContext;

	private DbHelper(Context context) {
		// CursorFactory设置为null,使用默认值
		super(context, DB_NAME, null, VERSION);
	}

	public static synchronized DbHelper getInstance(Context context) {
		mContext = context;
		// Only the first caller's context builds the helper; later contexts just overwrite
		// mContext.
		if (mInstance == null) {
			mInstance = new DbHelper(context);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DECANT_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

}
