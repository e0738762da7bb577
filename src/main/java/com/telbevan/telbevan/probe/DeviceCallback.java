/*
 * Handles the HTTP reply to one device's status query and updates that device's remote online
 * state and status. A suc of "00" marks it online and "02" marks a password error, both at once.
 * Other replies and failures add to a shared per-device miss count, and only the third miss in a
 * row takes the device remote offline. The owner's listener is told only when the remote online
 * flag actually flips.
 */
package com.telbevan.telbevan.probe;

import android.text.TextUtils;

import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.bean.DeviceStatus;
import com.telbevan.telbevan.net.http.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

final class DeviceCallback implements HttpCallback {

    /**
     * Miss counts per device, kept outside any one callback because RemoteProbe.probeDevice makes
     * a new callback for each query; weak keys drop a count once its device object is no longer
     * referenced elsewhere.
     */
    private static final Map<DeviceItemBean, Integer> FAILURES =
            Collections.synchronizedMap(new WeakHashMap<DeviceItemBean, Integer>());

    private final DeviceItemBean device;
    private RemoteProbe owner;

    /**
     * Reads, increments and stores under the map lock so the three steps act as one; the first
     * miss returns 1, and callers act when it reaches 3.
     */
    private int recordFailure() {
        synchronized (FAILURES) {
            Integer n = FAILURES.get(device);
            int count = n == null ? 1 : n + 1;
            FAILURES.put(device, count);
            return count;
        }
    }

    private void resetFailures() {
        FAILURES.remove(device);
    }

    DeviceCallback(RemoteProbe owner, DeviceItemBean device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public final void receiveSuccess(JSONObject jo) {
        if (null != jo) {
            try {
                // A missing suc throws JSONException, which is routed to receiveFailed below and
                // counts as a miss.
                String suc = jo.getString("suc");
                //设备在线
                if (TextUtils.equals(suc, "00")) {
                    resetFailures();
                    // Only a change from remote offline to online updates the device and notifies,
                    // so repeated online replies fire nothing.
                    if (!device.isRemoteOnline()) {
                        device.setRemoteOnline(true);
                        device.setOnline(true);
                        device.setDeviceStatus(DeviceStatus.ONLINE);
                        device.setData(jo.getString("data1"));
                        if (owner.listener != null) {
                            owner.listener.onDevicesChanged(owner.devices);
                        }
                    }

                } else if (TextUtils.equals(suc, "02")) {
                    resetFailures();
                    // A password error is a definite answer, so it clears the miss count and
                    // applies at once instead of after three replies.
                    if (device.isRemoteOnline()) {

                        device.setRemoteOnline(false);
                        //密码错误改为本地值
                        device.setOnline(device.isLocalOnline());
                        device.setDeviceStatus(DeviceStatus.ERROR_PASSWORD);
                        if (owner.listener != null) {
                            owner.listener.onDevicesChanged(owner.devices);
                        }
                    }
                } else {
                    // Any other suc value is a miss; on the third, e.g. counts 1, 2, 3, a
                    // remote-online device falls back to its local state and the count starts
                    // over.
                    if (recordFailure() >= 3) {
                        resetFailures();
                        if (device.isRemoteOnline()) {
                            device.setRemoteOnline(false);
                            // 连续3次未在线后以本地在线状态为准
                            device.setOnline(device.isLocalOnline());
                            // Status follows the local result: ONLINE when locally online,
                            // otherwise OFFLINE.
                            device.setDeviceStatus(RemoteProbe.statusOf(device.isOnline()));
                            if (owner.listener != null) {
                                owner.listener.onDevicesChanged(owner.devices);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed replies are handled like transport failures.
                receiveFailed(e.getMessage());
            }
        }

    }

    @Override
    public final void receiveFailed(String errorMsg) {
        // Same three-miss rule as unrecognised replies, but a device already in ERROR_PASSWORD
        // keeps that status and only its online flags change.
        if (recordFailure() >= 3) {
            resetFailures();
            if (device.isRemoteOnline()) {
                device.setRemoteOnline(false);
                // 远程离线后以本地在线状态为准
                device.setOnline(device.isLocalOnline());
                // Becomes OFFLINE even when the local flag keeps the device online.
                if (DeviceStatus.ERROR_PASSWORD != device.getDeviceStatus()) {
                    device.setDeviceStatus(DeviceStatus.OFFLINE);
                }
                if (owner.listener != null) {
                    owner.listener.onDevicesChanged(owner.devices);
                }
            }
        }
    }
}
