package com.calvenex.isommelier.view.camera;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen size helpers for the camera screen.
 */
public class DisplayUtil {

	public static int dip2px(Context context, int dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/** Screen width and height in px. */
	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/** Screen height divided by width, e.g. 1.78 for a 1080x1920 portrait screen. */
	public static float getScreenRate(Context context) {
		Point p = getScreenMetrics(context);
		return (float) p.y / (float) p.x;
	}
}
