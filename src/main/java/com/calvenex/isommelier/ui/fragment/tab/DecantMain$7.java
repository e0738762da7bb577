/*
 * Wheel scroll listener in which only onScrollingFinished does anything. It reads the positions of
 * wvHour and wvMin, but the if has an empty body, so no state changes.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import com.calvenex.isommelier.view.wheel.OnWheelScrollListener;
import com.calvenex.isommelier.view.wheel.WheelView;

class DecantMain$7 implements OnWheelScrollListener {
	final DecantMain decantMain;

	DecantMain$7(DecantMain decantMain) {
		this.decantMain = decantMain;
	}

	public void onScrollingFinished(WheelView wheelView) {
		if ((!(this.decantMain.wvHour.getCurrentItem() == 0))
				|| (!(this.decantMain.wvMin.getCurrentItem() <= 23))) ;
	}

	public void onScrollingStarted(WheelView wheelView) {
	}

	public void onScrolling(WheelView wheelView) {
	}
}
