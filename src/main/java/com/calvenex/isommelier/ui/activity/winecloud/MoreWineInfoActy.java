/*
 * Shows a wine's name in the banner and its description text, both taken from the launching
 * intent's "wineName" and "wineInfo" extras.
 */
package com.calvenex.isommelier.ui.activity.winecloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.ui.BaseNormalActivity;

/**
 * 更多wine 介绍信息
 */
public class MoreWineInfoActy extends BaseNormalActivity{
	private String wineNameString,wineInfo;
	private TextView tv_context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wine_info_more);
		bindViews();
		bindListener();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void bindViews() {
		tv_context = (TextView) findViewById(R.id.tv_context);
	}

	@Override
	protected void bindListener() {
		
	}

	@Override
	protected void init() {
		Intent intent = getIntent();
		wineNameString = intent.getStringExtra("wineName");
		// A missing name gives an empty banner title rather than passing null.
		initBanner(this, wineNameString == null ? "" : wineNameString);
		wineInfo = intent.getStringExtra("wineInfo");
		// A missing "wineInfo" extra is passed as null, which TextView shows as empty text.
		tv_context.setText(wineInfo);
	}

}
