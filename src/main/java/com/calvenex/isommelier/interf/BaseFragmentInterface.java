package com.calvenex.isommelier.interf;

import android.view.View;

/**
 * The two set-up steps every BaseFragment runs.
 */
public interface BaseFragmentInterface {

	void initView(View view);

	void initData();
}
