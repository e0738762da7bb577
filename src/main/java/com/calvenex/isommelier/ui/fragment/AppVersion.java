/*
 * Shows the installed version beside the server's latest version and, when they differ, offers an
 * update download. The isOnCreate flag, set in onCreate and cleared in onCreateView, forces a
 * fresh inflate after each new creation so the version texts are rebuilt from the current App
 * values. Other onCreateView calls reuse the cached view. onClick picks the download path by API
 * level: DownloadUtils from 23 up and the UpdateServer service below that, with neither used while
 * that service is already running.
 */
package com.calvenex.isommelier.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.jpush.UpdateServer;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.DownloadUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AppVersion extends Fragment implements OnClickListener {
	private ImageView btn_back, btn_right3;
	View v;
	private TextView txt_server_ver, txt_current_ver;
	private Button btn_update;
	private DownloadUtils downloadUtils;
	private boolean isOnCreate = false;
	public AppVersion(){}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isOnCreate = true;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Also rebuilds after a fresh onCreate even if a view is cached, so the comparison below
		// uses the current version values.
		if (v == null || isOnCreate) {
			isOnCreate = false;
			v = inflater.inflate(R.layout.fragment_about_appversion, null);
			initHead(v);
			TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
			tv_title.setText(getString(R.string.app_version));
			tv_title.setVisibility(View.VISIBLE);
			
			btn_update = (Button) v.findViewById(R.id.btn_update);
			txt_current_ver = (TextView) v.findViewById(R.id.about_app_ver);
			txt_current_ver.setText(getString(R.string.latest_version_name)+" "+App.APP_VERSION_LOCAL);
			btn_update.setVisibility(View.GONE);
			txt_server_ver = (TextView) v.findViewById(R.id.version_tip);
			txt_server_ver.setText(getString(R.string.latest_version));
			// Any difference, ignoring case, counts as an update. For example, local 1.2 against
			// server 1.3 shows the new-version text and the button, while equal values keep the
			// button GONE with no listener attached.
			if (!App.APP_VERSION_LOCAL.equalsIgnoreCase(App.APP_VERSION_SERVER)) {
				txt_server_ver.setText(getString(R.string.app_new_ver)+" "+App.APP_VERSION_SERVER);
				btn_update.setVisibility(View.VISIBLE);
				btn_update.setOnClickListener(this);
			}
		}
			
		// Detached from any earlier parent because Android refuses to add a view that already has
		// one.
		if (v != null) {
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null) {
				parent.removeView(v);
			}
		}
		return v;
	}



	
	private void initHead(View v) {
		btn_back = (ImageView) v.findViewById(R.id.btn_back);
		btn_right3 = (ImageView) v.findViewById(R.id.btn_right3);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		btn_right3.setOnClickListener(this);
		v.findViewById(R.id.line1).setVisibility(View.GONE);
		v.findViewById(R.id.line2).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (btn_back == v) {
			getActivity().finish();
		} else if (btn_update == v) {
			// Checked first so a second tap while UpdateServer is running shows a toast instead of
			// starting another download.
			if (BaseUtil.isServiceRunning(getActivity(),
					UpdateServer.class.getName())) {
				DialogUtil.showTextToast(
						getString(R.string.download_in_progress),
						getActivity());
			} else {
				if (android.os.Build.VERSION.SDK_INT >= 23) {
					downloadUtils = new DownloadUtils(getActivity());
					// The saved file name carries the server version, for example
					// Winemaker_1.3.apk for version 1.3.
					downloadUtils.downloadAPK(App.APP_DOWNLOADURL, "Winemaker_"
							+ App.APP_VERSION_SERVER + ".apk");
				} else {
					Intent intentService = new Intent();
					// UpdateServer receives the download address under URL and the file name under
					// FILE.
					intentService.putExtra("URL", App.APP_DOWNLOADURL);
					intentService.putExtra("FILE", "Winemaker_"
							+ App.APP_VERSION_SERVER + ".apk");
					intentService.setClass(getActivity(),
							UpdateServer.class);
					getActivity().startService(intentService);
				}
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
