/*
 * Handles the authority reply. It dismisses the loading dialog in both outcomes and parses the XML
 * body for an authority string.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import android.widget.Toast;

import com.b.a.a.h;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.PullParseService;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;

class DecantMain$33 extends h {
	final DecantMain decantMain;

	DecantMain$33(DecantMain decantMain) {
		this.decantMain = decantMain;
	}

	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		if (this.decantMain.dialog != null)
			this.decantMain.dialog.dismiss();
	}

	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		if (this.decantMain.dialog != null)
			this.decantMain.dialog.dismiss();
		try {
			String authority = PullParseService
					.getAuthorityByParseXml(new ByteArrayInputStream(
							responseBody));
			if (authority != null) {
				// "wop_authority" lets the user in. Any other non-null value sets IS_SKIP_IN and
				// calls getLostAuth. A null result means nothing could be parsed, and a short
				// toast (duration 0 is Toast.LENGTH_SHORT) reports the machine as disconnected.
				if (authority.equals("wop_authority")) {
					App.IS_SKIP_IN = false;
				} else {
					App.IS_SKIP_IN = true;
					this.decantMain.getLostAuth();
				}
			} else {
				Toast.makeText(this.decantMain.getActivity(),
						this.decantMain.getString(R.string.the_machine_has_disconnected),
						0).show();
			}
		} catch (Exception e) {
			// A parse exception is only printed, so the dialog is closed but no flag changes.
			e.printStackTrace();
		}
	}
}
