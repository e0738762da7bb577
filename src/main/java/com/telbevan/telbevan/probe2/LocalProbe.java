/*
 * Singleton that keeps a caller-supplied device list up to date from two sources: ProbeBroker
 * results handled by LocalProbeListener, and a RemoteProbe given the same list and callback. start
 * must run before any probe result arrives, because the listener locks and reads the devices and
 * callback set there. stop ends both sources.
 */
package com.telbevan.telbevan.probe2;

import android.content.Context;

import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.bean.DeviceStatus;
import com.telbevan.telbevan.callback.DeviceListCallback;
import com.telbevan.telbevan.probe.ProbeBroker;
import com.telbevan.telbevan.probe.ProbeListener;
import com.telbevan.telbevan.probe.Prober;
import com.telbevan.telbevan.probe.RemoteProbe;

import java.util.LinkedList;

public class LocalProbe implements Prober {

	private static final String TAG = "LocalProbe";

	private static volatile LocalProbe instance;

	/**
	 * Package-visible so that LocalProbeListener can lock and edit the same list.
	 */
	LinkedList<DeviceItemBean> devices;
	DeviceListCallback callback;

	private RemoteProbe probe;
	private ProbeListener listenerAdapter = new LocalProbeListener(this);

	@Override
	public void start(Context context, LinkedList<DeviceItemBean> devices,
                      DeviceListCallback callback) {
		// A null list leaves earlier state and any running probes unchanged.
		if (devices == null) {
			return;
		}
		this.devices = devices;
		this.callback = callback;
		ProbeBroker.mInstance.start(context, listenerAdapter);

		// A finished probe is replaced by a new one rather than restarted; a running one is kept.
		if (probe == null || !probe.isAlive()) {
			probe = new RemoteProbe(this.devices, callback);
		}
		if (probe != null && !probe.isAlive()) {
			probe.start();
		}
	}

	@Override
	public void stop() {
		ProbeBroker.mInstance.stop();
		if (probe != null && probe.isAlive()) {
			probe.stopWorker();
			// Dropped so that the next start builds a fresh probe.
			probe = null;
		}
	}

	private static DeviceStatus toStatus(boolean online) {
		if (online) {
			return DeviceStatus.ONLINE;
		}
		return DeviceStatus.OFFLINE;
	}

	private LocalProbe() {
	}

	public static LocalProbe getInstance() {
		if (instance == null) {
			synchronized (LocalProbe.class) {
				if (instance == null) {
					instance = new LocalProbe();
				}
			}
		}
		return instance;
	}
}
