package com.calvenex.isommelier.pairing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.ui.activity.DeviceNetPairingActy;
import com.calvenex.isommelier.ui.activity.SearchWifiAct;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.Decanter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's Wi-Fi picker (SearchWifiAct), opened from the router step
 * (DeviceNetPairingActy) for a router the device's own list lacks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchWifiTest {

	private PairingTest.Phone phone;

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	@After
	public void leaveTheApp() {
		PairingTest.closeActivities();
	}

	/** A router the device does not list, picked from the phone's own scan. */
	@Test
	public void takesARouterFromThePhonesScan() throws Exception {
		pick(true, "Cellar-5G", "cork-5g");
	}

	/** The same on a new (TCP) device, which takes the router's name as the bytes in hex (3E). */
	@Test
	public void aNewDeviceTakesARouterFromThePhonesScan() throws Exception {
		pick(false, "Cantina-Sud", "Nebbiolo 2019");
	}

	private void pick(boolean httpType, String router, String routerPassword) throws Exception {
		// the router step, as pairing over the device's own Wi-Fi opens it
		phone = PairingTest.Phone.fresh(httpType);
		phone.onDeviceWifi();
		Activity screen = AppHost.launch(DeviceNetPairingActy.class, new Intent(RuntimeEnvironment.getApplication(), DeviceNetPairingActy.class));
		// past the screen's own link checks
		phone.await(() -> false, 6000);
		screen.findViewById(R.id.btn_right1).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(pick, shadowOf(screen).getNextStartedActivity());
		Activity picker = AppHost.launch(SearchWifiAct.class, pick);
		ListView networks = picker.findViewById(R.id.mListView);
		phone.await(() -> PairingTest.Phone.position(networks, router) >= 0, 5000);
		AppHost.screen(picker, "search-wifi");
		networks.performItemClick(null, PairingTest.Phone.position(networks, router), 0);
		assertTrue(picker.isFinishing());
		shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		Dialog password = ShadowDialog.getLatestDialog();
		assertEquals(router, ((TextView) password.findViewById(R.id.tv_wifiName)).getText().toString());
		((EditText) password.findViewById(R.id.et_password)).setText(routerPassword);
		password.findViewById(R.id.btn_done).performClick();
		phone.await(() -> shadowOf(screen).peekNextStartedActivity() != null, 20000);
		assertEquals(router, Decanter.upperSsid());
		assertEquals(router, phone.joined);
		Intent result = shadowOf(screen).getNextStartedActivity();
		assertEquals("OK", result.getStringExtra("Router"));
		assertEquals(router, result.getStringExtra("wifiName"));
	}
}
