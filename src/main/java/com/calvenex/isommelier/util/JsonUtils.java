/*
 * Turns a device's status reply into a Status by its first non-blank character: '<' goes to the
 * XML parser, '{' to a recursive JSON walk, and an even-length hex string to
 * AcrossDataUtils.getStatus.
 */
package com.calvenex.isommelier.util;

import com.calvenex.isommelier.bean.Status;
import com.calvenex.isommelier.http.PullParseService;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

/**
 * 设备返回数据转换
 */
public class JsonUtils {

	/**
	 * 设备状态，可为：JSON（键同状态XML的标签：STATUSID、WNAME、WYEAR、SETTIME、USETIME、KEYID、ERRORDES，
	 * 可包在 STATUS 或 ERROR 对象中，不区分大小写）；状态XML；新版设备的十六进制状态数据。
	 * 无法解析时各字段为空
	 */
	public static Status JsonToStatus(String result) {
		// Null input gives null, while unparseable input gives an empty Status.
		if (result == null) {
			return null;
		}
		String data = result.trim();
		try {
			if (data.startsWith("<")) {
				return PullParseService.getStateByParseXml(new ByteArrayInputStream(data.getBytes("UTF-8")));
			}
			if (data.startsWith("{")) {
				Status status = new Status();
				readStatus(new JSONObject(data), status);
				return status;
			}
			// Hex frames must be whole bytes: "0A1" (odd length) or "0G" fall through to an empty
			// Status.
			if (data.length() > 0 && data.length() % 2 == 0 && data.matches("[0-9A-Fa-f]+")) {
				return AcrossDataUtils.getStatus(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new Status();
	}

	private static void readStatus(JSONObject json, Status status) {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = json.opt(key);
			// Nested objects are read into the same Status, so a key met later overwrites one of
			// the same name read earlier.
			if (value instanceof JSONObject) {
				readStatus((JSONObject) value, status);
				continue;
			}
			String text = String.valueOf(value);
			if ("STATUSID".equalsIgnoreCase(key)) {
				// A non-numeric STATUSID throws, and the catch in JsonToStatus returns a fresh
				// empty Status, dropping fields already read.
				status.setStatues(Integer.parseInt(text.trim()));
			} else if ("WNAME".equalsIgnoreCase(key)) {
				status.setName(text);
			} else if ("WYEAR".equalsIgnoreCase(key)) {
				status.setYear(text);
			} else if ("SETTIME".equalsIgnoreCase(key)) {
				status.setTime(text);
			} else if ("USETIME".equalsIgnoreCase(key)) {
				status.setUseTime(text);
			} else if ("KEYID".equalsIgnoreCase(key)) {
				status.setKeyId(text);
			} else if ("ERRORDES".equalsIgnoreCase(key)) {
				status.setError(text);
			}
		}
	}
}
