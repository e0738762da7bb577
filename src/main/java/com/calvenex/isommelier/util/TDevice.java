package com.calvenex.isommelier.util;

import android.util.DisplayMetrics;

import com.calvenex.isommelier.common.App;

/**
 * 设备屏幕信息
 */
public class TDevice {

	public static DisplayMetrics getDisplayMetrics() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		displayMetrics.setTo(App.getInstance().getResources().getDisplayMetrics());
		return displayMetrics;
	}
}
