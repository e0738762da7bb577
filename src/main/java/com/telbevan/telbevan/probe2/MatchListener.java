/*
 * Probe listener used during a firmware update. When a probed device reports a version equal to
 * the id given to UpdateChecker.startUpdate, it cancels polling, stops the broker and reports
 * success; errors are ignored.
 */
package com.telbevan.telbevan.probe2;

import android.text.TextUtils;

import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.probe.ProbeBroker;
import com.telbevan.telbevan.probe.ProbeListener;

class MatchListener implements ProbeListener {

	private UpdateChecker checker;

	MatchListener(UpdateChecker checker) {
		this.checker = checker;
	}

	@Override
	public void onDevice(DeviceItemBean device) {
		if (TextUtils.equals(checker.deviceId, device.getVersion())) {
			checker.pollTimer.cancel();
			ProbeBroker.mInstance.stop();
			if (null != checker.callback) {
				checker.callback.onUpdateResult(true);
			}
		}
	}

	@Override
	public void onError(Exception e) {
	}

}
