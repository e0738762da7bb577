/*
 * Runs on the UI thread when the scanned SSID equals MOBILE_SELF_SSID, and records the device
 * address in HTTP mode.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.HttpGetTool;

class DecantMain$3$2 implements Runnable {
	final DecantMain$3 parent;
	final String ip;
	final String ssid;

	DecantMain$3$2(DecantMain$3 parent, String ip, String ssid) {
		this.parent = parent;
		this.ip = ip;
		this.ssid = ssid;
	}

	public void run() {
		// The address goes into both App.ip and HttpGetTool.ip, since each holds its own static
		// copy.
		App.ip = ip;
		HttpGetTool.ip = ip;
		// With isUpperWifiConnect false, DecantMain$34 will not show the main layout by itself, so
		// checkUpperWifi is called instead.
		App.isUpperWifiConnect = false;
		App.IS_HTTP_TYPE = true;
		this.parent.decantMain.app.setSsid(this.ssid);
		this.parent.decantMain.checkUpperWifi();
		this.parent.decantMain.udpScanHelperNew.exitUdpManager();
		this.parent.decantMain.udpScanHelper.exitUdpManager();
	}
}
