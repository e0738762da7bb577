/*
 * Drives one wine's detail screen end to end under Robolectric: a keyword search opens the first
 * hit, and its name, vintage, description, grapes and winery are checked against the cloud data.
 * The same test then walks the screen's actions in a fixed order: the grape popup, switching to
 * the other vintage, the favourite (which first forces a login), the share board, the price
 * inquiry, the decant history and the winery link. The order matters because the favourite step
 * logs a user in, and the decant record sent later uses that user's id. Most checks wait on a
 * condition before asserting, because the texts arrive after each screen opens.
 */
package com.calvenex.isommelier.winecloud;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.HttpUtil;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.ActivityWebSite;
import com.calvenex.isommelier.ui.activity.profile.Login;
import com.calvenex.isommelier.ui.activity.winecloud.MoreDecantHistoryActy;
import com.calvenex.isommelier.ui.activity.winecloud.QueryWinePriceActy;
import com.calvenex.isommelier.ui.activity.winecloud.WineSearchActy;
import com.calvenex.isommelier.ui.activity.winecloud.WineSearchDetailActy;
import com.calvenex.isommelier.ui.activity.winecloud.WinerySearchDetailActy;
import com.calvenex.isommelier.view.ReadMoreTextView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A wine's detail, opened from the search, with its favourite, share and links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WineDetailTest {

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	@Test
	public void detailShowsTheWineAndItsFavouriteShareAndLinksWork() throws Exception {
		MainTabActivity main = Go.wineCloudTab();
		Go.tap(main.findViewById(R.id.rl_winecloud_wine));
		WineSearchActy search = Go.next(main, WineSearchActy.class);
		PullToRefreshListView list = search.findViewById(R.id.mListView);
		((EditText) search.findViewById(R.id.winecloud_search_wine)).setText("grand vin");
		Go.tap(search.findViewById(R.id.winecloud_search_btn));
		Go.waitRows(list, 2);
		// Row 0 is taken as the wine checked below, so the search must put that wine first.
		Go.tap(Go.row(list, 0));
		WineSearchDetailActy detail = Go.next(search, WineSearchDetailActy.class);
		TextView name = detail.findViewById(R.id.tv_wine_name);
		// The name is filled in after the activity opens, so the test waits for non-empty text
		// before comparing exact strings.
		AppHost.waitFor(() -> name.getText().length() > 0, 8000);
		assertEquals("Château Lavergne Grand Vin", name.getText().toString());
		assertEquals("2018", ((TextView) detail.findViewById(R.id.tv_wine_year)).getText().toString());
		// The description sits inside a ReadMoreTextView, so its inner TextView is read, and only
		// the prefix is compared.
		assertTrue(((ReadMoreTextView) detail.findViewById(R.id.tv_wine_description)).getTextView().getText().toString()
				.startsWith("Deep blackcurrant"));
		assertEquals("Cabernet Sauvignon, Merlot", ((TextView) detail.findViewById(R.id.tv_wine_grape)).getText().toString());
		assertEquals("Château Lavergne", ((TextView) detail.findViewById(R.id.tv_wine_winery)).getText().toString());
		AppHost.screen(detail, "winecloud-wine-detail");

		// the grapes in their popup, before and after the vintage picker has been opened
		Go.tap(detail.findViewById(R.id.ly_wine_grape));
		assertEquals("Cabernet Sauvignon, Merlot", grapes().getText().toString());

		// the other vintage of the same wine
		Go.tap(detail.findViewById(R.id.tv_choose_vintage));
		// The vintage list lives in a popup window, so it is found through the latest popup
		// Robolectric recorded for the application, not through the activity's views.
		ListView vintages = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.prlv_vintage);
		assertEquals(2, vintages.getCount());
		// Rows are maps. If row 0's vintage is 2015, index 0 is clicked; otherwise index 1 is
		// clicked, which with exactly two rows must be the 2015 one. For example, with rows 2018
		// then 2015 the check fails and other becomes 1.
		int other = "2015".equals(((java.util.Map<?, ?>) vintages.getItemAtPosition(0)).get("vintage")) ? 0 : 1;
		shadowOf(vintages).performItemClick(other);
		// Picking a vintage starts a new detail activity rather than reloading this one, so the
		// 2015 screen is a separate instance whose year is awaited.
		WineSearchDetailActy detail2015 = Go.next(detail, WineSearchDetailActy.class);
		TextView year2015 = detail2015.findViewById(R.id.tv_wine_year);
		AppHost.waitFor(() -> "2015".equals(year2015.getText().toString()), 8000);
		assertEquals("2015", year2015.getText().toString());
		// The grape popup is checked again on the first detail after the vintage picker ran, to
		// show that the picker left that screen's grape text unchanged.
		Go.tap(detail.findViewById(R.id.ly_wine_grape));
		assertEquals("Cabernet Sauvignon, Merlot", grapes().getText().toString());

		// favourite: logged out, the tap asks for a login first
		ImageView heart = detail.findViewById(R.id.iv_favorite_wine);
		// Logged out, the heart does not toggle; it sends the user to Login, and the static
		// home-key flag is expected to be set by then.
		Go.tap(heart);
		assertTrue(MainTabActivity.isPressedHomeKey);
		Login login = Go.next(detail, Login.class);
		String email = Go.signUp();
		((EditText) login.findViewById(R.id.et_name)).setText(email);
		((EditText) login.findViewById(R.id.et_passwd)).setText("secret99");
		Go.tap(login.findViewById(R.id.btn_login));
		// The login screen finishing is the sign that the login succeeded; only after that does
		// the heart act as a favourite toggle.
		AppHost.waitFor(login::isFinishing, 8000);
		assertTrue(login.isFinishing());
		Go.tap(heart);
		// Drawables cannot be compared directly, so the shadow's record of the resource each
		// drawable was created from tells the liked and unliked icons apart.
		AppHost.waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.winecloud_detail_like_click, 8000);
		assertEquals(R.drawable.winecloud_detail_like_click, shadowOf(heart.getDrawable()).getCreatedFromResId());
		Go.tap(heart); // a second tap takes it off the favourites again
		AppHost.waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.winecloud_detail_like, 8000);
		assertEquals(R.drawable.winecloud_detail_like, shadowOf(heart.getDrawable()).getCreatedFromResId());

		// share through the share board
		Go.tap(detail.findViewById(R.id.iv_share));
		// The share board is an AlertDialog, found as the latest one shown; item 0 is the first
		// share target.
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(board.isShowing());
		shadowOf(board).clickOnItem(0);
		// A short idle lets the share callback post its toast before the check. The toast text is
		// also passed as the assertion message, so a failure shows what actually appeared.
		AppHost.idle(java.time.Duration.ofMillis(100));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(detail.getString(R.string.share_success)));

		// the price inquiry opens a price site in the app's web page
		Go.tap(detail.findViewById(R.id.ll_price_inquiry));
		QueryWinePriceActy prices = Go.next(detail, QueryWinePriceActy.class);
		Go.tap(prices.findViewById(R.id.ll_wine_searcher));
		// The web page is not launched here; only the intent the price screen started is
		// inspected, by its class name and its uri extra.
		Intent web = shadowOf(prices).getNextStartedActivity();
		assertEquals(ActivityWebSite.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("uri"), web.getStringExtra("uri").contains("wine-searcher"));

		// the decant history of this vintage, with a decant the user's decanter recorded
		List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
		// This block depends on the login above, because it reads the logged-in user's id from the
		// App instance. It then posts a decant record straight to the cloud, the way the decanter
		// would.
		p.add(new BasicNameValuePair("user_id", App.getInstance().getUser_2().getData().getId()));
		p.add(new BasicNameValuePair("wine_year_id", "7001"));
		p.add(new BasicNameValuePair("wname", "Château Lavergne Grand Vin"));
		p.add(new BasicNameValuePair("wtime", "120"));
		// Success is read from the raw reply, where the status appears as the quoted string "200".
		assertTrue(HttpUtil.StartHttpRquset("http://api.sommelier.example/v4/Api/App/sendRecord", p, HttpUtil.METHOD_POST)
				.contains("\"200\""));
		Go.tap(detail.findViewById(R.id.ly_decant_history));
		MoreDecantHistoryActy history = Go.next(detail, MoreDecantHistoryActy.class);
		PullToRefreshListView records = history.findViewById(R.id.pflv_DecantListView);
		// The history list is awaited with one row, the decant just posted.
		Go.waitRows(records, 1);

		// the winery link
		Go.tap(detail.findViewById(R.id.winecloud_ly_winery));
		WinerySearchDetailActy winery = Go.next(detail, WinerySearchDetailActy.class);
		TextView wineryName = winery.findViewById(R.id.tv_winery_name);
		AppHost.waitFor(() -> wineryName.getText().length() > 0, 8000);
		assertEquals("Château Lavergne", wineryName.getText().toString());
	}

	/**
	 * Reads the text of the latest popup window the application showed. It therefore returns the
	 * grape popup only when called right after that popup opened; if another popup opens in
	 * between, that one is read instead.
	 */
	private static TextView grapes() {
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tv_context);
	}
}
