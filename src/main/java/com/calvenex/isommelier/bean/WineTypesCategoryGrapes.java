package com.calvenex.isommelier.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The grape varietals: {"data":[{"varietal_id","varieal_name"}]} (the server spells the name
 * key varieal_name). Data has the same fields as WineInfo.Wine_Varietal; the callers name
 * WineTypesCategoryGrapes.Data, so it is its own type.
 */
public class WineTypesCategoryGrapes extends BaseApiData {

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
		private String varietal_id;
		private String varieal_name;

		public String getVarietal_id() {
			return varietal_id;
		}

		public void setVarietal_id(String varietal_id) {
			this.varietal_id = varietal_id;
		}

		public String getVarieal_name() {
			return varieal_name;
		}

		public void setVarieal_name(String varieal_name) {
			this.varieal_name = varieal_name;
		}
	}
}
