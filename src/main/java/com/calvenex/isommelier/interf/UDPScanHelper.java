/*
 * Repeats a UDP scan for a device until a reply's SSID matches the last-used one, then publishes
 * that device's IP in the App and HttpGetTool globals and reports the SSID. The constructor starts
 * the scan at once. A Timer thread sends the scan order through the current UdpManager, and that
 * manager's callback feeds onDeviceFound. A subclass changes the manager, the send and the
 * reported type through the three protected hooks. onStop pauses only the timer and onResume
 * restarts it, while exitUdpManager or onDestroy end the scan for good by setting exited.
 */
package com.calvenex.isommelier.interf;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.UDPLib;
import com.calvenex.isommelier.util.UdpManager;
import com.calvenex.isommelier.util.WifiAdmin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 后台寻找上次使用的旧版（HTTP）设备：定时用 UdpManager 发送扫描命令，
 * 应答的SSID与上次使用的设备（WIFI_PSWD 中的 LastUse）相同时，记下设备的IP和SSID，
 * 停止扫描并回调 UdpCallBack.callBack(ssid)
 */
public class UDPScanHelper {

	private static final String TAG = "UDPScanHelper";
	/** 发送扫描命令的间隔 */
	private static final long SCAN_PERIOD = 4000;
	/** 第一次发送前稍等，让调用方先设置回调 */
	private static final long START_DELAY = 500;

	protected final Context mContext;
	private final String scanIp;
	private UdpManager udpManager;
	private UdpManager.UdpCallBack udpCallBack;
	private Timer timer;
	/** 找到设备或调用 exitUdpManager 后不再扫描 */
	private boolean exited = false;

	/**
	 * @param ip 扫描的地址（广播地址）
	 */
	public UDPScanHelper(String ip, Context context) {
		// The application context is kept, so the helper holds no reference to the screen that
		// created it.
		this.mContext = context.getApplicationContext();
		this.scanIp = ip;
		// newManager runs here, inside the superclass constructor and before any subclass
		// constructor body, so an override must not depend on subclass fields; setUdpCallBack can
		// still follow because the first send waits START_DELAY.
		startScan();
	}

	public void setUdpCallBack(UdpManager.UdpCallBack callBack) {
		this.udpCallBack = callBack;
	}

	private synchronized void startScan() {
		if (exited) {
			return;
		}
		// A manager is rebuilt only when it is missing or isLifeUdp reports it dead; otherwise
		// onResume reuses the existing one.
		if (udpManager == null || !udpManager.isLifeUdp()) {
			udpManager = newManager();
			udpManager.setUdpCallBack(new UdpManager.UdpCallBack() {
				@Override
				public void dataGet(ArrayList<HashMap<String, String>> data) {
					onDeviceFound(data);
				}
			});
		}
		// The null check keeps a single timer; stopTimer nulls the field so a later startScan can
		// schedule a new one.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The field is read once into a local because exitUdpManager may null it on
					// another thread between the check and the send.
					UdpManager manager = udpManager;
					if (manager != null) {
						sendScan(manager);
					}
				}
			}, START_DELAY, SCAN_PERIOD);
		}
	}

	/** 扫描用的 UdpManager */
	protected UdpManager newManager() {
		UdpManager manager = new UdpManager();
		manager.AddConnect(scanIp);
		return manager;
	}

	/** 发送一次扫描命令，在定时器线程中调用 */
	protected void sendScan(UdpManager manager) {
		manager.send(UDPLib.getUDPOrder(), true);
	}

	/** 找到的是否为旧版（HTTP）设备 */
	protected boolean isHttpType() {
		return true;
	}

	private synchronized void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Only the first reply in the list is checked. With LastUse "Dev" and a reply ssid of "Dev",
	 * the IP is stored and the scan ends; any other ssid, or a missing one, is ignored and
	 * scanning continues.
	 */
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
		// getSSID returns the name in quotes, which are stripped before comparing: a phone on
		// "Dev" gives isUpperWifiConnect false, and a phone on "Home" gives true.
		String mobileSsid = new WifiAdmin(mContext).getSSID().replaceAll("\"", "");
		App.ip = ip;
		HttpGetTool.ip = ip;
		App.IS_HTTP_TYPE = isHttpType();
		App.IS_SKIP_IN = false;
		// 手机不在设备的热点上，即设备已连到上级路由
		App.isUpperWifiConnect = !ssid.equals(mobileSsid);
		App.getInstance().setSsid(ssid);
		// The scan is shut down before the callback runs, so no second reply is handled; the
		// callback is read into a local because onDestroy may clear the field.
		exitUdpManager();
		UdpManager.UdpCallBack callBack = udpCallBack;
		if (callBack != null) {
			callBack.callBack(ssid);
		}
	}

	/**
	 * 停止扫描
	 */
	public synchronized void exitUdpManager() {
		// Setting exited first makes a later startScan return at once and makes any reply still in
		// flight drop out of onDeviceFound.
		exited = true;
		stopTimer();
		if (udpManager != null) {
			udpManager.setRead(false);
			udpManager.setUdpCallBack(null);
			udpManager.destroy();
			udpManager = null;
		}
	}

	public void onResume() {
		startScan();
	}

	/**
	 * 暂停发送，onResume 时继续
	 */
	public void onStop() {
		// The manager stays open, so replies that are already on the way still reach
		// onDeviceFound.
		stopTimer();
	}

	public void onDestroy() {
		exitUdpManager();
		udpCallBack = null;
	}
}
