package com.calvenex.isommelier.view.wheel;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel of the full-screen duration popups (white background), with settable row colours and
 * its own scroll listener.
 */
public class WheelWhiteView extends WheelView {

	private final List<OnWheelWhiteScrollListener> whiteScrollingListeners = new LinkedList<OnWheelWhiteScrollListener>();

	public WheelWhiteView(Context context) {
		this(context, null);
	}

	public WheelWhiteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		VALUE_TEXT_COLOR = 0xFF000000;
		ITEMS_TEXT_COLOR = 0xFF888888;
	}

	/** Colour of the rows other than the current one. */
	public void setITEMS_TEXT_COLOR(int color) {
		ITEMS_TEXT_COLOR = color;
		invalidate();
	}

	/** Colour of the current row. */
	public void setVALUE_TEXT_COLOR(int color) {
		VALUE_TEXT_COLOR = color;
		invalidate();
	}

	public void addScrollingListener(OnWheelWhiteScrollListener listener) {
		whiteScrollingListeners.add(listener);
	}

	@Override
	protected void notifyScrollingStarted() {
		super.notifyScrollingStarted();
		for (OnWheelWhiteScrollListener listener : whiteScrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	@Override
	protected void notifyScrollingFinished() {
		super.notifyScrollingFinished();
		for (OnWheelWhiteScrollListener listener : whiteScrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	@Override
	protected void notifyScrolling() {
		for (OnWheelWhiteScrollListener listener : whiteScrollingListeners) {
			listener.onScrolling(this);
		}
	}
}
