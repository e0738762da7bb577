package com.calvenex.isommelier.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Long text shown collapsed to a few lines; a tap expands it to full length and the next tap
 * collapses it again. android:textSize and android:textColor on the tag style the text.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	private static final int COLLAPSED_LINES = 4;
	private static final int[] TEXT_ATTRS = { android.R.attr.textSize, android.R.attr.textColor };

	private TextView mTextView;
	private boolean mCollapsed = true;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTextView = new TextView(context);
		TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
		int textSize = a.getDimensionPixelSize(0, -1);
		if (textSize > 0) {
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		ColorStateList textColor = a.getColorStateList(1);
		if (textColor != null) {
			mTextView.setTextColor(textColor);
		}
		a.recycle();
		mTextView.setMaxLines(COLLAPSED_LINES);
		mTextView.setEllipsize(TextUtils.TruncateAt.END);
		addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mCollapsed = !mCollapsed;
		mTextView.setMaxLines(mCollapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
		mTextView.setEllipsize(mCollapsed ? TextUtils.TruncateAt.END : null);
	}

	/** Sets the text, shown collapsed. */
	public void setText(String text) {
		mCollapsed = true;
		mTextView.setMaxLines(COLLAPSED_LINES);
		mTextView.setEllipsize(TextUtils.TruncateAt.END);
		mTextView.setText(text);
	}

	public TextView getTextView() {
		return mTextView;
	}
}
