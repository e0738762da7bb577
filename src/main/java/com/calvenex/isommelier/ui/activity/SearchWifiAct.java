/*
 * Lets the user pick a Wi-Fi network from a scan and returns the chosen entry to the calling
 * activity. On creation it switches Wi-Fi on and starts a scan on a background thread while a
 * loading dialog shows. When the base class reports results through netWorkChange with type 1, the
 * list is refilled from WifiAdmin. Tapping a row finishes with RESULT_OK and that row's map under
 * the "data" extra. The inherited SCANING flag keeps a second scan from starting until results
 * arrive.
 */
package com.calvenex.isommelier.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.adapter.WifiAdapter;
import com.calvenex.isommelier.bean.SerializableMap;
import com.calvenex.isommelier.ui.BaseActivity;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.WifiAdmin;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchWifiAct extends BaseActivity {
	private ImageView btn_back;
	private ImageView btn_logo;
	private ImageView btn_right1;
	private TextView tv_title;
	WifiAdmin wifiAdmin = null;
	Dialog dialog;
	private ListView listView;
	WifiAdapter adapter;
	private View line1;
	private View line2;
	private ArrayList<HashMap<String, String>> scanInfo = new ArrayList<HashMap<String, String>>();
	int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_wifi);
		initHead();
		listView = (ListView) findViewById(R.id.mListView);
		adapter = new WifiAdapter(SearchWifiAct.this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				SerializableMap map = new SerializableMap();
				// The tapped row's map is wrapped in SerializableMap so it can be carried as an
				// Intent extra.
				map.setMap(adapter.getItem(position));
				intent.putExtra("data", map);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		wifiAdmin = new WifiAdmin(SearchWifiAct.this);
		// Resets the inherited flag so the startScan call below is not skipped.
		SCANING = false;
		startScan();
	}

	private void initHead() {

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_logo = (ImageView) findViewById(R.id.btn_logo);
		btn_right1 = (ImageView) findViewById(R.id.btn_right1);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.select_wi_fi);


		BaseUtil.setImageViewSrc(btn_logo, R.drawable.setting);

		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line1.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);

		btn_back.setVisibility(View.VISIBLE);
		tv_title.setVisibility(View.VISIBLE);

		btn_right1.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}

	private void startScan() {
		// While a scan is pending, later calls do nothing, so no second thread or dialog is
		// started.
		if (!SCANING) {
			SCANING = true;
			showLoadingDialog("scaning...");
			// 开启线程
			new Thread(new Runnable() {
				@Override
				public void run() {
					wifiAdmin.openWifi();
					wifiAdmin.startScan();
				}
			}).start();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == btn_back) {
			finish();
		}

	}

	@Override
	public void onTitleClick(String titleBtnType) {
	}

	@Override
	protected void contectNetWorkChange(int type) {
	}

	private void getResult() {
		wifiAdmin.setWifiList();
		if (scanInfo.size() > 0) {
			scanInfo.clear();
		}
		// getScanResult(2) yields the list that replaces both the field and the adapter's data.
		this.scanInfo = wifiAdmin.getScanResult(2);
		adapter.setData(scanInfo);
	}

	@Override
	protected void netWorkChange(int type) {
		switch (type) {
		// 当有搜索结果的时候
			case 1:
				// The flag is cleared before the list is refreshed, so a later startScan can run.
				SCANING = false;
				getResult();
				// Closes the loading dialog opened in startScan.
				progressDialog.dismiss();
				break;
			default:
				break;
		}
	}

}
