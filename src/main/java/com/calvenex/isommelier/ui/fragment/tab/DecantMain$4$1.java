/*
 * Runs on the UI thread when the UdpManagerNew scan finds the last-used device on another network,
 * and enters the main flow in non-HTTP mode.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import com.calvenex.isommelier.common.App;

class DecantMain$4$1 implements Runnable {
	final DecantMain$4 parent;
	final String ssid;

	DecantMain$4$1(DecantMain$4 parent, String ssid) {
		this.parent = parent;
		this.ssid = ssid;
	}

	public void run() {
		App.IS_SKIP_IN = false;
		App.isUpperWifiConnect = true;
		// IS_HTTP_TYPE false puts DecantMain$30 into timed mode, where it allows a new status
		// query about every 3 seconds without a reply.
		App.IS_HTTP_TYPE = false;
		this.parent.decantMain.app.setSsid(this.ssid);
		this.parent.decantMain.udpScanHelperNew.exitUdpManager();
		this.parent.decantMain.udpScanHelper.exitUdpManager();
		this.parent.decantMain.scanUpdateUI();
		this.parent.decantMain.queryStatus();
	}
}
