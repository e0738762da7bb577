package com.calvenex.isommelier.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round-cut thumbnail of the photo being searched (photo search screens).
 */
public class MRoundImageView extends RoundImageView {

	public MRoundImageView(Context context) {
		super(context);
	}

	public MRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
