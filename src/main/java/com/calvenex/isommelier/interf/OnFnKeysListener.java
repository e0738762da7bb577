package com.calvenex.isommelier.interf;

/**
 * A key chosen in FnKeysView: 1..6 = F1..F6, 0 = custom decant.
 */
public interface OnFnKeysListener {

	void getFnkeyNo(int fnkey);
}
