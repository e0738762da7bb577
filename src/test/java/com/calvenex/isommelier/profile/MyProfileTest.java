package com.calvenex.isommelier.profile;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.EditActivity;
import com.calvenex.isommelier.ui.activity.LocationActivity;
import com.calvenex.isommelier.ui.activity.profile.MyProfile;
import com.calvenex.isommelier.ui.fragment.tab.Profile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Profile edits names and country and uploads an avatar from the camera or the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyProfileTest {

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	@Test
	public void namesCountryAndAvatarReachTheCloud() throws Exception {
		String email = Steps.newEmail("eve");
		Steps.signUp(email, "evepass1", "Eve", "Evans", "3");
		MainTabActivity main = Steps.start();
		Profile profile = Steps.profileTab(main);
		Steps.logIn(main, profile, email, "evepass1");
		Steps.comeBack(main);
		Steps.tap(profile.getView().findViewById(R.id.layout_my_profile));
		MyProfile my = Steps.next(main, MyProfile.class);
		assertEquals(email, Steps.text(my, R.id.tv_email));

		// Each edit taps a row, types, saves, and waits for the new text on My Profile.
		edit(my, R.id.layout_first_name, R.id.tv_first_name, "Evelyn");
		edit(my, R.id.layout_last_name, R.id.tv_last_name, "Everett");

		Steps.tap(my.findViewById(R.id.layout_location));
		LocationActivity location = Steps.next(my, LocationActivity.class);
		ListView countries = location.findViewById(R.id.lv_country);
		AppHost.waitFor(() -> countries.getAdapter() != null, 5000);
		// Italy sits at index 1 of the loaded country list, so clicking position 1 picks it.
		assertEquals("Italy", countries.getAdapter().getItem(1));
		countries.performItemClick(null, 1, 1);
		// LocationActivity must already be finishing. Its result is handed back to My Profile
		// here.
		returnResult(my, location);
		AppHost.waitFor(() -> "Italy".equals(Steps.text(my, R.id.tv_location)), 5000);

		// the phone's media store, as Android of the app's target level keeps it
		Robolectric.setupContentProvider(MediaStoreOfTheTime.class, "media");
		Intent camera = pickPicture(my, R.id.btn_take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app's insert stored the _data path in MediaStoreOfTheTime.path. A red JPEG is
		// written there, and RESULT_OK arrives with no data, so the picture has to be read from
		// that path.
		write(MediaStoreOfTheTime.path, Color.RED);
		shadowOf(my).receiveResult(camera, Activity.RESULT_OK, null);
		// The first upload is compared with "", and later ones with the previous address, so each
		// upload must give a new one.
		String first = uploaded(my, "");
		AppHost.screen(my, "profile-my-profile");

		Intent gallery = pickPicture(my, R.id.btn_pick_photo);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The gallery row 77 names a file: query returns this path, and a blue picture is written
		// there.
		MediaStoreOfTheTime.path = new File(my.getCacheDir(), "storage/emulated/0/DCIM/77.jpg").getPath();
		write(MediaStoreOfTheTime.path, Color.BLUE);
		shadowOf(my).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/77")));
		String second = uploaded(my, first);

		// a gallery whose rows name no file: the picture is read through its address
		MediaStoreOfTheTime.pathless = true;
		gallery = pickPicture(my, R.id.btn_pick_photo);
		Uri picked = Uri.parse("content://media/external/images/media/78");
		shadowOf(my.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(photo(Color.GREEN)));
		shadowOf(my).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		String third = uploaded(my, second);

		// what the cloud now keeps for the user (logging in again ends the app's session)
		String login = Steps.post("login", "username", email, "password", "evepass1");
		assertTrue(login, login.contains("\"givenname\":\"Evelyn\"") && login.contains("\"familyname\":\"Everett\"")
				&& login.contains("\"country\":\"Italy\"") && login.contains(third.substring(third.lastIndexOf('/'))));
	}

	/** A row of EditActivity, as the user types the new value and saves. */
	private static void edit(MyProfile my, int row, int shown, String value) throws Exception {
		// The row opens EditActivity, and the typed value is saved and handed back.
		Steps.tap(my.findViewById(row));
		EditActivity editor = Steps.next(my, EditActivity.class);
		Steps.type(editor, R.id.et_edit_value, value);
		Steps.tap(editor.findViewById(R.id.btn_edit_save));
		returnResult(my, editor);
		AppHost.waitFor(() -> value.equals(Steps.text(my, shown)), 5000);
		assertEquals(value, Steps.text(my, shown));
	}

	private static void returnResult(Activity caller, Activity callee) {
		// The callee's own starting intent serves as the request, and its result code and data
		// come from its shadow.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Taps the avatar, grants the permissions asked for and picks camera or gallery. */
	private static Intent pickPicture(MyProfile my, int button) throws Exception {
		Steps.tap(my.findViewById(R.id.iv_avatar));
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(my).getLastRequestedPermission();
		// new int[n] is all zeros, which is PERMISSION_GRANTED for every permission asked.
		my.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
		// The camera/gallery choice is the app's latest popup window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View choice = popup.getContentView().findViewById(button);
		choice.performClick();
		// The intent is only recorded. The test supplies its result itself.
		return shadowOf(my).getNextStartedActivity();
	}

	/** Waits for the upload: progress shown, a new avatar address saved for the user. */
	private static String uploaded(MyProfile my, String before) throws Exception {
		// "" + value keeps the wait from throwing while the avatar is still null.
		AppHost.waitFor(() -> !before.equals("" + App.getInstance().getUser_2().getData().getHead_img()), 8000);
		String avatar = App.getInstance().getUser_2().getData().getHead_img();
		assertNotEquals(before, avatar);
		assertTrue(avatar, avatar.contains("/images/"));
		// The progress text must read "100 %" once the upload is done.
		assertEquals("100 %", Steps.text(my, R.id.tv_progress_value));
		return avatar;
	}

	private static byte[] photo(int color) {
		// A solid-colour 600×800 JPEG at quality 90, so each colour gives different bytes.
		Bitmap b = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static void write(String path, int color) throws Exception {
		// The parent folders may not exist yet; for example, DCIM is created under the cache.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(photo(color));
		}
	}

	/**
	 * Media rows keep the file path (_data) the camera writes to and the gallery hands back; a
	 * pathless gallery gives rows without it.
	 */
	public static class MediaStoreOfTheTime extends ContentProvider {
		/**
		 * Set by insert from the app's values, or by the test for the gallery, and handed back by
		 * query. It is static, so the test and the provider instance share it.
		 */
		static String path;
		/**
		 * When set, query gives rows with only an _ID and no _data path.
		 */
		static boolean pathless;

		@Override
		public boolean onCreate() {
			// No setup is needed, so the provider always reports itself ready.
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			path = values.getAsString(MediaStore.Images.ImageColumns.DATA);
			// Appends id 1 to the given address and ignores the other values.
			return ContentUris.withAppendedId(uri, 1);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection and order are ignored. The single row holds either id 78 or
			// the current path.
			MatrixCursor row = new MatrixCursor(new String[]{pathless ? MediaStore.Images.ImageColumns._ID : MediaStore.Images.ImageColumns.DATA});
			row.addRow(new Object[]{pathless ? 78 : path});
			return row;
		}

		@Override
		public String getType(Uri uri) {
			// Every address is typed image/jpeg.
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Nothing is deleted; 0 rows are reported.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Nothing is updated; 0 rows are reported.
			return 0;
		}
	}
}
