/*
 * Handles the reply for ChangePasswordByCode. onSuccess turns the body into a UTF-8 string and
 * hands it to the activity's handlerData, and falls back to onFailure when no string could be
 * made. onFailure dismisses the activity's loading dialog and shows a connection-failure tip.
 */
package com.calvenex.isommelier.ui.activity.profile;

import com.b.a.a.h;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.util.DialogUtil;

import org.apache.http.Header;

class ChangePasswordByCodeResponseHandler extends h{

	/**
	 * Gives the callbacks access to the activity's handlerData, dialog and mContext.
	 */
	final ChangePasswordByCode activity;
	
	ChangePasswordByCodeResponseHandler(ChangePasswordByCode activity){
		super();
		this.activity=activity;
	}
	
	@Override
	public void onSuccess(int i, Header[] headers, byte[] responseBody) {
		String result = null;
		try {
			// Throws on a null body or an unsupported charset; either case leaves result null and
			// reaches onFailure.
			result = new String(responseBody, "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
			activity.logMsg("test", "result:Exception");
		}
		activity.logMsg("test", "wine result:" + result);
		if (result != null) {
			activity.handlerData(result);
		} else {
			// Passes a null Throwable, which onFailure never reads.
			onFailure(i, headers, responseBody, null);
		}
	}
	
	@Override
	public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
		// Hide Progress Dialog
		activity.dialog.dismiss();
		DialogUtil.showTipErrorDialog(activity.mContext,
				activity.getString(R.string.Notice),
				activity.getResources().getString(R.string.conection_fail),
				activity.getResources().getString(R.string.ok),null);
	}
	
}
