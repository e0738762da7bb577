/*
 * Turns the login response into text and hands it to Login, which parses it and owns the dialogs
 * this handler dismisses. A body that cannot be decoded as UTF-8 goes to onFailure with a null
 * error. On either branch, a new thread then runs ISommelierAPI.sendAllRecord2Server off the
 * calling thread.
 */
package com.calvenex.isommelier.ui.activity.profile;

import com.b.a.a.h;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.common.ISommelierAPI;
import com.calvenex.isommelier.util.DialogUtil;

import org.apache.http.Header;

class LoginResponseHandler extends h {
	
	final Login login;
	LoginResponseHandler(Login login){
		this.login = login;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String result = null;
		try {
			result = new String(responseBody, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			login.logMsg("test", "result:Exception");
		}

		login.logMsg("test", "wine result:" + result);

		if (null != result) {
			login.handlerData(result);
		} else {
			onFailure(statusCode, headers, responseBody, null);
		}

        new Thread(new Runnable() {

            @Override
            public void run() {

                ISommelierAPI.sendAllRecord2Server(App.Context());
            }
        }).start();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
		// Relies on Login.showLoadingDialog having set progressDialog before the request was sent.
		login.progressDialog.dismiss();
		DialogUtil.showTipErrorDialog(login.mContext,
				login.getString(R.string.Notice), login.getResources()
						.getString(R.string.conection_fail), login.getResources()
						.getString(R.string.ok), null);

	}
	
}
