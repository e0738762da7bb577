package com.calvenex.isommelier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The right Fn key beside the decant progress on the main screen; DecantMain sets its image,
 * touch listener, tilt and offset.
 */
public class FnKeyRightImageView extends ImageView {

	public FnKeyRightImageView(Context context) {
		super(context);
	}

	public FnKeyRightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
