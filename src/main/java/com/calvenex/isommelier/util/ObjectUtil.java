/*
 * Saves a UserData object or a list of CountryInfo to SharedPreferences and reads it back. Saving
 * Java-serializes the object to bytes and stores them as a Base64 string, and reading reverses
 * those steps. Each kind has its own preferences file and key, so a reader only finds what the
 * matching save method wrote. Both readers return null when nothing was saved or when the stored
 * bytes cannot be read back as an object, so callers must handle null.
 */
package com.calvenex.isommelier.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.calvenex.isommelier.bean.CountryInfo;
import com.calvenex.isommelier.bean.UserData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

/**
 * 对象转换为字符串保存到SharedPreferences 并从SharedPreferences读取对象
 * 
 */
public class ObjectUtil {

	/**
	 * 获取保存的UserData对象
	 * 
	 * @param context
	 * @return 未保存或读取失败时返回null
	 */
	public static UserData userDataReadSession(Context context) {
		// The file "mUserData2" and key "mUserData" must match those used in userDataSaveSession,
		// or the read finds nothing and returns null.
		SharedPreferences pre = context.getSharedPreferences("mUserData2",Context.MODE_PRIVATE);
		final String UserDataBase64 = pre.getString("mUserData", null);
		if (UserDataBase64 != null) {
			// The DEFAULT flags match those used when encoding on save, including the line breaks
			// that encoding inserts.
			byte data[] = Base64.decode(UserDataBase64.getBytes(), Base64.DEFAULT);
			ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(data);
			try {
				ObjectInputStream objectInputStream = new ObjectInputStream(arrayInputStream);
				try {
					// The stored bytes must still match this app's UserData class; an incompatible
					// class change surfaces as an IOException, and the method returns null.
					return (UserData) objectInputStream.readObject();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	
	/**
	 * UserData对象保存到SharedPreferences
	 * @param mUserData
	 * @param context
	 */
	public static void userDataSaveSession(UserData mUserData, Context context) {
		SharedPreferences pre = context.getSharedPreferences("mUserData2",Context.MODE_PRIVATE);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(mUserData);
			// Serialized bytes are binary, so they pass through Base64 to fit in a string
			// preference.
			String userDataBase64 = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
			SharedPreferences.Editor editor = pre.edit();
			editor.putString("mUserData", userDataBase64);
			// commit writes synchronously, so a read that follows sees the new value; if
			// serializing fails, the exception is only printed and the previously stored value
			// stays.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("aaaaa","存储成功");
	}
	
	/**
	 * 获取保存的CountryInfo列表
	 * 
	 * @param context
	 * @return 未保存或读取失败时返回null
	 */
	@SuppressWarnings("unchecked")
	public static List<CountryInfo> countryInfoReadSession(Context context) {
		SharedPreferences pre = context.getSharedPreferences(
				"CountryInfo",Context.MODE_PRIVATE);
		final String CurrentMatchInfoBase64 = pre.getString("CountryInfo", null);
		if (CurrentMatchInfoBase64 != null) {
			byte data[] = Base64.decode(CurrentMatchInfoBase64.getBytes(),
					Base64.DEFAULT);
			ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(
					data);
			try {
				ObjectInputStream objectInputStream = new ObjectInputStream(
						arrayInputStream);
				try {
					// Because of erasure, the cast cannot check element types at runtime, so a
					// wrong element type would only fail later, when a caller uses that element.
					return (List<CountryInfo>) objectInputStream.readObject();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * CountryInfo列表保存到SharedPreferences
	 * @param mList
	 * @param context
	 */
	public static void countryInfoSaveSession(List<CountryInfo> mList, Context context) {
		SharedPreferences pre = context.getSharedPreferences("CountryInfo",
				Context.MODE_PRIVATE);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					byteArrayOutputStream);
			// The list and every element in it must be Serializable; otherwise writeObject throws
			// and nothing is stored.
			objectOutputStream.writeObject(mList);
			String userDataBase64 = new String(Base64.encode(
					byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
			SharedPreferences.Editor editor = pre.edit();
			editor.putString("CountryInfo", userDataBase64);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("aaaaa","存储成功");

	}

}
