package com.calvenex.isommelier.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Long text shown collapsed to a few lines; a tap expands it to full length and the next tap
 * collapses it again. android:textSize and android:textColor on the tag style the text.
 */
public class ExpandableTextView extends ReadMoreTextView implements View.OnClickListener {

	private static final int COLLAPSED_LINES = 4;

	private boolean mCollapsed = true;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs, COLLAPSED_LINES);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mCollapsed = !mCollapsed;
		getTextView().setMaxLines(mCollapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
		getTextView().setEllipsize(mCollapsed ? TextUtils.TruncateAt.END : null);
	}

	/** Sets the text, shown collapsed. */
	@Override
	public void setText(String text) {
		mCollapsed = true;
		getTextView().setMaxLines(COLLAPSED_LINES);
		getTextView().setEllipsize(TextUtils.TruncateAt.END);
		super.setText(text);
	}
}
