package com.calvenex.isommelier.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The wine types: {"data":[{"type_id","type_name"}]}.
 * Data has the same fields as WineInfo.WineType; the callers name WineTypes.Data, so it
 * is its own type.
 */
public class WineTypes extends BaseApiData {

	private static final long serialVersionUID = 1L;
	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public void setData(List<Data> data) {
		this.data = data;
	}

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		private String type_id;
		private String type_name;

		public String getType_id() {
			return type_id;
		}

		public void setType_id(String type_id) {
			this.type_id = type_id;
		}

		public String getType_name() {
			return type_name;
		}

		public void setType_name(String type_name) {
			this.type_name = type_name;
		}
	}
}
