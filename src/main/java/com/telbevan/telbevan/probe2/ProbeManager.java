/*
 * Singleton that starts and stops a pair of worker threads for smart configuration. One is a
 * MulticastSender carrying the encoded ssid and password; the other is a SmartConfigTask that is
 * given that sender and the caller's listener. Both methods are synchronized, so a start and a
 * stop from different threads cannot interleave.
 */
package com.telbevan.telbevan.probe2;

import android.content.Context;

import com.telbevan.telbevan.callback.ProbeCallback;
import com.telbevan.telbevan.smartconfig.MulticastSender;
import com.telbevan.telbevan.smartconfig.SmartConfigEncoder;
import com.telbevan.telbevan.smartconfig.SmartConfigTask;

public class ProbeManager {

	private static volatile ProbeManager instance;

	private MulticastSender socket;
	private SmartConfigTask eventLoop;

	public synchronized void start(Context context, String ssid, String pwd,
			ProbeCallback listener) {
		// A sender that is still alive is kept, so a new ssid and pwd take effect only after
		// stop(). The same holds for the task and its listener.
		if (socket == null || !socket.isAlive()) {
			socket = new MulticastSender(SmartConfigEncoder.encode(ssid, pwd));
		}
		if (eventLoop == null || !eventLoop.isAlive()) {
			eventLoop = new SmartConfigTask(context, listener, socket);
		}

		// Each thread is started only when not already running, so repeated start calls never
		// start a thread twice.
		if (!socket.isAlive())
			socket.start();

		if (!eventLoop.isAlive())
			eventLoop.start();
	}

	/**
	 * Only signals threads that are alive, then drops both so the next start() creates new ones.
	 */
	public synchronized void stop() {
		if (socket != null && socket.isAlive())
			socket.stopWorker();
		socket = null;
		if (eventLoop != null && eventLoop.isAlive())
			eventLoop.stopWorker();
		eventLoop = null;
	}

	private ProbeManager() {
	}

	public static ProbeManager getInstance() {
		if (instance == null) {
			synchronized (ProbeManager.class) {
				if (instance == null) {
					instance = new ProbeManager();
				}
			}
		}
		return instance;
	}

}
