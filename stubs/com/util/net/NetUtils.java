// Stands in for the vendor's com.util.net.NetUtils (no artifact served): the device status query the
// telbevan SDK posts to a device's cloud server (probe/RemoteProbe), and the Wi-Fi subnet broadcast
// address of the UDP probe (probe/ProbeSender).
package com.util.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.telbevan.telbevan.common.HostSetting;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetUtils {

    /** device status, as the SDK's buildDeviceStatusRequest sends it */
    static final String CMD_DEVICE_STATUS = "24";

    /** {"app_cmd":"24","imei":deviceId,"DevKey":key}; reply {"suc":"00"|"02"|..,...} */
    public static String buildDeviceQuery(String deviceId, String key) {
        JSONObject json = new JSONObject();
        try {
            json.put("app_cmd", CMD_DEVICE_STATUS);
            json.put("imei", deviceId);
            json.put("DevKey", key);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    public static class Broadcast {

        private static final String ALL = "255.255.255.255";

        /**
         * The broadcast address of the Wi-Fi subnet from its DHCP info, 255.255.255.255 when there
         * is none; then the device setting of HostSetting.
         */
        public static InetAddress getAddress(Context context) throws UnknownHostException {
            String host = ALL;
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
            if (dhcp != null && dhcp.ipAddress != 0 && dhcp.netmask != 0) {
                // DhcpInfo holds the addresses with the first octet in the low byte
                int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
                host = (broadcast & 0xFF) + "." + ((broadcast >> 8) & 0xFF) + "."
                        + ((broadcast >> 16) & 0xFF) + "." + ((broadcast >>> 24) & 0xFF);
            }
            return InetAddress.getByName(HostSetting.deviceHost(host));
        }
    }
}
