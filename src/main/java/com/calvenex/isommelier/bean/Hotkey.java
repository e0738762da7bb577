/*
 * Holds a saved setting as Strings: a hotkey plus a wine id, name, year, time, flow, oxygen,
 * config id and year id.
 */
package com.calvenex.isommelier.bean;

import java.io.Serializable;

public class Hotkey implements Serializable{
	private static final long serialVersionUID = 1L;
	private String hotkey;
	private String wId;
	private String wname;
	private String wyear;
	private String wtime;
	private String wflow;
	private String woxygen;
	private String wconfigId;
	private String wyearId;
	public String getHotkey() {
		return hotkey;
	}
	public void setHotkey(String hotkey) {
		this.hotkey = hotkey;
	}
	public String getWname() {
		// Replaces three escape sequences with the characters this code pairs them with and writes
		// the result back into the field, so reading the name also changes the stored value. A
		// null name makes replaceAll throw NullPointerException.
		wname = wname.replaceAll("%20", " ");
		wname = wname.replaceAll("%60", "`");
		wname = wname.replaceAll("%3c", ">");
		return wname;
	}
	public void setWname(String wname) {
		this.wname = wname;
	}
	public String getWyear() {
		wyear = wyear.replaceAll("%20", " ");
		wyear = wyear.replaceAll("%60", "`");
		wyear = wyear.replaceAll("%3c", ">");
		// Compares against the text "null", not a null reference, and against "0". Either one
		// becomes four spaces, which is also stored, so "0" comes back as "    ".
		if (wyear.equals("null")||wyear.equals("0")) {
			wyear = "    ";
		}
		return wyear;
	}
	public void setWyear(String wyear) {
		this.wyear = wyear;
	}
	public String getWtime() {
		return wtime;
	}
	public void setWtime(String wtime) {
		this.wtime = wtime;
	}
	public String getWflow() {
		return wflow;
	}
	public void setWflow(String wflow) {
		this.wflow = wflow;
	}
	public String getWoxygen() {
		return woxygen;
	}
	public void setWoxygen(String woxygen) {
		this.woxygen = woxygen;
	}
	public String getWconfigId() {
		return wconfigId;
	}
	public void setWconfigId(String wconfigId) {
		this.wconfigId = wconfigId;
	}
	public String getWyearId() {
		return wyearId;
	}
	public String getwId() {
		return wId;
	}
	public void setwId(String wId) {
		this.wId = wId;
	}
	public void setWyearId(String wyearId) {
		this.wyearId = wyearId;
	};
	
}
