package com.calvenex.isommelier.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a Map through an Intent extra. The map itself must be serializable (HashMap is).
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = -1521624382530815227L;
	private Map<String, String> map;

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}
}
