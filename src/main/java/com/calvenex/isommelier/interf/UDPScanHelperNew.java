/*
 * Scans for new-type devices using a UdpManagerNew bound to Constant.SCAN_PORT_NEW. It sends each
 * scan order to the current subnet's broadcast address, computed at every send, and marks a found
 * device as not HTTP type. The null address given to the superclass constructor is never used.
 */
package com.calvenex.isommelier.interf;

import android.content.Context;

import com.calvenex.isommelier.common.Constant;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.UdpManager;
import com.calvenex.isommelier.util.UdpManagerNew;

/**
 * 后台寻找上次使用的新版设备：定时用 UdpManagerNew 向本网段的广播地址发送 "topifavine"，
 * 应答的SSID与上次使用的设备（WIFI_PSWD 中的 LastUse）相同时，记下设备的IP和SSID，
 * 停止扫描并回调 UdpCallBack.callBack(ssid)。扫描的过程同 UDPScanHelper。
 */
public class UDPScanHelperNew extends UDPScanHelper {

	public UDPScanHelperNew(Context context) {
		super(null, context);
	}

	@Override
	protected UdpManager newManager() {
		return new UdpManagerNew(Constant.SCAN_PORT_NEW);
	}

	@Override
	protected void sendScan(UdpManager manager) {
		((UdpManagerNew) manager).send(Constant.ORDER_SCAN_IP_NEW, getBroadcastIp(), Constant.SCAN_PORT_NEW);
	}

	@Override
	protected boolean isHttpType() {
		return false;
	}

	/**
	 * 本网段的广播地址，未连WIFI时为 255.255.255.255
	 */
	final String getBroadcastIp() {
		String period = NetUtil.IsWiFiConnected(mContext) ? NetUtil.getWifiPeriod(mContext) : null;
		return period != null ? period + ".255" : Constant.UDP_SCAN_IP;
	}
}
