package com.calvenex.isommelier.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The categories of one wine type: {"data":[{"category_id","category_name"}]}.
 * Data has the same fields as WineInfo.WineTypeCategory; the callers name WineTypesCategory.Data, so it
 * is its own type.
 */
public class WineTypesCategory extends BaseApiData {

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
		private String category_id;
		private String category_name;

		public String getCategory_id() {
			return category_id;
		}

		public void setCategory_id(String category_id) {
			this.category_id = category_id;
		}

		public String getCategory_name() {
			return category_name;
		}

		public void setCategory_name(String category_name) {
			this.category_name = category_name;
		}
	}
}
