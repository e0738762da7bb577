/*
 * Checks the wine search screen against the cloud's wines in five steps: the unfiltered list on
 * opening, a keyword search with paging, the not-found state, an options search by colour, and the
 * network-error state with its retry. Every step reuses the same screen and list, so the steps run
 * in order and each starts from the state the previous one left. The error step stops the cloud
 * server and restarts it on its original port, and the retry that follows depends on that.
 */
package com.calvenex.isommelier.winecloud;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.WineInfo;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.winecloud.WineSearchActy;
import com.calvenex.isommelier.view.EmptyLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching wines from the Wine cloud tab, against the cloud replacement's wines. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WineSearchTest {

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	@Test
	public void keywordAndOptionsSearchListPagedWinesOrTheEmptyState() throws Exception {
		MainTabActivity main = Go.wineCloudTab();
		Go.tap(main.findViewById(R.id.rl_winecloud_wine));
		WineSearchActy search = Go.next(main, WineSearchActy.class);
		PullToRefreshListView list = search.findViewById(R.id.mListView);
		Go.waitRows(list, 9); // opening the screen lists every wine of the cloud

		((EditText) search.findViewById(R.id.winecloud_search_wine)).setText("lavergne");
		Go.tap(search.findViewById(R.id.winecloud_search_btn));
		Go.waitRows(list, 3);
		for (int i = 0; i < 3; i++) {
			// Data rows start at list position 1, so row i is read at i + 1. The keyword is typed
			// in lower case while names are checked with a capital, so the search is expected to
			// ignore case.
			WineInfo wine = (WineInfo) list.getRefreshableView().getItemAtPosition(i + 1);
			assertTrue(wine.getWine_name(), wine.getWine_name().contains("Lavergne"));
		}
		AppHost.screen(search, "winecloud-search");

		// pulling up asks for page 2, which is empty: the rows stay and a toast tells there is no more
		Go.pullUp(list);
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 8000);
		// The toast, not the list, reports the end of the results; the three rows already shown
		// are expected to stay.
		assertEquals(search.getString(R.string.no_more_wine), ShadowToast.getTextOfLatestToast());
		Go.waitRows(list, 3);

		((EditText) search.findViewById(R.id.winecloud_search_wine)).setText("no such wine");
		Go.tap(search.findViewById(R.id.winecloud_search_btn));
		EmptyLayout empty = search.findViewById(R.id.error_layout);
		// All three parts must hold at once: the list hidden, the empty layout shown, and its text
		// set to the not-found message. The text check matters because the same layout also shows
		// the error state later.
		AppHost.waitFor(() -> !list.isShown() && empty.isShown()
				&& search.getString(R.string.wine_not_found).equals(
						((TextView) empty.findViewById(R.id.empty_layout_text)).getText().toString()), 8000);
		assertFalse(list.isShown());
		assertEquals(search.getString(R.string.wine_not_found),
				((TextView) empty.findViewById(R.id.empty_layout_text)).getText().toString());
		AppHost.screen(search, "winecloud-search-empty");

		// the options: white wines only
		Go.tap(search.findViewById(R.id.winecloud_option));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View options = popup.getContentView();
		((EditText) options.findViewById(R.id.et_wine_name)).setText("");
		((CheckBox) options.findViewById(R.id.wine_winecolor_cb3)).setChecked(true);
		Go.tap(options.findViewById(R.id.btn_search));
		Go.waitRows(list, 2);
		for (int i = 0; i < 2; i++) {
			assertEquals("White", ((WineInfo) list.getRefreshableView().getItemAtPosition(i + 1)).getColor());
		}

		// the cloud cannot be reached: the error state, whose tap asks again once it is back
		String cloud = System.getProperty("isommelier.cloud");
		// The cloud property has the form host:port, so the text after the last colon is the port;
		// a value ending in :8085 yields 8085.
		int port = Integer.parseInt(cloud.substring(cloud.lastIndexOf(':') + 1));
		// The restart sits in finally, so a failed assertion still leaves the cloud up on the same
		// port for the retry and for later tests.
		standin.CloudServer.stop();
		try {
			((EditText) search.findViewById(R.id.winecloud_search_wine)).setText("colle");
			Go.tap(search.findViewById(R.id.winecloud_search_btn));
			// The router-settings button, together with the network-error text, marks the error
			// state as distinct from not-found.
			View settings = empty.findViewById(R.id.btn_setting_router);
			AppHost.waitFor(() -> !list.isShown() && settings.isShown(), 8000);
			assertTrue(settings.isShown());
			assertEquals(search.getString(R.string.network_error),
					((TextView) empty.findViewById(R.id.empty_layout_text)).getText().toString());
		} finally {
			standin.CloudServer.start(port);
		}
		// Tapping the error layout repeats the last request now that the server is back, and two
		// rows are then expected.
		Go.tap(empty);
		Go.waitRows(list, 2);
	}
}
