/*
 * Converts between text, bytes and uppercase hex strings, and builds one-byte length fields plus
 * frame length and checksum fields. The string conversions go through the byte helpers in UTF-8,
 * and the two frame-field methods delegate to AcrossUtils.
 */
package com.calvenex.isommelier.util;

import java.io.UnsupportedEncodingException;

/**
 * 十六进制字符串与字节、字符串的转换，以及新版设备帧的长度和校验字段
 */
public class HexUtils {

	private static final String CHARSET = "UTF-8";
	private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

	/**
	 * 十六进制字符串转为字符串，如 "4142" 得到 "AB"
	 */
	public static String HexStr2String(String hexStr) {
		try {
			return new String(hexStr2Bytes(hexStr), CHARSET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 字符串转为十六进制字符串（大写），如 "AB" 得到 "4142"
	 */
	public static String Str2HexString(String str) {
		if (str == null) {
			return "";
		}
		try {
			return bytes2HexStr(str.getBytes(CHARSET));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 字节数组转为十六进制字符串（大写，无分隔符）
	 */
	public static String bytes2HexStr(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xF0 before the shift keeps a negative byte's sign out of the index, so
			// byte -1 becomes "FF".
			sb.append(HEX_CHARS[(b & 0xF0) >> 4]);
			sb.append(HEX_CHARS[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转为字节数组，忽略末尾多出的半个字节
	 */
	public static byte[] hexStr2Bytes(String hexStr) {
		if (hexStr == null) {
			return new byte[0];
		}
		// An odd length drops the last character, so "414" gives the single byte 0x41.
		// Character.digit accepts lower-case hex too.
		int len = hexStr.length() / 2;
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			int high = Character.digit(hexStr.charAt(2 * i), 16);
			int low = Character.digit(hexStr.charAt(2 * i + 1), 16);
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	/**
	 * 同 hexStr2Bytes，另去掉空格
	 */
	public static byte[] hexStringToBytes(String hexString) {
		// Null or empty input returns null here, where hexStr2Bytes returns an empty array. "41
		// 42" gives 0x41, 0x42.
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		return hexStr2Bytes(hexString.replace(" ", "").toUpperCase());
	}

	/**
	 * 帧的长度字段：MSG 的字节数，两个字节，如 "0010"
	 */
	public static String getAcrossHexFrameLength(String msg) {
		return AcrossUtils.getHexLengthByStr(msg);
	}

	/**
	 * 帧的校验字段：所有字节之和异或0xFF后的低字节
	 */
	public static String getAcrossSignHex(String hexStr) {
		return AcrossUtils.getSignHexString(hexStr);
	}

	/**
	 * 十六进制字符串的字节数，一个字节，如 "414243" 得到 "03"
	 */
	public static String getHexStrHexLength(String hexStr) {
		return getByteLength(hexStr == null ? 0 : hexStr.length() / 2);
	}

	/**
	 * 字符串编码后的字节数，一个字节，如 "ABC" 得到 "03"
	 */
	public static String getStrHexLength(String str) {
		// Counts UTF-8 bytes, not characters, so "中" gives "03".
		return getByteLength(Str2HexString(str).length() / 2);
	}

	private static String getByteLength(int len) {
		// Only the low byte is kept, so a length of 300 gives "2C"; a single digit is zero-padded.
		String sLen = Integer.toHexString(len & 0xFF).toUpperCase();
		return sLen.length() == 1 ? "0" + sLen : sLen;
	}
}
