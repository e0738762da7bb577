/*
 * Holds one wine-detail response as three levels of mutable, Serializable beans: the outer object
 * carries status, status_code and msg strings plus one Wine_detail, which in turn carries the
 * wine's text fields, a single Image and an album list of Image. Every value is kept as a String
 * or a nested bean, with no parsing or checks, so values such as price or year stay text.
 * Wine_detail and Image are non-static inner classes, so each instance is made from an enclosing
 * instance, and Java serialization writes that enclosing object along with it.
 */
package com.calvenex.isommelier.bean;

import java.io.Serializable;
import java.util.List;

public class SearchDataDetail implements Serializable {
	/**
	 * Fixed stream version; changing it makes previously serialized SearchDataDetail objects fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 9189500504069233625L;
	private String status;
	private String status_code;
	private String msg;
	/**
	 * Stays null until setWine_detail is called, so callers reading nested fields must check it
	 * first.
	 */
	private Wine_detail wine_detail;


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


	public Wine_detail getWine_detail() {
		return wine_detail;
	}


	public void setWine_detail(Wine_detail wine_detail) {
		this.wine_detail = wine_detail;
	}


	/**
	 * Creating one outside this class needs an outer instance, as in outer.new Wine_detail().
	 */
	public class Wine_detail implements Serializable {
		private static final long serialVersionUID = 1L;
		private String duration;
		private String label_img;
		private String name;
		private String appellation;
		private String wine_id;
		private String language_code;
		private String  intro;
		private String info;
		private String food_pairing;
		private String tips;
		private String grapes;
		private String price;
		private String winery_id;
		private String winery_name;
		private String year;
		/**
		 * The single image is kept apart from the album list; setting one does not touch the
		 * other.
		 */
		private Image image;
		private List<Image> album;
		public String getWinery_name() {
			return winery_name;
		}
		public void setWinery_name(String winery_name) {
			this.winery_name = winery_name;
		}
		public String getIntro() {
			return intro;
		}
		public void setIntro(String intro) {
			this.intro = intro;
		}
		public String getInfo() {
			return info;
		}
		public void setInfo(String info) {
			this.info = info;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getWine_id() {
			return wine_id;
		}
		public void setWine_id(String wine_id) {
			this.wine_id = wine_id;
		}
		public String getLanguage_code() {
			return language_code;
		}
		public void setLanguage_code(String language_code) {
			this.language_code = language_code;
		}
		public String getFood_pairing() {
			return food_pairing;
		}
		public void setFood_pairing(String food_pairing) {
			this.food_pairing = food_pairing;
		}
		public String getTips() {
			return tips;
		}
		public void setTips(String tips) {
			this.tips = tips;
		}
		public String getGrapes() {
			return grapes;
		}
		public void setGrapes(String grapes) {
			this.grapes = grapes;
		}
		public String getPrice() {
			return price;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		public String getWinery_id() {
			return winery_id;
		}
		public void setWinery_id(String winery_id) {
			this.winery_id = winery_id;
		}
		public String getYear() {
			return year;
		}
		public void setYear(String year) {
			this.year = year;
		}
		public String getAppellation() {
			return appellation;
		}
		public void setAppellation(String appellation) {
			this.appellation = appellation;
		}
		public String getDuration() {
			return duration;
		}
		public void setDuration(String duration) {
			this.duration = duration;
		}
		public String getLabel_img() {
			return label_img;
		}
		public void setLabel_img(String label_img) {
			this.label_img = label_img;
		}
		public Image getImage() {
			return image;
		}
		public void setImage(Image image) {
			this.image = image;
		}
		/**
		 * Returns the stored list itself, so edits through it change this object; it is null until
		 * set.
		 */
		public List<Image> getAlbum() {
			return album;
		}
		public void setAlbum(List<Image> album) {
			this.album = album;
		}
		/**
		 * Nested two levels deep, so an Image can only be made from an existing Wine_detail, e.g.
		 * detail.new Image().
		 */
		public class Image implements Serializable{
			private static final long serialVersionUID = 1878367521107839012L;
			private String image;
			private String thumnail;
			public String getImage() {
				return image;
			}
			public void setImage(String image) {
				this.image = image;
			}
			public String getThumnail() {
				return thumnail;
			}
			public void setThumnail(String thumnail) {
				this.thumnail = thumnail;
			}
		}
	}
}
