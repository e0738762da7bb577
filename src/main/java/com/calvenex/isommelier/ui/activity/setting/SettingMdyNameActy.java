/*
 * Renames the wine cellar device by sending it a new network name made of the fixed "calveNex_"
 * prefix and the text the user enters. On each resume the activity asks for the device's WiFi
 * version, and that version sets the encryption type sent with the rename and whether the password
 * row is shown. After the device accepts the name, the new SSID is saved on the App object and in
 * preferences, and a worker thread waits out the device reboot. When the wait ends, it posts a
 * message so the handler can offer the device pairing screen.
 */
package com.calvenex.isommelier.ui.activity.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.b.a.a.h;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.http.PullParseService;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.activity.DevicePairingActy;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.WidgetUtils;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;

/**
 * 修改设备名称(酒窖名称)
 */
public class SettingMdyNameActy extends BaseNormalActivity {

	private EditText et_machine_name;
	private TextView tv_done;
	ImageView iv_clear_name;
	String ssid;
	App app;
	/**
	 * Preference file "WIFI_PSWD", keyed by SSID; a successful rename stores an empty string under
	 * the new SSID.
	 */
	SharedPreferences WIFIPFS;
	/**
	 * Encryption type passed to setLocalRouter: 0 when the parsed WiFi version is 268 or above, 3
	 * when it is below, and it stays 0 until a version is parsed.
	 */
	int enctype = 0;
	Dialog dialog;
	/**
	 * Message codes handled by the handler below.
	 */
	private static final int DISMISS_DIALOG = 888999;
	private static final int GO_DEVICE_SELECT = 888000;

	/**
	 * Reboot waits in seconds; REBOOT_TIME applies when App.IS_HTTP_TYPE is true, REBOOT_TIME_NEW
	 * otherwise.
	 */
	private static final int REBOOT_TIME = 60;
	private static final int REBOOT_TIME_NEW = 10;

	private final String pwd = "";

	LinearLayout ly_pasd;

	/**
	 * Parses the response body into App.WIFI_VERSION, then compares the integer in its last three
	 * characters with 268. For example, "1.0.270" gives 270, so the password row is hidden and
	 * enctype becomes 0, while "1.0.251" shows the row and sets enctype 3.
	 */
	h responseHandler = new h() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			try {
				App.WIFI_VERSION = PullParseService
						.getWifiVersionByParseXml(new ByteArrayInputStream(
								responseBody));
				if (null != App.WIFI_VERSION) {

					if (Integer.parseInt(App.WIFI_VERSION.substring(
							App.WIFI_VERSION.length() - 3,
							App.WIFI_VERSION.length())) >= 268) {
						ly_pasd.setVisibility(View.GONE);
						enctype = 0;
					} else {
						ly_pasd.setVisibility(View.VISIBLE);
						enctype = 3;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {

		}

	};

	@Override
	protected void bindViews() {
		// 控件绑定
		et_machine_name = (EditText) findViewById(R.id.et_machine_name);
		tv_done = (TextView) findViewById(R.id.tv_Done);
		tv_done.setVisibility(View.VISIBLE);
		iv_clear_name = (ImageView) findViewById(R.id.iv_clear_name);
		ly_pasd = (LinearLayout) findViewById(R.id.ly_pasd);

	}

	@Override
	protected void bindListener() {
		tv_done.setOnClickListener(this);
		iv_clear_name.setOnClickListener(this);
		et_machine_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only when the trimmed text is non-empty, so text made only
				// of spaces hides it.
				if (!BaseUtil.isNull(s.toString().trim())) {
					iv_clear_name.setVisibility(View.VISIBLE);
				} else {
					iv_clear_name.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void init() {
		// 初始化
		WIFIPFS = mContext.getSharedPreferences("WIFI_PSWD", Context.MODE_PRIVATE);
		String ssid = app.getSsid();
		if (ssid != null) {
			// Drops everything up to and including the first "_", so "calveNex_Cellar" shows
			// "Cellar". With no "_", indexOf gives -1 and the whole SSID is shown.
			et_machine_name.setText(ssid.substring(ssid.indexOf("_") + 1, ssid.length()));
			et_machine_name.requestFocus();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_mdy_name);

		// app must be set before init(), which reads the current SSID from it, and the views must
		// be bound before the listeners and init() use them.
		app = mApp;
		bindViews();
		bindListener();
		init();

		initBanner(this, getString(R.string.modify_isommelier_name));
	}

	public void getWifiVersion() {
		HttpGetTool.getinstance().getWifiVer(App.controlClient, responseHandler);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The request runs through responseHandler. The check below uses the App.WIFI_VERSION left
		// from an earlier response, so the row is set at once and set again when the new reply
		// arrives.
		getWifiVersion();
		try {
			if (App.WIFI_VERSION != null) {
				if (Integer.parseInt(App.WIFI_VERSION.substring(App.WIFI_VERSION.length() - 3, App.WIFI_VERSION.length())) >= 268) {
					ly_pasd.setVisibility(View.GONE);
					enctype = 0;

				} else {
					ly_pasd.setVisibility(View.VISIBLE);
					enctype = 3;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 视图点击事件回调
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		if (v == tv_done) {
			// Repeated quick taps are ignored, and no rename is sent while App.IS_WINE_DECANT is
			// set.
			if (!WidgetUtils.isFastDoubleClick()) {
				if (App.IS_WINE_DECANT) {
					DialogUtil.showWarnDialog(mContext, getString(R.string.Notice), getString(R.string.Decanting), getString(R.string.okay));
				} else {
					changeMachineName();
				}
			}
		}
		if (v == iv_clear_name) {
			et_machine_name.setText("");
		}
	}

	/**
	 * 修改设备名称
	 */
	private void changeMachineName() {
		// The full SSID is the prefix plus the entered text. If it matches the stored SSID,
		// nothing is sent and a "nothing changed" tip appears.
		ssid = "calveNex_" + et_machine_name.getText().toString();
		if (ssid.equals(app.getSsid())) {
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.nothing_change), getString(R.string.ok), null);
		} else {
			if (!NetUtil.IsWiFiConnected(mContext)) {
				DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_machine_has_disconnected), getString(R.string.ok), null);

			} else {
				if (App.IS_WINE_DECANT) {
					DialogUtil.showWarnDialog(mContext, getString(R.string.Notice), getString(R.string.Decanting), getString(R.string.okay));
				} else {
					dialog = DialogUtil.createLoadingDialog(mContext, getString(R.string.setting), true);
					dialog.show();
					// The new SSID goes out with the current enctype and two empty strings. The
					// loading dialog stays open until routerHandler dismisses it.
					HttpGetTool.getinstance().setLocalRouter(ssid, enctype, "", "", routerHandler);
				}
			}
		}
	}

	h routerHandler = new h() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// Only a body whose verified status is "200" counts as success; any other status, or a
			// failed request, closes the loading dialog and shows the setup-failed tip.
			if ("200".equals(HttpGetTool
					.verifyResponeStatus(new String(responseBody)))) {
				if (dialog != null)
					dialog.dismiss();
				// The reboot countdown starts now, in parallel with the success dialog below.
				new Thread(new DelayRunable(1)).start();
				app.setSsid(ssid);
				WIFIPFS.edit().putString(ssid, "").commit();
				final long currentTime = System.currentTimeMillis();
				DialogUtil.showTipSuccessDialog(mContext, getString(R.string.Notice)
						, getString(R.string.modify_name_ok)
						, getString(R.string.ok)
						, new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								// Seconds the success dialog stayed open. For example, with the
								// 60-second wait, tapping OK after 15 s shows a rebooting dialog
								// for the remaining 45 s, and after more than 60 s none is shown.
								int show_bose_time = (int) ((System.currentTimeMillis() - currentTime) / 1000L);
								if (App.IS_HTTP_TYPE) {
									if (show_bose_time <= REBOOT_TIME) {
										dialog = DialogUtil.createLoadingDialog(mContext
												, getString(R.string.rebooting)
												, REBOOT_TIME - show_bose_time);
										dialog.show();
									}
								} else {
									if (show_bose_time <= REBOOT_TIME_NEW) {
										dialog = DialogUtil.createLoadingDialog(mContext
												, getString(R.string.rebooting)
												, REBOOT_TIME_NEW - show_bose_time);
										dialog.show();
									}
								}
							}
						});
			} else {
				if (dialog != null)
					dialog.dismiss();
				DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.setup_failed), getString(R.string.ok), null);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			if (dialog != null)
				dialog.dismiss();
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.setup_failed), getString(R.string.ok), null);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after mContext is gone are dropped.
			if (null != mContext) {
				switch (msg.what) {

					case DISMISS_DIALOG:
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						break;

					// Posted by DelayRunable once the reboot wait ends; it closes whichever
					// loading dialog the dialog field holds and offers to open the pairing screen.
					case GO_DEVICE_SELECT:

						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						ShowSweetSuccessAlertDialog(getString(R.string.Notice),
								getString(R.string.goto_device_pairing),
								getString(R.string.confirm),
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										Intent i = new Intent();
										i.setClass(mContext,
												DevicePairingActy.class);
										startActivity(i);
									}
								});
						break;

					default:
						break;
				}
			}

		}
	};

	/**
	 * Sleeps for the reboot time chosen by App.IS_HTTP_TYPE, then posts GO_DEVICE_SELECT to the
	 * main-thread handler; an interrupt skips the message.
	 */
	class DelayRunable implements Runnable {
		int type = 1;

		public DelayRunable(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			try {

				if (App.IS_HTTP_TYPE) {
					BOOT_TIME = REBOOT_TIME;
				} else {
					BOOT_TIME = REBOOT_TIME_NEW;
				}

				// The wait is given in seconds, so 60 becomes 60000 ms.
				Thread.sleep(BOOT_TIME * 1000);

				handler.obtainMessage(GO_DEVICE_SELECT).sendToTarget();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overwritten at the start of every DelayRunable run, so this initial value only holds until
	 * the first run.
	 */
	private int BOOT_TIME = REBOOT_TIME;
}
