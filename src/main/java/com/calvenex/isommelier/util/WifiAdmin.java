package com.calvenex.isommelier.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.calvenex.isommelier.common.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 手机WIFI管理：打开、扫描、连接指定的网络
 */
public class WifiAdmin {

	/** 无密码 */
	public static final int WIFICIPHER_NOPASS = 1;
	/** WEP */
	public static final int WIFICIPHER_WEP = 2;
	/** WPA/WPA2 */
	public static final int WIFICIPHER_WPA = 3;

	/** getScanResult：只要设备的热点（calveNex_开头） */
	public static final int SCAN_TYPE_MACHINE = 1;
	/** getScanResult：所有网络 */
	public static final int SCAN_TYPE_ALL = 2;

	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;
	private List<ScanResult> mWifiList;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	/**
	 * 打开WIFI
	 */
	@SuppressWarnings("deprecation")
	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * 开始扫描，结果由系统广播 SCAN_RESULTS_AVAILABLE 通知
	 */
	@SuppressWarnings("deprecation")
	public void startScan() {
		mWifiManager.startScan();
	}

	/**
	 * 读取最新的扫描结果
	 */
	public void setWifiList() {
		mWifiList = mWifiManager.getScanResults();
	}

	public List<ScanResult> getWifiList() {
		if (mWifiList == null) {
			setWifiList();
		}
		return mWifiList;
	}

	/**
	 * 读取当前连接信息
	 */
	public void setWifiInfo() {
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	/**
	 * 刷新WIFI管理和当前连接信息
	 */
	public void updateWifiStatues(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	/**
	 * 当前连接的网络ID，没有时为0
	 */
	public int getNetworkId() {
		mWifiInfo = mWifiManager.getConnectionInfo();
		return mWifiInfo == null ? 0 : mWifiInfo.getNetworkId();
	}

	/**
	 * 当前连接的SSID（系统返回的带引号），没有时为""
	 */
	public String getSSID() {
		mWifiInfo = mWifiManager.getConnectionInfo();
		if (mWifiInfo == null || mWifiInfo.getSSID() == null) {
			return "";
		}
		return mWifiInfo.getSSID();
	}

	/**
	 * 已保存的网络配置
	 */
	@SuppressWarnings("deprecation")
	public List<WifiConfiguration> getConfiguration() {
		return mWifiManager.getConfiguredNetworks();
	}

	/**
	 * 连接已保存的网络
	 * 
	 * @return 找到并启用了该网络时为true
	 */
	@SuppressWarnings("deprecation")
	public boolean connectConfiguration(String ssid) {
		List<WifiConfiguration> configs = getConfiguration();
		if (configs == null || ssid == null) {
			return false;
		}
		for (WifiConfiguration config : configs) {
			if (config.SSID != null && config.SSID.replaceAll("\"", "").equals(ssid.replaceAll("\"", ""))) {
				return mWifiManager.enableNetwork(config.networkId, true);
			}
		}
		return false;
	}

	/**
	 * 添加网络并连接
	 */
	@SuppressWarnings("deprecation")
	public void addNetwork(WifiConfiguration wcg) {
		int wcgID = mWifiManager.addNetwork(wcg);
		LogHelper.i("WifiAdmin", "addNetwork " + wcg.SSID + " id=" + wcgID);
		mWifiManager.enableNetwork(wcgID, true);
		mWifiManager.reconnect();
	}

	/**
	 * 断开指定的网络
	 */
	@SuppressWarnings("deprecation")
	public void disconnectWifi(int netId) {
		mWifiManager.disableNetwork(netId);
		mWifiManager.disconnect();
	}

	/**
	 * 生成网络配置，已有同名配置时先删除
	 * 
	 * @param type WIFICIPHER_NOPASS、WIFICIPHER_WEP 或 WIFICIPHER_WPA
	 */
	@SuppressWarnings("deprecation")
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		config.SSID = "\"" + ssid + "\"";

		WifiConfiguration tempConfig = isExsits(ssid);
		if (tempConfig != null) {
			mWifiManager.removeNetwork(tempConfig.networkId);
		}

		if (type == WIFICIPHER_NOPASS) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == WIFICIPHER_WEP) {
			config.hiddenSSID = true;
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.status = WifiConfiguration.Status.ENABLED;
		}
		return config;
	}

	private WifiConfiguration isExsits(String ssid) {
		List<WifiConfiguration> configs = getConfiguration();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {
					return config;
				}
			}
		}
		return null;
	}

	/**
	 * 按扫描结果判断网络的加密方式，未找到时按WPA处理
	 */
	public static int getCipherType(String ssid, List<ScanResult> list) {
		if (list != null && ssid != null) {
			for (ScanResult result : list) {
				if (ssid.replaceAll("\"", "").equals(result.SSID)) {
					String capabilities = result.capabilities == null ? "" : result.capabilities;
					if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
						return WIFICIPHER_WPA;
					} else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
						return WIFICIPHER_WEP;
					} else {
						return WIFICIPHER_NOPASS;
					}
				}
			}
		}
		return WIFICIPHER_WPA;
	}

	/**
	 * 扫描结果，每个SSID一项
	 * 
	 * @param type SCAN_TYPE_MACHINE：只要设备的热点，键 ssid；SCAN_TYPE_ALL：所有网络，
	 *            键 ssid、eSsid（SSID字节的十六进制）、enctype（NONE/WEP/WPA/WPA2）、tkipaes（NONE/TKIP/AES/TKIPAES）、quality（0~100）
	 */
	public ArrayList<HashMap<String, String>> getScanResult(int type) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		List<ScanResult> results = getWifiList();
		if (results == null) {
			return list;
		}
		ArrayList<String> ssids = new ArrayList<String>();
		for (ScanResult result : results) {
			String ssid = result.SSID;
			if (BaseUtil.isNull(ssid) || ssids.contains(ssid)) {
				continue;
			}
			if (type == SCAN_TYPE_MACHINE && !ssid.startsWith(Constant.MACHINE_WIFI_START_NAME)) {
				continue;
			}
			ssids.add(ssid);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ssid", ssid);
			if (type != SCAN_TYPE_MACHINE) {
				String capabilities = result.capabilities == null ? "" : result.capabilities;
				String enctype;
				if (capabilities.contains("WPA2")) {
					enctype = "WPA2";
				} else if (capabilities.contains("WPA")) {
					enctype = "WPA";
				} else if (capabilities.contains("WEP")) {
					enctype = "WEP";
				} else {
					enctype = "NONE";
				}
				String tkipaes;
				boolean tkip = capabilities.contains("TKIP");
				boolean aes = capabilities.contains("CCMP");
				if (tkip && aes) {
					tkipaes = "TKIPAES";
				} else if (aes) {
					tkipaes = "AES";
				} else if (tkip) {
					tkipaes = "TKIP";
				} else {
					tkipaes = "NONE";
				}
				map.put("eSsid", HexUtils.Str2HexString(ssid));
				map.put("enctype", enctype);
				map.put("tkipaes", tkipaes);
				map.put("quality", String.valueOf(WifiManager.calculateSignalLevel(result.level, 101)));
			}
			list.add(map);
		}
		return list;
	}
}
