/*
 * Follows one photo search from the Wine cloud tab: permissions are granted, the camera screen
 * opens, and LabelCamera hands over a JPEG the test builds. The PhotoSearchActy result list is
 * checked, then a match is decanted through the app's broadcast. A second shot of a plain gray
 * picture leads to the not-found state, and both ways out of it are followed: the text search and
 * the recommendation. LabelCamera.picture is static and shared, so it is set before each shutter
 * click.
 */
package com.calvenex.isommelier.winecloud;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.EditText;
import android.widget.TextView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.WineInfo;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.winecloud.CameraSearchActy;
import com.calvenex.isommelier.ui.activity.winecloud.PhotoSearchActy;
import com.calvenex.isommelier.ui.activity.winecloud.ReCommendationActy;
import com.calvenex.isommelier.ui.activity.winecloud.WinePhotoSearchActy;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A label photographed from the Wine cloud tab, recognised, its matches listed and decanted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LabelCamera.class)
public class PhotoSearchTest {

	@BeforeClass
	public static void standIns() throws Exception {
		// Runs once, before the test.
		AppHost.startStandIns();
	}

	@Test
	public void photographedLabelListsItsWineForTextSearchAndDecant() throws Exception {
		MainTabActivity main = Go.wineCloudTab();
		Go.tap(main.findViewById(R.id.rl_winecloud_photo));
		// the system grants camera and storage
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.CAMERA));
		// Granting in the shadow does not call the activity back, so the test calls
		// onRequestPermissionsResult itself. The new int array is all zeros, and zero is
		// PERMISSION_GRANTED for each permission.
		shadowOf(main).grantPermissions(asked.requestedPermissions);
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
		CameraSearchActy camera = Go.next(main, CameraSearchActy.class);
		// The tip may or may not show, so it is dismissed only if present.
		if (ShadowDialog.getLatestDialog() != null) {
			ShadowDialog.getLatestDialog().dismiss(); // the first-use tip
		}

		// the camera looks at the Chianti's label, held upright (the sensor lies on its side)
		LabelCamera.picture = sidewaysJpeg("http://" + System.getProperty("isommelier.cloud") + "/images/label-7004.png");
		AppHost.waitFor(() -> false, 1500); // the camera opens a second after the screen shows
		camera.findViewById(R.id.btn_shutter).performClick();
		PhotoSearchActy photo = Go.next(camera, PhotoSearchActy.class);
		// The camera screen finishes itself once it hands over to the result screen.
		assertTrue(camera.isFinishing());
		PullToRefreshListView matches = photo.findViewById(R.id.mListView);
		AppHost.waitFor(() -> Go.rows(matches) > 0, 10000);
		assertEquals(1, Go.rows(matches));
		// Position 1 skips the list's header view at position 0.
		WineInfo match = (WineInfo) matches.getRefreshableView().getItemAtPosition(1);
		assertEquals("Colle Alto Chianti Classico", match.getWine_name());
		assertEquals(photo.getString(R.string.search_result),
				((TextView) photo.findViewById(R.id.winecloud_tips)).getText().toString());
		AppHost.screen(photo, "winecloud-photo-search");

		// decant the match: the decanter is connected, the user picks a custom decant
		App.getInstance().setSsid("calveNex_5E6F");
		App.IS_SKIP_IN = false;
		App.IS_CONNECTED_MACHINE = true;
		App.IS_WINE_DECANT = false;
		// The list is measured before its first row is looked up.
		matches.getRefreshableView().measure(0, 0);
		Go.row(matches, 0).findViewById(R.id.ly_decant_btn).performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		assertNotNull(choose.findViewById(R.id.btn_decant_custom));
		choose.findViewById(R.id.btn_decant_custom).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent is taken as the decant request.
		Intent decant = sent.get(sent.size() - 1);
		assertEquals("com.calvenex.decant", decant.getAction());
		assertEquals("CustomDecant", decant.getStringExtra("DecantType"));
		// App.mWineBean carries the chosen match's name along with the request.
		assertEquals("Colle Alto Chianti Classico", App.mWineBean.wineName);

		// a retake of something that is no known label: a text search beside it, or a recommendation
		Go.tap(photo.findViewById(R.id.winecloud_retake));
		asked = shadowOf(photo).getLastRequestedPermission();
		// The retake asks for permissions again, and the result is passed back the same way as
		// above.
		photo.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
		camera = Go.next(photo, CameraSearchActy.class);
		Bitmap wall = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		wall.eraseColor(0xFFDDDDDD);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		wall.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		// A plain gray 320×240 JPEG, with no label for the search to match.
		LabelCamera.picture = jpeg.toByteArray();
		AppHost.waitFor(() -> false, 1500);
		camera.findViewById(R.id.btn_shutter).performClick();
		PhotoSearchActy nothing = Go.next(camera, PhotoSearchActy.class);
		AppHost.waitFor(() -> nothing.findViewById(R.id.ly_no_data).isShown(), 10000);
		assertEquals(nothing.getString(R.string.wine_not_found),
				((TextView) nothing.findViewById(R.id.winecloud_tips)).getText().toString());
		AppHost.screen(nothing, "winecloud-photo-not-found");

		Go.tap(nothing.findViewById(R.id.btn_continue));
		WinePhotoSearchActy text = Go.next(nothing, WinePhotoSearchActy.class);
		((EditText) text.findViewById(R.id.winecloud_search_wine)).setText("rosato");
		Go.tap(text.findViewById(R.id.winecloud_search_btn));
		PullToRefreshListView found = text.findViewById(R.id.mListView);
		Go.waitRows(found, 1);
		// Position 1 again skips the header view.
		assertEquals("Colle Alto Rosato", ((WineInfo) found.getRefreshableView().getItemAtPosition(1)).getWine_name());

		// The recommendation path needs a connected device. The flag is turned off again before
		// the assertion, so it is off for anything that runs afterwards.
		App.IS_CONNECTED_MACHINE = true;
		Go.tap(nothing.findViewById(R.id.btn_recommendation));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_decant_rec).performClick();
		// The first dialog offers the recommendation, and the next one asks for the kind of drink.
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_type_wine).performClick(); // the kind: wine
		App.IS_CONNECTED_MACHINE = false;
		assertEquals(ReCommendationActy.class.getName(), shadowOf(nothing).getNextStartedActivity().getComponent().getClassName());
	}

	/** The label as a camera held in portrait delivers it: turned a quarter to the left, as JPEG. */
	private static byte[] sidewaysJpeg(String url) throws Exception {
		// The PNG is read fully into memory before decoding, because decodeByteArray needs the
		// whole image.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			in.transferTo(png);
		}
		Bitmap label = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
		Matrix m = new Matrix();
		// A turn of -90 degrees is a quarter to the left, so a 300×400 label becomes a 400×300
		// picture.
		m.postRotate(-90);
		// The filter argument true smooths the rotated pixels.
		Bitmap sideways = Bitmap.createBitmap(label, 0, 0, label.getWidth(), label.getHeight(), m, true);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		sideways.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		return jpeg.toByteArray();
	}
}
