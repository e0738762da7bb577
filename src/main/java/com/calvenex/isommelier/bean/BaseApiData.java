package com.calvenex.isommelier.bean;

import java.io.Serializable;

/**
 * Common part of the cloud API replies: status ("200" = success) and msg, as the server sends
 * them.
 */
public class BaseApiData implements Serializable {

	private static final long serialVersionUID = 4387219516724385101L;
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
