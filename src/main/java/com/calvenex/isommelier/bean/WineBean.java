/*
 * Mutable Serializable wine record whose fields are all public Strings with no accessors, so
 * callers read and assign them directly and nothing is checked; duration and durationLeft are
 * text, not numbers.
 */
package com.calvenex.isommelier.bean;

import java.io.Serializable;

public class WineBean implements Serializable {
	
	private static final long serialVersionUID = 3725906046592804314L;
	public String wineName;
	public String wineInfo;
	public String wyearid;
	public String wnameid;
	public String woxy;
	public String wflow;
	public String wconfigid;
	public String wdate;

	public String wine_id;
	// 当前一共有多少持续时长
	public String duration;
	// 当前持续的持续时间
	public String durationLeft;
	
	public String api_url;
	
	public String state;
	
	public String uploadWineName;
	
	public String wineryName;
	
	public String address;
	
	public String country;
	
	public String wYear;
	
	public String image;
	

}
