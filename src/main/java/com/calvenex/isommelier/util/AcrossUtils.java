package com.calvenex.isommelier.util;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;

public class AcrossUtils {

	/**
	 * Pads to two digits only. Values above 0xFF give more digits, and negatives give eight.
	 */
	public static String getInt2HexStr(int i) {
		String sNum = Integer.toHexString(i);
		if (sNum.length() == 1) {
			sNum = "0" + sNum;
		}
		return sNum;
	}

	/**
	 * The checksum is the sum of all bytes XOR 0xFF, keeping the low byte in lowercase. For
	 * example, "0102" sums to 3, and 3^0xFF gives "fc". A trailing odd character is ignored.
	 */
	public static String getSignHexString(String sData) {
		int tmpLen = sData.length();
		int i = 0, nSum = 0;
		String sNum;

		for (i = 0; i < tmpLen / 2; i++) {
			sNum = sData.substring(2 * i, 2 * i + 2);
			nSum += Integer.parseInt(sNum, 16);
		}

		nSum = nSum ^ 0xFF;

		sNum = Integer.toHexString(nSum);
		if (sNum.length() == 1) {
			sNum = "0" + sNum;
		} else if (sNum.length() != 2) {
			// Needed when the sum exceeds 0xFF. For example, 0x1F0^0xFF is 0x10F, which gives
			// "0f".
			sNum = sNum.substring(sNum.length() - 2, sNum.length());
		}
		return sNum;
	}

	/**
	 * To get the data of 2-byte hexadecimal data length string sData.
	 * 
	 * @param sData
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String getHexLengthByStr(String sData) {
		// Byte count as uppercase hex, padded to at least four digits. For example, "ABCDEF" is 3
		// bytes and gives "0003".
		String tmpStr = Integer.toHexString(sData.length() / 2);
		StringBuilder builder = new StringBuilder();
		for (int i = tmpStr.length(); i < 4; i++) {
			builder.append("0");
		}
		builder.append(tmpStr);

		return builder.toString().toUpperCase();
	}

	/**
	 * Convert hexadecimal string value is converted to a numerical value.
	 * 
	 * @param sYear
	 *            conversion to purpose hexadecimal string
	 * @return correspond to the digital integer type.
	 */
	public static Integer convertHexVal2IntValue(String sYear) {
		int tmpInt = 0, k;

		k = sYear.length();

		// For example, "1A" gives 26. A non-hex character throws NumberFormatException.
		for (int i = 0; i < sYear.length(); i++) {
			tmpInt += (Integer.parseInt(String.valueOf(sYear.charAt(i)), 16) * Math
					.pow(16, k - i - 1));
		}
		return tmpInt;
	}

	/**
	 * The value of the digital conversion to hexadecimal String.
	 * 
	 * @param nVal
	 *            need to convert integer value
	 * @param byteCount
	 *            number of bytes needed for the conversion
	 * @return the hexadecimal string of value
	 */
	public static String convertIntVal2HexValue(int nVal, int byteCount) {
		StringBuilder builder = new StringBuilder();

		String s = Integer.toHexString(nVal);
		// Pads on the left but never truncates. For example, (26, 2) gives "001A".
		for (int i = s.length(); i < byteCount * 2; i++) {
			builder.append("0");
		}

		return builder.append(s).toString().toUpperCase();
	}

	/**
	 * Splits a hex stream into frames that start with AA. An AA followed by 55 is escaped data,
	 * not a frame start. Bytes before the first frame are dropped.
	 */
	public static Object[] getDataMsgs(String sData) {
		List<String> list = new ArrayList<String>();
		StringBuilder builder = new StringBuilder();
		boolean bStartFlag = false;

		for (int i = 0; i < sData.length() / 2; i++) {
			String tmpStr = sData.substring(i * 2, i * 2 + 2);
			if (tmpStr.equalsIgnoreCase("AA")) {
				if (bStartFlag) { // AA is not the beginning of a message.
					// When the input ends in AA, the open frame is closed without that AA.
					if (i == sData.length() / 2 - 1) {
						list.add(builder.toString());
						builder.delete(0, builder.length());
						bStartFlag = false;
					} else {
						// AA next byte is 55;
						if (sData.substring(i * 2 + 2, i * 2 + 4)
								.equalsIgnoreCase("55")) {
							builder.append(tmpStr);
						} else {
							// Inside a frame, an unescaped AA ends the current frame and starts
							// the next one.
							list.add(builder.toString());
							builder.delete(0, builder.length());
							builder.append(tmpStr);
						}
					}
				} else { // AA is the beginning of a message.
					if (i < (sData.length() / 2 - 1)
							&& !sData.substring(i * 2 + 2, i * 2 + 4)
									.equalsIgnoreCase("55")) {
						bStartFlag = true;
						builder.append(tmpStr);
					}
				}
			} else {
				if (bStartFlag) {
					builder.append(tmpStr);
					if (i == sData.length() / 2 - 1) {
						list.add(builder.toString());
						builder.delete(0, builder.length());
					}
				} else {
					// do nothing; invalid value
				}
			}
		}

		return list.toArray();
	}

	/**
	 * For validation to generate the message string.
	 * 
	 * @param sData
	 *            to verify the message string. If the message string is not 4
	 *            bytes directly to the message returns false
	 * @return true for the message is correct.
	 */
	public static boolean verifyMsg(String sData) {
		boolean result = false;
		// The checksum covers everything after the first byte up to the checksum. If the checksum
		// itself was AA, it arrives escaped as AA55, so it sits one byte earlier.
		if (sData != null && sData.length() > 4) {
			if ("AA55".equalsIgnoreCase(sData.substring(sData.length() - 4,
					sData.length()))) { // AA55
				String sign = HexUtils.getAcrossSignHex(sData.substring(2,
						sData.length() - 4));
				String tmpSign = sData.substring(sData.length() - 4,
						sData.length() - 2);

				if (sign.equalsIgnoreCase(tmpSign)) {
					result = true;
				}
			} else { // the other
				String sign = HexUtils.getAcrossSignHex(sData.substring(2,
						sData.length() - 2));
				String tmpSign = sData.substring(sData.length() - 2,
						sData.length());

				if (sign.equalsIgnoreCase(tmpSign)) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Splits a verified frame into { type, command code, serial, data }. The frame is "AA", then
	 * escaped LEN(2 bytes) + TYPE(1) + ENCRYPT(1) + UNIQUE(6) + SERIAL(1) + CMD(1) + "0000" + DATA,
	 * then the escaped checksum. The command code comes back uppercase, as the dispatch compares
	 * it ("3A"); parts the frame is too short for are "".
	 */
	@SuppressLint("DefaultLocale")
	public static String[] parseMsg(String sData) {
		String[] data = { "", "", "", "" };
		if (sData == null || sData.length() < 6) {
			return data;
		}
		// Drop the head AA and the checksum (AA55 when the checksum byte is AA), then unescape.
		int end = "AA55".equalsIgnoreCase(sData.substring(sData.length() - 4)) ? sData.length() - 4
				: sData.length() - 2;
		String body = replaceAllAA55ToAA(sData.substring(2, end));
		// LEN is 2 bytes (HexUtils.getAcrossHexFrameLength), so TYPE starts at 4.
		if (body.length() >= 6)
			data[0] = body.substring(4, 6);
		if (body.length() >= 22)
			data[2] = body.substring(20, 22);
		if (body.length() >= 24)
			data[1] = body.substring(22, 24).toUpperCase();
		if (body.length() >= 28)
			data[3] = body.substring(28);
		return data;
	}

	/**
	 * sData will replace the string for "AA55".
	 * 
	 * @param sData
	 * @return replaced by string.
	 */
	public static String replaceAllAA2AA55(String sData) {
		StringBuilder builder = new StringBuilder();
		// Works in byte-aligned pairs, so "0AA0" is left unchanged. For example, "01AA02" gives
		// "01AA5502".
		for (int i = 0; i < sData.length() / 2; i++) {
			String sChat = sData.substring(i * 2, i * 2 + 2);
			sChat = sChat.replace("AA", "AA55");
			sChat = sChat.replace("aa", "AA55");
			builder.append(sChat);
		}

		return builder.toString();
	}

	/**
	 * "AA55" in sData will replace the string for "AA".
	 * 
	 * @param sData
	 * @return replaced by string.
	 */
	public static String replaceAllAA55ToAA(String sData) {
		// Drops a 55 only when it directly follows an AA. For example, "AA5501" gives "AA01". The
		// AA keeps its original case.
		StringBuilder builder = new StringBuilder();
		boolean bFlag = false;
		for (int i = 0; i < sData.length() / 2; i++) {
			String sChar = sData.substring(i * 2, i * 2 + 2);
			if ("AA".equalsIgnoreCase(sChar)) {
				builder.append(sChar);
				bFlag = true;
			} else {
				if (bFlag) {
					if (!"55".equals(sChar)) {
						builder.append(sChar);
					}
				} else {
					builder.append(sChar);
				}
				bFlag = false;
			}
		}
		return builder.toString();
	}

	public static String getCharEncodeType(String stype) {
		// Any code other than 01 to 03, including "04", gives "Unicode". Callers pass this name to
		// new String and catch UnsupportedEncodingException.
		String charType = "Unicode";
		if ("01".equals(stype))
			charType = "GB18030";
		else if ("02".equals(stype))
			charType = "KSC5601";
		else if ("03".equals(stype))
			charType = "JIS0208";
		else if ("04".equals(stype))
			charType = "Unicode";
		return charType;
	}
}
