/*
 * Countdown that, on each tick, posts a version query for the update's device to its server ip
 * with a PollCallback. On expiry it stops probing and reports a timeout.
 */
package com.telbevan.telbevan.probe2;

import android.os.CountDownTimer;

import com.telbevan.telbevan.net.http.HttpHelper;
import com.telbevan.telbevan.probe.ProbeBroker;
import com.protocol.command.CommandBuilder;

class PollTimer extends CountDownTimer {

	UpdateChecker checker;

	PollTimer(final UpdateChecker checker, long millisInFuture,
			long countDownInterval) {
		// Runs 120 s in total with a tick every 5 s; a cancel() after a match means onFinish is
		// not reached.
		super(120000L, 5000L);
		this.checker = checker;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		String orderJson = CommandBuilder
				.buildVersionQuery(checker.device.getDeviceId());
		HttpHelper.post(checker.device.getServerIp(), orderJson,
				new PollCallback(this));
	}

	@Override
	public void onFinish() {
		ProbeBroker.mInstance.stop();

		if (null != checker.callback) {
			checker.callback.onUpdateTimeout();
		}

	}

}
