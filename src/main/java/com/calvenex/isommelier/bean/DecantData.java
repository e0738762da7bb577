/*
 * Maps the decant-duration reply; the duration sits one level down, so callers go through
 * getData(), which is null when the reply has no data object.
 */
package com.calvenex.isommelier.bean;

import java.io.Serializable;

/**
 * Reply of getWineDecantData: {"data":{"decantData":"&lt;duration&gt;"}}.
 */
public class DecantData extends BaseApiData {

	private static final long serialVersionUID = 2911390766201453270L;
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Nested data object; Serializable so that serializing the outer bean also covers it.
	 */
	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		private String decantData;

		public String getDecantData() {
			return decantData;
		}

		public void setDecantData(String decantData) {
			this.decantData = decantData;
		}
	}
}
