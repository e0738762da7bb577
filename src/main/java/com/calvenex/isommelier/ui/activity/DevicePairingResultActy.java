package com.calvenex.isommelier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.MainTabActivity;

/**
 * Last step of pairing, opened by DeviceNetPairingActy. "Router" = "OK": the device joined the
 * home router named in "wifiName" and is now reached through it; "Router" = "NO": the router step
 * was skipped and the phone stays on the device's own Wi-Fi. Done opens the main screen.
 */
public class DevicePairingResultActy extends BaseNormalActivity {

	private TextView tv_pairing_result;
	private Button btn_pairing_done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pairing_result);
		bindViews();
		bindListener();
		init();
		initBanner(this, getString(R.string.Pairing));
	}

	@Override
	protected void bindViews() {
		tv_pairing_result = (TextView) findViewById(R.id.tv_pairing_result);
		btn_pairing_done = (Button) findViewById(R.id.btn_pairing_done);
	}

	@Override
	protected void bindListener() {
		btn_pairing_done.setOnClickListener(this);
	}

	@Override
	protected void init() {
		if ("OK".equals(getIntent().getStringExtra("Router"))) {
			App.isUpperWifiConnect = true;
			tv_pairing_result.setText(String.format(getString(R.string.ui_pairing_result_ok),
					getIntent().getStringExtra("wifiName")));
		} else {
			tv_pairing_result.setText(getString(R.string.ui_pairing_result_no));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_pairing_done) {
			// The device's address is known now, so the main screen stops its discovery.
			Intent intent = new Intent(mContext, MainTabActivity.class);
			intent.putExtra("exitUdp", "exitUdp");
			startActivity(intent);
			finish();
		}
	}
}
