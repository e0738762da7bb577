/*
 * Handles UdpManagerNew scan results from the first entry only, and posts DecantMain$4$1 or
 * DecantMain$4$2 to the UI thread.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.util.UdpManagerNew;

import java.util.ArrayList;
import java.util.HashMap;

class DecantMain$4 implements UdpManagerNew.UdpCallBack {
	final DecantMain decantMain;

	DecantMain$4(DecantMain decantMain) {
		this.decantMain = decantMain;
	}

	public void dataGet(ArrayList<HashMap<String, String>> list) {
		String ssid;
		if ((list != null) && (list.size() > 0)) {
			ssid = list.get(0).get("ssid");
			String ip = list.get(0).get("ip");
			// Unlike DecantMain$3, there is no null check on MOBILE_SELF_SSID. With
			// MOBILE_SELF_SSID null and ssid equal to lastUseriSommelier, equals(null) is false,
			// so this branch runs.
			if ((ssid.equals(this.decantMain.lastUseriSommelier))
					&& (!ssid.equals(this.decantMain.MOBILE_SELF_SSID))) {
				App.ip = ip;
				HttpGetTool.ip = ip;
				if (this.decantMain.getActivity() == null)
					return;
				this.decantMain.getActivity().runOnUiThread(
						new DecantMain$4$1(this, ssid));
			}
			if ((ssid.equals(this.decantMain.lastUseriSommelier))
					&& (ssid.equals(this.decantMain.MOBILE_SELF_SSID))
					&& (this.decantMain.getActivity() != null))
				this.decantMain.getActivity().runOnUiThread(
						new DecantMain$4$2(this, ip, ssid));
		}
	}
}
