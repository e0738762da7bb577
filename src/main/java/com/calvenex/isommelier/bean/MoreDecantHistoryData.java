/*
 * Response holder for additional decant history. It keeps a status, a message and a status code as
 * Strings, plus a list of entries, each with a vintage id, a time value and a decant time. Unlike
 * the classes built on BaseApiData, it declares its own status fields.
 */
package com.calvenex.isommelier.bean;

import java.io.Serializable;
import java.util.List;

public class MoreDecantHistoryData implements Serializable {
	private static final long serialVersionUID = -2194993483328690181L;
	private String status;
	private String msg;
	private String status_code;
	private List<Decant_History> decant_history;
	
	public List<Decant_History> getDecant_history() {
		return decant_history;
	}

	public void setDecant_history(List<Decant_History> decant_history) {
		this.decant_history = decant_history;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getStatus_code() {
		return status_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}

	/**
	 * Non-static inner class, so serializing an entry also writes the enclosing
	 * MoreDecantHistoryData.
	 */
	public class Decant_History  implements Serializable{
		private static final long serialVersionUID = 1L;
		private String vintage_id;
		private String wtime;
		private String decant_time;
		
		public String getVintage_id() {
			return vintage_id;
		}
		public void setVintage_id(String vintage_id) {
			this.vintage_id = vintage_id;
		}
		public String getWtime() {
			return wtime;
		}
		public void setWtime(String wtime) {
			this.wtime = wtime;
		}
		public String getDecant_time() {
			return decant_time;
		}
		public void setDecant_time(String decant_time) {
			this.decant_time = decant_time;
		}
	};
	
}
