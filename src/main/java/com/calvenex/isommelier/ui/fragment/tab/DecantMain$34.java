/*
 * Handles the product-id reply. The serial number in App.SERIALNUMBER picks the Chinese or English
 * icon sets, and the hotkey icons are refreshed at index 0. Values are cached in sf_version under
 * "SERIALNUMBER" plus the SSID, so SSID "X" uses key "SERIALNUMBERX".
 */
package com.calvenex.isommelier.ui.fragment.tab;

import com.b.a.a.h;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.PullParseService;
import com.calvenex.isommelier.util.AcrossDataUtils;
import com.calvenex.isommelier.util.LogHelper;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;

class DecantMain$34 extends h {
	final DecantMain decantMain;

	DecantMain$34(DecantMain decantMain) {
		this.decantMain = decantMain;
	}

	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// Fall back to the serial number saved for this SSID
		if (App.getInstance().getSsid() != null)
			App.SERIALNUMBER = this.decantMain.sf_version.getString("SERIALNUMBER"
					+ App.getInstance().getSsid(), null);
		// In this branch a null or non-"86" serial gives the English sets. With no SSID, the
		// previous App.SERIALNUMBER is used unchanged.
		if ((App.SERIALNUMBER != null)
				&& (App.SERIALNUMBER.startsWith("86"))) {
			this.decantMain.FnImages = this.decantMain.FnImages_zh;
			this.decantMain.optImages = this.decantMain.opt_zh;
		} else {
			this.decantMain.FnImages = this.decantMain.FnImages_en;
			this.decantMain.optImages = this.decantMain.opt_en;
		}
		this.decantMain.updateHotkeyIcon(0);
		LogHelper.i("uuu", "" + App.SERIALNUMBER);
	}

	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		try {
			// A 2000 status parses the body as text with AcrossDataUtils; any other status parses
			// it as XML.
			if (statusCode == 2000) {
				App.SERIALNUMBER = AcrossDataUtils
						.getDeviceInfos(new String(responseBody)).getProductId();
			} else {
				App.SERIALNUMBER = PullParseService
						.getProductIdByParseXml(new ByteArrayInputStream(
								responseBody));
			}
			// The serial is cached and the image sets changed only when both SSID and serial are
			// non-null; otherwise the current sets are kept.
			if ((App.getInstance().getSsid() != null)
					&& (App.SERIALNUMBER != null)) {
				this.decantMain.sf_version.edit()
						.putString("SERIALNUMBER"
								+ App.getInstance().getSsid(),
								App.SERIALNUMBER).commit();
				if (App.SERIALNUMBER.startsWith("86")) {
					this.decantMain.FnImages = this.decantMain.FnImages_zh;
					this.decantMain.optImages = this.decantMain.opt_zh;
				} else {
					this.decantMain.FnImages = this.decantMain.FnImages_en;
					this.decantMain.optImages = this.decantMain.opt_en;
				}
			}
			// The icons refresh even when the sets were not changed.
			this.decantMain.updateHotkeyIcon(0);
			// The main panel is shown only for an upper Wi-Fi connection that is not skipped, the
			// state DecantMain$3$1 and DecantMain$4$1 set.
			if ((App.isUpperWifiConnect) && (!App.IS_SKIP_IN)) {
				LogHelper.i("ccccc",
						"isUpperWifiConnect " + App.SERIALNUMBER);
				this.decantMain.ly_decant_main.setVisibility(0);
				this.decantMain.ly_decant_pair.setVisibility(8);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
