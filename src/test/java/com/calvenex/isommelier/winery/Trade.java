package com.calvenex.isommelier.winery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.EditActivity;
import com.calvenex.isommelier.ui.activity.LocationActivity;
import com.calvenex.isommelier.ui.activity.profile.Login;
import com.calvenex.isommelier.ui.activity.winery.WineryList;
import com.calvenex.isommelier.view.wheel.WheelView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A trade user's steps through the app for the winery tests: log in, open, type, pick, photograph. */
final class Trade {
	static final String PASSWORD = "secret12";
	private static int serial;

	private Trade() {
	}

	static void standIns() throws Exception {
		AppHost.startStandIns();
		// the app targets SDK 23, where the camera's MediaStore row may name its file (_data);
		// Robolectric's fake media provider refuses that as SDK 29+ does
		System.setProperty("robolectric.installFakeMediaProvider", "false");
	}

	static void clearProperties() {
		System.clearProperty("robolectric.installFakeMediaProvider");
	}

	static void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Signs a user of the given type up at the cloud stand-in: {email, user id, token}. */
	static String[] signUp(String userType) throws Exception {
		String email = "winery" + System.nanoTime() + "-" + (++serial) + "@example.com";
		JsonObject reply = cloud("signup", "username", email, "password", PASSWORD, "repassword", PASSWORD,
				"agreement", "1", "user_type", userType, "first_name", "Anne", "last_name", "Vigne");
		assertEquals("200", reply.get("status").getAsString());
		JsonObject data = reply.getAsJsonObject("data");
		return new String[]{email, data.get("id").getAsString(), data.get("token").getAsString()};
	}

	/** A call to the cloud stand-in, as another client would make it. */
	static JsonObject cloud(String api, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("isommelier.cloud")
				+ "/v4/Api/App/" + api).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
				.getAsJsonObject();
	}

	/** A winery of the user's made at the cloud stand-in; returns its id. */
	static String addWinery(String[] user, String name, String countryId) throws Exception {
		JsonObject reply = cloud("addWinery", "user_id", user[1], "token", user[2], "winery_name", name,
				"wine_area", "Medoc", "appellation", "Pauillac", "winery_info", "Old vines", "country_id", countryId,
				"type", "1");
		assertEquals("200", reply.get("status").getAsString());
		return reply.getAsJsonObject("winery_detail").get("winery_id").getAsString();
	}

	/** The main tabs, Profile tab, Login: logs the user in as a person would; returns the main screen. */
	static MainTabActivity logIn(String email) throws Exception {
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity main = controller.get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		AppHost.idle(Duration.ofMillis(200));
		main.findViewById(R.id.layout_my_profile).performClick();
		Login login = open(Login.class);
		((EditText) login.findViewById(R.id.et_name)).setText(email);
		((EditText) login.findViewById(R.id.et_passwd)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		AppHost.waitFor(login::isFinishing, 5000);
		assertTrue("logged in", login.isFinishing());
		controller.pause().resume(); // back on the Profile tab
		AppHost.idle(Duration.ofMillis(200));
		return main;
	}

	/** Profile tab, My winery: the winery list, loaded. */
	static WineryList myWineries(MainTabActivity main) throws Exception {
		main.findViewById(R.id.layout_my_winery).performClick();
		WineryList list = open(WineryList.class);
		AppHost.waitFor(() -> !((PullToRefreshListView) list.findViewById(R.id.lv_winery)).isRefreshing(), 5000);
		return list;
	}

	/** Starts the next started activity of the given type (skipping others) as Android would. */
	static <T extends Activity> T open(Class<T> type) {
		Intent next = nextStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
		return AppHost.launch(type, next);
	}

	static Intent nextStarted(Predicate<Intent> wanted) {
		Activity any = Robolectric.buildActivity(Activity.class).get();
		Intent next;
		do {
			next = shadowOf(any).getNextStartedActivity();
			assertNotNull("no such activity was started", next);
		} while (!wanted.test(next));
		return next;
	}

	/** Hands what the child screen set as its result back to the screen that started it. */
	static void back(Activity parent, Activity child) {
		assertTrue(child.getClass().getSimpleName() + " closed", child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppHost.idle(Duration.ofMillis(100));
	}

	/** Types the text into the EditActivity the caller opened and saves it. */
	static void edit(Activity caller, String text) {
		EditActivity edit = open(EditActivity.class);
		((EditText) edit.findViewById(R.id.et_edit_value)).setText(text);
		edit.findViewById(R.id.btn_edit_save).performClick();
		back(caller, edit);
	}

	/** Taps the country in the LocationActivity the caller opened. */
	static void pickCountry(Activity caller, String country) throws InterruptedException {
		LocationActivity location = open(LocationActivity.class);
		ListView countries = (ListView) location.findViewById(R.id.lv_country);
		AppHost.waitFor(() -> countries.getAdapter() != null, 5000);
		countries.performItemClick(null, position(countries, country), 0);
		back(caller, location);
	}

	static int position(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				return i;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	/** The shown row of a list whose text view {@code nameId} reads {@code name}. */
	static View row(ListView list, int nameId, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView label = (TextView) list.getChildAt(i).findViewById(nameId);
			if (label != null && name.equals(label.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not shown");
	}

	/** Taps the row showing the name. */
	static void tapRow(ListView list, int nameId, String name) {
		View row = row(list, nameId, name);
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** Texts shown by the rows of a list. */
	static String shown(ListView list, int nameId) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView label = (TextView) list.getChildAt(i).findViewById(nameId);
			if (label != null) {
				s.append(s.length() == 0 ? "" : "|").append(label.getText());
			}
		}
		return s.toString();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** In the camera-or-album popup, the camera: writes a photo where the app's MediaStore row points. */
	static void takePhoto(Activity caller, int color) throws Exception {
		popup().getContentView().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = nextStarted(i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
		List<ShadowContentResolver.InsertStatement> rows = shadowOf(caller.getContentResolver()).getInsertStatements();
		String path = rows.get(rows.size() - 1).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA);
		writePicture(new File(path), color);
		shadowOf(caller).receiveResult(camera, Activity.RESULT_OK, null);
		AppHost.idle(Duration.ofMillis(100));
	}

	/** In the camera-or-album popup, the album: picks a photo of the gallery. */
	static void pickPhoto(Activity caller, int color) throws Exception {
		popup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = nextStarted(i -> Intent.ACTION_PICK.equals(i.getAction()));
		int id = ++serial;
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/photo" + id + ".jpg");
		writePicture(file, color);
		Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		ShadowContentResolver media = shadowOf(caller.getContentResolver());
		media.setCursor(uri, new MediaRow(file.getPath()));
		media.registerInputStream(uri, new FileInputStream(file));
		shadowOf(caller).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		AppHost.idle(Duration.ofMillis(100));
	}

	private static void writePicture(File file, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The gallery's row of one picture: _id, _data, orientation. */
	private static final class MediaRow extends BaseCursor {
		private final String path;

		MediaRow(String path) {
			this.path = path;
		}

		@Override
		public boolean moveToFirst() {
			return true;
		}

		@Override
		public int getColumnIndex(String column) {
			return MediaStore.Images.ImageColumns.ORIENTATION.equals(column) ? 2 : -1;
		}

		@Override
		public String getString(int column) {
			return column == 1 ? path : column == 2 ? "0" : null;
		}

		@Override
		public void close() {
		}
	}

	/** In the latest dialog's list (SingleChooseMenuDialog), taps the item. */
	static void choose(String item) {
		ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		list.performItemClick(null, position(list, item), 0);
		AppHost.idle(Duration.ofMillis(50));
	}

	/** In the latest dialog's list (MultiChooseMenuDialog), ticks the items and confirms. */
	static void tick(String... items) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		for (String item : items) {
			list.setItemChecked(position(list, item), true);
		}
		find(dialog.getWindow().getDecorView(), android.widget.Button.class).performClick();
	}

	/** Turns the wheel of a picker to the row showing the text. */
	static void turn(WheelView wheel, String text) {
		for (int i = 0; i < 1000; i++) {
			wheel.setCurrentItem(i);
			if (text.equals(wheel.getCurrentText())) {
				return;
			}
			if (wheel.getCurrentItem() != i) {
				break; // past the last row
			}
		}
		throw new AssertionError(text + " not on the wheel");
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
