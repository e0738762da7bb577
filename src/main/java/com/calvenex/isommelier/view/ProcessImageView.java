package com.calvenex.isommelier.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view with an upload progress overlay: the part not yet uploaded is darkened from the top
 * down and the percentage is written in the middle.
 */
public class ProcessImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress = 0;

	public ProcessImageView(Context context) {
		this(context, null);
	}

	public ProcessImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/** Progress in percent, 0 to 100. */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(0x99000000);
		canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - progress) / 100f, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawText(progress + "%", getWidth() / 2f,
				getHeight() / 2f - (mPaint.ascent() + mPaint.descent()) / 2f, mPaint);
	}
}
