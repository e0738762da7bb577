package com.calvenex.isommelier.interf;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.common.Constant;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.UdpManagerNew;
import com.calvenex.isommelier.util.WifiAdmin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 后台寻找上次使用的新版设备：定时用 UdpManagerNew 向本网段的广播地址发送 "topifavine"，
 * 应答的SSID与上次使用的设备（WIFI_PSWD 中的 LastUse）相同时，记下设备的IP和SSID，
 * 停止扫描并回调 UdpCallBack.callBack(ssid)
 */
public class UDPScanHelperNew {

	private static final String TAG = "UDPScanHelperNew";
	private static final long SCAN_PERIOD = 4000;
	/** 第一次发送前稍等，让调用方先设置回调 */
	private static final long START_DELAY = 500;

	private final Context mContext;
	private UdpManagerNew udpManager;
	private UdpManagerNew.UdpCallBack udpCallBack;
	private Timer timer;
	private boolean exited = false;

	public UDPScanHelperNew(Context context) {
		this.mContext = context.getApplicationContext();
		startScan();
	}

	public void setUdpCallBack(UdpManagerNew.UdpCallBack callBack) {
		this.udpCallBack = callBack;
	}

	private synchronized void startScan() {
		if (exited) {
			return;
		}
		if (udpManager == null || !udpManager.isLifeUdp()) {
			udpManager = new UdpManagerNew(Constant.SCAN_PORT_NEW);
			udpManager.setUdpCallBack(new UdpManagerNew.UdpCallBack() {
				@Override
				public void dataGet(ArrayList<HashMap<String, String>> data) {
					onDeviceFound(data);
				}
			});
		}
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					UdpManagerNew manager = udpManager;
					if (manager != null) {
						manager.send(Constant.ORDER_SCAN_IP_NEW, getBroadcastIp(), Constant.SCAN_PORT_NEW);
					}
				}
			}, START_DELAY, SCAN_PERIOD);
		}
	}

	/**
	 * 本网段的广播地址，未连WIFI时为 255.255.255.255
	 */
	final String getBroadcastIp() {
		String period = NetUtil.IsWiFiConnected(mContext) ? NetUtil.getWifiPeriod(mContext) : null;
		return period != null ? period + ".255" : Constant.UDP_SCAN_IP;
	}

	private synchronized void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	final void onDeviceFound(ArrayList<HashMap<String, String>> data) {
		if (data == null || data.size() == 0 || exited) {
			return;
		}
		String ssid = data.get(0).get("ssid");
		String ip = data.get(0).get("ip");
		SharedPreferences pfs = mContext.getSharedPreferences("WIFI_PSWD", Context.MODE_PRIVATE);
		String lastUse = pfs.getString("LastUse", "NO");
		LogHelper.i(TAG, "found " + ssid + " " + ip + ", last use " + lastUse);
		if (ssid == null || !ssid.equals(lastUse)) {
			return;
		}
		String mobileSsid = new WifiAdmin(mContext).getSSID().replaceAll("\"", "");
		App.ip = ip;
		HttpGetTool.ip = ip;
		App.IS_HTTP_TYPE = false;
		App.IS_SKIP_IN = false;
		// 手机不在设备的热点上，即设备已连到上级路由
		App.isUpperWifiConnect = !ssid.equals(mobileSsid);
		App.getInstance().setSsid(ssid);
		exitUdpManager();
		UdpManagerNew.UdpCallBack callBack = udpCallBack;
		if (callBack != null) {
			callBack.callBack(ssid);
		}
	}

	/**
	 * 停止扫描
	 */
	public synchronized void exitUdpManager() {
		exited = true;
		stopTimer();
		if (udpManager != null) {
			udpManager.setUdpCallBack(null);
			udpManager.destroy();
			udpManager = null;
		}
	}

	public void onResume() {
		startScan();
	}

	public void onStop() {
		stopTimer();
	}

	public void onDestroy() {
		exitUdpManager();
		udpCallBack = null;
	}
}
