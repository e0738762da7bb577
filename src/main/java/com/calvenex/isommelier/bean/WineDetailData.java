/*
 * Wraps one wine's detail reply; besides the inherited status it carries a separate status_code
 * string, and wine_detail uses the same WineInfo type as the list replies.
 */
package com.calvenex.isommelier.bean;

/**
 * One wine's details: {"status","status_code","msg","wine_detail":{WineInfo}}.
 */
public class WineDetailData extends BaseApiData {

	private static final long serialVersionUID = -4791735460419873046L;
	private String status_code;
	private WineInfo wine_detail;

	public String getStatus_code() {
		return status_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}

	public WineInfo getWine_detail() {
		return wine_detail;
	}

	public void setWine_detail(WineInfo wine_detail) {
		this.wine_detail = wine_detail;
	}
}
