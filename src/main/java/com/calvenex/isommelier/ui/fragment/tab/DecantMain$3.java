/*
 * Handles results from the UdpManager scan. It reads only the first entry's "ssid" and "ip", and
 * posts one of two UI-thread tasks that set the connection mode.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.util.UdpManager;

import java.util.ArrayList;
import java.util.HashMap;

class DecantMain$3 implements UdpManager.UdpCallBack {
	final DecantMain decantMain;

	DecantMain$3(DecantMain decantMain) {
		this.decantMain = decantMain;
	}

	public void dataGet(ArrayList<HashMap<String, String>> list) {
		String ssid;
		if ((list != null) && (list.size() > 0)) {
			ssid = list.get(0).get("ssid");
			String ip = list.get(0).get("ip");
			// The two branches cannot both run. Take lastUseriSommelier "A" and a scanned ssid
			// "A": MOBILE_SELF_SSID "B" takes this branch, "A" takes the next one, and null takes
			// neither.
			if (ssid.equals(this.decantMain.lastUseriSommelier)
					&& (this.decantMain.MOBILE_SELF_SSID != null)
					&& (!this.decantMain.MOBILE_SELF_SSID.equals(ssid))) {
				// The address is stored on the calling thread before the activity check, so it is
				// updated even when the fragment is detached and the task is never posted.
				App.ip = ip;
				HttpGetTool.ip = ip;
				if (this.decantMain.getActivity() == null)
					return;
				this.decantMain.getActivity().runOnUiThread(
						new DecantMain$3$1(this, ssid));
			}
			if ((ssid.equals(this.decantMain.lastUseriSommelier))
					&& (ssid.equals(this.decantMain.MOBILE_SELF_SSID))
					&& (this.decantMain.getActivity() != null))
				this.decantMain.getActivity().runOnUiThread(
						new DecantMain$3$2(this, ip, ssid));
		}
	}
}
