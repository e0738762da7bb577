/*
 * Runs on the UI thread when the UDP scan in DecantMain$3 finds the last-used device on a network
 * other than MOBILE_SELF_SSID, and switches the screen into HTTP mode.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import com.calvenex.isommelier.common.App;

class DecantMain$3$1 implements Runnable {
	final DecantMain$3 parent;
	final String ssid;

	DecantMain$3$1(DecantMain$3 parent, String ssid) {
		this.parent = parent;
		this.ssid = ssid;
	}

	public void run() {
		// Clearing IS_SKIP_IN while isUpperWifiConnect is true is the pair that DecantMain$34
		// checks before it shows the main layout.
		App.IS_SKIP_IN = false;
		App.isUpperWifiConnect = true;
		App.IS_HTTP_TYPE = true;
		this.parent.decantMain.app.setSsid(this.ssid);
		this.parent.decantMain.udpScanHelperNew.exitUdpManager();
		this.parent.decantMain.udpScanHelper.exitUdpManager();
		this.parent.decantMain.scanUpdateUI();
		this.parent.decantMain.queryStatus();
	}
}
