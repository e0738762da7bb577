/*
 * Keeps the base wheel's drawing and scrolling and adds two listener lists. Scroll listeners
 * receive start, each step and finish; change listeners receive every change of the current row.
 * WheelView calls these hooks as it moves, so listeners run on each drag step, each fling step and
 * each setCurrentItem that changes the row.
 */
package com.calvenex.isommelier.view.wheel;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel of the picker dialogs and popups (dark text on a light background), with its own
 * scroll and change listeners.
 */
public class WheelViewNormal extends WheelView {

	private final List<OnWheelNormalScrollListener> normalScrollingListeners = new LinkedList<OnWheelNormalScrollListener>();
	private final List<OnWheelNormalChangedListener> changingListeners = new LinkedList<OnWheelNormalChangedListener>();

	public WheelViewNormal(Context context) {
		this(context, null);
	}

	public WheelViewNormal(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A dark current row and grey other rows replace the base wheel's light colours;
		// updatePaints reads them on each measure and draw.
		VALUE_TEXT_COLOR = 0xFF000000;
		ITEMS_TEXT_COLOR = 0xFF888888;
	}

	/** Text size of all rows, in px. */
	public void setTextSize(int textSize) {
		setTEXT_SIZE(textSize);
	}

	public void addScrollingListener(OnWheelNormalScrollListener listener) {
		normalScrollingListeners.add(listener);
	}

	public void addChangingListener(OnWheelNormalChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void notifyScrollingStarted() {
		// The base call still informs the OnWheelScrollListener list, so both kinds of listener
		// see the same start and finish.
		super.notifyScrollingStarted();
		for (OnWheelNormalScrollListener listener : normalScrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	@Override
	protected void notifyScrollingFinished() {
		super.notifyScrollingFinished();
		for (OnWheelNormalScrollListener listener : normalScrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	@Override
	protected void notifyScrolling() {
		for (OnWheelNormalScrollListener listener : normalScrollingListeners) {
			listener.onScrolling(this);
		}
	}

	@Override
	protected void notifyChanged(int oldValue, int newValue) {
		for (OnWheelNormalChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}
}
