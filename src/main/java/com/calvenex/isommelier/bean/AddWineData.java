/*
 * Response holder for adding a wine. It carries one nested Data record with an id, a wine-year id,
 * an image id and an integer result, on top of whatever BaseData holds.
 */
package com.calvenex.isommelier.bean;

public class AddWineData extends BaseData {
	private static final long serialVersionUID = 1L;
	private Data data;
	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so each instance is tied to an enclosing AddWineData.
	 */
	public class Data{
		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getWine_year_id() {
			return wine_year_id;
		}

		public void setWine_year_id(String wine_year_id) {
			this.wine_year_id = wine_year_id;
		}

		public String getImage_id() {
			return image_id;
		}

		public void setImage_id(String image_id) {
			this.image_id = image_id;
		}

		public int getResult() {
			return result;
		}

		public void setResult(int result) {
			this.result = result;
		}

		private String wine_year_id;
		private String image_id;
		private int result;
	}
}
