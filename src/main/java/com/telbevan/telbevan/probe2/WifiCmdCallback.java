/*
 * Reads the reply to the upgrade command. wifi_cmd 1 with suc 0 means the device accepted it, so
 * the caller is told the update started and retryTask is scheduled 5 s later. Any other reply, an
 * unreadable one or a failed request reports onUpdateResult(false).
 */
package com.telbevan.telbevan.probe2;

import org.json.JSONException;
import org.json.JSONObject;

import com.telbevan.telbevan.net.http.HttpCallback;

class WifiCmdCallback implements HttpCallback {

	private UpdateChecker checker;

	WifiCmdCallback(UpdateChecker checker) {
		this.checker = checker;
	}

	@Override
	public void receiveSuccess(JSONObject response) {
		try {
			int errorCode = response.getInt("wifi_cmd");
			int state = response.getInt("suc");
			if (1 == errorCode && state == 0) {
				checker.callback.onUpdateStarted();
				UpdateChecker.handler.postDelayed(checker.retryTask,
						5000L);
			} else {
				checker.callback.onUpdateResult(false);
			}
		} catch (JSONException e) {
			checker.callback.onUpdateResult(false);
		}
	}

	@Override
	public void receiveFailed(String error) {
		if (null != checker.callback) {
			checker.callback.onUpdateResult(false);
		}
	}
}
