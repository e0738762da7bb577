/*
 * Worker thread that refreshes the remote online state of a device list every three seconds. When
 * every device has a non-null server IP it probes each one directly; otherwise it posts an app_cmd
 * 101 batch query with the device ids, and QueryCallback fills in server IPs and probes. devices,
 * listener and queryFailures are package-visible so the callbacks can read and update them. The
 * loop returns when the list is null or empty.
 */
package com.telbevan.telbevan.probe;

import android.text.TextUtils;

import com.util.net.NetUtils;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.bean.DeviceStatus;
import com.telbevan.telbevan.callback.DeviceListCallback;
import com.telbevan.telbevan.common.WorkerThread;
import com.telbevan.telbevan.log.JsonMap;
import com.telbevan.telbevan.net.http.HttpHelper;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;

public final class RemoteProbe extends WorkerThread {
    private static final String TAG = "RemoteProbe";

    LinkedList<DeviceItemBean> devices;

    DeviceListCallback listener;

    /**
     * Failed batch queries in a row, counted and reset by QueryCallback.
     */
    int queryFailures;

    int deviceFailures;

    /**
     * Scratch lists cleared and refilled on each pass.
     */
    private LinkedList<String> ids;

    private LinkedList<String> urls;

    public RemoteProbe(LinkedList<DeviceItemBean> devices, DeviceListCallback listener) {
        this.devices = devices;
        this.listener = listener;
    }

    @Override
    public final void work() throws InterruptedException {
        while (true) {
            // Checked every pass, so emptying the list ends the thread.
            if (devices == null || devices.size() == 0) {
                return;
            }
            if (ids == null) {
                ids = new LinkedList<>();
            } else {
                ids.clear();
            }
            if (urls == null) {
                urls = new LinkedList<>();
            } else {
                urls.clear();
            }
            for (int i = 0; i < devices.size(); i++) {
                // Devices with empty ids are left out of the query but are still probed by
                // QueryCallback.
                if (!TextUtils.isEmpty(devices.get(i).getDeviceId())) {
                    ids.add(devices.get(i).getDeviceId());
                }
                // Empty strings count here; only null marks a device as still needing a server
                // lookup.
                if (devices.get(i).getServerIp() != null) {
                    urls.add(devices.get(i).getServerIp());
                }

            }
            // e.g. three devices with server IPs "a", "" and "b" give a urls size of 3, so all are
            // probed directly and no query is sent; one null gives 2 and a batch query.
            if (devices.size() == urls.size()) {
                for (int i = 0; i < devices.size(); i++) {
                    probeDevice(devices.get(i));
                }
                sleep(3000);
                continue;
            }
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("app_cmd", "101");
            // With no non-empty ids the request carries only app_cmd.
            if (ids != null && ids.size() > 0) {
                JSONArray jsonArray = new JSONArray(ids);
                map.put("list", jsonArray);
            }
            JsonMap jsonMap = new JsonMap(map);
            String param = jsonMap.toString();
            // The reply goes to QueryCallback, which stores server IPs and probes the devices
            // itself.
            HttpHelper.post("http://query.devicecloud.example:6001", param, new QueryCallback(RemoteProbe.this));


            sleep(3000);
        }
    }

    static DeviceStatus statusOf(boolean online) {
        return online ? DeviceStatus.ONLINE : DeviceStatus.OFFLINE;
    }

    static String serverUrl(String url) {
        return "http://" + url + ":6001";
    }

    /**
     * NEW_DEVICE entries are skipped; a device with a server IP gets a status query answered
     * through a new DeviceCallback, and one without a server IP drops to its local state at once,
     * with no three-miss grace.
     */
    void probeDevice(DeviceItemBean device) {
        if (device.getDeviceStatus() == DeviceStatus.NEW_DEVICE) {
            // 新设备不做远程探测
        } else if (device != null && !TextUtils.isEmpty(device.getServerIp())) {
            String param = NetUtils.buildDeviceQuery(device.getDeviceId(), device.getKey());
            HttpHelper.post(device.getServerIp(), param, new DeviceCallback(this, device));
        } else {
            // Only a change away from remote online notifies, and an ERROR_PASSWORD status is
            // kept.
            if (device.isRemoteOnline()) {
                device.setRemoteOnline(false);
                // 远程离线后以本地在线状态为准
                device.setOnline(device.isLocalOnline());
                if (DeviceStatus.ERROR_PASSWORD != device.getDeviceStatus()) {
                    device.setDeviceStatus(statusOf(device.isOnline()));
                }
                if (listener != null) {
                    listener.onDevicesChanged(devices);
                }
            }
        }
    }
}
