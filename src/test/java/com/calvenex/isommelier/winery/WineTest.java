/*
 * Drives the wine screens of a winery account end to end under Robolectric, clicking through the
 * app the way a user would. Before each test, a new type "2" user is signed up and one winery is
 * added with Trade.addWinery. Each test then goes from login through the winery profile to its
 * wine list, where it uses the add form, the row delete button or the wine profile editor. After
 * the UI steps it reads the stored wines back through Trade.cloud and compares their fields, so a
 * pass covers both what the screen shows and what was saved. The helpers at the bottom hold the
 * shared navigation, wheel, save and lookup steps, and read the per-test user and wineryId fields.
 * Native graphics mode gives real bitmaps, which the last profile check needs when it reads a
 * pixel of the loaded label.
 */
package com.calvenex.isommelier.winery;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.ui.activity.winery.WineAdd;
import com.calvenex.isommelier.ui.activity.winery.WineList;
import com.calvenex.isommelier.ui.activity.winery.WineProfile;
import com.calvenex.isommelier.ui.activity.winery.WineryList;
import com.calvenex.isommelier.ui.activity.winery.WineryProfile;
import com.calvenex.isommelier.view.wheel.WheelView;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * My winery, wines of a winery (WineryProfile, Wine list): added with the type, category and grape
 * pickers, listed, deleted, and edited in WineProfile, through the app against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WineTest {
	/**
	 * Sign-up result, used by position: [0] is what logIn takes, [1] is sent as user_id and [2] as
	 * token in direct cloud calls.
	 */
	private String[] user;
	private String wineryId;

	@BeforeClass
	public static void standIns() throws Exception {
		Trade.standIns();
	}

	@AfterClass
	public static void properties() {
		Trade.clearProperties();
	}

	/**
	 * Runs before each test, so every test gets its own user and winery; the user comes first
	 * because addWinery needs the user array.
	 */
	@Before
	public void winery() throws Exception {
		Trade.phone();
		user = Trade.signUp("2");
		wineryId = Trade.addWinery(user, "Domaine des Vins", "1");
	}

	@Test
	public void winesAreAddedListedAndDeleted() throws Exception {
		WineList wines = wineList();
		assertEquals(View.VISIBLE, wines.findViewById(R.id.error_layout).getVisibility());

		WineAdd red = openForm(wines);
		((EditText) red.findViewById(R.id.et_wine_name)).setText("Grand Vin");
		red.findViewById(R.id.tv_wine_category).performClick();
		Trade.choose("Wine");
		// The type and grape pickers turn enabled only after a category is picked, so the test
		// waits for both before clicking them.
		AppHost.waitFor(() -> red.findViewById(R.id.tv_wine_type).isEnabled() && red.findViewById(R.id.tv_wine_grapes).isEnabled(), 5000);
		red.findViewById(R.id.tv_wine_type).performClick();
		Trade.choose("Grape Wine");
		red.findViewById(R.id.tv_wine_grapes).performClick();
		Trade.tick("Cabernet Sauvignon", "Merlot");
		red.findViewById(R.id.tv_wine_color).performClick();
		Trade.choose("Red");
		red.findViewById(R.id.tv_country).performClick();
		Trade.pickCountry(red, "France");
		red.findViewById(R.id.tv_vintage).performClick();
		// A null second value means the single-wheel year popup.
		wheelPopup("2015", null);
		((EditText) red.findViewById(R.id.et_appellation)).setText("Pauillac");
		red.findViewById(R.id.tv_alcohol).performClick();
		Dialog alcohol = ShadowDialog.getLatestDialog();
		// Alcohol is picked in a dialog with one wheel, not in the popup, so it is turned and
		// confirmed here rather than through wheelPopup.
		Trade.turn((WheelView) alcohol.findViewById(R.id.wheelView1), "13°");
		alcohol.findViewById(R.id.btn_yes).performClick();
		red.findViewById(R.id.tv_duration).performClick();
		// 1 h and 30 min, held below as duration 90 (1 × 60 + 30).
		wheelPopup("1", "30");
		red.findViewById(R.id.ll_wine_photo).performClick();
		Trade.takePhoto(red, Color.RED);
		// The picked grapes are shown joined by a comma with no space.
		assertEquals("Cabernet Sauvignon,Merlot", Trade.text(red, R.id.tv_wine_grapes));
		// The screenshot waits for the photo progress to hide so it shows the finished form.
		AppHost.waitFor(() -> red.findViewById(R.id.piv_wine_photo_pragress).getVisibility() == View.GONE, 5000);
		AppHost.screen(red, "wine-add");
		save(wines, red);

		WineAdd spirit = openForm(wines);
		((EditText) spirit.findViewById(R.id.et_wine_name)).setText("Baijiu Reserve");
		spirit.findViewById(R.id.tv_wine_category).performClick();
		Trade.choose("Chinese Spirits");
		// A spirits category hides the colour picker; the stored colour of this wine is checked
		// below to be empty.
		assertEquals(View.GONE, spirit.findViewById(R.id.tv_wine_color).getVisibility());
		AppHost.waitFor(() -> spirit.findViewById(R.id.tv_wine_type).isEnabled(), 5000);
		spirit.findViewById(R.id.tv_wine_type).performClick();
		Trade.choose("Baijiu, Strong Aroma");
		spirit.findViewById(R.id.tv_country).performClick();
		Trade.pickCountry(spirit, "Italy");
		spirit.findViewById(R.id.tv_duration).performClick();
		// 0 h 20 min, held as duration 20.
		wheelPopup("0", "20");
		spirit.findViewById(R.id.ll_wine_photo).performClick();
		// This label comes from the photo picker, not the camera, so both ways in are covered.
		Trade.pickPhoto(spirit, Color.YELLOW);
		save(wines, spirit);

		ListView rows = rows(wines);
		// Rows keep the order the wines were added; Trade.shown joins each row's name with "|".
		assertEquals("Grand Vin|Baijiu Reserve", Trade.shown(rows, R.id.tv_wine_name));
		JsonArray held = heldWines();
		assertEquals(2, held.size());
		JsonObject grandVin = wine(held, "Grand Vin");
		assertEquals("2015", grandVin.get("vintage").getAsString());
		assertEquals("Red", grandVin.get("color").getAsString());
		assertEquals("13°", grandVin.get("alcohol").getAsString());
		assertEquals("90", grandVin.get("duration").getAsString());
		assertEquals("Pauillac", grandVin.get("appellation").getAsString());
		assertEquals("France", grandVin.get("country").getAsString());
		assertEquals("Grape Wine", grandVin.getAsJsonObject("wine_type_category").get("category_name").getAsString());
		assertEquals(2, grandVin.getAsJsonArray("wine_type_varietal").size());
		JsonObject baijiu = wine(held, "Baijiu Reserve");
		// The spirit's type is held by id: "Baijiu, Strong Aroma" is type_id 2.
		assertEquals("2", baijiu.getAsJsonObject("wine_type").get("type_id").getAsString());
		assertEquals("", baijiu.get("color").getAsString());
		assertEquals("20", baijiu.get("duration").getAsString());
		// Both labels are held as .jpg files, whether taken with the camera or picked.
		for (int i = 0; i < 2; i++) {
			assertTrue(held.get(i).getAsJsonObject().get("label_img").getAsString().endsWith(".jpg"));
		}
		AppHost.screen(wines, "wine-list");

		// The delete button opens a confirm popup; the wine is removed after its OK is clicked.
		Trade.row(rows, R.id.tv_wine_name, "Grand Vin").findViewById(R.id.ll_delete).performClick();
		Trade.popup().getContentView().findViewById(R.id.btn_ok).performClick();
		// The row goes away only after the list reloads, so the test waits until the one remaining
		// name is shown.
		AppHost.waitFor(() -> Trade.shown(rows, R.id.tv_wine_name).equals("Baijiu Reserve"), 5000);
		assertEquals("Baijiu Reserve", Trade.shown(rows, R.id.tv_wine_name));
		held = heldWines();
		assertEquals(1, held.size());
		assertEquals("Baijiu Reserve", held.get(0).getAsJsonObject().get("wine_name").getAsString());
	}

	@Test
	public void wineProfileSavesFieldsAndPictures() throws Exception {
		// The seeded duration 60 and varietal id 1 show on the profile as 1 h 00 min and Cabernet
		// Sauvignon.
		JsonObject added = Trade.cloud("addWine", "user_id", user[1], "token", user[2], "winery_id", wineryId,
				"wine_name", "Cuvee Seed", "vintage", "2018", "country_id", "1", "duration", "60", "type_id", "1",
				"category_id", "28", "color", "Red", "wine_varietal_ids", "1");
		assertEquals("200", added.get("status").getAsString());
		WineList wines = wineList();
		Trade.tapRow(rows(wines), R.id.tv_wine_name, "Cuvee Seed");
		WineProfile profile = Trade.open(WineProfile.class);
		AppHost.waitFor(() -> Trade.text(profile, R.id.tv_vintage).equals("2018"), 5000);
		assertEquals("Cabernet Sauvignon", Trade.text(profile, R.id.tv_wine_grape));

		// Each row holds the layout to click, the text view to check, the key in the stored wine
		// and the value typed.
		Object[][] fields = {
				{R.id.layout_appellation, R.id.tv_appellation, "appellation", "Pauillac"},
				{R.id.layout_wine_rating, R.id.tv_wine_rating, "ratings", "94/100"},
				{R.id.layout_price, R.id.tv_price, "price", "45"},
				{R.id.layout_average_yield, R.id.tv_average_yield, "average_yield", "35 hl/ha"},
				{R.id.ly_tips, R.id.tv_tips, "tips", "Serve at 17 C"},
				{R.id.ly_info, R.id.tv_info, "wine_info", "Deep and long"},
				{R.id.layout_food_pairings, R.id.tv_food_pairings, "food_pairings", "Lamb"}};
		for (Object[] field : fields) {
			profile.findViewById((Integer) field[0]).performClick();
			Trade.edit(profile, (String) field[3]);
			// Each new value is awaited on screen before the next field opens, so the edits don't
			// overlap.
			AppHost.waitFor(() -> Trade.text(profile, (Integer) field[1]).equals(field[3]), 5000);
			assertEquals(field[3], Trade.text(profile, (Integer) field[1]));
		}
		profile.findViewById(R.id.layout_vintage).performClick();
		wheelPopup("2016", null);
		AppHost.waitFor(() -> Trade.text(profile, R.id.tv_vintage).equals("2016"), 5000);
		profile.findViewById(R.id.layout_advised_decating_time).performClick();
		// the wheels open at the wine's advised time, 1 h 00 min
		View wheels = Trade.popup().getContentView();
		assertEquals(1, ((WheelView) wheels.findViewById(R.id.wheelView3)).getCurrentItem());
		assertEquals(0, ((WheelView) wheels.findViewById(R.id.wheelView4)).getCurrentItem());
		// 2 h 15 min, shown as 02 h 15 min and held as 135 (2 × 60 + 15).
		wheelPopup("2", "15");
		AppHost.waitFor(() -> Trade.text(profile, R.id.tv_advised_decating_time).startsWith("02"), 5000);
		assertEquals("02" + profile.getString(R.string.Hr) + "15" + profile.getString(R.string.min),
				Trade.text(profile, R.id.tv_advised_decating_time));
		// Clears earlier toasts so the wait in uploaded matches this upload's message and not an
		// older one.
		ShadowToast.reset();
		profile.findViewById(R.id.iv_wine_label).performClick();
		Trade.takePhoto(profile, Color.MAGENTA);
		uploaded(profile, R.id.tv_label_tip);
		ShadowToast.reset();
		profile.findViewById(R.id.iv_album1).performClick();
		Trade.pickPhoto(profile, Color.CYAN);
		uploaded(profile, R.id.tv_album1_tip);
		AppHost.screen(profile, "wine-profile");

		// Reads the wine back with the app's session token and the wine_id extra the profile was
		// opened with.
		JsonObject held = Trade.cloud("getWine", "user_id", user[1], "token", token(), "wine_id",
				profile.getIntent().getStringExtra("wine_id")).getAsJsonObject("wine_detail");
		for (Object[] field : fields) {
			// The key is the assert message, so a failure names the field.
			assertEquals((String) field[2], field[3], held.get((String) field[2]).getAsString());
		}
		assertEquals("2016", held.get("vintage").getAsString());
		assertEquals("135", held.get("duration").getAsString());
		assertTrue(held.get("label_img").getAsString().endsWith(".jpg"));
		// The one picture picked into the first album slot.
		assertEquals(1, held.getAsJsonArray("album").size());

		profile.findViewById(R.id.iv_head_sub_back).performClick();
		Trade.back(wines, profile);
		assertEquals("Cuvee Seed", Trade.shown(rows(wines), R.id.tv_wine_name));

		// opened again: the label picture comes from the cloud in place of the placeholder
		Trade.tapRow(rows(wines), R.id.tv_wine_name, "Cuvee Seed");
		ImageView label = Trade.open(WineProfile.class).findViewById(R.id.iv_wine_label);
		// FIT_XY marks that the label from the cloud has replaced the placeholder. The centre
		// pixel must then be close to the magenta photo taken above; the loose bounds leave room
		// for JPEG changes to its colour, and the hex value is the failure message.
		AppHost.waitFor(() -> label.getScaleType() == ImageView.ScaleType.FIT_XY, 5000);
		Bitmap shown = ((BitmapDrawable) label.getDrawable()).getBitmap();
		int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) > 200);
	}

	@Test
	public void wineFormRefusesMissingFields() throws Exception {
		WineList wines = wineList();
		WineAdd form = openForm(wines);
		String required = form.getString(R.string.please_enter_the_required_information);
		refused(form, required); // no name
		((EditText) form.findViewById(R.id.et_wine_name)).setText("Refused Rose");
		refused(form, required); // no country
		form.findViewById(R.id.tv_country).performClick();
		Trade.pickCountry(form, "Spain");
		refused(form, required); // no type
		form.findViewById(R.id.tv_wine_category).performClick();
		Trade.choose("Wine");
		refused(form, required); // no category
		AppHost.waitFor(() -> form.findViewById(R.id.tv_wine_type).isEnabled(), 5000);
		form.findViewById(R.id.tv_wine_type).performClick();
		Trade.choose("Grape Wine");
		refused(form, required); // no decant time
		form.findViewById(R.id.tv_duration).performClick();
		wheelPopup("0", "45");
		// With all the required fields in, the missing label photo is what is refused next.
		refused(form, form.getString(R.string.please_select_label_photo));
		// the type picked again: its category has to be picked again too
		form.findViewById(R.id.tv_wine_category).performClick();
		Trade.choose("Wine");
		refused(form, required);
		AppHost.waitFor(() -> form.findViewById(R.id.tv_wine_type).isEnabled(), 5000);
		form.findViewById(R.id.tv_wine_type).performClick();
		Trade.choose("Grape Wine");
		// None of the refused saves reached the cloud.
		assertEquals(0, heldWines().size());
		form.findViewById(R.id.tv_wine_color).performClick();
		Trade.choose("Rosé");
		form.findViewById(R.id.ll_wine_photo).performClick();
		Trade.takePhoto(form, Color.LTGRAY);
		save(wines, form);
		JsonArray held = heldWines();
		assertEquals(1, held.size());
		// The picked "Rosé" is held without the accent, and the vintage that was never set is held
		// as an empty string.
		assertEquals("Rose", held.get(0).getAsJsonObject().get("color").getAsString());
		assertEquals("", held.get(0).getAsJsonObject().get("vintage").getAsString());
	}

	// ------------------------------------------------------------------ steps

	/** From the main tabs: Profile, My winery, the winery, its wine list, loaded. */
	private WineList wineList() throws Exception {
		// Logs in again on every call, so each test starts from the main tabs.
		WineryList wineries = Trade.myWineries(Trade.logIn(user[0]));
		ListView rows = ((PullToRefreshListView) wineries.findViewById(R.id.lv_winery)).getRefreshableView();
		// Lets the winery list fill before its row is tapped.
		AppHost.idle(Duration.ofMillis(100));
		Trade.tapRow(rows, R.id.tv_winery_name, "Domaine des Vins");
		WineryProfile winery = Trade.open(WineryProfile.class);
		// Waits for the winery profile to load before opening its wine list.
		AppHost.waitFor(() -> Trade.text(winery, R.id.tv_winery_name).equals("Domaine des Vins"), 5000);
		winery.findViewById(R.id.layout_wine_list).performClick();
		WineList wines = Trade.open(WineList.class);
		// Returns once the first load of wines has ended, so callers see either rows or the
		// empty-state layout.
		AppHost.waitFor(() -> !((PullToRefreshListView) wines.findViewById(R.id.lv_wine_list)).isRefreshing(), 5000);
		return wines;
	}

	/**
	 * Opens the add form from the list's plus button and returns it once its category picker can
	 * be used.
	 */
	private static WineAdd openForm(WineList wines) throws InterruptedException {
		wines.findViewById(R.id.iv_plus_sign).performClick();
		WineAdd form = Trade.open(WineAdd.class);
		AppHost.waitFor(() -> form.findViewById(R.id.tv_wine_category).isEnabled(), 5000); // the types came
		return form;
	}

	/** Turns the wheels of the year or hour-and-minute popup and confirms. */
	private static void wheelPopup(String first, String second) {
		PopupWindow popup = Trade.popup();
		View content = popup.getContentView();
		// Year popup: one wheel. Decant popup: wheel 3 takes hours and wheel 4 minutes.
		if (second == null) {
			Trade.turn((WheelView) content.findViewById(R.id.wheelView1), first);
		} else {
			Trade.turn((WheelView) content.findViewById(R.id.wheelView3), first);
			Trade.turn((WheelView) content.findViewById(R.id.wheelView4), second);
		}
		content.findViewById(R.id.btn_yes).performClick();
		// A short idle lets the confirmed value reach the form before the next step.
		AppHost.idle(Duration.ofMillis(50));
	}

	/**
	 * Waits for the photo upload to end so the save carries the label, then for the form to
	 * finish, then goes back to the list.
	 */
	private static void save(WineList wines, WineAdd form) throws InterruptedException {
		AppHost.waitFor(() -> form.findViewById(R.id.piv_wine_photo_pragress).getVisibility() == View.GONE, 5000);
		form.findViewById(R.id.btn_save).performClick();
		AppHost.waitFor(form::isFinishing, 5000);
		Trade.back(wines, form);
	}

	/** Save is refused with the message, and a new tip dialog says so. */
	private static void refused(WineAdd form, String message) {
		// The dialog shown before the click is kept so that an old dialog can't pass as the
		// refusal.
		Dialog before = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.btn_save).performClick();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertNotSame(before, alert);
		assertEquals(message, ((TextView) alert.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
		// Dismissed so the next call starts with no tip open.
		alert.dismiss();
	}

	/**
	 * Callers reset ShadowToast first; otherwise an earlier upload's toast would end the wait at
	 * once.
	 */
	private static void uploaded(WineProfile profile, int tipId) throws InterruptedException {
		AppHost.waitFor(() -> "Upload complete".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("Upload complete", ShadowToast.getTextOfLatestToast());
		// The tip over the picture slot hides once a picture is in it.
		assertEquals(View.GONE, profile.findViewById(tipId).getVisibility());
	}

	/**
	 * Idles first so that list updates still waiting are applied before the rows are read.
	 */
	private static ListView rows(WineList wines) {
		AppHost.idle(Duration.ofMillis(100));
		return ((PullToRefreshListView) wines.findViewById(R.id.lv_wine_list)).getRefreshableView();
	}

	/**
	 * The wines held for the test's winery, from the list key of the wineList reply.
	 */
	private JsonArray heldWines() throws Exception {
		return Trade.cloud("wineList", "user_id", user[1], "token", token(), "winery_id", wineryId)
				.getAsJsonArray("list");
	}

	/**
	 * Token of the session logged in through the app, read from the App instance.
	 */
	private static String token() {
		return com.calvenex.isommelier.common.App.getInstance().getUser_2().getData().getToken();
	}

	/**
	 * Searches the list by wine_name; a missing name fails the test with an AssertionError instead
	 * of returning null.
	 */
	private static JsonObject wine(JsonArray list, String name) {
		for (int i = 0; i < list.size(); i++) {
			if (name.equals(list.get(i).getAsJsonObject().get("wine_name").getAsString())) {
				return list.get(i).getAsJsonObject();
			}
		}
		throw new AssertionError(name + " not held");
	}
}
