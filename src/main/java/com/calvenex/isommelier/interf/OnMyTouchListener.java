package com.calvenex.isommelier.interf;

/**
 * A function key touched on the decant screen; keyId 1..6 = F1..F6.
 */
public interface OnMyTouchListener {

	void onTouch(int keyId);
}
