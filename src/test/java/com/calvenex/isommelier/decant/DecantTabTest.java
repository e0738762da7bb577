package com.calvenex.isommelier.decant;

import android.app.Dialog;
import android.widget.TextView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.fragment.tab.DecantMain;
import com.calvenex.isommelier.view.wheel.WheelView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.time.Duration;

import standin.Decanter;

import static com.calvenex.isommelier.decant.Bench.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Decant tab (DecantMain) against the decanter stand-in, from MainTabActivity, with
 * a device paired earlier (WIFI_PSWD LastUse) and the phone on the router the device has joined.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecantTabTest {

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	@After
	public void close() throws Exception {
		// Runs after every test, failed ones included, so screens from one test are closed before
		// the next one looks up its dialogs.
		closeScreens();
	}

	/** The tab finds the device, shows the run the device started; a device held elsewhere is released. */
	@Test
	public void watchesTheOldDevice() throws Exception {
		device(true);
		Decanter.minuteMillis = 200;
		http("wop_hotkey?keyid=2&wname=Barolo&wyear=2015&wtime=90");
		http("wop_waiter?keyid=2");
		// wop_startstats starts the run on the device before the app opens, so the tab has to pick
		// up a run it did not start itself.
		http("wop_startstats");
		MainTabActivity main = open();
		// Progress above 10 shows the tab is reading the run's progress, not only its name.
		await(() -> shown(main, R.id.tv_wineName) && DecantMain.MACHINE_PERCENT > 10, 15000);
		AppHost.screen(main, "decant-watch-http");
		assertEquals("Barolo", text(main, R.id.tv_wineName));
		assertEquals("2015", text(main, R.id.tv_year));
		assertTrue(shown(main, R.id.roundnessProgressbar));
		// The tab counts the device's run as its own decanting state.
		assertEquals(DecantMain.DECANTING_MODE, DecantMain.WORK_STATUES);

		Decanter.inUse = true;
		await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
		Dialog inUse = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.isommelier_in_use), ((TextView) inUse.findViewById(R.id.title_text)).getText().toString());
		screen(inUse, "decant-in-use");
		inUse.findViewById(R.id.confirm_button).performClick();
		await(() -> !Decanter.inUse, 5000);
		// Progress is sampled after the release and must rise again, so the run kept going through
		// the in-use dialog.
		long shownAt = DecantMain.MACHINE_PERCENT;
		await(() -> DecantMain.MACHINE_PERCENT > shownAt, 5000);
	}

	/** Start, pause, resume and stop from the tab's buttons; a run that ends shows its dialog. */
	@Test
	public void startsPausesResumesAndStops() throws Exception {
		device(true);
		http("wop_hotkey?keyid=1&wname=Merlot&wyear=2018&wtime=30");
		http("wop_waiter?keyid=1");
		MainTabActivity main = open();
		// Start is clicked only once the tab shows key 1's wine and the button is visible.
		await(() -> "Merlot".equals(text(main, R.id.tv_wineName)) && main.findViewById(R.id.btn_start).isShown(), 15000);

		main.findViewById(R.id.btn_start).performClick();
		await(() -> Decanter.statusId() == 3 && image(main, R.id.btn_start) == R.drawable.playon, 5000);
		// A second click pauses: status 4, the play image, and tv_status set to decant_pause_tips.
		main.findViewById(R.id.btn_start).performClick();
		await(() -> Decanter.statusId() == 4 && image(main, R.id.btn_start) == R.drawable.play, 5000);
		assertEquals(main.getString(R.string.decant_pause_tips), text(main, R.id.tv_status));
		AppHost.screen(main, "decant-paused");
		// A third click resumes the run at status 3.
		main.findViewById(R.id.btn_start).performClick();
		await(() -> Decanter.statusId() == 3 && image(main, R.id.btn_start) == R.drawable.playon, 5000);
		// Stop returns the device to status 1 and raises a dialog.
		main.findViewById(R.id.btn_stop).performClick();
		await(() -> Decanter.statusId() == 1 && image(main, R.id.btn_start) == R.drawable.play, 5000);
		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(done.isShowing());
		screen(done, "decant-stopped-dialog");
		// The stop dialog has yes but no button_cancel_decant, the button that only the custom
		// save dialog in customDecantIsSavedAndSent carries.
		assertTrue(done.findViewById(R.id.button_yes) != null && done.findViewById(R.id.button_cancel_decant) == null);
		done.findViewById(R.id.button_yes).performClick();

		// A 100 ms minute lets the 30 minute Merlot key reach status 5 within the 10 s wait, with
		// no stop click.
		Decanter.minuteMillis = 100;
		main.findViewById(R.id.btn_start).performClick();
		await(() -> Decanter.statusId() == 5, 10000);
		// Comparing with done keeps the wait from matching the stop dialog that was already
		// dismissed.
		await(() -> ShadowDialog.getLatestDialog() != done && ShadowDialog.getLatestDialog().isShowing(), 5000);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.button_yes) != null);
		// MACHINE_PERCENT is checked for exactly 100, not just a rise.
		await(() -> DecantMain.MACHINE_PERCENT == 100, 5000);
		AppHost.screen(main, "decant-finished");
	}

	/** The arrows step through F1..F6; the Fn list (read from the device) starts a key; key 0 goes custom. */
	@Test
	public void functionKeys() throws Exception {
		device(true);
		http("wop_hotkey?keyid=1&wname=Merlot&wyear=2018&wtime=30");
		http("wop_hotkey?keyid=3&wname=Syrah&wyear=2016&wtime=45");
		http("wop_waiter?keyid=1");
		MainTabActivity main = open();
		await(() -> main.findViewById(R.id.iv_left_fn).isShown() && image(main, R.id.iv_left_fn) == R.drawable.f1on, 15000);

		// Right from F1 goes to F2, and the device key follows as "2".
		tap(main, R.id.iv_right_fn);
		await(() -> image(main, R.id.iv_left_fn) == R.drawable.f2on, 5000);
		assertEquals("2", deviceKey());
		tap(main, R.id.iv_left_fn);
		await(() -> image(main, R.id.iv_left_fn) == R.drawable.f1on, 5000);
		// Left from F1 wraps around to F6: the right arrow shows f6on and the device key becomes
		// "6".
		tap(main, R.id.iv_left_fn);
		await(() -> image(main, R.id.iv_right_fn) == R.drawable.f6on, 5000);
		assertEquals("6", deviceKey());
		main.findViewById(R.id.btn_start).performClick(); // F6 holds no wine: a dialog, nothing starts
		// The refusal text is fn_no_data formatted with "F6", and cancelling it leaves the device
		// idle at status 1.
		assertEquals(main.getString(R.string.fn_no_data, "F6"),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_fn_no_data)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
		assertEquals(1, Decanter.statusId());

		// The wait for the F3 row covers the time the list takes to fill from the device.
		main.findViewById(R.id.iv_decant_fnkey).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.layout_F3) != null
				&& ShadowDialog.getLatestDialog().isShowing(), 5000);
		Dialog keys = ShadowDialog.getLatestDialog();
		assertEquals("Syrah 2016", ((TextView) keys.findViewById(R.id.tv_name3)).getText().toString());
		screen(keys, "decant-fn-list");
		// Picking F3 starts it straight away, and the device key becomes "3".
		keys.findViewById(R.id.layout_F3).performClick();
		await(() -> Decanter.statusId() == 3 && "Syrah".equals(text(main, R.id.tv_wineName)) && shown(main, R.id.tv_wineName), 5000);
		assertEquals("3", deviceKey());
		// The list dialog is still open after a row starts a run, so it is cancelled before stop
		// is clicked.
		keys.findViewById(R.id.button_cancel).performClick();
		main.findViewById(R.id.btn_stop).performClick();
		await(() -> Decanter.statusId() == 1 && image(main, R.id.btn_start) == R.drawable.play, 5000);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();

		main.findViewById(R.id.iv_decant_fnkey).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.decant_customer) != null
				&& ShadowDialog.getLatestDialog().isShowing(), 5000);
		// The custom row followed by cancel switches the tab to custom mode: the left arrow turns
		// leftoff and the wheel layout shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.decant_customer).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
		await(() -> image(main, R.id.iv_left_fn) == R.drawable.leftoff, 5000);
		assertTrue(shown(main, R.id.layout_wheel_decant));
		AppHost.screen(main, "decant-custom-mode");
	}

	/** Custom time on the wheels, 00:00 refused; a run of 5 min or more is saved locally and sent to the cloud. */
	@Test
	public void customDecantIsSavedAndSent() throws Exception {
		device(true);
		// At 400 ms a minute, a 6 minute custom run ends within the 10 s wait for status 5 further
		// down.
		Decanter.minuteMillis = 400;
		MainTabActivity main = open();
		await(() -> main.findViewById(R.id.btn_start).isShown(), 15000);
		customMode(main);

		// With the wheels still at 00:00, start raises a dialog with please_enter_decante_duration
		// instead of a run.
		main.findViewById(R.id.btn_start).performClick();
		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.please_enter_decante_duration),
				((TextView) refused.findViewById(R.id.content_text)).getText().toString());
		refused.findViewById(R.id.confirm_button).performClick();

		WheelView minutes = (WheelView) main.findViewById(R.id.wheelView2);
		// The short idle lets the wheel layout settle before the minutes wheel is dragged, and
		// getCurrentItem confirms it landed on 6.
		AppHost.idle(Duration.ofMillis(100));
		dragTo(minutes, 6);
		AppHost.screen(main, "decant-custom-time");
		assertEquals(6, minutes.getCurrentItem());
		// The custom start reaches the device as key 0 with SETTIME "6", and the tab switches to
		// DECANTING_MODE.
		main.findViewById(R.id.btn_start).performClick();
		await(() -> Decanter.statusId() == 3 && DecantMain.WORK_STATUES == DecantMain.DECANTING_MODE, 5000);
		assertEquals("0", deviceKey());
		assertEquals("6", deviceStatus("SETTIME"));
		// stopped before 5 min: the plain completion dialog, nothing to save
		main.findViewById(R.id.btn_stop).performClick();
		await(() -> Decanter.statusId() == 1, 5000);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.button_yes) != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel_decant) == null);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
		// Checked right after the yes click, the point where a finished custom run saves its
		// record.
		assertEquals(null, record("wname"));

		// back to a key (the custom program stays loaded), then custom again: the 6 min run to their end
		tap(main, R.id.iv_right_fn);
		// The right arrow from custom mode lands on F1, and the device key changes to "1".
		await(() -> "1".equals(deviceKey()) && image(main, R.id.iv_left_fn) == R.drawable.f1on, 5000);
		customMode(main);
		// The minutes wheel still reads 6 after the trip through F1, so the second run starts
		// without another drag.
		assertEquals(6, minutes.getCurrentItem());
		main.findViewById(R.id.btn_start).performClick();
		await(() -> Decanter.statusId() == 3, 5000);
		await(() -> Decanter.statusId() == 5, 10000);
		// This time the dialog has button_cancel_decant, unlike the dialog of the early stop.
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel_decant) != null
				&& ShadowDialog.getLatestDialog().isShowing(), 5000);
		screen(ShadowDialog.getLatestDialog(), "decant-custom-save");
		// Yes saves the run: once isUpdate turns "true", the record holds wname "decanting", wtime
		// "6" and a non-empty id.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
		await(() -> "true".equals(record("isUpdate")), 5000);
		assertEquals("decanting", record("wname"));
		assertEquals("6", record("wtime"));
		assertTrue(record("decant_record_id").length() > 0);
	}

	/** The Fn list's custom row: the tab shows the wheels. */
	static void customMode(MainTabActivity main) throws Exception {
		main.findViewById(R.id.iv_decant_fnkey).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.decant_customer) != null
				&& ShadowDialog.getLatestDialog().isShowing(), 5000);
		ShadowDialog.getLatestDialog().findViewById(R.id.decant_customer).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
		// The idle lets the tab handle the cancel before the wheel layout is checked.
		AppHost.idle(Duration.ofMillis(100));
		assertTrue(shown(main, R.id.layout_wheel_decant));
	}
}
