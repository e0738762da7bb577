package com.calvenex.isommelier.view.wheel;

/**
 * Supplies the rows of a wheel.
 */
public interface WheelAdapter {

	/** Number of rows. */
	int getItemsCount();

	/** Text of the row at index, or null when there is none. */
	String getItem(int index);
}
