/*
 * Launcher screen that shows its layout for one second and then opens MainTabActivity, finishing
 * itself so that back does not return to it.
 */
package com.calvenex.isommelier.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.calvenex.isommelier.R;

/**
 * Launcher: shows the logo for a moment, then opens MainTabActivity.
 */
public class WelcomeActivity extends BaseNormalActivity {

	private static final int SPLASH_TIME = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		init();
	}

	@Override
	protected void init() {
		// The Handler is created on the main thread, so the Runnable runs there once SPLASH_TIME
		// milliseconds have passed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(mContext, MainTabActivity.class));
				finish();
			}
		}, SPLASH_TIME);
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
