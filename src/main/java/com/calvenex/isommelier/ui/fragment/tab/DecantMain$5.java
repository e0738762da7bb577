/*
 * Handles the link-status reply. When the link is up, it leaves scanning and enters the main
 * screen.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import com.b.a.a.h;
import com.calvenex.isommelier.bean.Linkstatus;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.PullParseService;
import com.calvenex.isommelier.util.MachineUtils;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;

class DecantMain$5 extends h {
	final DecantMain decantMain;

	DecantMain$5(DecantMain decantMain) {
		this.decantMain = decantMain;
	}

	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
	}

	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					responseBody);
			// The body is parsed as XML even for status 2000, so a parse exception on that path
			// skips the switch.
			Linkstatus linkstatus = PullParseService
					.getlinkstatusByParseXml(inputStream);
			// The switch happens if the parsed state is "1" or the status code is 2000 alone. Any
			// other reply, or a failure, changes nothing.
			if (((linkstatus != null) && ("1".equals(linkstatus
					.getState()))) || (statusCode == 2000)) {
				App.IS_SKIP_IN = false;
				// Both scanners are stopped before initMachineInfo and queryStatus start talking
				// to the device.
				this.decantMain.udpScanHelper.exitUdpManager();
				this.decantMain.udpScanHelperNew.exitUdpManager();
				this.decantMain.ly_decant_main.setVisibility(0);
				this.decantMain.ly_decant_pair.setVisibility(8);
				MachineUtils.initMachineInfo(this.decantMain.getActivity(),
						App.controlClient);
				this.decantMain.queryStatus();
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
