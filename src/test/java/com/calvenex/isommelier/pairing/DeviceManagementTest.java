package com.calvenex.isommelier.pairing;

import com.telbevan.telbevan.common.HostSetting;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.TextView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.DevicePairingActy;
import com.calvenex.isommelier.ui.activity.setting.DeviceNotConnActy;
import com.calvenex.isommelier.ui.activity.setting.SettingManagementActy;
import com.calvenex.isommelier.ui.activity.setting.SettingMdyNameActy;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device management from the Settings tab (SettingManagementActy): rename the
 * device, switch device, and the "device not connected" screen that waits for the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceManagementTest {

	/**
	 * Set at the start of every test; its await advances the shadowed Wi-Fi and started services
	 * on each poll while the app runs.
	 */
	private PairingTest.Phone phone;

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	@After
	public void leaveTheApp() {
		PairingTest.closeActivities();
	}

	/** The main tabs on the Settings tab, after the Decant tab has found the device used last. */
	private MainTabActivity settingsOfPairedDevice(boolean httpType) throws Exception {
		phone = PairingTest.Phone.fresh(httpType);
		phone.onHomeRouter();
		// The LastUse entry must be committed before the main tabs launch, because the Decant tab
		// looks for the device it names.
		RuntimeEnvironment.getApplication().getSharedPreferences("WIFI_PSWD", Context.MODE_PRIVATE).edit()
				.putString("LastUse", Decanter.ssid()).commit();
		MainTabActivity main = AppHost.launch(MainTabActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
		// Up to 15 s for both flags: the skip flag cleared and the device marked connected.
		phone.await(() -> !App.IS_SKIP_IN && App.IS_CONNECTED_MACHINE, 15000);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		// Lets the switch to tab index 3 settle before the Settings rows are clicked.
		AppHost.idle(Duration.ofMillis(300));
		return main;
	}

	/**
	 * Rename (a new device): an unchanged name is refused, a new one is sent, the device reboots
	 * under it (countdown) and the app then offers to pair again.
	 */
	@Test
	public void renamesTheDevice() throws Exception {
		MainTabActivity main = settingsOfPairedDevice(false);
		main.findViewById(R.id.ly_setting_iSommelier).performClick();
		Activity management = AppHost.follow(main);
		assertEquals(SettingManagementActy.class, management.getClass());
		assertEquals(Decanter.ssid(), ((TextView) management.findViewById(R.id.tv_dev_id)).getText().toString());
		management.findViewById(R.id.ly_manager_modifyName).performClick();
		Activity rename = AppHost.follow(management);
		assertEquals(SettingMdyNameActy.class, rename.getClass());
		EditText name = rename.findViewById(R.id.et_machine_name);
		assertEquals(Decanter.ssid().substring("calveNex_".length()), name.getText().toString());

		rename.findViewById(R.id.tv_Done).performClick();
		// Submitting the unchanged name only brings up the nothing_change dialog.
		assertEquals(rename.getString(R.string.nothing_change), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());

		// With a condition that never holds, this simply runs the app and host for 1100 ms.
		phone.await(() -> false, 1100);
		name.setText("Cellar");
		rename.findViewById(R.id.tv_Done).performClick();
		phone.await(() -> "calveNex_Cellar".equals(Decanter.ssid()) && ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
				&& rename.getString(R.string.modify_name_ok).equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()), 8000);
		assertEquals("calveNex_Cellar", ((App) rename.getApplication()).getSsid());
		PairingTest.tap(ShadowDialog.getLatestDialog(), rename.getString(R.string.ok));
		Dialog countdown = ShadowDialog.getLatestDialog();
		assertTrue(countdown.isShowing());
		// The countdown reads the rebooting text followed by " (1…". On failure, the assertion
		// message shows the dialog's full text.
		assertTrue(PairingTest.text(countdown), PairingTest.text(countdown).startsWith(rename.getString(R.string.rebooting) + " (1"));
		PairingTest.screen(rename, countdown, "rename-rebooting");

		// Up to 12 s for the countdown to end and the offer to pair again to appear.
		phone.await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && rename.getString(R.string.goto_device_pairing)
				.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()), 12000);
		assertFalse(countdown.isShowing());
		PairingTest.tap(ShadowDialog.getLatestDialog(), rename.getString(R.string.confirm));
		// Confirming starts DevicePairingActy from the rename screen.
		assertEquals(DevicePairingActy.class.getName(), shadowOf(rename).getNextStartedActivity().getComponent().getClassName());
	}

	/** Switch device: pairing again, which returns to the management screen instead of the main tabs. */
	@Test
	public void switchesDevice() throws Exception {
		MainTabActivity main = settingsOfPairedDevice(true);
		main.findViewById(R.id.ly_setting_iSommelier).performClick();
		Activity management = AppHost.follow(main);
		management.findViewById(R.id.ly_manager_switchDevice).performClick();
		assertTrue(App.SwitchMachine);
		Activity pairing = AppHost.follow(management);
		assertEquals(DevicePairingActy.class, pairing.getClass());
		phone.await(() -> PairingTest.Phone.position(PairingTest.list(pairing), Decanter.ssid()) > 0
				&& App.ip.equals(HostSetting.deviceHost("127.0.0.1")), 10000);
		PairingTest.pick(pairing, Decanter.ssid());
		pairing.findViewById(R.id.btn_connect).performClick();
		phone.await(pairing::isFinishing, 8000);
		assertTrue(pairing.isFinishing());
		// Pairing finishes without starting any activity, which returns to the management screen.
		assertEquals(null, shadowOf(pairing).getNextStartedActivity());
		assertFalse(App.SwitchMachine);
	}

	/**
	 * "Device not connected" (what the device rows open while the device refuses this phone)
	 * waits until the device answers, here a new device held by another phone until it is freed.
	 */
	@Test
	public void waitsUntilTheDeviceAnswers() throws Exception {
		phone = PairingTest.Phone.fresh(false);
		phone.onHomeRouter();
		phone.paired();
		Decanter.inUse = true;
		App.IS_SKIP_IN = true;
		Activity waiting = AppHost.launch(DeviceNotConnActy.class, new Intent(RuntimeEnvironment.getApplication(), DeviceNotConnActy.class));
		// Runs 2.5 s of refusals; the screen must still be open afterwards.
		phone.await(() -> false, 2500);
		AppHost.screen(waiting, "device-not-connected");
		assertFalse(waiting.isFinishing());

		// Once the device is freed, the screen finishes within 5 s.
		Decanter.inUse = false;
		phone.await(waiting::isFinishing, 5000);
		assertTrue(waiting.isFinishing());
	}
}
