package com.calvenex.isommelier.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.Constant;
import com.calvenex.isommelier.ui.activity.LearnMoreiFavineActy;

/**
 * Launcher: shows the logo for a moment, then opens MainTabActivity. On the very first start the
 * app guide (LearnMoreiFavineActy) is opened on top of it once; Constant.ISSHOW_GUIDE_CONFIG in
 * the iSommelier_config preferences records that it was shown.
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
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(mContext, MainTabActivity.class));
				if (!mConfig.getBoolean(Constant.ISSHOW_GUIDE_CONFIG, false)) {
					mConfig.edit().putBoolean(Constant.ISSHOW_GUIDE_CONFIG, true).commit();
					startActivity(new Intent(mContext, LearnMoreiFavineActy.class));
				}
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
