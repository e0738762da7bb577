package com.calvenex.isommelier.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the Wi-Fi pairing screens. It keeps a Wi-Fi receiver registered from onCreate to
 * onDestroy and passes its broadcasts to the hooks: netWorkChange(1) scan results available,
 * (2) Wi-Fi switched on or off, (3) connectivity changed, (4) Wi-Fi network state changed;
 * contectNetWorkChange(type of the active network, -1 for none) on every connectivity change.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	public Context mContext;
	public Dialog progressDialog;
	/** Set by the subclass when it starts a Wi-Fi scan, cleared when it takes the results. */
	public boolean SCANING = false;
	/** Whether the phone is on a Wi-Fi network, refreshed on every connectivity broadcast. */
	public boolean WIFI_CONNECT = false;
	/** Set when scan results arrive; the subclass clears it before a scan it waits for. */
	public boolean WIFI_SCAN_DONE = false;
	/** UDP replies of old (HTTP) devices on the current network, maps with "ssid" and "ip". */
	public ArrayList<HashMap<String, String>> oldUpperWifis = new ArrayList<HashMap<String, String>>();
	/** UDP replies of new devices on the current network, maps with "ssid" and "ip". */
	public ArrayList<HashMap<String, String>> newUpperWifis = new ArrayList<HashMap<String, String>>();

	private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
				WIFI_SCAN_DONE = true;
				netWorkChange(1);
			} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				netWorkChange(2);
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				WIFI_CONNECT = NetUtil.IsWiFiConnected(mContext);
				netWorkChange(3);
				NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				contectNetWorkChange(info == null ? -1 : info.getType());
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				WIFI_CONNECT = NetUtil.IsWiFiConnected(mContext);
				netWorkChange(4);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((App) getApplication()).settingLanguage();
		mContext = this;
		WIFI_CONNECT = NetUtil.IsWiFiConnected(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(wifiReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(wifiReceiver);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	public void showLoadingDialog(String msg) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = DialogUtil.createLoadingDialog(mContext, msg, true);
		progressDialog.show();
	}

	protected void bindViews() {
	}

	protected void bindListener() {
	}

	protected void init() {
	}

	protected void netWorkChange(int type) {
	}

	protected void contectNetWorkChange(int type) {
	}

	/**
	 * Called with "right1" when the title bar's right button (R.id.btn_right1) is tapped.
	 */
	public void onTitleClick(String titleBtnType) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_right1) {
			onTitleClick("right1");
		}
	}
}
