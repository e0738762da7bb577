package com.calvenex.isommelier.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.ui.BaseNormalActivity;

/**
 * The in-app guide (Setting → Learn, Help → app guide, the Decant tab's "learn" link, and once
 * after the first start): how to pair the iSommelier, decant, use the function keys and the
 * wine cloud.
 */
public class LearnMoreiFavineActy extends BaseNormalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_more);
		initBanner(this, getString(R.string.ui_learn_title));
	}

	@Override
	protected void init() {
	}

	@Override
	protected void bindViews() {
	}

	@Override
	protected void bindListener() {
	}

	@Override
	public void onClick(View v) {
	}
}
