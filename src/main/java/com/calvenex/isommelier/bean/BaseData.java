package com.calvenex.isommelier.bean;

import java.io.Serializable;

/**
 * Base of the older reply beans (AddWineData, CameraSearchData); holds status and msg like
 * BaseApiData.
 */
public class BaseData implements Serializable {

	private static final long serialVersionUID = -2236458154330192364L;
	private String status;
	private String msg;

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
}
