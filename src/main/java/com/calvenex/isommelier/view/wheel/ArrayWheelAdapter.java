package com.calvenex.isommelier.view.wheel;

import java.util.List;

/**
 * Wheel adapter over a list; each row shows its element's toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private List<T> items;

	public ArrayWheelAdapter(List<T> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount() && items.get(index) != null) {
			return items.get(index).toString();
		}
		return null;
	}
}
