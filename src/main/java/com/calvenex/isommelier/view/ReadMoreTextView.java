package com.calvenex.isommelier.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text cut to three lines with an ellipsis. The full text is for the caller to show on a click of
 * this view (WineSearchDetailActy opens a popup when getTextView() reaches three lines).
 * android:textSize and android:textColor on the tag style the text.
 */
public class ReadMoreTextView extends LinearLayout {

	private static final int MAX_LINES = 3;
	private static final int[] TEXT_ATTRS = { android.R.attr.textSize, android.R.attr.textColor };

	private TextView mTextView;

	public ReadMoreTextView(Context context) {
		this(context, null);
	}

	public ReadMoreTextView(Context context, AttributeSet attrs) {
		this(context, attrs, MAX_LINES);
	}

	/** The text cut to maxLines lines. */
	protected ReadMoreTextView(Context context, AttributeSet attrs, int maxLines) {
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
		mTextView.setMaxLines(maxLines);
		mTextView.setEllipsize(TextUtils.TruncateAt.END);
		addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(String text) {
		mTextView.setText(text);
	}

	public TextView getTextView() {
		return mTextView;
	}
}
