/*
 * Maps the page number carried in the "BUNDLE_KEY_PAGE" extra to the fragment class that
 * SimpleBackActivity instantiates. Values 1 to 6 are in use, and each must stay unique because
 * getPageByValue returns the first match.
 */
package com.calvenex.isommelier.ui;

import com.calvenex.isommelier.ui.fragment.AboutiFavine;
import com.calvenex.isommelier.ui.fragment.AppVersion;
import com.calvenex.isommelier.ui.fragment.Feedback;
import com.calvenex.isommelier.ui.fragment.Help;
import com.calvenex.isommelier.ui.fragment.More;
import com.calvenex.isommelier.ui.fragment.VersionHistory;

/**
 * Pages shown by SimpleBackActivity. The value travels in the "BUNDLE_KEY_PAGE" extra.
 */
public enum SimpleBackPage {

	Help(1, Help.class),

	FeedBack(2, Feedback.class),

	AboutiFavine(3, AboutiFavine.class),

	VersionHistory(4, VersionHistory.class),

	AppVersion(5, AppVersion.class),

	More(6, More.class);

	private int value;

	private Class<?> clz;

	private SimpleBackPage(int value, Class<?> clz) {
		this.value = value;
		this.clz = clz;
	}

	public int getValue() {
		return value;
	}

	public Class<?> getClz() {
		return clz;
	}

	/**
	 * Returns null when no page has this value.
	 */
	public static SimpleBackPage getPageByValue(int val) {
		// A linear search over all the constants. The activity's default of 0 matches none of them
		// and yields null.
		for (SimpleBackPage p : values()) {
			if (p.getValue() == val)
				return p;
		}
		return null;
	}
}
