/*
 * Turns XML reply bodies into beans, lists or single strings. Each static method runs its own
 * pull-parser loop over a UTF-8 stream: read the current event, act on START_TAG or END_TAG by
 * element name, then advance with next() until END_DOCUMENT. Leaf values are read with nextText(),
 * which leaves the parser on that leaf's end tag. The following next() then skips that end tag, so
 * the END_TAG branches only ever see container end tags. The methods share no state and each
 * builds its own parser, so they can be called in any order.
 */
package com.calvenex.isommelier.http;

import com.calvenex.isommelier.bean.Hotkey;
import com.calvenex.isommelier.bean.Linkstatus;
import com.calvenex.isommelier.bean.SearchData;
import com.calvenex.isommelier.bean.Status;
import com.calvenex.isommelier.bean.WineInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullParseService {

	/**
	 * Collects one WineInfo per WINFO element. A WINFO start creates the bean, field tags fill it,
	 * and the matching end tag appends it to the list and clears the reference. Field tags must
	 * sit inside a WINFO, because outside one the bean is null and the setter call throws
	 * NullPointerException. Parser and stream failures propagate to the caller.
	 */
	public static ArrayList<WineInfo> getWineByParseXml(InputStream is)
			throws Exception {
		SearchData mSearchData = new SearchData();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, "utf-8");
		// Right after setInput the event is START_DOCUMENT, so the first pass creates the list; a
		// reply with no WINFO elements yields an empty list rather than null.
		int type = parser.getEventType();
		List<WineInfo> wineList = null;
		WineInfo wine = null;
		while (type != XmlPullParser.END_DOCUMENT) {
			// 注：这里不要再上面定义就好了，因为，parser这个事件点到了则值就改变了
			String name = parser.getName();
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				wineList = new ArrayList<WineInfo>();
				break;
			case XmlPullParser.START_TAG:
				if ("WINFO".equals(name)) {
					wine = new WineInfo();
				} else if ("WINEID".equals(name)) {
					wine.setWine_id(parser.nextText());
				} else if ("WNAME".equals(name)) {
					wine.setWine_name(parser.nextText());
				} else if ("WYEAR".equals(name)) {
					wine.setVintage(parser.nextText());
				} else if ("WZONE".equals(name)) {
					wine.setCountry(parser.nextText());
				} else if ("WCHATE".equals(name)) {
					wine.setWinery_name(parser.nextText());
				} else if ("WTIME".equals(name)) {
					wine.setDuration(parser.nextText());
				} else if ("WCONFIGID".equals(name)) {
					wine.setWine_year_id(parser.nextText());
				} else if ("WYEARID".equals(name)) {
					wine.setWine_year_id(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("WINFO".equals(name)) {
					wineList.add(wine);
					wine = null;
				}
				break;
			}
			type = parser.next();// 将当前解析器光标往下一步移
		}
		return (ArrayList<WineInfo>) wineList;
	}

	/**
	 * Fills a single Status from leaf tags found anywhere in the document, and when a tag repeats
	 * the last value wins. STATUSID must be a decimal integer, otherwise Integer.parseInt throws
	 * NumberFormatException to the caller. Being static synchronized, concurrent calls run one at
	 * a time on the class lock.
	 */
	public static synchronized Status getStateByParseXml(InputStream is)
			throws Exception {
		Status mStatus = new Status();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, "utf-8");
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			// 注：这里不要再上面定义就好了，因为，parser这个事件点到了则值就改变了

			String name = parser.getName();
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("STATUS".equals(name)) {

				} else if ("STATUSID".equals(name)) {
					mStatus.setStatues(Integer.parseInt(parser.nextText()));
				} else if ("WNAME".equals(name)) {
					mStatus.setName(parser.nextText());
				} else if ("WYEAR".equals(name)) {
					mStatus.setYear(parser.nextText());
				} else if ("USETIME".equals(name)) {
					mStatus.setUseTime(parser.nextText());
				} else if ("SETTIME".equals(name)) {
					mStatus.setTime(parser.nextText());
				} else if ("KEYID".equals(name)) {
					mStatus.setKeyId(parser.nextText());
				} else if ("ERRORDES".equals(name)) {
					mStatus.setError(parser.nextText());
				}

				break;
			case XmlPullParser.END_TAG:
				if ("STATUS".equals(name)) {

				} else if ("ERROR".equals(name)) {

				}
				break;
			}
			type = parser.next();// 将当前解析器光标往下一步移
		}
		return mStatus;
	}

	/**
	 * Returns the text of the last ID element, or null when the reply has none; the PRODUCTID
	 * wrapper is matched but adds nothing.
	 */
	public static String getProductIdByParseXml(InputStream is)
			throws Exception {
		String productId = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, "utf-8");
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			// 注：这里不要再上面定义就好了，因为，parser这个事件点到了则值就改变了
			String name = parser.getName();
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("PRODUCTID".equals(name)) {
				} else if ("ID".equals(name)) {
					productId = parser.nextText();
				}

				break;
			case XmlPullParser.END_TAG:
				if ("PRODUCTID".equals(name)) {

				}
				break;
			}
			type = parser.next();// 将当前解析器光标往下一步移
		}
		return productId;
	}

	/**
	 * Returns the text of the last MAC element. A reply without MAC gives an empty string rather
	 * than null, so callers should test for emptiness.
	 */
	public static String getMacByParseXml(InputStream is) throws Exception {

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, "utf-8");
		int type = parser.getEventType();
		String macString = "";
		while (type != XmlPullParser.END_DOCUMENT) {
			// 注：这里不要再上面定义就好了，因为，parser这个事件点到了则值就改变了
			String name = parser.getName();
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("APMAC".equals(name)) {
				} else if ("MAC".equals(name)) {
					macString = parser.nextText();
				}

				break;
			case XmlPullParser.END_TAG:
				if ("APMAC".equals(name)) {

				}
				break;
			}
			type = parser.next();// 将当前解析器光标往下一步移
		}
		return macString;

	}

	/**
	 * Reads LSSID and LSTATUS into a new Linkstatus. Every failure, parse or stream, is caught
	 * here and turned into a null return, so callers must check for null instead of relying on the
	 * declared exception. ClientProtocolException is a subclass of IOException, so its catch has
	 * to come first to compile.
	 */
	public static Linkstatus getlinkstatusByParseXml(InputStream is)
			throws Exception {
		Linkstatus mStatus = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, "utf-8");
			int type = parser.getEventType();
			mStatus = new Linkstatus();
			while (type != XmlPullParser.END_DOCUMENT) {
				// 注：这里不要再上面定义就好了，因为，parser这个事件点到了则值就改变了
				String name = parser.getName();
				switch (type) {
				case XmlPullParser.START_TAG:
					if ("LSSID".equals(name)) {
						mStatus.setSsid(parser.nextText());
					} else if ("LSTATUS".equals(name)) {
						mStatus.setState(parser.nextText());
					}

					break;
				case XmlPullParser.END_TAG:
					if ("APMAC".equals(name)) {

					}
					break;
				}
				type = parser.next();// 将当前解析器光标往下一步移
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			mStatus = null;
		} catch (IOException e) {
			e.printStackTrace();
			mStatus = null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mStatus = null;
		} catch (Exception e) {
			e.printStackTrace();
			mStatus = null;
		}
		return mStatus;
	}

	/**
	 * Builds one Hotkey per HOTKEYINFO element with the same create-on-start, add-on-end pattern
	 * as the wine parser. The list exists from START_DOCUMENT, so a reply with no entries gives an
	 * empty list.
	 */
	public static ArrayList<Hotkey> getHotkeyByParseXml(InputStream is)
			throws Exception {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, "utf-8");
		int type = parser.getEventType();
		List<Hotkey> hotkeyList = null;
		Hotkey hotkey = null;
		while (type != XmlPullParser.END_DOCUMENT) {
			// 注：这里不要再上面定义就好了，因为，parser这个事件点到了则值就改变了
			String name = parser.getName();
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				hotkeyList = new ArrayList<Hotkey>();
				break;
			case XmlPullParser.START_TAG:
				if ("HOTKEYINFO".equals(name)) {
					hotkey = new Hotkey();
				} else if ("HOTKEY".equals(name)) {
					hotkey.setHotkey(parser.nextText());
				} else if ("WNAME".equals(name)) {
					String wname = parser.nextText();
					// Names longer than 30 characters are cut to their first 30. For example, a
					// 45-character name keeps characters 0 to 29, while shorter names pass
					// unchanged.
					if (wname != null && wname.length() > 30) {
						wname = wname.substring(0, 30);
					}
					hotkey.setWname(wname);
				} else if ("WYEAR".equals(name)) {
					hotkey.setWyear(parser.nextText());
				} else if ("WTIME".equals(name)) {
					hotkey.setWtime(parser.nextText());
				} else if ("WFLOW".equals(name)) {
					hotkey.setWflow(parser.nextText());
				} else if ("WOXYGEN".equals(name)) {
					hotkey.setWoxygen(parser.nextText());
				} else if ("WCONFIGID".equals(name)) {
					hotkey.setWconfigId(parser.nextText());
				} else if ("WYEARID".equals(name)) {
					hotkey.setWyearId(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("HOTKEYINFO".equals(name)) {
					hotkeyList.add(hotkey);
					hotkey = null;
				}
				break;
			}
			type = parser.next();// 将当前解析器光标往下一步移
		}
		return (ArrayList<Hotkey>) hotkeyList;
	}

	/**
	 * Returns the text of the last VER element, or null if none appears.
	 */
	public static String getWifiVersionByParseXml(InputStream is)
			throws Exception {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, "utf-8");
		int type = parser.getEventType();
		String wifiVersion = null;
		while (type != XmlPullParser.END_DOCUMENT) {
			// 注：这里不要再上面定义就好了，因为，parser这个事件点到了则值就改变了
			String name = parser.getName();
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("VERSION".equals(name)) {

				} else if ("VER".equals(name)) {
					wifiVersion = parser.nextText();

				}
				break;
			case XmlPullParser.END_TAG:
				if ("VERSION".equals(name)) {

				}
				break;
			}
			type = parser.next();// 将当前解析器光标往下一步移
		}
		return wifiVersion;
	}

	/**
	 * Both ACTION and ERRORDES write the same result, so it holds whichever of the two appears
	 * last in the document. With neither present the result is an empty string.
	 */
	public static String getAuthorityByParseXml(InputStream is)
			throws Exception {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, "utf-8");
		int type = parser.getEventType();
		String authority = "";
		while (type != XmlPullParser.END_DOCUMENT) {
			// 注：这里不要再上面定义就好了，因为，parser这个事件点到了则值就改变了
			String name = parser.getName();
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("SUCESS".equals(name)) {

				} else if ("ACTION".equals(name)) {
					authority = parser.nextText();
				}
				// This is a separate if rather than an else-if, but a name equals at most one
				// constant, so the effect is the same as a single chain.
				if ("ERROR".equals(name)) {

				} else if ("ERRORDES".equals(name)) {
					authority = parser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:
				if ("SUCESS".equals(name)) {
				}
				break;
			}
			type = parser.next();// 将当前解析器光标往下一步移
		}
		return authority;
	}

	/**
	 * Returns the text of the last MCUVER element anywhere in the document, or null if none.
	 */
	public static String getMucVersionByParseXml(InputStream is)
			throws Exception {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, "utf-8");
		int type = parser.getEventType();
		String mucVersion=null;
		while (type != XmlPullParser.END_DOCUMENT) {
			// 注：这里不要再上面定义就好了，因为，parser这个事件点到了则值就改变了
			String name = parser.getName();
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("MCUVER".equals(name)) {
					mucVersion = parser.nextText();
				} 
				break;
			case XmlPullParser.END_TAG:
				if ("VERSION".equals(name)) {
					
				}
				break;
			}
			type = parser.next();// 将当前解析器光标往下一步移
		}
		// A version string containing E++2.14 is reported as null, just like a reply with no
		// MCUVER at all.
		if(mucVersion!=null&&mucVersion.contains("E++2.14")){
			mucVersion=null;
		}
		return mucVersion;
	}

	/**
	 * Returns one map per APINFO element, with keys ssid, enctype, tkipaes and quality taken from
	 * ESSID, ENCRYPTION, TKIPAES and QUALITY; a key is absent when its tag is missing. These leaf
	 * tags must follow an APINFO start, or the map is null and put throws NullPointerException.
	 */
	public static List<HashMap<String, String>> getWifiListByParseXml(InputStream is) throws Exception{
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, "utf-8");
		int type = parser.getEventType();
		ArrayList<HashMap<String, String>> wifiList = null;
		HashMap<String, String>wifiMap = null;
		while (type != XmlPullParser.END_DOCUMENT) {
			// 注：这里不要再上面定义就好了，因为，parser这个事件点到了则值就改变了
			String name = parser.getName();
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				wifiList =new ArrayList<HashMap<String, String>>();
				break;
			case XmlPullParser.START_TAG:
				if ("APINFO".equals(name)) {
					wifiMap = new HashMap<String, String>();
				} else if ("ESSID".equals(name)) {
					wifiMap.put("ssid", parser.nextText());
				} if ("ENCRYPTION".equals(name)) {
					wifiMap.put("enctype", parser.nextText());
				} 
				if ("TKIPAES".equals(name)) {
					wifiMap.put("tkipaes", parser.nextText());
				} 
				if ("QUALITY".equals(name)) {
					wifiMap.put("quality", parser.nextText());
				} 
				break;
			case XmlPullParser.END_TAG:
				if ("APINFO".equals(name)) {
					if(wifiMap.get("ssid")!=null&&!wifiMap.get("ssid").startsWith("calveNex_")){
					}
					// Each map is appended when its APINFO closes. The next APINFO start replaces
					// the reference with a fresh map, so entries never share a map.
					wifiList.add(wifiMap);
				}
				break;
			}
			type = parser.next();// 将当前解析器光标往下一步移
			}
		return wifiList;
	}
	
	/**获得当前连接的ssid
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static String getSsidByParseXml(ByteArrayInputStream is) throws Exception {
		// Returns the text of the last SSID element, or null when the reply has none; the
		// parameter type requires an in-memory stream.
		String ssid=null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, "utf-8");
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			// 注：这里不要再上面定义就好了，因为，parser这个事件点到了则值就改变了
			String name = parser.getName();
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("SSID".equals(name)) {
					ssid = parser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:
				if ("MODE".equals(name)) {
					
				}
				break;
			}
			type = parser.next();// 将当前解析器光标往下一步移
		}
		return ssid;
	}
}
