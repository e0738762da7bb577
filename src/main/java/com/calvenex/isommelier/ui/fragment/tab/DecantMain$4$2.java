/*
 * Runs on the UI thread when the UdpManagerNew scan reports the phone's own SSID. It records the
 * device address in non-HTTP mode and hands off to checkUpperWifi.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.HttpGetTool;

class DecantMain$4$2 implements Runnable {
	final DecantMain$4 parent;
	final String ip;
	final String ssid;

	DecantMain$4$2(DecantMain$4 parent, String ip,
			String ssid) {
		this.parent = parent;
		this.ip = ip;
		this.ssid = ssid;
	}

	public void run() {
		App.ip = ip;
		HttpGetTool.ip = ip;
		App.isUpperWifiConnect = false;
		App.IS_HTTP_TYPE = false;
		// The SSID is set before checkUpperWifi so that call sees the current network.
		this.parent.decantMain.app.setSsid(this.ssid);
		this.parent.decantMain.checkUpperWifi();
		this.parent.decantMain.udpScanHelperNew.exitUdpManager();
		this.parent.decantMain.udpScanHelper.exitUdpManager();
	}
}
