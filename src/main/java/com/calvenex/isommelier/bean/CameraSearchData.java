/*
 * Result holder for a camera search: a count field and a list of Data entries. Each entry
 * describes a matched wine through ids, a label image, a price, a year, names, an area and winery
 * details. Every entry field is a String, including price and year, so callers must parse them for
 * any numeric use. The count is stored separately from the list, and nothing here keeps the two in
 * step.
 */
package com.calvenex.isommelier.bean;

import java.util.List;

public class CameraSearchData extends BaseData {
	private static final long serialVersionUID = 7874393215848338057L;
	/**
	 * Set independently of data; it is not derived from the list size.
	 */
	private int nums;
	private List<Data> data;
	public int getNums() {
		return nums;
	}
	public void setNums(int nums) {
		this.nums = nums;
	}
	public List<Data> getData() {
		return data;
	}
	public void setData(List<Data> data) {
		this.data = data;
	}
	/**
	 * Non-static inner class, so an entry can only exist alongside an enclosing CameraSearchData
	 * instance.
	 */
	public class Data {
		/**
		 * The getters and setters only store and return these values, with no defaults or checks,
		 * so a value that was never set comes back as null.
		 */
		private String id;
		private String wine_id;
		private String labelimg;
		private String price;
		private String disimgs;
		private String description;
		private String lan;
		private String year;
		private String imgid;
		private String chateau;
		private String sobertime;
		private String wine_name;
		private String area;
		/**
		 * The entry, wine, image, winery and year each have their own id field. Nothing links or
		 * validates them against each other here.
		 */
		private String winery_id;
		private String api_url;
		private String winery_image;
		private String yearid;
		public String getYearid() {
			return yearid;
		}
		public void setYearid(String yearid) {
			this.yearid = yearid;
		}
		public String getWinery_image() {
			return winery_image;
		}
		public void setWinery_image(String winery_image) {
			this.winery_image = winery_image;
		}
		public String getApi_url() {
			return api_url;
		}
		public void setApi_url(String api_url) {
			this.api_url = api_url;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getWine_id() {
			return wine_id;
		}
		public void setWine_id(String wine_id) {
			this.wine_id = wine_id;
		}
		public String getLabelimg() {
			return labelimg;
		}
		public void setLabelimg(String labelimg) {
			this.labelimg = labelimg;
		}
		public String getPrice() {
			return price;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		public String getDisimgs() {
			return disimgs;
		}
		public void setDisimgs(String disimgs) {
			this.disimgs = disimgs;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getLan() {
			return lan;
		}
		public void setLan(String lan) {
			this.lan = lan;
		}
		public String getYear() {
			return year;
		}
		public void setYear(String year) {
			this.year = year;
		}
		public String getImgid() {
			return imgid;
		}
		public void setImgid(String imgid) {
			this.imgid = imgid;
		}
		public String getChateau() {
			return chateau;
		}
		public void setChateau(String chateau) {
			this.chateau = chateau;
		}
		public String getSobertime() {
			return sobertime;
		}
		public void setSobertime(String sobertime) {
			this.sobertime = sobertime;
		}
		public String getWine_name() {
			return wine_name;
		}
		public void setWine_name(String wine_name) {
			this.wine_name = wine_name;
		}
		public String getArea() {
			return area;
		}
		public void setArea(String area) {
			this.area = area;
		}
		public String getWinery_id() {
			return winery_id;
		}
		public void setWinery_id(String winery_id) {
			this.winery_id = winery_id;
		};
	}
}
