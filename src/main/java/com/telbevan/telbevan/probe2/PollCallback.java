/*
 * Handles each polled version reply. When suc is 0 and ver equals the target id stored in
 * UpdateChecker.deviceId, it cancels the poll timer, stops the broker and reports success.
 */
package com.telbevan.telbevan.probe2;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.telbevan.telbevan.net.http.HttpCallback;
import com.telbevan.telbevan.probe.ProbeBroker;

class PollCallback implements HttpCallback {

	private PollTimer timer;

	PollCallback(PollTimer timer) {
		this.timer = timer;
	}

	@Override
	public void receiveSuccess(JSONObject response) {
		try {
			// A reply missing suc or ver throws JSONException and is ignored, as are failed
			// requests, so polling goes on until a match or the timeout.
			int suc = response.getInt("suc");
			String version = response.getString("ver");
			if (suc == 0
					&& TextUtils.equals(timer.checker.deviceId, version)) {
				timer.checker.pollTimer.cancel();

				ProbeBroker.mInstance.stop();

				if (null != timer.checker.callback) {
					timer.checker.callback.onUpdateResult(true);
				}
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public void receiveFailed(String error) {
	}

}
