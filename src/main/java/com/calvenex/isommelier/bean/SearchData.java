/*
 * Parses the search reply's data array into WineInfo objects; data is null when the reply omits
 * the array.
 */
package com.calvenex.isommelier.bean;

import java.util.List;

/**
 * Wine search results: {"status","msg","data":[WineInfo]}.
 */
public class SearchData extends BaseApiData {

	private static final long serialVersionUID = -5237406411929736850L;
	private List<WineInfo> data;

	public List<WineInfo> getData() {
		return data;
	}

	public void setData(List<WineInfo> data) {
		this.data = data;
	}
}
