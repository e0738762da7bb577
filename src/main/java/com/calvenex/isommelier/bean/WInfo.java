/*
 * Plain mutable holder for six String values with one getter and setter each and no checks; unlike
 * the other beans here it does not implement Serializable, and accessor names keep each field's
 * lowercase w prefix, as getwId for wId.
 */
package com.calvenex.isommelier.bean;

public class WInfo {
	
	private String wId;
	private String wName;
	private String wDate;
	private String wZone;
	private String wChate;
	private String wData;
	
	
	public String getwId() {
		return wId;
	}
	public void setwId(String wId) {
		this.wId = wId;
	}
	public String getwName() {
		return wName;
	}
	public void setwName(String wName) {
		this.wName = wName;
	}
	public String getwDate() {
		return wDate;
	}
	public void setwDate(String wDate) {
		this.wDate = wDate;
	}
	public String getwZone() {
		return wZone;
	}
	public void setwZone(String wZone) {
		this.wZone = wZone;
	}
	public String getwChate() {
		return wChate;
	}
	public void setwChate(String wChate) {
		this.wChate = wChate;
	}
	public String getwData() {
		return wData;
	}
	public void setwData(String wData) {
		this.wData = wData;
	}
}
