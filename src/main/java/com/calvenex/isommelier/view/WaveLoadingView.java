/*
 * Draws a round progress gauge with wine waves inside. The setters clamp or null-check their input
 * and redraw. While the view is attached, an endless 1.5 s linear animator moves mWaveShift from 0
 * to 1 and redraws on each step; detaching cancels it. onDraw clips to a circle inside the rim and
 * draws two sine waves at the fill level, then the rim. It then draws the title twice: once in the
 * rim's colour, then in white, clipped to the front wave. mWavePath is shared: the white pass
 * relies on it still holding the front wave from the last drawWave call.
 */
package com.calvenex.isommelier.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.calvenex.isommelier.R;

/**
 * Round decant progress: a circle filled with moving wine up to the progress level, a rim, and a
 * title in the middle (the percentage, or "| |" while paused).
 */
public class WaveLoadingView extends View {

	private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mWavePath = new Path();
	private final Path mClipPath = new Path();
	private int mProgressValue = 0;
	private String mCenterTitle = "";
	/** Horizontal phase of the waves, 0 to 1 of a wave length. */
	private float mWaveShift = 0;
	private ValueAnimator mAnimator;

	public WaveLoadingView(Context context) {
		this(context, null);
	}

	public WaveLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWavePaint.setStyle(Paint.Style.FILL);
		mWavePaint.setColor(getResources().getColor(R.color.red));
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(getResources().getColor(R.color.dark_red));
		mBorderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/** Fill level in percent, 0 to 100. */
	public void setProgressValue(int progress) {
		mProgressValue = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setCenterTitle(String title) {
		mCenterTitle = title == null ? "" : title;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new animator is made on each attach, and detaching drops it, so the wave phase
		// restarts from 0 after re-attaching.
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(1500);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// drawWave adds this value to each point's fraction of a wave length, so the waves
				// slide one full length every 1.5 s.
				mWaveShift = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float border = mBorderPaint.getStrokeWidth();
		// The inset keeps the rim inside the view. The stroke is centred on radius + border/2, so
		// it spans from radius to size/2.
		float radius = size / 2f - border;

		mClipPath.reset();
		mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClipPath);
		// At 0 no wave is drawn and mWavePath is left unchanged; the white text pass below is
		// skipped for the same case.
		if (mProgressValue > 0) {
			// The surface y rises from the circle's bottom by progress% of the diameter. With cy
			// 120, radius 100 and progress 25, it is 120 + 100 - 50 = 170.
			float level = cy + radius - 2 * radius * mProgressValue / 100f;
			// At 100 the surface is flat at the top of the circle, so the fill is complete.
			// Otherwise the waves rise and fall by 6% of the radius.
			float amplitude = mProgressValue >= 100 ? 0 : radius * 0.06f;
			// A lighter wave behind, half a wave out of step, then the front wave
			mWavePaint.setAlpha(0x80);
			drawWave(canvas, cx, cy, radius, level, amplitude, mWaveShift + 0.5f);
			mWavePaint.setAlpha(0xFF);
			drawWave(canvas, cx, cy, radius, level, amplitude, mWaveShift);
		}
		canvas.restore();
		canvas.drawCircle(cx, cy, radius + border / 2f, mBorderPaint);

		// The title in the rim's colour over the empty part, and in white where the wine covers it
		mTextPaint.setTextSize(size / 5f);
		// Shifting by half of ascent plus descent centres the glyphs vertically on cy.
		float baseline = cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
		mTextPaint.setColor(mBorderPaint.getColor());
		canvas.drawText(mCenterTitle, cx, baseline, mTextPaint);
		if (mProgressValue > 0) {
			canvas.save();
			canvas.clipPath(mClipPath);
			// mWavePath holds the front wave drawn last, so the white copy shows only where that
			// wine covers the text.
			canvas.clipPath(mWavePath);
			mTextPaint.setColor(Color.WHITE);
			canvas.drawText(mCenterTitle, cx, baseline, mTextPaint);
			canvas.restore();
		}
	}

	private void drawWave(Canvas canvas, float cx, float cy, float radius, float level, float amplitude, float shift) {
		float left = cx - radius;
		float right = cx + radius;
		// One wave length equals the diameter, so exactly one crest and one trough span the
		// circle.
		float waveLength = 2 * radius;
		mWavePath.reset();
		// The path starts at the bottom-left and follows the surface. It ends past the
		// bottom-right and closes along the bottom, so the area below the surface is filled.
		mWavePath.moveTo(left, cy + radius);
		// Points are 4 px apart and run one step past the right edge, so the wave reaches the
		// edge; the circle clip hides the overshoot.
		for (float x = left; x <= right + 4; x += 4) {
			double angle = 2 * Math.PI * ((x - left) / waveLength + shift);
			mWavePath.lineTo(x, level + (float) (amplitude * Math.sin(angle)));
		}
		mWavePath.lineTo(right + 4, cy + radius);
		mWavePath.close();
		canvas.drawPath(mWavePath, mWavePaint);
	}
}
