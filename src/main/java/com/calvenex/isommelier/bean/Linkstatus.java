package com.calvenex.isommelier.bean;

/**
 * The device's link to an upper router (wop_linkstatus): router SSID and state ("1" = linked).
 */
public class Linkstatus {

	private String ssid;
	private String state;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
