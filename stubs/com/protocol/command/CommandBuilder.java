// Stands in for the vendor's com.protocol.command.CommandBuilder (no artifact served): builds the JSON
// commands the telbevan SDK sends to the device cloud (HttpHelper.post) or over the device socket,
// in the form of the SDK's own net/JsonRequests: "app_cmd" first, then "imei" = the device id.
package com.protocol.command;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandBuilder {

    /** data for the device's MCU, as the SDK's buildSubDeviceDataRequest sends it */
    static final String CMD_DEVICE_DATA = "62";
    /** Wi-Fi module version query; reply {"suc":0,"ver":..,"hw":..} */
    static final String CMD_VERSION_QUERY = "63";
    /** Wi-Fi module upgrade; reply {"wifi_cmd":1,"suc":0} */
    static final String CMD_UPGRADE = "64";

    /** {"app_cmd":"62","imei":deviceId,"SubDev":"00","data2":data} */
    public static String buildDeviceCommand(String deviceId, String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("app_cmd", CMD_DEVICE_DATA);
            json.put("imei", deviceId);
            json.put("SubDev", "00");
            json.put("data2", data);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /** {"app_cmd":"63","imei":deviceId} */
    public static String buildVersionQuery(String deviceId) {
        return build(CMD_VERSION_QUERY, deviceId);
    }

    /** {"app_cmd":"64","imei":deviceId} */
    public static String buildUpgradeCommand(String deviceId) {
        return build(CMD_UPGRADE, deviceId);
    }

    private static String build(String cmd, String deviceId) {
        JSONObject json = new JSONObject();
        try {
            json.put("app_cmd", cmd);
            json.put("imei", deviceId);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
