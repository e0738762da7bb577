package com.calvenex.isommelier.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.b.a.a.b;
import com.b.a.a.h;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.common.Constant;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.http.PullParseService;

import org.apache.http.Header;

import java.io.ByteArrayInputStream;

/**
 * 读取设备信息：序列号、WIFI版本、MCU版本，存入 App
 */
public class MachineUtils {

	private static final String TAG = "MachineUtils";
	private static final int ACROSS_SUCCESS = 2000;

	/**
	 * 读取还未知的设备信息（序列号按SSID保存在设置中）
	 */
	public static void initMachineInfo(Context context, b client) {
		if (context == null || client == null || App.IS_SKIP_IN || BaseUtil.isNull(App.getInstance().getSsid())) {
			return;
		}
		final SharedPreferences sp = App.getInstance().getSharedPreferences(Constant.ISOMMELIER,
				Context.MODE_PRIVATE);
		final String key = "SERIALNUMBER" + App.getInstance().getSsid();
		if (App.SERIALNUMBER == null) {
			App.SERIALNUMBER = sp.getString(key, null);
		}
		if (App.SERIALNUMBER == null) {
			HttpGetTool.getinstance().getproductid(client, new h() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						if (statusCode == ACROSS_SUCCESS) {
							App.SERIALNUMBER = AcrossDataUtils.getDeviceInfos(new String(responseBody)).getProductId();
						} else {
							App.SERIALNUMBER = PullParseService
									.getProductIdByParseXml(new ByteArrayInputStream(responseBody));
						}
						if (App.SERIALNUMBER != null) {
							sp.edit().putString(key, App.SERIALNUMBER).commit();
						}
						LogHelper.i(TAG, "SERIALNUMBER=" + App.SERIALNUMBER);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					LogHelper.i(TAG, "getproductid failed " + statusCode);
				}
			});
		}
		if (App.WIFI_VERSION == null) {
			HttpGetTool.getinstance().getWifiVer(client, new h() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						if (statusCode == ACROSS_SUCCESS) {
							App.WIFI_VERSION = AcrossDataUtils.getDeviceInfos(new String(responseBody)).getWifiVersion();
						} else {
							App.WIFI_VERSION = PullParseService
									.getWifiVersionByParseXml(new ByteArrayInputStream(responseBody));
						}
						LogHelper.i(TAG, "WIFI_VERSION=" + App.WIFI_VERSION);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					LogHelper.i(TAG, "getWifiVer failed " + statusCode);
				}
			});
		}
		if (App.MCU_VERSION == null) {
			getMcuversion(context, client);
		}
	}

	/**
	 * 读取MCU版本（wop_mcuversion），存入 App.MCU_VERSION；含 "E++2.14" 的旧版本视为没有
	 */
	public static void getMcuversion(Context context, b client) {
		if (client == null || App.IS_SKIP_IN) {
			return;
		}
		HttpGetTool.getinstance().getMcuversion(client, new h() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String version;
					if (statusCode == ACROSS_SUCCESS) {
						version = AcrossDataUtils.getDeviceInfos(new String(responseBody)).getMcuVersion();
						if (version != null && version.contains("E++2.14")) {
							version = null;
						}
					} else {
						version = PullParseService.getMucVersionByParseXml(new ByteArrayInputStream(responseBody));
					}
					App.MCU_VERSION = BaseUtil.isNull(version) ? null : version;
					LogHelper.i(TAG, "MCU_VERSION=" + App.MCU_VERSION);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogHelper.i(TAG, "getMcuversion failed " + statusCode);
			}
		});
	}
}
