/*
 * Static builders for JSON command payloads, each marked by an app_cmd code string. The batch
 * query returns a LinkedHashMap for the caller to serialize; the others fill a JsonMap and return
 * its string form. A JSONException is printed or ignored, so a failed put still returns whatever
 * the map held up to that point.
 */
package com.telbevan.telbevan.net;

import com.telbevan.telbevan.log.JsonMap;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsonRequests {

    public static LinkedHashMap<String, Object> buildBatchQueryRequest(LinkedList<String> deviceIdList) {
        LinkedHashMap<String, Object> json = new LinkedHashMap<>();
        json.put("app_cmd", "101");
        // A null or empty list leaves out the "list" key, so the map holds only app_cmd "101".
        if (deviceIdList != null && deviceIdList.size() > 0) {
            // The ids go into the JSON array in list order.
            json.put("list", new JSONArray(deviceIdList));
        }
        return json;
    }

    public static String buildBindRequest(String deviceId, String deviceName) {
        JsonMap map = new JsonMap();
        try {
            map.put("app_cmd", "61");
            map.put("imei", deviceId);
            // DevKey is filled from the deviceName argument.
            map.put("DevKey", deviceName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map.toString();
    }

    public static String buildSubDeviceListRequest(String deviceId) {
        JsonMap map = new JsonMap();
        try {
            map.put("app_cmd", "10");
            map.put("imei", deviceId);
            // SubDev is always the fixed string "00" here and in buildSubDeviceDataRequest.
            map.put("SubDev", "00");
        } catch (JSONException ignored) {
        }
        return map.toString();
    }

    public static String buildDeviceStatusRequest(String deviceId) {
        JsonMap map = new JsonMap();
        try {
            map.put("app_cmd", "24");
            map.put("imei", deviceId);
        } catch (JSONException ignored) {
        }
        return map.toString();
    }

    public static String buildSubDeviceDataRequest(String deviceId, String dataHex) {
        JsonMap map = new JsonMap();
        try {
            map.put("app_cmd", "62");
            map.put("imei", deviceId);
            map.put("SubDev", "00");
            // dataHex is passed through unchanged, with no format check.
            map.put("data2", dataHex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map.toString();
    }
}
