/*
 * Enum singleton for device firmware. queryVersion asks the server whether a newer version exists,
 * and startUpdate sends the upgrade command and then watches for the device to report the target
 * version. The watch goes through WifiCmdCallback and then retryTask 5 s later, which starts LAN
 * probing with MatchListener and HTTP polling with PollTimer. The first of these to see a match
 * cancels the timer, stops the broker and reports success; otherwise onUpdateTimeout fires. All
 * helpers read the fields set by startUpdate, so only one update can be followed at a time.
 */
package com.telbevan.telbevan.probe2;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;

import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.callback.UpdateCallback;
import com.telbevan.telbevan.callback.VersionInfoCallback;
import com.telbevan.telbevan.net.http.HttpHelper;
import com.telbevan.telbevan.probe.ProbeListener;
import com.protocol.command.CommandBuilder;

public enum UpdateChecker {

	mInstance;

	UpdateCallback callback;
	DeviceItemBean device;
	/**
	 * Set from startUpdate's id and compared with reported versions, not with the device's own id.
	 */
	String deviceId;
	Context context;

	/**
	 * Created with no Looper argument, so it posts to the thread that first initialises this enum,
	 * and that thread must have a Looper.
	 */
	static Handler handler = new Handler();
	Runnable retryTask = new RetryRunnable(this);

	ProbeListener probeListener = new MatchListener(this);

	CountDownTimer pollTimer = new PollTimer(this, 120000L, 5000L);

	public final void queryVersion(DeviceItemBean device,
			VersionInfoCallback listener) {
		// Devices without an id, without a server ip or not remotely online are skipped without
		// calling the listener.
		if (device == null || TextUtils.isEmpty(device.getDeviceId())
				|| TextUtils.isEmpty(device.getServerIp())
				|| !device.isRemoteOnline())
			return;

		String orderJson = CommandBuilder.buildVersionQuery(device.getDeviceId());
		HttpHelper.post(device.getServerIp(), orderJson,
				new VersionCallback(this, listener));
	}

	public final void startUpdate(Context context, String id,
			DeviceItemBean device, UpdateCallback listener) {
		if (device == null || TextUtils.isEmpty(device.getDeviceId())
				|| TextUtils.isEmpty(device.getServerIp())
				|| !device.isRemoteOnline())
			return;

		this.device = device;
		this.context = context;
		this.deviceId = id;
		this.callback = listener;

		String orderJson = CommandBuilder.buildUpgradeCommand(device.getDeviceId());
		HttpHelper.post(device.getServerIp(), orderJson,
				new WifiCmdCallback(this));

	}

	// Unparsable versions count as 0.
	static int parseVersion(String version) {
		int result = 0;
		try {
			// For example, "102" gives 102 and "1a" gives 0.
			result = Integer.valueOf(version);
		} catch (NumberFormatException e) {
		}
		return result;
	}
}
