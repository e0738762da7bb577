package com.calvenex.isommelier.view.wheel;

/**
 * Current row changes of a {@link WheelViewNormal}, by dragging, flinging or setCurrentItem.
 */
public interface OnWheelNormalChangedListener {

	void onChanged(WheelViewNormal wheel, int oldValue, int newValue);
}
