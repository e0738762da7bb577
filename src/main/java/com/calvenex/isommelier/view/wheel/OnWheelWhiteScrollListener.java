package com.calvenex.isommelier.view.wheel;

/**
 * Scroll events of a {@link WheelWhiteView}.
 */
public interface OnWheelWhiteScrollListener {

	void onScrollingStarted(WheelWhiteView wheel);

	void onScrollingFinished(WheelWhiteView wheel);

	/** Called on every step of a drag or fling. */
	void onScrolling(WheelWhiteView wheel);
}
