package com.calvenex.isommelier.decant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.WineInfo;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.winecloud.WineSearchActy;
import com.calvenex.isommelier.view.wheel.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.Decanter;

import static com.calvenex.isommelier.decant.Bench.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "Decant this wine" from the Wine cloud's search rows (util/DecantHandle), through
 * the com.calvenex.decant broadcast, to MainTabActivity's Decant tab and the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecantThisWineTest {

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	@After
	public void close() throws Exception {
		closeScreens();
	}

	/** A whisky (type 4, category 57): recommended 180 min, confirmed, run on the device. */
	@Test
	public void searchRowDecantsOnTheDevice() throws Exception {
		device(true);
		ActivityController<MainTabActivity> main = main();
		await(() -> main.get().findViewById(R.id.btn_start).isShown() && App.IS_CONNECTED_MACHINE, 15000);
		Activity search = wineSearch(main, "highland");
		row(search, 0).findViewById(R.id.ly_decant_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_decant_rec).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		backToMain(main, search);

		await(() -> Decanter.statusId() == 3 && shown(main.get(), R.id.tv_wineName) && shown(main.get(), R.id.roundnessProgressbar), 10000);
		assertEquals("Highland Glen 12 Year Old Single Malt", text(main.get(), R.id.tv_wineName));
		assertEquals("180", deviceStatus("SETTIME"));
		AppHost.screen(main.get(), "decant-this-wine");
	}

	/**
	 * The rules on the way: a wine over 10 years old is left to a custom decant (the tab waits in
	 * custom mode, the device untouched); a red wine's vintage picker computes the time from the
	 * wine's weights and its age.
	 */
	@Test
	public void agedWineGoesCustomAndVintagePickerComputesTheTime() throws Exception {
		device(true);
		ActivityController<MainTabActivity> main = main();
		await(() -> main.get().findViewById(R.id.btn_start).isShown() && App.IS_CONNECTED_MACHINE, 15000);
		Activity search = wineSearch(main, "grand vin");
		int aged = position(search, "2015");
		row(search, aged).findViewById(R.id.ly_decant_btn).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals(search.getString(R.string.decant_aged_wine_tips), ((TextView) tip.findViewById(R.id.content_text)).getText().toString());
		tip.findViewById(R.id.confirm_button).performClick();
		backToMain(main, search);
		await(() -> shown(main.get(), R.id.layout_wheel_decant), 5000);
		assertEquals("Château Lavergne Grand Vin", text(main.get(), R.id.tv_wineName));
		assertEquals(1, Decanter.statusId());
		assertEquals("1", deviceKey());
		// started from the wheels, it keeps the wine's name on the device and the tab
		dragTo((WheelView) main.get().findViewById(R.id.wheelView2), 6);
		main.get().findViewById(R.id.btn_start).performClick();
		await(() -> Decanter.statusId() == 3 && "Château Lavergne Grand Vin".equals(deviceStatus("WNAME")), 5000);
		AppHost.waitFor(() -> false, 1000); // the start the tab sends on the device's answer lands too
		assertEquals("Château Lavergne Grand Vin", text(main.get(), R.id.tv_wineName));
		http("wop_stopstats");
		await(() -> !App.IS_WINE_DECANT, 5000);

		search = wineSearch(main, "grand vin");
		row(search, position(search, "2018")).findViewById(R.id.tv_select_vintage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick(); // this year's vintage
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_decant_rec).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		backToMain(main, search);
		await(() -> Decanter.statusId() == 3, 10000);
		// weights a 2, b 1.2, c 40, age 0: ((2 + 1) * 25 * 1.2 + 40) * 1.02 = 132 min
		assertEquals("132", deviceStatus("SETTIME"));
		assertEquals("Château Lavergne Grand Vin", deviceStatus("WNAME"));
	}

	// ------------------------------------------------------------------ steps

	/** From the Wine cloud tab to the wine search, which lists the wines matching words. */
	static Activity wineSearch(ActivityController<MainTabActivity> main, String words) throws Exception {
		FragmentTabHost tabs = main.get().findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		main.get().getSupportFragmentManager().executePendingTransactions();
		AppHost.idle(Duration.ofMillis(200));
		main.get().findViewById(R.id.rl_winecloud_wine).performClick();
		Intent next = shadowOf(main.get()).peekNextStartedActivity();
		main.pause().stop();
		Activity search = AppHost.follow(main.get());
		assertEquals(WineSearchActy.class, search.getClass());
		((EditText) search.findViewById(R.id.winecloud_search_wine)).setText(words);
		search.findViewById(R.id.winecloud_search_btn).performClick();
		PullToRefreshListView list = search.findViewById(R.id.mListView);
		await(() -> list.isShown() && !list.isRefreshing() && list.getRefreshableView().getCount() > 2, 8000);
		AppHost.idle(Duration.ofMillis(100));
		return search;
	}

	/** The row of the listed wine of that vintage. */
	static int position(Activity search, String vintage) {
		ListView lv = ((PullToRefreshListView) search.findViewById(R.id.mListView)).getRefreshableView();
		for (int i = 0; i < lv.getCount() - lv.getHeaderViewsCount(); i++) {
			Object item = lv.getItemAtPosition(i + lv.getHeaderViewsCount());
			if (item instanceof WineInfo && vintage.equals(((WineInfo) item).getVintage())) {
				return i;
			}
		}
		throw new AssertionError("no wine of " + vintage);
	}

	static android.view.View row(Activity search, int i) {
		ListView lv = ((PullToRefreshListView) search.findViewById(R.id.mListView)).getRefreshableView();
		return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
	}

	/** MainTabActivity is singleTask: the screen that started it goes, the running one comes back. */
	static void backToMain(ActivityController<MainTabActivity> main, Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		from.finish();
		main.newIntent(next).restart().resume();
		AppHost.idle(Duration.ofMillis(200));
	}
}
