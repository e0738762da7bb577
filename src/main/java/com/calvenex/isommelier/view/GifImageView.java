/*
 * Decodes a GIF resource into a Movie and plays it on a loop. setMovieResource loads the movie,
 * resets the start clock and asks for a new layout. onMeasure asks for the movie's own size plus
 * padding. onDraw picks the frame from the time since the first draw, scales it evenly to fit
 * inside the padding, centres it, and queues the next frame.
 */
package com.calvenex.isommelier.view;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF resource in a loop, scaled to fit the view.
 */
public class GifImageView extends View {

	private Movie mMovie;
	private long mMovieStart;

	public GifImageView(Context context) {
		this(context, null);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws only in software
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/** Plays the GIF file given as a drawable or raw resource. */
	public void setMovieResource(int movieResId) {
		InputStream is = getResources().openRawResource(movieResId);
		mMovie = Movie.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Zero means the clock has not started, so the first onDraw after a new resource plays
		// from frame zero.
		mMovieStart = 0;
		// The measured size comes from the movie's dimensions, so a new movie needs a new layout
		// pass.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = mMovie.width() + getPaddingLeft() + getPaddingRight();
		int height = mMovie.height() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		// With a duration of 1000 ms and 2500 ms elapsed, the frame time is 500. A duration of 0,
		// such as a still image, always shows frame 0.
		mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);

		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Taking the smaller ratio keeps the whole movie visible. For a 200x100 area and a 100x100
		// movie, the scale is min(2, 1) = 1, and the translate leaves 50 px on each side.
		float scale = Math.min(width / mMovie.width(), height / mMovie.height());
		canvas.save();
		canvas.translate(getPaddingLeft() + (width - mMovie.width() * scale) / 2f,
				getPaddingTop() + (height - mMovie.height() * scale) / 2f);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0) {
			// Only an animated movie keeps redrawing; a still one draws once.
			postInvalidateOnAnimation();
		}
	}
}
