/*
 * Singleton that runs ProbeBroker discovery for one caller and forwards the results through a
 * ProbeForwarder.
 */
package com.telbevan.telbevan.probe2;

import android.content.Context;

import com.telbevan.telbevan.callback.ProbeResultCallback;
import com.telbevan.telbevan.probe.ProbeBroker;

public class ProbeService {

	private static volatile ProbeService instance;

	public void start(Context context, ProbeResultCallback listener) {
		// Stops the shared broker first, the same mInstance that LocalProbe and RetryRunnable
		// start, then starts it with the new forwarder.
		ProbeBroker.mInstance.stop();
		ProbeBroker.mInstance.start(context, new ProbeForwarder(this,
				listener));
	}

	public void stop() {
		ProbeBroker.mInstance.stop();
	}

	private ProbeService() {
	}

	public static ProbeService getInstance() {
		if (instance == null) {
			synchronized (ProbeService.class) {
				if (instance == null) {
					instance = new ProbeService();
				}
			}
		}
		return instance;
	}
}
