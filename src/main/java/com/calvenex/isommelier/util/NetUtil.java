package com.calvenex.isommelier.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.calvenex.isommelier.common.Constant;
import com.telbevan.telbevan.common.HostSetting;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络状态
 */
public class NetUtil {

	/** pingServer 成功：已连上网络 */
	public static final int PING_SUCCESS = 3;
	/** pingServer 失败 */
	public static final int PING_FAILED = 4;
	private static final int PING_TIMEOUT = 3000;

	/** 新版设备热点的网段 */
	private static final String MACHINE_SELF_IP_NEW_PERIOD = "10.10.100";

	/**
	 * WIFI是否已连接
	 */
	@SuppressWarnings("deprecation")
	public static boolean IsWiFiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetConnetced(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型：ConnectivityManager 的类型；手机连在旧版设备的热点上时为 TYPE_WIFI + 10，
	 * 连在新版设备的热点上时为 TYPE_WIFI + 11；无网络时为 -1
	 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		int type = info.getType();
		if (type == ConnectivityManager.TYPE_WIFI) {
			String period = getWifiPeriod(context);
			if (Constant.MACHINE_SELF_IP_OLD_PERIOD.equals(period)) {
				return ConnectivityManager.TYPE_WIFI + 10;
			}
			if (MACHINE_SELF_IP_NEW_PERIOD.equals(period)) {
				return ConnectivityManager.TYPE_WIFI + 11;
			}
		}
		return type;
	}

	/**
	 * 手机WIFI地址所在的网段（前三段，如 "192.168.1"）；没有WIFI地址时为null
	 */
	public static String getWifiPeriod(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
		if (wifiInfo == null || wifiInfo.getIpAddress() == 0) {
			return null;
		}
		int ipAddress = wifiInfo.getIpAddress();
		return (ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "." + ((ipAddress >> 16) & 0xff);
	}

	/**
	 * 检查服务器是否可访问（HTTP请求，任何应答都算成功），结果发给handler：
	 * PING_SUCCESS（3）或 PING_FAILED（4）。会阻塞，需在子线程中调用
	 */
	public static void pingServer(String host, Handler handler) {
		boolean reachable = false;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(HostSetting.cloudUrl("http://" + host + "/"));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(PING_TIMEOUT);
			conn.setReadTimeout(PING_TIMEOUT);
			conn.setRequestMethod("GET");
			conn.getResponseCode();
			reachable = true;
		} catch (Exception e) {
			LogHelper.i("NetUtil", "ping " + host + " failed: " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (handler != null) {
			handler.sendEmptyMessage(reachable ? PING_SUCCESS : PING_FAILED);
		}
	}
}
