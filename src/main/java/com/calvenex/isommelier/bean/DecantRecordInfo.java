/*
 * Describes one decant record as Strings: ids for the user, serial number, wine year, recipe and
 * record; the wine's name, year and time; a location; an update marker; and network details. Only
 * the two location getters add logic. When no coordinate has been set, they fall back to the
 * app-wide values kept in App and turn them into text, so those getters never return null.
 */
package com.calvenex.isommelier.bean;

import com.calvenex.isommelier.common.App;

import java.io.Serializable;

public class DecantRecordInfo implements Serializable {
	
	private static final long serialVersionUID = -6867561420166860262L;
	private String id;
	private String user_id;
	private String serialnumber;
	private String wine_year_id;
	private String decant_recipe_id;
	private String decant_time;
	private String wname;
	private String wyear;
	private String wtime;
	private String longitude;
	private String latitude;
	/**
	 * Stored as text, not as a boolean, and its values are not checked here.
	 */
	private String isUpdate;
	private String decant_record_id;
	private String mac_address;
	private String ssid;
	public String getDecant_record_id() {
		return decant_record_id;
	}

	public void setDecant_record_id(String decant_record_id) {
		this.decant_record_id = decant_record_id;
	}

	public String getLongtitude() {
		// A null field falls back to App.longitude, turned into text by concatenation; if
		// App.longitude held 12.5, the getter would return "12.5". A value that has been set, even
		// an empty string, is returned unchanged.
		return longitude == null ? App.longitude + "" : longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		// Same fallback as the longitude getter, using App.latitude instead.
		return latitude == null ? App.latitude + "" : latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getDecant_time() {
		return decant_time;
	}

	public void setDecant_time(String decant_time) {
		this.decant_time = decant_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getSerialnumber() {
		return serialnumber;
	}

	public void setSerialnumber(String serialnumber) {
		this.serialnumber = serialnumber;
	}

	public String getWine_year_id() {
		return wine_year_id;
	}

	public void setWine_year_id(String wine_year_id) {
		this.wine_year_id = wine_year_id;
	}

	public String getDecant_recipe_id() {
		return decant_recipe_id;
	}

	public void setDecant_recipe_id(String decant_recipe_id) {
		this.decant_recipe_id = decant_recipe_id;
	}

	public String getWname() {
		return wname;
	}

	public void setWname(String wname) {
		this.wname = wname;
	}

	public String getWyear() {
		return wyear;
	}

	public void setWyear(String wyear) {
		this.wyear = wyear;
	}

	public String getWtime() {
		return wtime;
	}

	public void setWtime(String wtime) {
		this.wtime = wtime;
	}

	public String getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getMac_address() {
		return mac_address;
	}

	public void setMac_address(String mac_address) {
		this.mac_address = mac_address;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

}
