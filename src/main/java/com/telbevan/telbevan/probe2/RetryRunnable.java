/*
 * Runs after an update is accepted. It starts probing with the MatchListener and starts the poll
 * timer, so either path can confirm the new version.
 */
package com.telbevan.telbevan.probe2;

import com.telbevan.telbevan.probe.ProbeBroker;

class RetryRunnable implements Runnable {

	private UpdateChecker checker;

	RetryRunnable(UpdateChecker checker) {
		this.checker = checker;
	}

	@Override
	public void run() {
		ProbeBroker.mInstance.start(checker.context, checker.probeListener);
		checker.pollTimer.start();
	}
}
