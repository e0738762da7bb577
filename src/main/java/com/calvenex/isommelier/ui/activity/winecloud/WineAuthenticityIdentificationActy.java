/*
 * Shows one of two identification panels, wine or spirits, chosen by the type_id intent extra, and
 * titles the banner to match.
 */
package com.calvenex.isommelier.ui.activity.winecloud;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.ui.BaseNormalActivity;

/**
 * 描述：真假鉴定
 */
public class WineAuthenticityIdentificationActy extends BaseNormalActivity {

	private LinearLayout ll_wine;
	private LinearLayout ll_spiritand;
	/**
	 * Only this exact string selects the wine panel.
	 */
	private final String WINE = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wine_auth_indent);
		
		bindViews();
		bindListener();
		init();
		
		// Calling equals on the constant handles a missing extra: null, like any value other than
		// "1", selects the spirits panel and title.
		String type_id = getIntent().getStringExtra("type_id");
		String title = null;
		if (WINE.equals(type_id)) {
			title = getText(R.string.wine_identify_title).toString();
			ll_wine.setVisibility(View.VISIBLE);
			ll_spiritand.setVisibility(View.GONE);
		}else {
			title = getText(R.string.white_spiritand_identify_title).toString();
			ll_wine.setVisibility(View.GONE);
			ll_spiritand.setVisibility(View.VISIBLE);
		}
		// The banner is set after the type check so it can use the chosen title.
		initBanner(this, title);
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
		// Both panels are bound here, before onCreate toggles their visibility.
		ll_wine = (LinearLayout) findViewById(R.id.ll_wine);
		ll_spiritand = (LinearLayout) findViewById(R.id.ll_spiritand);
	}

	@Override
	protected void bindListener() {
	}

	@Override
	protected void init() {
	}

	
}
