/*
 * Passes each probed device and each probe error straight on to a ProbeResultCallback, and does
 * nothing when that callback is null.
 */
package com.telbevan.telbevan.probe2;

import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.callback.ProbeResultCallback;
import com.telbevan.telbevan.probe.ProbeListener;

class ProbeForwarder implements ProbeListener {

	private ProbeService service;

	private final ProbeResultCallback listener;

	ProbeForwarder(ProbeService service,
			ProbeResultCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onDevice(DeviceItemBean device) {
		if (listener != null) {
			listener.onSuccess(device);
		}
	}

	@Override
	public void onError(Exception e) {
		if (listener != null) {
			listener.onFailed(e);
		}
	}
}
