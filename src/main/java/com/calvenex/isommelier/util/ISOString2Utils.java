/*
 * Replaces each character above U+00FF that the lookup table knows with its mapped character,
 * leaving Latin-1 characters and unknown ones unchanged.
 */
package com.calvenex.isommelier.util;

import java.util.Map;

/**
 * 新版MCU（App.MCU_VERSION 不为空）可显示 ISO-8859-1 字符，
 * 只把超出 ISO-8859-1 的字符（如 Œ、Ō、西里尔字母）换成相近的字母
 */
public class ISOString2Utils {

	private static Map<Integer, Character> NEW_MAP = ISOStringUtils.getMap(
			ISOStringUtils.SOURCE_CHARS, ISOStringUtils.PLAIN_CHARS);

	public static String change(String s) {
		if (s == null) {
			// A null string becomes four spaces rather than null.
			return "    ";
		}
		StringBuilder builder = new StringBuilder(s);
		for (int i = 0; i < s.length(); i++) {
			char c = builder.charAt(i);
			if (c > 0xFF) {
				Character v = NEW_MAP.get((int) c);
				if (v != null) {
					builder.setCharAt(i, v);
				}
			}
		}
		return builder.toString();
	}
}
