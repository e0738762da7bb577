package com.calvenex.isommelier.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.b.a.a.h;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.WineBean;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.ui.fragment.tab.CalveNexWebSite;
import com.calvenex.isommelier.ui.fragment.tab.DecantMain;
import com.calvenex.isommelier.ui.fragment.tab.Profile;
import com.calvenex.isommelier.ui.fragment.tab.Setting;
import com.calvenex.isommelier.ui.fragment.tab.WineCloud;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.LogHelper;

/**
 * Main screen: the tabs Decant, Wine cloud, Profile, Settings and News. It is singleTask, so
 * every start from a sub-screen brings this instance back (extras arrive in onNewIntent).
 * Extras: "exitUdp" (a device was just paired: DecantMain's discovery is stopped through the
 * "com.calvenex.decantwine" broadcast) and "SET_LANGUEGE" (restart after a language change:
 * opens the Settings tab). The "com.calvenex.decant" broadcast (extra "DecantType", wine in
 * App.mWineBean) switches to the Decant tab and starts that wine on the device ("Decant"), or
 * leaves the Decant tab in custom mode for the user to set the time ("CustomDecant").
 */
public class MainTabActivity extends BaseNormalActivity {

	public static boolean isPressedHomeKey = false;

	private static final int TAB_DECANT = 0;
	private static final int TAB_SETTING = 3;

	private FragmentTabHost mTabHost;
	/** DecantType of a "com.calvenex.decant" broadcast not handled yet. */
	private String decantType = null;
	private boolean exitUdp = false;
	private boolean resumed = false;

	private final BroadcastReceiver decantReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			decantType = intent.getStringExtra("DecantType");
			LogHelper.i("MainTabActivity", "decant broadcast: " + decantType);
			// The senders start this activity right after the broadcast; a tab can only be
			// switched while it is resumed, so otherwise onResume handles it.
			if (resumed) {
				startCloudDecant();
			}
		}
	};

	h decantHandler = new h() {
		@Override
		public void getValue(boolean hadRun, String result, int requestCode) {
			if (hadRun && result != null) {
				App.IS_WINE_DECANT = true;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		bindViews();
		init();
		registerReceiver(decantReceiver, new IntentFilter("com.calvenex.decant"));
		handleIntent(getIntent());
	}

	@Override
	protected void bindViews() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
	}

	@Override
	protected void bindListener() {
	}

	@Override
	protected void init() {
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec("Decant").setIndicator(getString(R.string.Decant)), DecantMain.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("WineCloud").setIndicator(getString(R.string.WINE_CLOUD)), WineCloud.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("Profile").setIndicator(getString(R.string.Profile)), Profile.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("Setting").setIndicator(getString(R.string.Settings)), Setting.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("News").setIndicator(getString(R.string.ui_tab_news)), CalveNexWebSite.class, null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if ("exitUdp".equals(intent.getStringExtra("exitUdp"))) {
			exitUdp = true;
		}
		if (intent.getBooleanExtra("SET_LANGUEGE", false)) {
			mTabHost.setCurrentTab(TAB_SETTING);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (decantType != null) {
			startCloudDecant();
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Sent once the tabs are resumed, so DecantMain's receiver is registered.
		if (exitUdp) {
			exitUdp = false;
			sendBroadcast(new Intent("com.calvenex.decantwine"));
		}
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(decantReceiver);
		super.onDestroy();
	}

	/**
	 * Sends the wine in App.mWineBean to the device the way DecantMain sends a custom decant:
	 * waiterWine (stop, recipe, start), duration converted with BaseUtil.getWineTime.
	 */
	private void startCloudDecant() {
		String type = decantType;
		decantType = null;
		mTabHost.setCurrentTab(TAB_DECANT);
		getSupportFragmentManager().executePendingTransactions();
		DecantMain.IS_CLOUD_DECANT = "Decant".equals(type);
		if (DecantMain.instance != null) {
			DecantMain.instance.updateWine(App.mWineBean.wineName, App.mWineBean.wYear);
		}
		if ("CustomDecant".equals(type)) {
			// The user sets the time on the Decant tab's wheels and starts it there, under the
			// wine's name.
			DecantMain.IS_CUSTOMER_DECANT = true;
			if (DecantMain.instance != null) {
				DecantMain.instance.IS_CLOUD_CUSTOM_DECANT = true;
				DecantMain.instance.updatViewStatues(DecantMain.CUSTOM_MODE);
			}
		} else {
			// A copy, because waiterWine rewrites the bean's fields for the URL.
			WineBean bean = new WineBean();
			bean.wineName = App.mWineBean.wineName;
			bean.wYear = App.mWineBean.wYear;
			bean.wyearid = App.mWineBean.wyearid;
			bean.duration = BaseUtil.isNumeric(App.mWineBean.duration)
					? "" + BaseUtil.getWineTime(Integer.parseInt(App.mWineBean.duration))
					: App.mWineBean.duration;
			HttpGetTool.getinstance().waiterWine(App.controlClient, decantHandler, bean);
		}
	}

	@Override
	public void onClick(View v) {
	}
}
