package com.calvenex.isommelier.bean;

/**
 * Device information from an Across 33 reply (AcrossDataUtils.getDeviceInfos): product id
 * (serial), the SSID of the router the device joined, and the MCU and Wi-Fi firmware versions.
 */
public class DeviceInfos {

	private String productId;
	private String upperWifiName;
	private String mcuVersion;
	private String wifiVersion;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getUpperWifiName() {
		return upperWifiName;
	}

	public void setUpperWifiName(String upperWifiName) {
		this.upperWifiName = upperWifiName;
	}

	public String getMcuVersion() {
		return mcuVersion;
	}

	public void setMcuVersion(String mcuVersion) {
		this.mcuVersion = mcuVersion;
	}

	public String getWifiVersion() {
		return wifiVersion;
	}

	public void setWifiVersion(String wifiVersion) {
		this.wifiVersion = wifiVersion;
	}
}
