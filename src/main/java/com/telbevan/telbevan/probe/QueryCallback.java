/*
 * Handles the reply to the batch query that maps device ids to server hosts. On success it stores
 * each device's server URL, or an empty string when none is listed, and probes each device through
 * the owner at once. Three failed queries in a row mark every device not in password error as
 * remote offline and notify once.
 */
package com.telbevan.telbevan.probe;

import android.text.TextUtils;

import com.telbevan.telbevan.bean.DeviceStatus;
import com.telbevan.telbevan.log.Logger;
import com.telbevan.telbevan.net.http.HttpCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class QueryCallback implements HttpCallback {
    private RemoteProbe owner;

    QueryCallback(RemoteProbe owner) {
        this.owner = owner;
    }

    @Override
    public final void receiveSuccess(JSONObject jo) {
        Map<String, String> serverMap = new HashMap<>();
        try {
            // Parallel arrays: entry i of list is a device id and entry i of serverip is its
            // server host; a missing key throws and counts as a failed query.
            JSONArray serverJson = jo.getJSONArray("serverip");
            JSONArray listJson = jo.getJSONArray("list");
            if (serverJson != null) {
                Logger.verbose("RemoteProbe", "-------serverip------>" + serverJson.toString());
            }
            // Bounded by serverip's length, so a shorter list array throws JSONException, handled
            // as a failed query; a duplicate id keeps the last host.
            for (int i = 0; i < serverJson.length(); i++) {
                serverMap.put(listJson.getString(i), serverJson.getString(i));
            }
            owner.queryFailures = 0;

            for (int i = 0; i < owner.devices.size(); i++) {
                // An empty string, unlike null, counts as having a server in RemoteProbe.work's
                // size check, so batch queries stop; probeDevice then treats it as no server.
                if (TextUtils.isEmpty(serverMap.get(owner.devices.get(i).getDeviceId()))) {
                    owner.devices.get(i).setServerIp("");
                } else {
                    owner.devices.get(i).setServerIp(RemoteProbe.serverUrl(serverMap.get(owner.devices.get(i).getDeviceId())));
                }
                owner.probeDevice(owner.devices.get(i));
            }
        } catch (JSONException e) {
            receiveFailed(e.getMessage());
        }
    }

    @Override
    public final void receiveFailed(String errorMsg) {
        // Reset on success, so only three failures in a row act, e.g. 1 and 2 do nothing and 3
        // applies and resets.
        owner.queryFailures++;
        if (owner.queryFailures >= 3) {
            owner.queryFailures = 0;
            // Holds the list lock across the whole update and the single notification.
            synchronized (owner.devices) {
                for (int i = 0; i < owner.devices.size(); i++) {
                    // 密码错误的设备不再更改状态
                    if (DeviceStatus.ERROR_PASSWORD != owner.devices.get(i).getDeviceStatus()) {
                        // Null puts the device back among those RemoteProbe.work counts as lacking
                        // a server, so batch queries resume.
                        owner.devices.get(i).setServerIp(null);
                        owner.devices.get(i).setRemoteOnline(false);
                        // 远程离线后以本地在线状态为准
                        owner.devices.get(i).setOnline(owner.devices.get(i).isLocalOnline());
                        owner.devices.get(i).setDeviceStatus(RemoteProbe.statusOf(owner.devices.get(i).isOnline()));
                    }
                }
                if (owner.listener != null) {
                    owner.listener.onDevicesChanged(owner.devices);
                }
            }
        }
    }
}
