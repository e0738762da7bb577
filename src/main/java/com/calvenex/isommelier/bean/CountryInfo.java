/*
 * Holds one country's id and display name as two strings; it is Serializable so a list of them can
 * be written and read back with Java serialization.
 */
package com.calvenex.isommelier.bean;

import java.io.Serializable;

/**
 * One country of the cached country list (ObjectUtil.countryInfoSaveSession / ReadSession).
 */
public class CountryInfo implements Serializable {

	/**
	 * Changing this value makes country lists saved under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 5170418613972150442L;
	private String country_id;
	private String country_name;

	public String getCountry_id() {
		return country_id;
	}

	public void setCountry_id(String country_id) {
		this.country_id = country_id;
	}

	public String getCountry_name() {
		return country_name;
	}

	public void setCountry_name(String country_name) {
		this.country_name = country_name;
	}
}
