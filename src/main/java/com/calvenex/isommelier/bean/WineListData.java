/*
 * Parses the list reply's list array into WineInfo objects; list is null when the reply omits it,
 * so check before iterating.
 */
package com.calvenex.isommelier.bean;

import java.util.List;

/**
 * A list of wines: {"status","msg","list":[WineInfo]}.
 */
public class WineListData extends BaseApiData {

	private static final long serialVersionUID = 3526049387176425561L;
	private List<WineInfo> list;

	public List<WineInfo> getList() {
		return list;
	}

	public void setList(List<WineInfo> list) {
		this.list = list;
	}
}
