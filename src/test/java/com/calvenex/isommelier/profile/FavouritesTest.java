/*
 * Checks the favourites screen reached from the Profile tab. A second user favours winery 102
 * through the sync client. The logged-in user then favours two wines and two wineries through the
 * same client. The test checks the wine and winery pages, the detail screens that rows open, a
 * decant from a wine row, and deleting a winery by long press. Steps.pair sets App's static flags,
 * so the @After method puts them back after each test.
 */
package com.calvenex.isommelier.profile;

import android.content.Intent;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.profile.MyFavoriteTab;
import com.calvenex.isommelier.ui.activity.winecloud.WineSearchDetailActy;
import com.calvenex.isommelier.ui.activity.winecloud.WinerySearchDetailActy;
import com.calvenex.isommelier.ui.fragment.tab.Profile;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My favourites, wines and wineries: lists, open, decant, delete a winery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesTest {

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	@After
	public void unpair() {
		// App's static flags outlive a test, so they are reset here after every test, whether or
		// not it paired.
		Steps.unpair();
	}

	@Test
	public void favouriteWinesAndWineries() throws Exception {
		// another user's favourite stays out of this user's lists
		String other = Steps.newEmail("fay");
		Steps.signUp(other, "faypass1", "Fay", "Fox", "3");
		String me = Steps.newEmail("gus");
		Steps.signUp(me, "guspass1", "Gus", "Grant", "3");
		// Fay logs in through the sync client, not the app, so the app's session stays free for
		// Gus.
		String[] fay = Steps.session(other, "faypass1");
		favourite(fay, "addSommelierFavoritesWinery", "winery_id", "102");
		MainTabActivity main = Steps.start();
		Profile profile = Steps.profileTab(main);
		Steps.logIn(main, profile, me, "guspass1");
		// Gus's id and token are read from App after the app's login, so the favourites below
		// belong to the session the screen shows.
		String[] gus = {Steps.userId(), Steps.token()};
		favourite(gus, "addSommelierFavoritesWine", "vintage_id", "7001");
		favourite(gus, "addSommelierFavoritesWine", "vintage_id", "7005");
		favourite(gus, "addSommelierFavoritesWinery", "winery_id", "101");
		favourite(gus, "addSommelierFavoritesWinery", "winery_id", "103");

		// Profile is brought back to the front before its favourites row is tapped, as when the
		// login splash closes.
		Steps.comeBack(main);
		Steps.tap(profile.getView().findViewById(R.id.layout_my_favorite));
		MyFavoriteTab tab = Steps.next(main, MyFavoriteTab.class);
		PullToRefreshListView wines = Steps.list(tab, 0);
		// Two rows are expected: 7001 sits in row 1, so row 0 is 7005.
		Steps.waitForRows(wines, 2);
		AppHost.screen(tab, "profile-favourite-wines");
		assertEquals("Colle Alto Rosato", Steps.text(Steps.row(wines, 0), R.id.tv_wine_name));
		assertEquals("Château Lavergne Grand Vin", Steps.text(Steps.row(wines, 1), R.id.tv_wine_name));

		// The detail intent is only recorded, not started, and it carries the tapped row's
		// vintage_id.
		Steps.tap(Steps.row(wines, 1));
		Intent open = Steps.started(tab, WineSearchDetailActy.class);
		assertEquals("7001", open.getStringExtra("vintage_id"));

		Steps.pair();
		Steps.tap(Steps.row(wines, 1).findViewById(R.id.ly_decant_btn));
		// The decant needs two dialogs, one after the other: the recommended choice, then the yes
		// button.
		Steps.tap(Steps.latestDialog().findViewById(R.id.btn_decant_rec));
		Steps.tap(Steps.latestDialog().findViewById(R.id.btn_yes));
		Steps.decantSent(tab, "Château Lavergne Grand Vin", "7001");

		// The winery header switches the pager to page 1.
		Steps.tap(tab.findViewById(R.id.tv_winery));
		PullToRefreshListView wineries = Steps.list(tab, 1);
		// Only 101 and 103 are listed, because Fay's 102 stays out.
		Steps.waitForRows(wineries, 2);
		AppHost.screen(tab, "profile-favourite-wineries");
		assertEquals("Bodega Sierra Roja", Steps.text(Steps.row(wineries, 0), R.id.tv_winery_name));
		Steps.tap(Steps.row(wineries, 1));
		assertEquals("101", Steps.started(tab, WinerySearchDetailActy.class).getStringExtra("winery_id"));

		// Row 1 is 101, so the long press deletes 103 (Bodega Sierra Roja), and one row is left.
		Steps.row(wineries, 0).performLongClick();
		Steps.tap(Steps.latestPopup().findViewById(R.id.btn_ok));
		Steps.waitForRows(wineries, 1);
		assertEquals("Château Lavergne", Steps.text(Steps.row(wineries, 0), R.id.tv_winery_name));
		// The cloud's own list must agree: Lavergne stays, Sierra Roja is gone, and no wine name
		// is mixed in.
		String left = Steps.post("getUserFavoWineryList", "user_id", Steps.userId(), "token", Steps.token());
		assertTrue(left, left.contains("Château Lavergne") && !left.contains("Sierra Roja"));
		assertFalse(left.contains("Colle Alto"));
	}

	/**
	 * The user array is {id, token}. The reply must contain the quoted "200", or the test fails
	 * with the reply as the message.
	 */
	private static void favourite(String[] user, String endpoint, String key, String id) {
		String reply = Steps.post(endpoint, "user_id", user[0], "token", user[1], key, id);
		assertTrue(reply, reply.contains("\"200\""));
	}
}
