/*
 * Settings tab screen. It inflates its layout once and keeps it across view recreations. Taps on
 * its rows open settings screens, but the device-management, function-key and network rows are
 * held back until a machine is connected. Each resume shows a one-time guide and starts three
 * lookups. The first is the machine's wifi version, which WifiVersionHandler writes to
 * tv_wifiVersion. The second is the app version on a worker thread, which posts message 65 to
 * UpdateHandler so it swaps the version label for the update button. The third is the wifi drive
 * info, which WifiDriveHandler downloads into wifiFile. The handler and both h subclasses keep a
 * reference to this fragment and write its package-visible fields directly.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.a.h;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.common.Constant;
import com.calvenex.isommelier.http.ApiClientHelper;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.http.HttpUtil;
import com.calvenex.isommelier.ui.SimpleBackPage;
import com.calvenex.isommelier.ui.activity.LearnMoreiFavineActy;
import com.calvenex.isommelier.ui.activity.setting.DeviceNotConnActy;
import com.calvenex.isommelier.ui.activity.setting.FnKeySettingActy;
import com.calvenex.isommelier.ui.activity.setting.FnKeySettingCNActy;
import com.calvenex.isommelier.ui.activity.setting.SettingManagementActy;
import com.calvenex.isommelier.ui.activity.setting.SettingNetWorkActy;
import com.calvenex.isommelier.ui.fragment.UIHelper;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.MachineUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Setting extends Fragment implements View.OnClickListener {

	/**
	 * Equals 65, the what value UpdateHandler reacts to by showing the update button.
	 */
	private static final int VERSION_CAN_UPDATE = 0x41;
	private static final int VERSION_WIFI = 0x3f2;
	TextView tv_wifiVersion, tv_appVersion;
	Button btn_updateVersion;

	File wifiFile;
	Dialog progressDialog;

	/**
	 * Created when the fragment is constructed, so it posts to that thread's looper. The delayed
	 * connection retry and the version message both run there, and onDestroy clears them.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new UpdateHandler(this);

	private LinearLayout ly_setting_network, ly_setting_more, ly_setting_app,
			ly_setting_wifi, ly_setting_isommlier, ly_setting_guide,
			ly_setting_function;

	/**
	 * Cached root view. onCreateView inflates it only while it is null and returns the same
	 * instance afterwards, so the row and text fields keep pointing at the views being shown.
	 */
	private View v;
	h responseHandler = new WifiVersionHandler(this);
	private h mRsphandler = new WifiDriveHandler(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (v == null) {
			v = inflater.inflate(R.layout.fragment_setting, null);
			v.findViewById(R.id.line1).setVisibility(View.GONE);
			v.findViewById(R.id.line2).setVisibility(View.GONE);
			TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(getString(R.string.Settings));
			ly_setting_network = (LinearLayout) v
					.findViewById(R.id.ly_setting_network);
			ly_setting_more = (LinearLayout) v
					.findViewById(R.id.ly_setting_more);
			ly_setting_app = (LinearLayout) v.findViewById(R.id.ly_setting_app);
			ly_setting_wifi = (LinearLayout) v
					.findViewById(R.id.ly_setting_wifi);
			ly_setting_isommlier = (LinearLayout) v
					.findViewById(R.id.ly_setting_iSommelier);
			ly_setting_guide = (LinearLayout) v
					.findViewById(R.id.ly_setting_learn);
			ly_setting_function = (LinearLayout) v
					.findViewById(R.id.ly_setting_function);

			tv_wifiVersion = (TextView) v
					.findViewById(R.id.setting_machine_version);
			tv_appVersion = (TextView) v.findViewById(R.id.setting_tv_appversion);
			tv_appVersion.setText(App.APP_VERSION_LOCAL);
			btn_updateVersion = (Button) v.findViewById(R.id.setting_btn_update);

			ly_setting_function.setOnClickListener(this);
			ly_setting_isommlier.setOnClickListener(this);
			ly_setting_guide.setOnClickListener(this);
			ly_setting_more.setOnClickListener(this);
			ly_setting_network.setOnClickListener(this);
			ly_setting_app.setOnClickListener(this);
		}

		// A view can have only one parent, so the cached view is detached from its last container
		// before it is returned. Otherwise attaching it again would throw.
		if (v != null) {
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null) {
				parent.removeView(v);
			}
		}
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(final View view) {
		// Only these three rows need a machine. A missing SSID or the skip flag sends the user
		// straight to the not-connected screen. A known SSID without a connection yet gets one
		// 5-second retry instead.
		if ((view == ly_setting_isommlier) || view == ly_setting_function
				|| view == ly_setting_network) {
			if (((App) getActivity().getApplication()).getSsid() == null
					|| App.IS_SKIP_IN) {
				showConnectMachineDialog();
				return;
			}

			if (App.IS_CONNECTED_MACHINE == false) {

				progressDialog = DialogUtil.createLoadingDialog(
						getActivity(),
						getResources().getString(R.string.loading), true);
				progressDialog.show();
				// Wait for the machine connection, then retry the click
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (progressDialog != null)
							progressDialog.dismiss();
						if (App.IS_CONNECTED_MACHINE) {
							// performClick re-enters onClick with the same row. Because the flag
							// is now true, the gate is passed and the switch opens that row's
							// screen.
							view.performClick();
						} else {
							showConnectMachineDialog();
						}
					}
				}, 5000);

				return;

			}

		}

		switch (view.getId()) {
		case R.id.ly_setting_help:
			UIHelper.showSimpleBack(getActivity(), SimpleBackPage.Help);
			break;
		case R.id.ly_setting_network:
			startActivity(new Intent(getActivity(), SettingNetWorkActy.class));
			break;
		case R.id.ly_setting_function:
			// Serial numbers starting with 86 open the CN function-key screen. A null serial or
			// any other prefix opens FnKeySettingActy.
			if (App.SERIALNUMBER != null
					&& App.SERIALNUMBER.startsWith("86")) {
				startActivity(new Intent(getActivity(), FnKeySettingCNActy.class));
			}else {
				startActivity(new Intent(getActivity(), FnKeySettingActy.class));
			}
			

			break;
		case R.id.ly_setting_learn:
		    LogHelper.i("ccccc", App.SERIALNUMBER);
			startActivity(new Intent(getActivity(), LearnMoreiFavineActy.class));
			break;

		case R.id.ly_setting_iSommelier:// 设备管理
			startActivity(new Intent(getActivity(), SettingManagementActy.class));
			break;
		case R.id.ly_setting_app:
			// APP_VERSION_SERVER is filled by checkAppVersion. When it matches the local version
			// (ignoring case), only a toast is shown and the version page stays closed.
			if (App.APP_VERSION_SERVER.equalsIgnoreCase(App.APP_VERSION_LOCAL)) {
				Toast.makeText(getActivity(),
						getString(R.string.latest_version), Toast.LENGTH_LONG)
						.show();
				return;
			}

			UIHelper.showSimpleBack(getActivity(), SimpleBackPage.AppVersion);
			break;
		case R.id.ly_setting_more:
			UIHelper.showSimpleBack(getActivity(), SimpleBackPage.More);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so returning to this tab repeats the guide
		// check, all three version lookups and the machine info setup.
		showFirstUseGuideDialog();
		getWifiVersion();
		checkAppVersion();
		checkWifiVersion();
		MachineUtils.initMachineInfo(getActivity(), App.controlClient);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the pending 5-second retry and any queued version message, so neither runs after
		// the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Reached both when no SSID is known and when the 5-second retry still finds no connection.
	 */
	final void showConnectMachineDialog() {
		startActivity(new Intent(getActivity(), DeviceNotConnActy.class));
	}

	public void getWifiVersion() {
		HttpGetTool.getinstance().getWifiVer(App.controlClient, responseHandler);
	}

	/**
	 * 检测APP版本
	 */
	private void checkAppVersion() {
		// The request blocks, so it runs on its own thread and reports back only through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("os_type", "android"));
				String response = HttpUtil.StartHttpRquset(
						"https://api.vendor.example/v4/Api/App/checkVersion",
						params, 2);
				// A response equal to any of these three strings counts as a failure and is
				// skipped. Anything else is parsed as JSON, and a parse error is only printed.
				if (!"Exception".equals(response)
						&& !"Request Timeout".equals(response)
						&& !"Read Data Exception".equals(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String status = jsonObject.getString("status");
						if (status.equals("200")) {
							JSONArray versionArray = jsonObject
									.getJSONArray("version");
							// Only the first entry of the version array is read. Its version_id
							// and link become the app-wide server version and download URL.
							JSONObject version = versionArray.getJSONObject(0);
							App.APP_VERSION_SERVER = version
									.getString("version_id");
							App.APP_DOWNLOADURL = version.getString("link");
							if (!App.APP_VERSION_SERVER
									.equalsIgnoreCase(App.APP_VERSION_LOCAL)) {
								// Views cannot be changed from this worker thread, so the result
								// goes to handler as message 65. When the versions match, no
								// message is sent and the version label stays.
								handler.obtainMessage(VERSION_CAN_UPDATE)
										.sendToTarget();

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 查询wi驱动版本
	 */
	private void checkWifiVersion() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("App", "android"));
		// The response goes to mRsphandler (WifiDriveHandler), which reads the drive version and
		// starts the download into wifiFile.
		ApiClientHelper.doApiRequest(
				"https://api.vendor.example/v4/Api/App/getWifiDrive?", params,
				"POST", mRsphandler);

	}

	@SuppressLint("InflateParams")
	private void showFirstUseGuideDialog() {
		SharedPreferences sp = App.getInstance().getSharedPreferences(
				Constant.ISOMMELIER, Context.MODE_PRIVATE);
		String key = "hadShowSetting";
		// The flag is stored before the dialog is shown, so the guide appears at most once even if
		// it is never dismissed. The key differs from the wine cloud tab's, though both tabs use
		// the same preferences file.
		boolean hadShowSetting = sp.getBoolean(key, false);
		if (!hadShowSetting) {
			sp.edit().putBoolean(key, true).commit();
			final Dialog dialog = new Dialog(getActivity(),
					R.style.Transparent_fullscreen);
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_firstuse_setting_tips, null);
			dialog.setContentView(view);
			dialog.show();
			// Tapping anywhere on the full-screen tip content closes it.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

}
