/*
 * Maps the winery detail reply into nested types: Winery_detail holds the descriptive text fields,
 * a favourites flag, an Address, an Images wrapper and a list of WineInfo. Getting the picture
 * address takes three calls, getImages().getImage().getImage(), and each level can be null when
 * the reply leaves it out. The nested classes define getters only.
 */
package com.calvenex.isommelier.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One winery's details: {"status","status_code","msg","winery_detail":{...}}, with its address,
 * its image ({"images":{"image":{"image":url}}}) and its wines.
 */
public class WineryDetailData extends BaseApiData {

	private static final long serialVersionUID = 5816239420174486027L;
	/**
	 * status_code is a separate string from the inherited status; both are kept as the server
	 * sends them.
	 */
	private String status_code;
	private Winery_detail winery_detail;

	public String getStatus_code() {
		return status_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}

	public Winery_detail getWinery_detail() {
		return winery_detail;
	}

	public void setWinery_detail(Winery_detail winery_detail) {
		this.winery_detail = winery_detail;
	}

	/**
	 * Every field is a string except favorites_status, so values such as vines_age or
	 * vineyard_area stay text and need parsing before any arithmetic.
	 */
	public static class Winery_detail implements Serializable {

		private static final long serialVersionUID = 1L;
		private String winery_id;
		private String winery_name;
		private String winery_info;
		private String type;
		private String appellation;
		private String varietal;
		private String vines_age;
		private String vineyard_area;
		private String terroir;
		private String culture;
		private String harvest_method;
		private String ratings;
		private String website;
		private String facebook;
		private String twitter;
		private String contact_email;
		private String contact_telephone;
		/**
		 * 1 = in the user's favourites.
		 */
		private int favorites_status;
		/**
		 * address, images and wine_list are null when the reply lacks them.
		 */
		private Address address;
		private Images images;
		/**
		 * Wines of this winery, as the same WineInfo type used by the wine list replies.
		 */
		private List<WineInfo> wine_list;

		public String getWinery_id() {
			return winery_id;
		}

		public String getWinery_name() {
			return winery_name;
		}

		public String getWinery_info() {
			return winery_info;
		}

		public String getType() {
			return type;
		}

		public String getAppellation() {
			return appellation;
		}

		public String getVarietal() {
			return varietal;
		}

		public String getVines_age() {
			return vines_age;
		}

		public String getVineyard_area() {
			return vineyard_area;
		}

		public String getTerroir() {
			return terroir;
		}

		public String getCulture() {
			return culture;
		}

		public String getHarvest_method() {
			return harvest_method;
		}

		public String getRatings() {
			return ratings;
		}

		public String getWebsite() {
			return website;
		}

		public String getFacebook() {
			return facebook;
		}

		public String getTwitter() {
			return twitter;
		}

		public String getContact_email() {
			return contact_email;
		}

		public String getContact_telephone() {
			return contact_telephone;
		}

		/**
		 * An int field starts at 0 when never set, which reads as not in favourites, as does any
		 * value other than 1.
		 */
		public int getFavorites_status() {
			return favorites_status;
		}

		public Address getAddress() {
			return address;
		}

		public Images getImages() {
			return images;
		}

		public List<WineInfo> getWine_list() {
			return wine_list;
		}
	}

	/**
	 * Winery address parts as separate strings, plus a flag string alongside the country.
	 */
	public static class Address implements Serializable {

		private static final long serialVersionUID = 1L;
		private String address_id;
		private String winery_address;
		private String city;
		private String country;
		private String postcode;
		private String wine_area;
		private String flag;

		public String getAddress_id() {
			return address_id;
		}

		public String getWinery_address() {
			return winery_address;
		}

		public String getCity() {
			return city;
		}

		public String getCountry() {
			return country;
		}

		public String getPostcode() {
			return postcode;
		}

		public String getWine_area() {
			return wine_area;
		}

		public String getFlag() {
			return flag;
		}
	}

	/**
	 * Middle wrapper needed only so the JSON nesting maps one-to-one; it holds a single Image.
	 */
	public static class Images implements Serializable {

		private static final long serialVersionUID = 1L;
		private Image image;

		public Image getImage() {
			return image;
		}
	}

	/**
	 * Innermost level; its image string is the picture's address.
	 */
	public static class Image implements Serializable {

		private static final long serialVersionUID = 1L;
		private String image;

		public String getImage() {
			return image;
		}
	}
}
