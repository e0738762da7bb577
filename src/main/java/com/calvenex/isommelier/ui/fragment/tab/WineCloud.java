/*
 * Wine cloud tab. It inflates its layout once, reuses it, and sends taps to the search screens,
 * with the winery and wine searches each reachable from both an image and a row. The photo row
 * first asks for camera and storage permissions, and onRequestPermissionsResult opens the camera
 * search only when all of them are granted. Each resume also checks a stored flag, so the
 * first-use tip shows only the first time.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.common.Constant;
import com.calvenex.isommelier.ui.activity.winecloud.CameraSearchActy;
import com.calvenex.isommelier.ui.activity.winecloud.WineSearchActy;
import com.calvenex.isommelier.ui.activity.winecloud.WinerySearchActy;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WineCloud extends Fragment implements View.OnClickListener {

	private ImageView iv_network_search_winery, iv_network_search_wine;
	private RelativeLayout rl_winecloud_wine, rl_winecloud_winery;
	View v;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is cached in v, so views are looked up and listeners set once per
		// fragment instance, not on each view recreation.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_winecloud, null);
			TextView tv_title = (TextView) v.findViewById(R.id.tv_title);

			tv_title.setVisibility(View.VISIBLE);

			tv_title.setText(getString(R.string.WINE_CLOUD));
			iv_network_search_winery = (ImageView) v
					.findViewById(R.id.iv_network_search_winery);
			iv_network_search_wine = (ImageView) v
					.findViewById(R.id.iv_network_search_wine);

			iv_network_search_winery.setOnClickListener(this);
			iv_network_search_wine.setOnClickListener(this);

			rl_winecloud_wine = (RelativeLayout) v
					.findViewById(R.id.rl_winecloud_wine);

			rl_winecloud_winery = (RelativeLayout) v
					.findViewById(R.id.rl_winecloud_winery);

			rl_winecloud_wine.setOnClickListener(this);
			rl_winecloud_winery.setOnClickListener(this);
			v.findViewById(R.id.rl_winecloud_photo).setOnClickListener(this);
		}

		// The cached view must be detached from its previous parent before it is returned, because
		// a view that already has a parent cannot be added to another container.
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
	public void onClick(View v) {
		switch (v.getId()) {
		// Each search row and its image share one target, so both ids fall through to the same
		// case.
		case R.id.rl_winecloud_winery:
		case R.id.iv_network_search_winery:

			startActivity(new Intent(getActivity(), WinerySearchActy.class));

			break;
		case R.id.rl_winecloud_wine:
		case R.id.iv_network_search_wine:

			startActivity(new Intent(getActivity(), WineSearchActy.class));

			break;
		// Request code 100 is the value onRequestPermissionsResult checks. No screen is opened
		// here; CameraSearchActy starts from that callback.
		case R.id.rl_winecloud_photo:
			// as PhotoSearchActy's retake: camera and storage asked for, then the camera screen
			requestPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 100) {
			// An empty result array means the request was interrupted, so nothing is opened.
			if (grantResults.length == 0) {
				return;
			}
			// Any denial stops here. For example, camera granted with storage denied returns
			// without opening CameraSearchActy.
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					return;
				}
			}
			startActivity(new Intent(getActivity(), CameraSearchActy.class));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Called on every resume. Once the stored flag is set, later calls return without a
		// dialog.
		showFirstUseGuideDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("InflateParams")
	private void showFirstUseGuideDialog() {
		SharedPreferences sp = App.getInstance().getSharedPreferences(
				Constant.ISOMMELIER, Context.MODE_PRIVATE);
		String key = "hadShowNetwork";
		// Uses its own key in the preferences file it shares with the settings tab, and writes it
		// before showing the dialog, so the tip never appears twice.
		boolean hadShowWineCabinet = sp.getBoolean(key, false);
		if (!hadShowWineCabinet) {
			sp.edit().putBoolean(key, true).commit();
			final Dialog dialog = new Dialog(getActivity(),
					R.style.Transparent_fullscreen);
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_firstuse_network_tips, null);
			dialog.setContentView(view);
			dialog.show();
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

	}
}
