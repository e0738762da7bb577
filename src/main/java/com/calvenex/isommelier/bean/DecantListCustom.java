/*
 * Holds a list of decant records on top of BaseApiData. Each record carries an id, a wine name, a
 * year, a time value, a decant time, a sommelier id, a serial number and a wine-year id, all as
 * Strings. Both the wrapper and its records implement Serializable, so the whole result can be
 * serialized together.
 */
package com.calvenex.isommelier.bean;

import java.io.Serializable;
import java.util.List;

public class DecantListCustom extends BaseApiData implements Serializable {

	private static final long serialVersionUID = -7652242850378920337L;
	private List<Record> records;

	public List<Record> getRecords() {
		return records;
	}

	public void setRecords(List<Record> records) {
		this.records = records;
	}

	/**
	 * Non-static inner class, so serializing a Record also writes its enclosing DecantListCustom.
	 * That is why the outer class has to be Serializable too.
	 */
	public class Record  implements Serializable{

		private static final long serialVersionUID = 6518706323851708007L;

		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		private String wname;
		private String wyear;
		private String wtime;
		private String decant_time;
		private String sommelier_id;
		private String serialnumber;
		private String wine_year_id;

		public String getWine_year_id() {
			return wine_year_id;
		}

		public void setWine_year_id(String wine_year_id) {
			this.wine_year_id = wine_year_id;
		}

		public String getWtime() {
			return wtime;
		}

		public void setWtime(String wtime) {
			this.wtime = wtime;
		}

		public String getSerialnumber() {
			return serialnumber;
		}

		public void setSerialnumber(String serialnumber) {
			this.serialnumber = serialnumber;
		}

		public String getSommelier_id() {
			return sommelier_id;
		}

		public void setSommelier_id(String sommelier_id) {
			this.sommelier_id = sommelier_id;
		}

		public String getDecant_time() {
			return decant_time;
		}

		public void setDecant_time(String decant_time) {
			this.decant_time = decant_time;
		}

		public String getWname() {
			return wname;
		}

		public void setWname(String wname) {
			this.wname = wname;
		}

		public String getWyear() {
			return wyear;
		}

		public void setWyear(String wyear) {
			this.wyear = wyear;
		}

	}

}
