/*
 * Checks the decant-time recommendation on two screens: RecomendationTab as the Decant tab starts
 * it, and ReCommendationActy as DecantHandle starts it. fillForm fills in the same four fields on
 * each: the country through LocationActivity and its result, the varietal and strength through
 * dialogs, and the vintage through a popup. On the tab, the time and then the liquor wheel are
 * read back. On the recommendation screen, the confirm dialog must send the decant broadcast and
 * return to MainTabActivity.
 */
package com.calvenex.isommelier.winecloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.LocationActivity;
import com.calvenex.isommelier.ui.activity.winecloud.ReCommendationActy;
import com.calvenex.isommelier.ui.activity.winecloud.RecomendationTab;
import com.calvenex.isommelier.util.DecantHandle;
import com.calvenex.isommelier.util.WineUtils;
import com.calvenex.isommelier.view.wheel.WheelViewNormal;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The decant-time recommendation for a wine the cloud does not know, and the liquor wheel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendationTest {

	@BeforeClass
	public static void standIns() throws Exception {
		// Runs once, before any test of this class.
		AppHost.startStandIns();
	}

	@Test
	public void recommendationTabShowsTheTimeAndTheLiquorWheel() throws Exception {
		// MainTabActivity is launched first so the tab can be started from it, as in the app.
		Activity app = AppHost.launch(MainTabActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
		// as the Decant tab's "recommend" button starts it
		RecomendationTab tab = AppHost.launch(RecomendationTab.class, new Intent(app, RecomendationTab.class));
		// The form fields live inside the ViewPager, so the pager is the root the fields are
		// looked up in.
		fillForm(tab, tab.findViewById(R.id.vPager));
		TextView recommend = tab.findViewById(R.id.tv_recommend);
		Go.tap(tab.findViewById(R.id.btn_ok));
		AppHost.waitFor(() -> recommend.getText().length() > 0, 8000);
		String time = recommend.getText().toString();
		assertFalse(time.isEmpty());
		// A filled form yields a real time, not the aged-wine tip.
		assertTrue(time, !time.equals(tab.getString(R.string.decant_aged_wine_tips)));
		AppHost.screen(tab, "winecloud-recommend-wine");

		// the liquor page: the wheel shows the fixed time of the chosen spirit
		Go.tap(tab.findViewById(R.id.ly_liquor));
		ViewPager pager = tab.findViewById(R.id.vPager);
		// ly_liquor moves the pager to page 1.
		assertEquals(1, pager.getCurrentItem());
		// ViewPager's child order need not follow its page order, so the child that holds
		// wheelView1 is picked.
		View liquor = pager.getChildAt(1) != null && pager.getChildAt(1).findViewById(R.id.wheelView1) != null
				? pager.getChildAt(1) : pager.getChildAt(0);
		WheelViewNormal wheel = liquor.findViewById(R.id.wheelView1);
		wheel.setCurrentItem(9);
		// Item 9 shows DecantHandle.decantTimes[9], formatted by WineUtils.setWineDuration.
		assertEquals(WineUtils.setWineDuration(DecantHandle.decantTimes[9], tab),
				((TextView) liquor.findViewById(R.id.tv_recommend)).getText().toString());
		wheel.setCurrentItem(11);
		// Item 11 shows the tip for other drinks instead of a time.
		assertEquals(tab.getString(R.string.decant_other_wine_tips),
				((TextView) liquor.findViewById(R.id.tv_recommend)).getText().toString());
	}

	@Test
	public void recommendationScreenOfDecantHandleConfirmsWithTheDecantBroadcast() throws Exception {
		Activity app = AppHost.launch(MainTabActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
		// as DecantHandle starts it for a wine of no known kind
		ReCommendationActy reco = AppHost.launch(ReCommendationActy.class, new Intent(app, ReCommendationActy.class));
		// With every field empty, OK shows a dialog asking for a field and starts nothing.
		Go.tap(reco.findViewById(R.id.btn_ok)); // nothing filled in: the first missing field is asked for
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		// Here the fields sit in the activity's own layout, so the decor view is the lookup root.
		fillForm(reco, reco.getWindow().getDecorView());
		App.IS_WINE_DECANT = false;
		Go.tap(reco.findViewById(R.id.btn_ok));
		// Waits for a dialog that has btn_yes, which sets the confirmation apart from the earlier
		// prompt.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes) != null, 8000);
		Dialog confirm = ShadowDialog.getLatestDialog();
		Go.tap(confirm.findViewById(R.id.btn_yes));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent decant = sent.get(sent.size() - 1);
		assertEquals("com.calvenex.decant", decant.getAction());
		assertEquals("Decant", decant.getStringExtra("DecantType"));
		// The broadcast's duration must parse as a positive whole number; a non-number fails with
		// NumberFormatException.
		assertTrue(App.mWineBean.duration, Integer.parseInt(App.mWineBean.duration) > 0);
		assertEquals(((TextView) reco.findViewById(R.id.tv_wine_vintage)).getText().toString(), App.mWineBean.wYear);
		// Confirming also returns to MainTabActivity.
		assertEquals(MainTabActivity.class.getName(), shadowOf(reco).getNextStartedActivity().getComponent().getClassName());
	}

	/** Country from the country list, the first varietal, this year's vintage and the first strength. */
	private static void fillForm(Activity host, View form) throws Exception {
		Go.tap(form.findViewById(R.id.tv_wine_country));
		// The country field starts LocationActivity for a result; the recorded intent is launched
		// by hand.
		Intent pick = shadowOf(host).getNextStartedActivity();
		assertEquals(LocationActivity.class.getName(), pick.getComponent().getClassName());
		LocationActivity location = AppHost.launch(LocationActivity.class, pick);
		ListView countries = location.findViewById(R.id.lv_country);
		AppHost.waitFor(() -> countries.getCount() > 0, 8000);
		// The item at index 1 is expected to be Italy.
		shadowOf(countries).performItemClick(1);
		assertTrue(location.isFinishing());
		// The picked result is handed back to the form as onActivityResult would deliver it.
		shadowOf(host).receiveResult(pick, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
		assertEquals("Italy", ((TextView) form.findViewById(R.id.tv_wine_country)).getText().toString());

		Go.tap(form.findViewById(R.id.tv_wine_varieties));
		// The varieties dialog may appear only after its data loads, so the test waits up to 8 s.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 8000);
		Go.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
		assertFalse(((TextView) form.findViewById(R.id.tv_wine_varieties)).getText().toString().isEmpty());

		Go.tap(form.findViewById(R.id.tv_wine_vintage));
		// The vintage picker is a PopupWindow, not a dialog, so it is read from the application's
		// shadow.
		PopupWindow years = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Go.tap(years.getContentView().findViewById(R.id.btn_yes));
		assertFalse(((TextView) form.findViewById(R.id.tv_wine_vintage)).getText().toString().isEmpty());

		Go.tap(form.findViewById(R.id.tv_wine_alcohol));
		Dialog strength = ShadowDialog.getLatestDialog();
		assertNotNull(strength);
		// Confirming without changing anything keeps the dialog's first value.
		Go.tap(strength.findViewById(R.id.btn_yes));
		assertFalse(((TextView) form.findViewById(R.id.tv_wine_alcohol)).getText().toString().isEmpty());
	}
}
