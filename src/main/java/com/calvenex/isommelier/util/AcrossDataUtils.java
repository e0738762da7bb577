/*
 * Parses hex-string payloads into Wi-Fi list entries, a DeviceInfos, Hotkey records and a Status.
 * Each byte is two hex characters, so a length byte n marks a field of 2n characters, and all
 * offsets below count characters. readHex reads every length or number and returns -1 when the
 * field runs past the string or holds a non-hex digit, and callers stop there. The list parsers
 * recurse on the remainder after each record. The single-record parsers return their object filled
 * up to the first field that fails.
 */
package com.calvenex.isommelier.util;

import com.calvenex.isommelier.bean.DeviceInfos;
import com.calvenex.isommelier.bean.Hotkey;
import com.calvenex.isommelier.bean.Status;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AcrossDataUtils {
	/**
	 * Each record is an SSID length byte and hex-encoded SSID, an eSsid length byte and eSsid kept
	 * as raw hex, an encryption byte and a quality byte. For "03" + 6 chars + "00" + "01" + "32",
	 * nLen is 6 and neLen is 0. Enctype is WPA because "01" is not "00", quality is 50, and the
	 * record spans 14 characters.
	 */
	public static void getWifiLists(String sData, List<HashMap<String,String>> list){
		HashMap<String,String> map = new HashMap<String,String>();
		int nLen = readHex(sData, 0, 2) * 2; 
		if (nLen < 0)
			return;
		int neLen = readHex(sData, 2 + nLen, 2) * 2;
		if (neLen < 0)
			return;
		// The quality byte ends the record, so a successful read here proves every substring below
		// is in range.
		int quality = readHex(sData, 2 + nLen + 2 + neLen + 2, 2);
		if (quality < 0)
			return;
		//ssid
		map.put("ssid", 
				HexUtils.HexStr2String(sData.substring(2, 2 + nLen)));
		//eSsid;
		map.put("eSsid",sData.substring(2 + nLen + 2 , 2 + nLen + 2 + neLen));
		
		//enctype
		map.put("enctype", 
				sData.substring(2 + nLen + 2 + neLen, 2 + nLen + 2 + neLen + 2).equals("00") ?
				"FREE" : "WPA");
		
		//quality
		map.put("quality",String.valueOf(quality));
		list.add(map);
		if(sData.length() > (2 + nLen + 2 + neLen + 2 + 2) )
			getWifiLists(sData.substring(2 + nLen + 2 + neLen + 2 + 2 , sData.length()), list);
		
	}
	
	/**
	 * Skips the first byte, then reads product ID, upper Wi-Fi name, MCU version and Wi-Fi
	 * version, each as a length byte and hex-encoded text. A failed check returns the object with
	 * only the earlier fields set.
	 */
	public static DeviceInfos getDeviceInfos(String sData){
		DeviceInfos deviceInfo = new DeviceInfos();
		int nLen = readHex(sData, 0 + 2, 2) * 2;
		if (nLen < 0 || 2 + 2 + nLen > sData.length())
			return deviceInfo;
		// get ProductId
		deviceInfo.setProductId(HexUtils.HexStr2String(sData.substring(2 + 2,  2 + 2 + nLen)));
		
		// get upperWifiName;
		int nLen2 = readHex(sData, 2 + nLen + 2, 2) * 2;
		if (nLen2 < 0 || 2 + nLen + 2 + 2 + nLen2 > sData.length())
			return deviceInfo;
		deviceInfo.setUpperWifiName(HexUtils.HexStr2String(sData.substring(2 + nLen + 2 + 2, 2 + nLen + 2 + 2 + nLen2)));
		
		int nLen3 = readHex(sData, 2 + nLen + 2 + 2 + nLen2, 2) * 2;
		if (nLen3 < 0 || 2 + nLen + 2 + 2 + nLen2 + 2 + nLen3 > sData.length())
			return deviceInfo;
		deviceInfo.setMcuVersion(HexUtils.HexStr2String(sData.substring(2 + nLen + 2 + 2 + nLen2 + 2, 2 + nLen + 2 + 2 + nLen2 + 2 + nLen3)));
		
		int nLen4 = readHex(sData, 2 + nLen + 2 + 2 + nLen2 + 2 + nLen3, 2) * 2;
		if (nLen4 < 0 || 2 + nLen + 2 + 2 + nLen2 + 2 + nLen3 + 2 + nLen4 > sData.length())
			return deviceInfo;
		deviceInfo.setWifiVersion(HexUtils.HexStr2String( sData.substring( 2 + nLen + 2 + 2 + nLen2 + 2 + nLen3 + 2, 2 + nLen + 2 + 2 + nLen2 + 2 + nLen3 + 2 + nLen4)));
		
		return deviceInfo;
	};
	
	public static ArrayList<Hotkey> getHotkey(String sData){
		ArrayList<Hotkey> list = new ArrayList<Hotkey>();
		getHotkey(sData, list);
		return list;
	} 
	
	/**
	 * The record is laid out as a skipped byte, a charset byte, a name length and name, a charset
	 * byte, a year length and year, 2 bytes of time and a key byte. Records repeat until the input
	 * ends; each complete one is added to list.
	 */
	private static void getHotkey(String sData, ArrayList<Hotkey> list){
		String charType,charType2;
		Hotkey hotkey = new Hotkey();
		// Chars 2-3 pick the charset via AcrossUtils.getCharEncodeType ("01" GB18030, "02"
		// KSC5601, "03" JIS0208, else Unicode), and the third byte is the name length.
		int nLen = readHex(sData, 2 + 2, 2) * 2;
		if (nLen < 0 || 2 + 2 + 2 + nLen > sData.length())
			return;
		charType = sData.substring(0 + 2,  0 + 4);
		
		try {
			hotkey.setWname(new String(HexUtils.hexStr2Bytes( sData.substring(2 + 2 + 2,  2 + 2 + 2 + nLen)), AcrossUtils.getCharEncodeType(charType)));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		int nLen2 = readHex(sData, 2 + 2 + 2 + nLen + 2, 2) * 2;
		// This check covers the year, the 4-character time and the key byte, so all later
		// substrings are in range. A record spans 16 + nLen + nLen2 characters.
		if (nLen2 < 0 || 2 + 2 + 2 + nLen + 2 + 2 + nLen2 + 4 + 2 > sData.length())
			return;
		charType2 = sData.substring(2 + 2 + 2 + nLen,  2 + 2 + 2 + nLen + 2);
		
		try {
			hotkey.setWyear(new String(HexUtils.hexStr2Bytes( sData.substring(2 + 2 + 2 + nLen + 2 + 2,  2 + 2 + 2 + nLen + 2 + 2 + nLen2)), AcrossUtils.getCharEncodeType(charType2)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		hotkey.setWtime(WineUtils.parseHexTime( sData.substring(2 + 2 + 2 + nLen + 2 + 2 + nLen2,  2 + 2 + 2 + nLen + 2 + 2 + nLen2 + 4 )));
		// Keeps only the second hex digit of the key byte.
		hotkey.setHotkey(sData.substring(2 + 2 + 2 + nLen + 2 + 2 + nLen2 + 4 + 1,  2 + 2 + 2 + nLen + 2 + 2 + nLen2 + 4 + 2 ));
		list.add(hotkey);
		if(sData.length() > (2 + 2 + 2 + nLen + 2 + 2 + nLen2 + 4 + 2)){
			getHotkey( sData.substring(2 + 2 + 2 + nLen + 2 + 2 + nLen2 + 4 + 2, sData.length()), list);
		}
	} 
	
	public static Status getStatus(String sData){
		Status status = new Status();
		String charType,charType2;
		int nLen = readHex(sData, 2 + 2, 2) * 2;
		if (nLen < 0 || 2 + 2 + 2 + nLen > sData.length())
			return status;
		charType = sData.substring(0 + 2,  0 + 4);
		
		try {
			status.setName(new String(HexUtils.hexStr2Bytes( sData.substring(2 + 2 + 2,  2 + 2 + 2 + nLen)), AcrossUtils.getCharEncodeType(charType)));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		int nLen2 = readHex(sData, 2 + 2 + 2 + nLen + 2, 2) * 2;
		if (nLen2 < 0)
			return status;
		// The status byte follows the key byte and is read furthest out, so its check guards the
		// year, time and key substrings. A failure here returns a Status holding at most the name.
		int statues = readHex(sData, 2 + 2 + 2 + nLen + 2 + 2 + nLen2 + 8 + 2, 2);
		if (statues < 0)
			return status;
		charType2 = sData.substring(2 + 2 + 2 + nLen,  2 + 2 + 2 + nLen + 2);
		
		try {
			status.setYear(new String(HexUtils.hexStr2Bytes( sData.substring(2 + 2 + 2 + nLen + 2 + 2,  2 + 2 + 2 + nLen + 2 + 2 + nLen2)), AcrossUtils.getCharEncodeType(charType2)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		status.setTime(WineUtils.parseHexTime( sData.substring(2 + 2 + 2 + nLen + 2 + 2 + nLen2,  2 + 2 + 2 + nLen + 2 + 2 + nLen2 + 4 )));
		status.setUseTime(WineUtils.parseHexTime( sData.substring(2 + 2 + 2 + nLen + 2 + 2 + nLen2 + 4,  2 + 2 + 2 + nLen + 2 + 2 + nLen2 + 8 )));
		status.setKeyId(sData.substring(2 + 2 + 2 + nLen + 2 + 2 + nLen2 + 8 + 1,  2 + 2 + 2 + nLen + 2 + 2 + nLen2 + 8 + 2 ));
		status.setStatues( statues );
		return status;
	}
	
	/**
	 * Reads width hex digits as an unsigned value, so "1A" gives 26. At width 2 the maximum is
	 * 255, so doubled lengths cannot overflow.
	 */
	private static int readHex(String sData, int start, int width) {
		if (start < 0 || start + width > sData.length())
			return -1;
		int value = 0;
		for (int i = start; i < start + width; i++) {
			int digit = Character.digit(sData.charAt(i), 16);
			if (digit < 0)
				return -1;
			value = value * 16 + digit;
		}
		return value;
	}
}
