/*
 * Response holder for a favorite wine. It has a status, a status code and a message, plus one
 * nested entry. That entry holds the winery's name, image URL, location and country, and the
 * wine's name, vintage, color, decant duration, decant device id and image URL. The nested class
 * is named List and java.util.List is not imported, so every List in this file means that nested
 * class.
 */
package com.calvenex.isommelier.bean;

import java.io.Serializable;

public class MyFavoriteWineList implements Serializable {

	private static final long serialVersionUID = 4978681070537224426L;
	private String status;
	private String status_code;
	private String msg;
	/**
	 * Because List resolves to the nested class, this field holds a single entry, not a
	 * collection. Importing java.util.List here would clash with the nested name.
	 */
	private List list;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus_code() {
		return status_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}

	/**
	 * Non-static inner class, so serializing it also writes the enclosing MyFavoriteWineList. It
	 * repeats the winery fields of MyFavoriteListData and adds wine fields, but the two are
	 * separate types that share no values.
	 */
	public class List implements Serializable {
		private static final long serialVersionUID = -5241986606274640554L;
		private String winery_name;
		private String winery_img_url;
		private String winery_location;
		private String winery_country;
		private String wine_name;
		private String vintage;
		private String wine_color;
		/**
		 * Kept as text in whatever unit the sender uses; nothing here converts it.
		 */
		private String wine_decant_duration;
		private String device_id_decant;
		private String wine_img_url;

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

		public String getWine_name() {
			return wine_name;
		}

		public void setWine_name(String wine_name) {
			this.wine_name = wine_name;
		}

		public String getVintage() {
			return vintage;
		}

		public void setVintage(String vintage) {
			this.vintage = vintage;
		}

		public String getWine_color() {
			return wine_color;
		}

		public void setWine_color(String wine_color) {
			this.wine_color = wine_color;
		}
		
		public String getWine_decant_duration() {
			return wine_decant_duration;
		}

		public void setWine_decant_duration(String wine_decant_duration) {
			this.wine_decant_duration = wine_decant_duration;
		}

		public String getDevice_id_decant() {
			return device_id_decant;
		}

		public void setDevice_id_decant(String device_id_decant) {
			this.device_id_decant = device_id_decant;
		}

		public String getWinery_country() {
			return winery_country;
		}

		public void setWinery_country(String winery_country) {
			this.winery_country = winery_country;
		}

		public String getWine_img_url() {
			return wine_img_url;
		}

		public void setWine_img_url(String wine_img_url) {
			this.wine_img_url = wine_img_url;
		}

	}

}
