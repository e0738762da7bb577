package com.calvenex.isommelier.util;

import android.content.Context;

import com.calvenex.isommelier.R;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * 酒名、醒酒时间的转换
 */
public class WineUtils {

	private static final String TAG_WNAME = "<WNAME>";
	private static final String TAG_WNAME_END = "</WNAME>";
	private static final String TAG_HOTKEY = "<HOTKEY>";
	private static final String TAG_HOTKEY_END = "</HOTKEY>";

	/**
	 * 醒酒时间（分钟）转为两个字节的十六进制，如 "180" 得到 "00B4"
	 */
	public static String getHexTime(String duration) {
		int time = 0;
		if (BaseUtil.isNumeric(duration)) {
			time = Integer.parseInt(duration);
		}
		return AcrossUtils.convertIntVal2HexValue(time & 0xFFFF, 2);
	}

	/**
	 * 两个字节的十六进制时间转为十进制字符串，如 "00B4" 得到 "180"
	 */
	public static String parseHexTime(String hexTime) {
		try {
			return String.valueOf(Integer.parseInt(hexTime, 16));
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
	}

	/**
	 * 从快捷键列表（wop_gethotkey）的原始数据中取出 F1~F6 的酒名，
	 * 下标0对应F1；没有的为null
	 */
	public static String[] getHotkeyWineName(byte[] data) {
		String[] names = new String[6];
		if (data == null) {
			return names;
		}
		int pos = 0;
		while (true) {
			int keyStart = indexOf(data, TAG_HOTKEY, pos);
			if (keyStart < 0) {
				break;
			}
			keyStart += TAG_HOTKEY.length();
			int keyEnd = indexOf(data, TAG_HOTKEY_END, keyStart);
			if (keyEnd < 0) {
				break;
			}
			String key = new String(data, keyStart, keyEnd - keyStart).trim();
			int nextKey = indexOf(data, TAG_HOTKEY, keyEnd);
			// 本条记录（到下一个HOTKEY为止）中的酒名
			int nameStart = indexOf(data, TAG_WNAME, keyEnd);
			if (nameStart >= 0 && (nextKey < 0 || nameStart < nextKey)) {
				nameStart += TAG_WNAME.length();
				int nameEnd = indexOf(data, TAG_WNAME_END, nameStart);
				if (nameEnd >= 0 && BaseUtil.isNumeric(key)) {
					int index = Integer.parseInt(key) - 1;
					if (index >= 0 && index < names.length) {
						names[index] = decode(data, nameStart, nameEnd - nameStart);
					}
				}
			}
			pos = keyEnd;
		}
		return names;
	}

	/**
	 * 从状态（wop_status）的原始数据中取出酒名
	 */
	public static String getWineName(byte[] data) {
		if (data == null) {
			return null;
		}
		int start = indexOf(data, TAG_WNAME, 0);
		if (start < 0) {
			return null;
		}
		start += TAG_WNAME.length();
		int end = indexOf(data, TAG_WNAME_END, start);
		if (end < 0) {
			return null;
		}
		return decode(data, start, end - start);
	}

	/**
	 * 醒酒时间（分钟）的显示文字，如 "95" 得到 "01小时35分"
	 */
	public static String setWineDuration(String duration, Context context) {
		try {
			int time = Integer.parseInt(duration.trim());
			int min = time % 60;
			int hour = time / 60;
			String strMin = min <= 9 ? "0" + min : "" + min;
			String strHour = hour <= 9 ? "0" + hour : "" + hour;
			return strHour + context.getString(R.string.Hr) + strMin + context.getString(R.string.min);
		} catch (Exception e) {
			return duration == null ? "" : duration;
		}
	}

	/**
	 * 设备的酒名为UTF-8，新版MCU也可能是ISO-8859-1
	 */
	private static String decode(byte[] data, int offset, int length) {
		try {
			return Charset.forName("UTF-8").newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(data, offset, length)).toString();
		} catch (CharacterCodingException e) {
			return new String(data, offset, length, Charset.forName("ISO-8859-1"));
		}
	}

	private static int indexOf(byte[] data, String tag, int from) {
		byte[] t = tag.getBytes();
		for (int i = Math.max(from, 0); i <= data.length - t.length; i++) {
			int j = 0;
			while (j < t.length && data[i + j] == t[j]) {
				j++;
			}
			if (j == t.length) {
				return i;
			}
		}
		return -1;
	}
}
