package com.calvenex.isommelier.decant;

import android.app.Dialog;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.view.wheel.WheelView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.widget.TextView;

import standin.Decanter;

import static com.calvenex.isommelier.decant.Bench.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Decant tab's jobs with the new ("Across") decanter: found by its "topifavine" discovery and
 * driven over its TCP link.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecantAcrossTest {

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	@After
	public void close() throws Exception {
		// Called after every test, even one whose assertions failed, so closeScreens runs before
		// the next test opens its own screens.
		closeScreens();
	}

	/** Jobs 1-3: the tab finds it and shows its key; arrows, start, pause, resume, stop, the Fn list and key 0. */
	@Test
	public void watchesAndDrivesTheNewDevice() throws Exception {
		device(false);
		// Keys 1 and 3 are written to the device before the app opens, so the tab and its Fn list
		// can read them on first contact.
		http("wop_hotkey?keyid=1&wname=Merlot&wyear=2018&wtime=30");
		http("wop_hotkey?keyid=3&wname=Syrah&wyear=2016&wtime=45");
		// The waiter request selects key 1, which the first wait checks as the f1on image.
		http("wop_waiter?keyid=1");
		MainTabActivity main = open();
		// The 20 s limit is the longest wait here: the tab must find the device and leave HTTP
		// mode (IS_HTTP_TYPE false) before the Fn arrows show F1.
		await(() -> !App.IS_HTTP_TYPE && main.findViewById(R.id.iv_left_fn).isShown()
				&& image(main, R.id.iv_left_fn) == R.drawable.f1on, 20000);

		// The right arrow steps F1 to F2, and both the image and the device key "2" are checked,
		// so the step reached the device and not just the screen.
		tap(main, R.id.iv_right_fn);
		await(() -> image(main, R.id.iv_left_fn) == R.drawable.f2on, 5000);
		assertEquals("2", deviceKey());
		tap(main, R.id.iv_left_fn);
		await(() -> image(main, R.id.iv_left_fn) == R.drawable.f1on, 5000);

		// The first click starts key 1's wine, and the wait needs status 3, the name shown and the
		// playon image at the same time.
		main.findViewById(R.id.btn_start).performClick();
		await(() -> Decanter.statusId() == 3 && shown(main, R.id.tv_wineName) && image(main, R.id.btn_start) == R.drawable.playon, 5000);
		assertEquals("Merlot", text(main, R.id.tv_wineName));
		AppHost.screen(main, "decant-across-running");
		// The same button toggles: during a run it pauses (status 4, image back to play), and the
		// next click resumes (status 3).
		main.findViewById(R.id.btn_start).performClick();
		await(() -> Decanter.statusId() == 4 && image(main, R.id.btn_start) == R.drawable.play, 5000);
		main.findViewById(R.id.btn_start).performClick();
		await(() -> Decanter.statusId() == 3 && image(main, R.id.btn_start) == R.drawable.playon, 5000);
		// Stop brings the status to 1, and the dialog it raises is dismissed with yes so the Fn
		// list can open next.
		main.findViewById(R.id.btn_stop).performClick();
		await(() -> Decanter.statusId() == 1 && image(main, R.id.btn_start) == R.drawable.play, 5000);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();

		// The wait holds until the list dialog has its F3 row, because the rows are filled from
		// the device's keys.
		main.findViewById(R.id.iv_decant_fnkey).performClick();
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.layout_F3) != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
		Dialog keys = ShadowDialog.getLatestDialog();
		// Row 3 shows key 3's name and vintage joined by a space, as written at the start.
		assertEquals("Syrah 2016", ((TextView) keys.findViewById(R.id.tv_name3)).getText().toString());
		// Choosing F3 starts that key at once, without a click on start.
		keys.findViewById(R.id.layout_F3).performClick();
		await(() -> Decanter.statusId() == 3 && "Syrah".equals(text(main, R.id.tv_wineName)), 5000);
		// The custom row followed by cancel shows the wheels while the F3 run keeps going, so the
		// status is still 3.
		keys.findViewById(R.id.decant_customer).performClick();
		keys.findViewById(R.id.button_cancel).performClick();
		assertTrue(shown(main, R.id.layout_wheel_decant));
		assertEquals(3, Decanter.statusId());
		// a custom decant: stop, the wheels' 0 h 12 min on key 0, start
		dragTo((WheelView) main.findViewById(R.id.wheelView2), 12);
		main.findViewById(R.id.btn_start).performClick();
		// The start from the wheels reaches the device as key 0 with SETTIME "12".
		await(() -> "0".equals(deviceKey()) && "12".equals(deviceStatus("SETTIME")) && Decanter.statusId() == 3, 5000);
		// Taken only after the run is confirmed, so the 11 s wait below is measured from a time
		// the link is already in use.
		long picked = System.currentTimeMillis();

		// past the link's 10 s reply timeout: answered requests raise no "disconnected" dialog
		AppHost.waitFor(() -> System.currentTimeMillis() > picked + 11000, 12000);
		// Every dialog shown is checked, not just the latest: one without a title_text passes, and
		// one with a title passes unless the title is the Notice string.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertTrue(d.findViewById(R.id.title_text) == null
					|| !main.getString(R.string.Notice).equals(((TextView) d.findViewById(R.id.title_text)).getText().toString()));
		}
		// The run is still at status 3 after the quiet stretch.
		assertEquals(3, Decanter.statusId());
	}
}
