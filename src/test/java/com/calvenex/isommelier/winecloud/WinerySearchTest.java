/*
 * Checks winery search and a winery's detail: the unfiltered list, the not-found message, a
 * keyword hit, then the detail with its location, its wines, a favourite that first demands a
 * login, and sharing. The wine list on the detail is a fragment, so pending fragment transactions
 * are run before its views are looked up, and its list is measured by hand before a row is
 * clicked. The last check confirms that showing that fragment added nothing to the back stack.
 */
package com.calvenex.isommelier.winecloud;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.WineInfo;
import com.calvenex.isommelier.bean.WineryListData;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.profile.Login;
import com.calvenex.isommelier.ui.activity.winecloud.WineSearchDetailActy;
import com.calvenex.isommelier.ui.activity.winecloud.WinerySearchActy;
import com.calvenex.isommelier.ui.activity.winecloud.WinerySearchDetailActy;
import com.calvenex.isommelier.view.EmptyLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching wineries and a winery's detail with its wines, favourite and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WinerySearchTest {

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	@Test
	public void searchOpensTheWineryWithItsWinesFavouriteAndShare() throws Exception {
		MainTabActivity main = Go.wineCloudTab();
		Go.tap(main.findViewById(R.id.rl_winecloud_winery));
		WinerySearchActy search = Go.next(main, WinerySearchActy.class);
		PullToRefreshListView list = search.findViewById(R.id.mListView);
		Go.waitRows(list, 5); // every winery of the cloud

		EditText name = search.findViewById(R.id.winecloud_search_winery);
		name.setText("no such winery");
		Go.tap(search.findViewById(R.id.winecloud_search_btn));
		EmptyLayout empty = search.findViewById(R.id.error_layout);
		// The empty layout becoming visible is the signal to check; its text is what tells
		// not-found apart from other states.
		AppHost.waitFor(() -> empty.isShown(), 8000);
		assertEquals(search.getString(R.string.winery_not_found),
				((TextView) empty.findViewById(R.id.empty_layout_text)).getText().toString());

		name.setText("tenuta");
		Go.tap(search.findViewById(R.id.winecloud_search_btn));
		Go.waitRows(list, 1);
		assertEquals("Tenuta Colle Alto",
				((WineryListData.Winery_data) list.getRefreshableView().getItemAtPosition(1)).getWinery_name());
		AppHost.screen(search, "winecloud-winery-search");
		View row = Go.row(list, 0);
		// The click goes through the ListView itself, with position 1 (where the first data row
		// sits) and id 0, rather than through a tap.
		list.getRefreshableView().performItemClick(row, 1, 0);
		WinerySearchDetailActy winery = Go.next(search, WinerySearchDetailActy.class);
		TextView wineryName = winery.findViewById(R.id.tv_winery_name);
		AppHost.waitFor(() -> wineryName.getText().length() > 0, 8000);
		assertEquals("Tenuta Colle Alto", wineryName.getText().toString());
		// The location reads as town and country joined by a comma with no space.
		assertEquals("Greve in Chianti,Italy", ((TextView) winery.findViewById(R.id.tv_location)).getText().toString());

		// its wines, each opens its detail
		winery.getFragmentManager().executePendingTransactions();
		PullToRefreshListView wines = winery.findViewById(R.id.lv_wine);
		assertEquals(2, Go.rows(wines));
		assertTrue(((WineInfo) wines.getRefreshableView().getItemAtPosition(1)).getWine_name().startsWith("Colle Alto"));
		AppHost.screen(winery, "winecloud-winery-detail");
		// The list is measured 320 px wide with no height limit, so its rows have a size before
		// the first one is clicked.
		wines.getRefreshableView().measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		Go.row(wines, 0).performClick();
		WineSearchDetailActy wine = Go.next(winery, WineSearchDetailActy.class);
		TextView wineName = wine.findViewById(R.id.tv_wine_name);
		AppHost.waitFor(() -> wineName.getText().length() > 0, 8000);
		assertTrue(wineName.getText().toString().startsWith("Colle Alto"));

		// favourite: log in first, then on and off
		ImageView star = winery.findViewById(R.id.btn_favorite);
		// Logged out, the star opens Login instead of toggling.
		Go.tap(star);
		Login login = Go.next(winery, Login.class);
		String email = Go.signUp();
		((EditText) login.findViewById(R.id.et_name)).setText(email);
		((EditText) login.findViewById(R.id.et_passwd)).setText("secret99");
		Go.tap(login.findViewById(R.id.btn_login));
		AppHost.waitFor(login::isFinishing, 8000);
		Go.tap(star);
		// The yellow icon marks the winery as a favourite, and the second tap must bring back the
		// collection icon.
		AppHost.waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.icon_favorite_yellow, 8000);
		assertEquals(R.drawable.icon_favorite_yellow, shadowOf(star.getDrawable()).getCreatedFromResId());
		Go.tap(star);
		AppHost.waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.icon_collection, 8000);
		assertEquals(R.drawable.icon_collection, shadowOf(star.getDrawable()).getCreatedFromResId());

		Go.tap(winery.findViewById(R.id.btn_share));
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 picks the second share target, unlike the wine detail test's item 0; either one
		// is expected to end in the success toast.
		shadowOf(board).clickOnItem(1);
		AppHost.idle(Duration.ofMillis(100));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(winery.getString(R.string.share_success)));

		// the wine list is not on the back stack, so one Back leaves the winery
		assertEquals(0, winery.getFragmentManager().getBackStackEntryCount());
	}
}
