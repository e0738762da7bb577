package com.calvenex.isommelier.bean;

/**
 * The decanter's status (wop_status XML, Across 36 frame or JSON). statues: 1 idle/stopped,
 * 2 reset/finished, 3 decanting, 4 paused, 5 finished. time is the total decant time and useTime
 * the time left (DecantMain's leftTime), both decimal strings; keyId "0" is custom, "1".."6" are
 * F1..F6; error holds the device's error text, if any.
 */
public class Status {

	private int statues;
	private String name;
	private String year;
	private String time;
	private String useTime;
	private String keyId;
	private String error;

	public int getStatues() {
		return statues;
	}

	public void setStatues(int statues) {
		this.statues = statues;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUseTime() {
		return useTime;
	}

	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
