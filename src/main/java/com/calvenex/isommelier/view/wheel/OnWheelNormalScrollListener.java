package com.calvenex.isommelier.view.wheel;

/**
 * Scroll events of a {@link WheelViewNormal}.
 */
public interface OnWheelNormalScrollListener {

	void onScrollingStarted(WheelViewNormal wheel);

	void onScrollingFinished(WheelViewNormal wheel);

	/** Called on every step of a drag or fling. */
	void onScrolling(WheelViewNormal wheel);
}
