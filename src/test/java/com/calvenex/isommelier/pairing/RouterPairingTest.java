package com.calvenex.isommelier.pairing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.activity.DeviceNetPairingActy;
import com.calvenex.isommelier.ui.activity.DevicePairingActy;
import com.calvenex.isommelier.ui.activity.DevicePairingResultActy;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.Decanter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Put the device on the home router (DeviceNetPairingActy), started as
 * DevicePairingActy starts it once the phone is on the device's own Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouterPairingTest {

	private PairingTest.Phone phone;

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	@After
	public void leaveTheApp() {
		PairingTest.closeActivities();
	}

	/** The phone on the device's Wi-Fi, as DevicePairingActy leaves it, and the screen it opens. */
	private Activity open(boolean httpType) throws Exception {
		phone = PairingTest.Phone.fresh(httpType);
		phone.onDeviceWifi();
		return AppHost.launch(DeviceNetPairingActy.class, new Intent(RuntimeEnvironment.getApplication(), DeviceNetPairingActy.class));
	}

	private static ListView list(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.mListView)).getRefreshableView();
	}

	@Test
	public void putsTheDeviceOnTheHomeRouter() throws Exception {
		Activity screen = open(true);
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.mListView)).getRefreshableView();
		phone.await(() -> PairingTest.Phone.position(list, PairingTest.Phone.HOME) > 0, 5000);
		AppHost.screen(screen, "router-list");
		// the screen's own check whether the device is already on a router (6 link-status reads, 1 s apart)
		phone.await(() -> false, 6000);
		assertTrue(shadowOf(screen).peekNextStartedActivity() == null);
		list.performItemClick(null, PairingTest.Phone.position(list, PairingTest.Phone.HOME), 0);
		Dialog password = ShadowDialog.getLatestDialog();
		assertEquals(PairingTest.Phone.HOME, ((TextView) password.findViewById(R.id.tv_wifiName)).getText().toString());
		// no password for a WPA2 router: refused
		password.findViewById(R.id.btn_done).performClick();
		assertEquals(screen.getString(R.string.please_input_the_password), ShadowToast.getTextOfLatestToast());
		assertTrue(password.isShowing());
		assertEquals("", Decanter.upperSsid());
		phone.await(() -> false, 1100);
		((EditText) password.findViewById(R.id.et_password)).setText(PairingTest.Phone.HOME_PASSWORD);
		password.findViewById(R.id.btn_done).performClick();
		phone.await(() -> shadowOf(screen).peekNextStartedActivity() != null, 30000);
		// the pairing dialog's later stages (10 s and 45 s after the tap) show nothing on the finished screen
		Dialog last = ShadowDialog.getLatestDialog();
		AppHost.idle(java.time.Duration.ofSeconds(46));
		assertSame(last, ShadowDialog.getLatestDialog());

		assertEquals(PairingTest.Phone.HOME, Decanter.upperSsid());
		assertEquals(PairingTest.Phone.HOME, phone.joined);
		Activity result = AppHost.follow(screen);
		assertEquals(DevicePairingResultActy.class, result.getClass());
		assertTrue(((TextView) result.findViewById(R.id.tv_pairing_result)).getText().toString()
				.contains(PairingTest.Phone.HOME));
		AppHost.screen(result, "router-result");
	}

	/** Skip, once the device answers: the result screen without a router. */
	@Test
	public void skipsTheRouter() throws Exception {
		Activity screen = open(true);
		phone.await(() -> screen.findViewById(R.id.ly_skip_router).getVisibility() == View.VISIBLE, 10000);
		screen.findViewById(R.id.ly_skip_router).performClick();
		PairingTest.tap(ShadowDialog.getLatestDialog(), screen.getString(R.string.confirm));
		Intent result = shadowOf(screen).getNextStartedActivity();
		assertEquals(DevicePairingResultActy.class.getName(), result.getComponent().getClassName());
		assertEquals("NO", result.getStringExtra("Router"));
		assertEquals("", Decanter.upperSsid());
	}

	/**
	 * A new device lists the networks it sees (Across 3D) and takes the router (3E); when the phone
	 * then fails to join that router (a mistyped password), the failure dialog's retry goes back to
	 * pairing.
	 */
	@Test
	public void offersRetryWhenThePhoneCannotFollow() throws Exception {
		Activity screen = open(false);
		ListView list = list(screen);
		phone.await(() -> PairingTest.Phone.position(list, PairingTest.Phone.HOME) > 0, 8000);
		phone.await(() -> false, 6000);
		// the device is on no router yet: the screen stays
		assertTrue(shadowOf(screen).peekNextStartedActivity() == null);
		list.performItemClick(null, PairingTest.Phone.position(list, PairingTest.Phone.HOME), 0);
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.et_password)).setText("GrapeVine24");
		password.findViewById(R.id.btn_done).performClick();
		phone.await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing(), 20000);
		assertEquals(PairingTest.Phone.HOME, Decanter.upperSsid());
		assertEquals(Decanter.ssid(), phone.joined);
		// "join it yourself in the settings?" - cancel: pairing failed
		PairingTest.tap(ShadowDialog.getLatestDialog(), screen.getString(R.string.cancel));
		Dialog failed = ShadowDialog.getLatestDialog();
		assertTrue(failed.isShowing());
		// the pairing dialog's 45 s stage does not cover the failure
		AppHost.idle(java.time.Duration.ofSeconds(46));
		assertSame(failed, ShadowDialog.getLatestDialog());
		failed.findViewById(R.id.btn_try_again).performClick();
		assertEquals(DevicePairingActy.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
