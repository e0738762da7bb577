/*
 * Flat record for one favorite winery: its name, image URL, location, country, a wine count and a
 * country URL. Every value, the count included, is a String, so the count must be parsed before
 * any arithmetic. The class is Serializable and has no nested types.
 */
package com.calvenex.isommelier.bean;

import java.io.Serializable;

public class MyFavoriteListData implements Serializable {

	private static final long serialVersionUID = -5241986606274640554L;
	private String winery_name;
	private String winery_img_url;
	private String winery_location;
	private String winery_country;
	/**
	 * Kept as text, so compare it only after parsing; as strings, "10" sorts before "9".
	 */
	private String wine_count;
	private String country_url;

	public String getWinery_name() {
		return winery_name;
	}

	public void setWinery_name(String winery_name) {
		this.winery_name = winery_name;
	}

	public String getWinery_img_url() {
		return winery_img_url;
	}

	public void setWinery_img_url(String winery_img_url) {
		this.winery_img_url = winery_img_url;
	}

	public String getWinery_location() {
		return winery_location;
	}

	public void setWinery_location(String winery_location) {
		this.winery_location = winery_location;
	}

	public String getWinery_country() {
		return winery_country;
	}

	public void setWinery_country(String winery_country) {
		this.winery_country = winery_country;
	}

	public String getWine_count() {
		return wine_count;
	}

	public void setWine_count(String wine_count) {
		this.wine_count = wine_count;
	}

	public String getCountry_url() {
		return country_url;
	}

	public void setCountry_url(String country_url) {
		this.country_url = country_url;
	}

}
