/*
 * Maps the winery list reply into Winery_data rows. Unlike the detail reply, each row is flat:
 * address and country are plain strings and the picture is a single thumbnail string. winery_list
 * is null when the reply lacks it.
 */
package com.calvenex.isommelier.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A list of wineries: {"status","msg","winery_list":[Winery_data]}.
 */
public class WineryListData extends BaseApiData {

	private static final long serialVersionUID = -8402634573520977160L;
	private List<Winery_data> winery_list;

	public List<Winery_data> getWinery_list() {
		return winery_list;
	}

	public void setWinery_list(List<Winery_data> winery_list) {
		this.winery_list = winery_list;
	}

	/**
	 * One winery row; also built by hand from an editor's result (WineryList).
	 */
	public static class Winery_data implements Serializable {

		private static final long serialVersionUID = 1L;
		private String winery_id;
		private String winery_name;
		private String winery_address;
		private String country;
		/**
		 * thumbnail is the row's picture address, kept as sent.
		 */
		private String thumbnail;
		private String flag;
		/**
		 * classification and language_code have getters but no setters, so a row assembled with
		 * the setters leaves both null.
		 */
		private String classification;
		private String language_code;

		public String getWinery_id() {
			return winery_id;
		}

		public void setWinery_id(String winery_id) {
			this.winery_id = winery_id;
		}

		public String getWinery_name() {
			return winery_name;
		}

		public void setWinery_name(String winery_name) {
			this.winery_name = winery_name;
		}

		public String getWinery_address() {
			return winery_address;
		}

		public void setWinery_address(String winery_address) {
			this.winery_address = winery_address;
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public String getThumbnail() {
			return thumbnail;
		}

		public void setThumbnail(String thumbnail) {
			this.thumbnail = thumbnail;
		}

		public String getFlag() {
			return flag;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}

		public String getClassification() {
			return classification;
		}

		public String getLanguage_code() {
			return language_code;
		}
	}
}
