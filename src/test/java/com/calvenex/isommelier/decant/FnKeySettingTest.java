/*
 * Opens the function-key editor from MainTabActivity's Settings tab, edits keys in it, and then
 * reads them back from the device over HTTP. fnKeySettings waits for a connected device before it
 * switches to the fourth tab. popup hands back the content of the latest PopupWindow, which holds
 * the vintage or time wheels. key fetches wop_gethotkey and cuts WNAME, WYEAR and WTIME out of the
 * n-th HOTKEYINFO block, and hotkey and hotkeyName format those values for the assertions. A
 * serial number stored in the iSommelier_config preferences before the app opens selects the CN
 * editor class.
 */
package com.calvenex.isommelier.decant;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.setting.FnKeySettingActy;
import com.calvenex.isommelier.ui.activity.setting.FnKeySettingCNActy;
import com.calvenex.isommelier.view.wheel.WheelView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import standin.Decanter;

import static com.calvenex.isommelier.decant.Bench.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The function-key editor, from the Settings tab, against the decanter stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FnKeySettingTest {

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	@After
	public void close() throws Exception {
		// Runs after every test, failed ones included, so screens are closed before the next test
		// starts.
		closeScreens();
	}

	/** Reads the keys, writes F1's name, vintage and time to the device, clears F2, and starts F1. */
	@Test
	public void editsAndClearsKeysOnTheDevice() throws Exception {
		device(true);
		// Only key 2 is preloaded, so the list's second row must come to read "Merlot 2018" once
		// the editor has read the device.
		http("wop_hotkey?keyid=2&wname=Merlot&wyear=2018&wtime=30");
		MainTabActivity main = open();
		Activity keys = fnKeySettings(main);
		assertEquals(FnKeySettingActy.class, keys.getClass());
		await(() -> "Merlot 2018".equals(text(keys, R.id.tv_name2)), 5000);

		keys.findViewById(R.id.layout_F1).performClick();
		((EditText) keys.findViewById(R.id.et_wine_name)).setText("Rioja Reserva");
		keys.findViewById(R.id.tv_wine_vintage).performClick();
		View vintage = popup();
		// The vintage wheel's item 3 gives the current year minus 3, which the assertion works out
		// from Calendar.
		dragTo((WheelView) vintage.findViewById(R.id.wheelView1), 3);
		vintage.findViewById(R.id.btn_yes).performClick();
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 3);
		assertEquals(year, text(keys, R.id.tv_wine_vintage));
		keys.findViewById(R.id.ly_wine_duration).performClick();
		View time = popup();
		// Hours wheel 2 and minutes wheel 15 give 2 × 60 + 15 = 135 minutes, the WTIME expected on
		// the device.
		dragTo((WheelView) time.findViewById(R.id.wheelView3), 2);
		dragTo((WheelView) time.findViewById(R.id.wheelView4), 15);
		time.findViewById(R.id.btn_yes).performClick();
		AppHost.screen(keys, "fnkey-edit");
		keys.findViewById(R.id.tv_Done).performClick();
		// The success dialog is found by its title, because other dialogs may also be open.
		await(() -> titled(keys.getString(R.string.save_successully)) != null, 5000);
		titled(keys.getString(R.string.save_successully)).findViewById(R.id.confirm_button).performClick();
		AppHost.idle(Duration.ofMillis(100));
		assertEquals("Rioja Reserva " + year, text(keys, R.id.tv_name1));
		// hotkey(1) reads the device, giving "Rioja Reserva <year> 135" only if the name, vintage
		// and time all reached it.
		assertEquals("Rioja Reserva " + year + " 135", hotkey(1));

		keys.findViewById(R.id.layout_F2).performClick();
		keys.findViewById(R.id.iv_del).performClick();
		labelled(ShadowDialog.getLatestDialog(), keys.getString(R.string.confirm)).performClick();
		// After the delete is confirmed, the device's key 2 name becomes "No Wine", and the row
		// shows the same once trimmed.
		await(() -> ShadowDialog.getLatestDialog().isShowing() && "No Wine".equals(hotkeyName(2)), 5000);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		AppHost.idle(Duration.ofMillis(100));
		assertEquals("No Wine", text(keys, R.id.tv_name2).trim());
		AppHost.screen(keys, "fnkey-list");

		// the device, idle on F1, takes F1's new wine: Start on the Decant tab runs it
		keys.finish();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(0).performClick();
		// Runs the pending tab switch now, so the wait below sees the Decant tab's views.
		main.getSupportFragmentManager().executePendingTransactions();
		await(() -> "Rioja Reserva".equals(text(main, R.id.tv_wineName)), 5000);
		main.findViewById(R.id.btn_start).performClick();
		// Starting F1 runs the edited wine with the 135 minutes written above.
		await(() -> Decanter.statusId() == 3 && "135".equals(deviceStatus("SETTIME")), 5000);
	}

	/** A serial starting "86" opens the CN editor: preset spirit names, a new time, and the reset to the preset. */
	@Test
	public void cnEditorShowsPresetsAndResets() throws Exception {
		device(true);
		RuntimeEnvironment.getApplication().getSharedPreferences("iSommelier_config", Context.MODE_PRIVATE).edit()
				.putString("SERIALNUMBER" + Decanter.ssid(), "86A0000001").commit();
		// The year is four URL-encoded spaces, which hotkey trims away, and 300 is the time the
		// reset must restore.
		http("wop_hotkey?keyid=1&wname=Whisky&wyear=%20%20%20%20&wtime=300");
		MainTabActivity main = open();
		Activity keys = fnKeySettings(main);
		assertEquals(FnKeySettingCNActy.class, keys.getClass());
		// The CN editor shows its own preset name for key 1 instead of the device's "Whisky".
		await(() -> "威士忌".equals(text(keys, R.id.tv_name1).trim()), 5000);

		keys.findViewById(R.id.layout_F1).performClick();
		keys.findViewById(R.id.ly_wine_duration).performClick();
		View time = popup();
		// Hours wheel 4 with the minutes left alone gives 4 × 60 = 240, the time the next wait
		// expects.
		dragTo((WheelView) time.findViewById(R.id.wheelView3), 4);
		time.findViewById(R.id.btn_yes).performClick();
		keys.findViewById(R.id.tv_Done).performClick();
		await(() -> hotkey(1).equals("Whisky 240"), 5000);
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button) != null, 5000);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();

		// Reset, once confirmed, puts key 1 back to 300 minutes on the device.
		keys.findViewById(R.id.iv_retset).performClick();
		labelled(ShadowDialog.getLatestDialog(), keys.getString(R.string.confirm)).performClick();
		await(() -> hotkey(1).equals("Whisky 300"), 5000);
		AppHost.screen(keys, "fnkey-cn");
	}

	// ------------------------------------------------------------------ steps

	/** From the Settings tab to the function keys, once the device answers. */
	static Activity fnKeySettings(MainTabActivity main) throws Exception {
		// The Settings tab is opened only after IS_CONNECTED_MACHINE, so the editor can read the
		// keys from the device.
		await(() -> main.findViewById(R.id.btn_start).isShown() && App.IS_CONNECTED_MACHINE, 15000);
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(3).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		AppHost.idle(Duration.ofMillis(200));
		main.findViewById(R.id.ly_setting_function).performClick();
		Activity keys = AppHost.follow(main);
		AppHost.idle(Duration.ofMillis(100));
		return keys;
	}

	static View popup() {
		// Asserts that the popup is showing, then idles so its wheels are laid out before a test
		// drags them.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		AppHost.idle(Duration.ofMillis(100));
		return popup.getContentView();
	}

	/** Key n on the device: name, year (trimmed) and minutes. */
	static String hotkey(int n) {
		String[] k = key(n);
		// For example, name "Whisky", year "    " and time "300" give "Whisky " after the join,
		// "Whisky" after trim, then "Whisky 300".
		return (k[0] + " " + k[1].trim()).trim().replaceAll(" +", " ") + " " + k[2];
	}

	static String hotkeyName(int n) {
		return key(n)[0];
	}

	static String[] key(int n) {
		String list;
		try {
			// The device address comes from the isommelier.device system property, and an
			// IOException is rethrown unchecked so await lambdas can call this.
			list = new String(new java.net.URL("http://" + System.getProperty("isommelier.device") + "/wop_gethotkey")
					.openStream().readAllBytes(), "UTF-8");
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// The text before the first HOTKEYINFO is index 0, so index n is key n's block, and an n
		// past the last block throws ArrayIndexOutOfBoundsException.
		String info = list.split("<HOTKEYINFO>")[n];
		return new String[]{tag(info, "WNAME"), tag(info, "WYEAR"), tag(info, "WTIME")};
	}

	static String tag(String xml, String tag) {
		// (?s) lets .* cross line breaks, and the greedy lead picks the last such tag in the
		// block; if the tag is missing, the whole block comes back unchanged.
		return xml.replaceAll("(?s).*<" + tag + ">(.*)</" + tag + ">.*", "$1");
	}
}
