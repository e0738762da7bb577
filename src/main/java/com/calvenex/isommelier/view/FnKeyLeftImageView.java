package com.calvenex.isommelier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The left Fn key beside the decant progress on the main screen; DecantMain sets its image,
 * touch listener, tilt and offset.
 */
public class FnKeyLeftImageView extends ImageView {

	public FnKeyLeftImageView(Context context) {
		super(context);
	}

	public FnKeyLeftImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
