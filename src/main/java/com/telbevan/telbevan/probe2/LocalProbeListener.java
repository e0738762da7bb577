/*
 * Merges probe results into LocalProbe's device list while holding a lock on that list. onDevice
 * updates the entry with the same device id. It marks the entry locally online when the key also
 * matches, or sets ERROR_PASSWORD when it does not. It also ages out entries not seen for more
 * than 6 s, adds unknown devices as NEW_DEVICE, and notifies the callback when isSameDevice
 * reports a difference. onError resets local state on a NoInformationException.
 */
package com.telbevan.telbevan.probe2;

import android.text.TextUtils;

import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.bean.DeviceStatus;
import com.telbevan.telbevan.exception.NoInformationException;
import com.telbevan.telbevan.log.Logger;
import com.telbevan.telbevan.probe.ProbeListener;

class LocalProbeListener implements ProbeListener {

	private LocalProbe owner;

	LocalProbeListener(LocalProbe owner) {
		this.owner = owner;
	}

	@Override
	public void onDevice(DeviceItemBean device) {
		final String deviceId = device.getDeviceId();
		final String key = device.getKey();

		// Lock on the list object, so other code that locks owner.devices cannot change it during
		// this loop.
		synchronized (owner.devices) {
			boolean isFind = false;
			boolean deviceChanged = false;
			int i = 0;
			while (i < owner.devices.size()) {
				DeviceItemBean item = owner.devices.get(i);
				if (TextUtils.equals(deviceId, item.getDeviceId())) {
					item.setLastProbeTime(System.currentTimeMillis());
					item.setData(device.getData());
					item.setMcuVersion(device.getMcuVersion());
					item.setMcutypeName(device.getMcutypeName());
					item.setIp(device.getIp());
					item.setVersion(device.getVersion());

					// Same id and same key; a NEW_DEVICE entry keeps that status here.
					if (TextUtils.equals(key, item.getKey())) {
						isFind = true;
						if (item.getDeviceStatus() != DeviceStatus.NEW_DEVICE) {
							item.setDeviceStatus(DeviceStatus.ONLINE);
						}

						item.setLocalOnline(true);
						item.setOnline(true);
					} else {
						isFind = true;
						item.setLocalOnline(false);
						item.setOnline(item.isRemoteOnline());

						if (DeviceStatus.NEW_DEVICE != item.getDeviceStatus()) {
							item.setDeviceStatus(DeviceStatus.ERROR_PASSWORD);
						}
					}
				}

				// Runs for every item, including one refreshed just above, which is never stale in
				// the same pass. For example, a last probe at 1000 ms with now at 7500 ms gives
				// 6500 > 6000, so the item goes locally offline.
				if (System.currentTimeMillis() - item.getLastProbeTime() > 6000) {
					item.setLocalOnline(false);
					item.setOnline(item.isRemoteOnline());
					if (DeviceStatus.ERROR_PASSWORD == item.getDeviceStatus()
							|| DeviceStatus.NEW_DEVICE == item.getDeviceStatus()) {
						if (DeviceStatus.NEW_DEVICE == item.getDeviceStatus()) {
							// Stale NEW_DEVICE entries are dropped, and i-- cancels the i++ below
							// so the item that shifted into slot i is not skipped. Stale
							// ERROR_PASSWORD entries keep their status.
							owner.devices.remove(i--);
						}
					} else {
						item.setDeviceStatus(item.isOnline() ? DeviceStatus.ONLINE
								: DeviceStatus.OFFLINE);
					}
				}

				if (!deviceChanged) {
					deviceChanged = !device.isSameDevice(item);
				}

				i++;
			}

			// An id seen for the first time is added as NEW_DEVICE and stays offline until a later
			// matching probe sets it online.
			if (!isFind) {
				device.setDeviceStatus(DeviceStatus.NEW_DEVICE);
				device.setLocalOnline(false);
				device.setOnline(false);
				owner.devices.add(device);
			}

			if (deviceChanged && owner.callback != null) {
				owner.callback.onDeviceListChanged(owner.devices);
			}
		}
	}

	@Override
	public void onError(Exception e) {
		if (e instanceof NoInformationException) {
			Logger.warn("LocalProbe", e.getLocalizedMessage());
			synchronized (owner.devices) {
				int i = 0;
				while (i < owner.devices.size()) {
					// ERROR_PASSWORD entries are left as they are, and NEW_DEVICE entries are
					// removed with the same i-- step. The rest lose their local ip and take their
					// status from the remote flag.
					if (DeviceStatus.ERROR_PASSWORD != (owner.devices.get(i))
							.getDeviceStatus()) {
						if (DeviceStatus.NEW_DEVICE == (owner.devices.get(i))
								.getDeviceStatus()) {
							owner.devices.remove(i--);
						} else {
							(owner.devices.get(i)).setLocalOnline(false);
							(owner.devices.get(i)).setIp(null);
							(owner.devices.get(i)).setOnline((owner.devices
									.get(i)).isRemoteOnline());
							(owner.devices.get(i)).setDeviceStatus((owner.devices
									.get(i)).isOnline() ? DeviceStatus.ONLINE
									: DeviceStatus.OFFLINE);
						}
					}
					i++;
				}
				// Unlike onDevice, this notifies whenever a callback is set, whether or not
				// anything changed.
				if (owner.callback != null) {
					owner.callback.onDeviceListChanged(owner.devices);
				}
			}
		}
	}
}
