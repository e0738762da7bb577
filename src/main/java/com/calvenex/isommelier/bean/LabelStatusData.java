/*
 * Holds a list of label recognition entries on top of BaseApiData. Each entry has a recognition
 * status, an image URL, a wine id, a request time and a nested WineInfo. Everything except the
 * WineInfo is a String.
 */
package com.calvenex.isommelier.bean;

import java.io.Serializable;
import java.util.List;

public class LabelStatusData extends BaseApiData implements Serializable {
	private static final long serialVersionUID = 7874393215848338057L;
	private List<LabelData> data;

	public List<LabelData> getData() {
		return data;
	}

	public void setData(List<LabelData> data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so serializing an entry also writes the enclosing LabelStatusData.
	 * When wine_info is set, WineInfo must be Serializable as well for this to succeed.
	 */
	public class LabelData  implements Serializable{
		private static final long serialVersionUID = 141835089L;
		private String recognition_status;
		private String img_url;
		private String wine_id;
		private String request_time;
		private WineInfo wine_info;
		
		public String getRecognition_status() {
			return recognition_status;
		}
		public void setRecognition_status(String recognition_status) {
			this.recognition_status = recognition_status;
		}
		public String getImg_url() {
			return img_url;
		}
		public void setImg_url(String img_url) {
			this.img_url = img_url;
		}
		public String getWine_id() {
			return wine_id;
		}
		public void setWine_id(String wine_id) {
			this.wine_id = wine_id;
		}
		public String getRequest_time() {
			return request_time;
		}
		public void setRequest_time(String request_time) {
			this.request_time = request_time;
		}
		public WineInfo getWine_info() {
			return wine_info;
		}
		public void setWine_info(WineInfo wine_info) {
			this.wine_info = wine_info;
		}
		
		
	}
	
}
