package com.calvenex.isommelier.view.wheel;

/**
 * Scroll start and end of a {@link WheelView}. Exactly these two methods: DecantMain overrides
 * only them.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
