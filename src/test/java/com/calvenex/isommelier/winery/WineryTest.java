/*
 * Tests the My winery screens under Robolectric by clicking through the app. Users of type "2" add
 * a winery and a company through the type dialog and the add form, list them, refresh, delete one,
 * and edit every field of a winery profile; a type "3" user is checked to get no My winery entry
 * at all. Each test signs up its own user, and after the UI steps it queries Trade.cloud with the
 * app's session token to compare the stored records. Winery details are fetched one by one by
 * winery_id. The helpers at the bottom hold the shared open, save and lookup steps.
 */
package com.calvenex.isommelier.winery;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.ActivityWebSite;
import com.calvenex.isommelier.ui.activity.winery.WineryAdd;
import com.calvenex.isommelier.ui.activity.winery.WineryList;
import com.calvenex.isommelier.ui.activity.winery.WineryProfile;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * My winery (Profile tab, trade users): the wineries of a user of type 2, added, listed, deleted
 * and edited through the app against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WineryTest {

	@BeforeClass
	public static void standIns() throws Exception {
		Trade.standIns();
	}

	@AfterClass
	public static void properties() {
		Trade.clearProperties();
	}

	/**
	 * Sign-up happens inside each test rather than here, because one test needs a type "3" user.
	 */
	@Before
	public void phone() {
		Trade.phone();
	}

	@Test
	public void wineriesAreAddedListedAndDeleted() throws Exception {
		String[] user = Trade.signUp("2");
		WineryList list = Trade.myWineries(Trade.logIn(user[0]));
		// The new user has no wineries yet, so the empty-state layout shows.
		assertEquals(View.VISIBLE, list.findViewById(R.id.error_layout).getVisibility());

		WineryAdd winery = openForm(list, R.id.iv_type_winery);
		type(winery, R.id.et_winery_name, "Clos des Tests");
		type(winery, R.id.et_wine_area, "Medoc");
		type(winery, R.id.et_appellation, "Pauillac");
		winery.findViewById(R.id.et_brief).performClick();
		Trade.edit(winery, "Old vines on gravel");
		winery.findViewById(R.id.layout_country).performClick();
		Trade.pickCountry(winery, "France");
		winery.findViewById(R.id.ll_winery_photo).performClick();
		Trade.takePhoto(winery, Color.RED);
		// The agreement link opens the terms page from the app's assets; the save that follows
		// still works on the form.
		winery.findViewById(R.id.tv_re_use_data).performClick();
		ActivityWebSite terms = Trade.open(ActivityWebSite.class);
		assertEquals("file:///android_asset/html/add_winery_agreement_en.htm", terms.getIntent().getStringExtra("uri"));
		save(list, winery);

		WineryAdd company = openForm(list, R.id.iv_type_company);
		// The company form hides the area field, so the test fills only name, description, country
		// and photo.
		assertEquals(View.GONE, company.findViewById(R.id.iv_area).getVisibility());
		type(company, R.id.et_winery_name, "Maison Negoce");
		company.findViewById(R.id.et_brief).performClick();
		Trade.edit(company, "Merchants since 1890");
		company.findViewById(R.id.layout_country).performClick();
		Trade.pickCountry(company, "Italy");
		company.findViewById(R.id.ll_winery_photo).performClick();
		Trade.pickPhoto(company, Color.BLUE);
		save(list, company);

		ListView rows = rows(list);
		assertEquals("Clos des Tests|Maison Negoce", Trade.shown(rows, R.id.tv_winery_name));
		// a pull for more shows no winery twice
		PullToRefreshListView pull = list.findViewById(R.id.lv_winery);
		// Runs the list's pull refresh and waits for it to end; the same two names must follow,
		// each shown once.
		pull.setRefreshing();
		AppHost.waitFor(() -> !pull.isRefreshing(), 5000);
		assertEquals("Clos des Tests|Maison Negoce", Trade.shown(rows, R.id.tv_winery_name));
		assertEquals("Italy", ((TextView) Trade.row(rows, R.id.tv_winery_name, "Maison Negoce")
				.findViewById(R.id.tv_location)).getText().toString());
		JsonArray held = Trade.cloud("wineryList", "user_id", user[1], "token", token(list)).getAsJsonArray("winery_list");
		assertEquals(2, held.size());
		for (int i = 0; i < 2; i++) {
			// Both thumbnails are held as paths under /images/.
			assertTrue(held.get(i).getAsJsonObject().get("thumbnail").getAsString().contains("/images/"));
		}
		JsonObject clos = winery(user, token(list), held, "Clos des Tests");
		// The winery is held with type 1 and the company with type 2, matching the icon picked in
		// the type dialog.
		assertEquals("1", clos.get("type").getAsString());
		assertEquals("Old vines on gravel", clos.get("winery_info").getAsString());
		assertEquals("Pauillac", clos.get("appellation").getAsString());
		assertEquals("2", winery(user, token(list), held, "Maison Negoce").get("type").getAsString());
		AppHost.screen(list, "winery-list");

		// The delete button opens a confirm popup, and the row goes after OK is clicked there.
		Trade.row(rows, R.id.tv_winery_name, "Clos des Tests").findViewById(R.id.ll_winery_delete).performClick();
		Trade.popup().getContentView().findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor(() -> Trade.shown(rows, R.id.tv_winery_name).equals("Maison Negoce"), 5000);
		assertEquals("Maison Negoce", Trade.shown(rows, R.id.tv_winery_name));
		held = Trade.cloud("wineryList", "user_id", user[1], "token", token(list)).getAsJsonArray("winery_list");
		assertEquals(1, held.size());
		assertEquals("Maison Negoce", held.get(0).getAsJsonObject().get("winery_name").getAsString());
	}

	@Test
	public void wineryProfileSavesEachField() throws Exception {
		String[] user = Trade.signUp("2");
		Trade.addWinery(user, "Domaine Seed", "1");
		WineryList list = Trade.myWineries(Trade.logIn(user[0]));
		Trade.tapRow(rows(list), R.id.tv_winery_name, "Domaine Seed");
		WineryProfile profile = Trade.open(WineryProfile.class);
		AppHost.waitFor(() -> Trade.text(profile, R.id.tv_winery_name).equals("Domaine Seed"), 5000);
		// Medoc is the area of the seeded winery.
		assertEquals("Medoc", Trade.text(profile, R.id.tv_wine_area));
		profile.findViewById(R.id.layout_winery_name).performClick();
		Trade.edit(profile, ""); // the cloud refuses an empty name; the screen keeps the old one
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog, 5000);
		assertEquals("Please enter the winery name", alert());
		assertEquals("Domaine Seed", Trade.text(profile, R.id.tv_winery_name));

		// The first row renames the winery, so the list shows the new name after going back.
		Object[][] fields = {
				{R.id.layout_winery_name, R.id.tv_winery_name, "winery_name", "Domaine Renamed"},
				{R.id.layout_wine_area, R.id.tv_wine_area, "wine_area", "Haut-Medoc"},
				{R.id.layout_appellation, R.id.tv_appellation, "appellation", "Margaux"},
				{R.id.layout_hectares, R.id.tv_hectares, "vineyard_area", "42"},
				{R.id.layout_average_age_of_vines, R.id.tv_average_age_of_vines, "vines_age", "35"},
				{R.id.layout_grape_varieties, R.id.tv_grape_varieties, "varietal", "Merlot, Malbec"},
				{R.id.layout_terroir, R.id.tv_terroir, "terroir", "Gravel"},
				{R.id.layout_history, R.id.tv_brief, "winery_info", "Family estate since 1850"},
				{R.id.layout_address, R.id.tv_address, "winery_address", "1 Route des Chateaux"},
				{R.id.layout_zip_code, R.id.tv_zip_code, "postcode", "33250"},
				{R.id.layout_city, R.id.tv_city, "city", "Pauillac"},
				{R.id.layout_email_address, R.id.tv_email_address, "contact_email", "cellar@example.com"},
				{R.id.layout_telephone, R.id.tv_telephone, "contact_telephone", "+33 5 56 00 00 00"},
				{R.id.layout_website, R.id.tv_website, "website", "http://domaine.example"},
				{R.id.layout_facebook_link, R.id.tv_facebook_link, "facebook", "fb.example/domaine"},
				{R.id.layout_twitter_link, R.id.tv_twitter_link, "twitter", "@domaine"}};
		for (Object[] field : fields) {
			profile.findViewById((Integer) field[0]).performClick();
			Trade.edit(profile, (String) field[3]);
			AppHost.waitFor(() -> Trade.text(profile, (Integer) field[1]).equals(field[3]), 5000);
			assertEquals(field[3], Trade.text(profile, (Integer) field[1]));
		}
		// Harvest and agriculture are single-choice pickers, not text edits.
		profile.findViewById(R.id.layout_harvest).performClick();
		Trade.choose("By Machine");
		AppHost.waitFor(() -> Trade.text(profile, R.id.tv_harvest).equals("By Machine"), 5000);
		profile.findViewById(R.id.layout_agriculture).performClick();
		Trade.choose("Organic");
		AppHost.waitFor(() -> Trade.text(profile, R.id.tv_agriculture).equals("Organic"), 5000);
		profile.findViewById(R.id.layout_country).performClick();
		Trade.pickCountry(profile, "Spain");
		AppHost.waitFor(() -> Trade.text(profile, R.id.tv_country).equals("Spain"), 5000);
		profile.findViewById(R.id.iv_winery_trademark).performClick();
		Trade.takePhoto(profile, Color.GREEN);
		AppHost.waitFor(() -> profile.findViewById(R.id.tv_trademark_tip).getVisibility() == View.GONE
				&& "Upload complete".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("By Machine", Trade.text(profile, R.id.tv_harvest));
		assertEquals("Organic", Trade.text(profile, R.id.tv_agriculture));
		AppHost.screen(profile, "winery-profile");

		JsonObject held = Trade.cloud("getWinery", "user_id", user[1], "token", token(list), "winery_id",
				profile.getIntent().getStringExtra("winery_id")).getAsJsonObject("winery_detail");
		JsonObject address = held.getAsJsonObject("address");
		for (Object[] field : fields) {
			String key = (String) field[2];
			// Keys that winery_detail lacks at its top level are read from its address object, so
			// one loop checks both groups.
			assertEquals(key, field[3], (held.has(key) ? held : address).get(key).getAsString());
		}
		assertEquals("By Machine", held.get("harvest_method").getAsString());
		assertEquals("Organic", held.get("culture").getAsString());
		assertEquals("Spain", address.get("country").getAsString());
		// The cover image path held for the winery must end in .jpg.
		String cover = held.getAsJsonObject("images").getAsJsonObject("image").get("image").getAsString();
		assertTrue(cover, cover.endsWith(".jpg"));

		profile.findViewById(R.id.iv_head_sub_back).performClick();
		Trade.back(list, profile);
		assertEquals("Domaine Renamed", Trade.shown(rows(list), R.id.tv_winery_name));
		// The row's location is the city then the country: Pauillac from the city field and Spain
		// from the country picker.
		assertEquals("Pauillac,Spain", ((TextView) Trade.row(rows(list), R.id.tv_winery_name, "Domaine Renamed")
				.findViewById(R.id.tv_location)).getText().toString());
	}

	@Test
	public void myWineryIsOnlyForWineryAccounts() throws Exception {
		MainTabActivity main = Trade.logIn(Trade.signUp("3")[0]);
		assertEquals(View.GONE, main.findViewById(R.id.layout_my_winery).getVisibility());
		assertEquals("Wine Lover", ((TextView) main.findViewById(R.id.tv_user_type_name)).getText().toString());
	}

	@Test
	public void wineryFormRefusesMissingFields() throws Exception {
		String[] user = Trade.signUp("2");
		WineryList list = Trade.myWineries(Trade.logIn(user[0]));
		WineryAdd form = openForm(list, R.id.iv_type_winery);
		int[] inOrder = {R.id.et_winery_name, R.id.et_wine_area, R.id.et_appellation};
		String[] values = {"Clos Refused", "Medoc", "Pauillac"};
		for (int i = 0; i < inOrder.length; i++) {
			form.findViewById(R.id.btn_save).performClick();
			// Each empty text field is checked for its error and then filled, so the next save
			// moves on to the following field.
			assertNotNull(((EditText) form.findViewById(inOrder[i])).getError());
			type(form, inOrder[i], values[i]);
		}
		form.findViewById(R.id.btn_save).performClick();
		// The country has no text box, so its error is set on the picker's TextView.
		assertNotNull("country required", ((TextView) form.findViewById(R.id.tv_country)).getError());
		form.findViewById(R.id.layout_country).performClick();
		Trade.pickCountry(form, "France");
		form.findViewById(R.id.btn_save).performClick();
		assertNotNull("description required", ((EditText) form.findViewById(R.id.et_brief)).getError());
		form.findViewById(R.id.et_brief).performClick();
		Trade.edit(form, "Refused until complete");
		// Filling the description clears its error right away, with no new save.
		assertNull(((EditText) form.findViewById(R.id.et_brief)).getError());
		form.findViewById(R.id.btn_save).performClick();
		assertEquals(form.getString(R.string.please_upload_winery_picture), alert());
		form.findViewById(R.id.ll_winery_photo).performClick();
		Trade.takePhoto(form, Color.RED);
		AppHost.waitFor(() -> form.findViewById(R.id.piv_winery_photo_pragress).getVisibility() == View.GONE, 5000);
		form.findViewById(R.id.iv_terms_cb).performClick(); // the terms box starts ticked
		form.findViewById(R.id.btn_save).performClick();
		assertEquals(form.getString(R.string.please_agree), alert());
		// Gives a save that was sent anyway time to reach the cloud before the count of 0 is
		// checked.
		AppHost.idle(Duration.ofMillis(300));
		assertEquals(0, Trade.cloud("wineryList", "user_id", user[1], "token", token(list))
				.getAsJsonArray("winery_list").size());
		// Ticks the terms box again so the save below goes through.
		form.findViewById(R.id.iv_terms_cb).performClick();
		save(list, form);
		assertEquals("Clos Refused", Trade.shown(rows(list), R.id.tv_winery_name));
	}

	// ------------------------------------------------------------------ steps

	/** "+" on the winery list, then winery or company in the type dialog. */
	private static WineryAdd openForm(WineryList list, int typeId) {
		list.findViewById(R.id.iv_plus_sign).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The type dialog is the latest one shown; typeId picks winery or company.
		dialog.findViewById(typeId).performClick();
		return Trade.open(WineryAdd.class);
	}

	private static void type(WineryAdd form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** Waits for the cover upload, saves, and hands the new winery back to the list. */
	private static void save(WineryList list, WineryAdd form) throws InterruptedException {
		AppHost.waitFor(() -> form.findViewById(R.id.piv_winery_photo_pragress).getVisibility() == View.GONE, 5000);
		form.findViewById(R.id.btn_save).performClick();
		AppHost.waitFor(form::isFinishing, 5000);
		Trade.back(list, form);
	}

	private static ListView rows(WineryList list) {
		AppHost.idle(Duration.ofMillis(100));
		return ((PullToRefreshListView) list.findViewById(R.id.lv_winery)).getRefreshableView();
	}

	/**
	 * Session token of the user logged in through the app, read from the list's Application.
	 */
	private static String token(WineryList list) {
		return ((com.calvenex.isommelier.common.App) list.getApplication()).getUser_2().getData().getToken();
	}

	/**
	 * Finds the row by winery_name in the list reply, then fetches its full record by winery_id; a
	 * missing name fails the test.
	 */
	private static JsonObject winery(String[] user, String token, JsonArray list, String name) throws Exception {
		for (int i = 0; i < list.size(); i++) {
			JsonObject row = list.get(i).getAsJsonObject();
			if (name.equals(row.get("winery_name").getAsString())) {
				return Trade.cloud("getWinery", "user_id", user[1], "token", token, "winery_id",
						row.get("winery_id").getAsString()).getAsJsonObject("winery_detail");
			}
		}
		throw new AssertionError(name + " not held");
	}

	/** The text of the tip dialog shown last. */
	private static String alert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog must still be showing, so a tip dismissed earlier can't be read by
		// mistake.
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
	}
}
