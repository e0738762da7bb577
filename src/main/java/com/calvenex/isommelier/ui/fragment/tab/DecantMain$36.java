/*
 * Handles the SSID reply; a failure is ignored.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import com.b.a.a.h;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.http.PullParseService;
import com.calvenex.isommelier.util.LogHelper;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;

class DecantMain$36 extends h {
	final DecantMain decantMain;

	DecantMain$36(DecantMain decantMain) {
		this.decantMain = decantMain;
	}

	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
	}

	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		try {
			String ssid = PullParseService
					.getSsidByParseXml(new ByteArrayInputStream(responseBody));
			LogHelper.i("ccccc", "ssid:" + ssid);
			// A product-id request through proHandler is made only when the parsed SSID is
			// non-null and differs from the current one. An unchanged SSID sends nothing, so the
			// cached serial number stays as it is.
			if ((ssid != null) && (!ssid.equals(App.getInstance().getSsid()))) {
				App.getInstance().setSsid(ssid);
				HttpGetTool.getinstance().getproductid(App.controlClient,
						this.decantMain.proHandler);
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
