package com.calvenex.isommelier.pairing;

import com.telbevan.telbevan.common.HostSetting;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.setting.SettingNetWorkActy;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.Decanter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The network settings of a paired device (SettingNetWorkActy), from the
 * Settings tab: the phone-router-device-cloud diagram, the device's router and Wi-Fi list, and a
 * change of router with the rediscovery that follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkSettingTest {

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	@After
	public void leaveTheApp() {
		PairingTest.closeActivities();
	}

	@Test
	public void movesThePairedDeviceToAnotherRouter() throws Exception {
		PairingTest.Phone phone = PairingTest.Phone.fresh(true);
		phone.onHomeRouter();
		RuntimeEnvironment.getApplication().getSharedPreferences("WIFI_PSWD", Context.MODE_PRIVATE).edit()
				.putString("LastUse", Decanter.ssid()).commit();
		MainTabActivity main = AppHost.launch(MainTabActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
		// the Decant tab finds the device it used last
		phone.await(() -> !App.IS_SKIP_IN && App.IS_CONNECTED_MACHINE, 15000);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		AppHost.idle(Duration.ofMillis(300));
		main.findViewById(R.id.ly_setting_network).performClick();
		Activity screen = AppHost.follow(main);
		assertEquals(SettingNetWorkActy.class, screen.getClass());

		TextView router = screen.findViewById(R.id.tv_wifi_name);
		ListView list = screen.findViewById(R.id.mListView);
		ImageView cloud = screen.findViewById(R.id.setting_winecloud);
		ImageView device = screen.findViewById(R.id.setting_machine);
		phone.await(() -> PairingTest.Phone.HOME.equals(router.getText().toString())
				&& PairingTest.Phone.position(list, "Office-Net") >= 0
				&& shadowOf(cloud.getDrawable()).getCreatedFromResId() == R.drawable.setting_winecloud_anim
				&& shadowOf(device.getDrawable()).getCreatedFromResId() == R.drawable.setting_machine_anim, 8000);
		AppHost.screen(screen, "network-settings");
		assertEquals(PairingTest.Phone.HOME, router.getText().toString());
		assertEquals(R.drawable.setting_winecloud_anim, shadowOf(cloud.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.setting_machine_anim, shadowOf(device.getDrawable()).getCreatedFromResId());

		list.performItemClick(null, PairingTest.Phone.position(list, "Office-Net"), 0);
		Dialog password = ShadowDialog.getLatestDialog();
		// a password with # and %, which the device page gets escaped
		((EditText) password.findViewById(R.id.et_password)).setText("office#7%");
		password.findViewById(R.id.btn_done).performClick();
		phone.await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
				&& "Office-Net".equals(router.getText().toString()), 25000);
		assertEquals(screen.getString(R.string.connect_successfully), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
		assertEquals("Office-Net", Decanter.upperSsid());
		assertEquals("Office-Net", phone.joined);
		assertEquals(HostSetting.deviceHost("127.0.0.1"), App.ip);
		// the pairing dialog's later stages (10 s and 45 s after the tap) show nothing once the move has succeeded
		AppHost.idle(Duration.ofSeconds(46));
		Dialog latest = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.connect_successfully), ((SweetAlertDialog) latest).getContentText());
		assertTrue(latest.isShowing());
	}

	/** A new device names its router in its device info (Across 33), and lists the networks it sees (3D). */
	@Test
	public void showsTheRouterAndNetworksOfANewDevice() throws Exception {
		PairingTest.Phone phone = PairingTest.Phone.fresh(false);
		phone.onHomeRouter();
		phone.paired();
		Activity screen = AppHost.launch(SettingNetWorkActy.class, new Intent(RuntimeEnvironment.getApplication(), SettingNetWorkActy.class));
		TextView router = screen.findViewById(R.id.tv_wifi_name);
		ListView list = screen.findViewById(R.id.mListView);
		// the link carries one request at a time: the first ones, sent before it is up, give way
		// to the status poll; the refresh button asks again
		phone.await(() -> App.deviceBean != null && com.telbevan.telbevan.probe2.DeviceManager.getInstance().isConnected(), 5000);
		phone.await(() -> false, 2500);
		screen.findViewById(R.id.btn_refresh).performClick();
		phone.await(() -> PairingTest.Phone.HOME.equals(router.getText().toString())
				&& PairingTest.Phone.position(list, "Guest") >= 0, 8000);
		assertEquals(PairingTest.Phone.HOME, router.getText().toString());
		assertEquals("FREE", ((java.util.Map<?, ?>) list.getAdapter().getItem(PairingTest.Phone.position(list, "Guest"))).get("enctype"));
	}
}
