/*
 * Maps the decant-history reply into Record entries, each holding a record id, the device serial
 * number, a time string and the decanted wine's details as a WineInfo. records is null when the
 * reply has no such key, so callers check it before iterating.
 */
package com.calvenex.isommelier.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Decant history from the cloud; each record carries the decanted wine as a WineInfo.
 */
public class DecantList extends BaseApiData implements Serializable {

	private static final long serialVersionUID = -1402760838437592655L;
	private List<Record> records;

	public List<Record> getRecords() {
		return records;
	}

	public void setRecords(List<Record> records) {
		this.records = records;
	}

	/**
	 * One history entry; Serializable so that serializing the outer list also covers its entries.
	 */
	public static class Record implements Serializable {

		private static final long serialVersionUID = 3311734190853260147L;
		private String id;
		private String serialnumber;
		/**
		 * Kept as the server's string; no parsing or unit conversion happens here.
		 */
		private String wtime;
		private WineInfo wine_info;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSerialnumber() {
			return serialnumber;
		}

		public void setSerialnumber(String serialnumber) {
			this.serialnumber = serialnumber;
		}

		public String getWtime() {
			return wtime;
		}

		public void setWtime(String wtime) {
			this.wtime = wtime;
		}

		public WineInfo getWine_info() {
			return wine_info;
		}

		public void setWine_info(WineInfo wine_info) {
			this.wine_info = wine_info;
		}
	}
}
