/*
 * Turns an HTTP result into a ResponseCallback call: a non-null JSON response yields its data3
 * string, and a null response or a transport error yields onFailed.
 */
package com.telbevan.telbevan.probe2;

import org.json.JSONObject;

import com.telbevan.telbevan.net.http.HttpCallback;

class HttpResponseAdapter implements HttpCallback {

	private DeviceManager manager;

	private final com.telbevan.telbevan.callback.ResponseCallback listener;

	HttpResponseAdapter(DeviceManager manager,
			com.telbevan.telbevan.callback.ResponseCallback listener) {
		this.listener = listener;
	}

	@Override
	public void receiveSuccess(JSONObject response) {
		if (response == null) {
			if (listener != null) {
				listener.onFailed(new Exception("response is null"));
			}
		} else {
			// optString gives an empty string when data3 is missing, so onSuccess still fires.
			String str = response.optString("data3");

			if (listener != null) {
				listener.onSuccess(str);
			}
		}
	}

	@Override
	public void receiveFailed(String error) {
		if (listener != null) {
			listener.onFailed(new Exception(error));
		}
	}
}
