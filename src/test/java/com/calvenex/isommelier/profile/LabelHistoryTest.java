package com.calvenex.isommelier.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.profile.LabelStatusActy;
import com.calvenex.isommelier.ui.activity.winecloud.PhotoSearchActy;
import com.calvenex.isommelier.ui.fragment.tab.Profile;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** Label-recognition history, opened from the Profile tab, filtered by status, decanted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelHistoryTest {

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	@After
	public void unpair() {
		// Resets App's flags, because pair() below leaves them set.
		Steps.unpair();
	}

	@Test
	public void myLabelsFromTheProfileTab() throws Exception {
		String me = Steps.newEmail("jo");
		Steps.signUp(me, "jopass11", "Jo", "Jones", "3");
		MainTabActivity main = Steps.start();
		Profile profile = Steps.profileTab(main);
		Steps.logIn(main, profile, me, "jopass11");
		// two label photos searched, one of a wine the cloud knows
		File known = new File(RuntimeEnvironment.getApplication().getCacheDir(), "known.png");
		try (InputStream in = new URL("http://" + System.getProperty("isommelier.cloud") + "/images/label-7001.png").openStream()) {
			Files.copy(in, known.toPath());
		}
		searchPhoto(known, R.string.search_result);
		File unknown = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unknown.jpg");
		// A blank 240×320 grey JPEG at quality 90, which the search should report as not found.
		Bitmap grey = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		grey.eraseColor(Color.GRAY);
		try (FileOutputStream out = new FileOutputStream(unknown)) {
			grey.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		searchPhoto(unknown, R.string.wine_not_found);

		Steps.comeBack(main);
		Steps.tap(profile.getView().findViewById(R.id.layout_my_label));
		LabelStatusActy labels = Steps.next(main, LabelStatusActy.class);
		PullToRefreshListView list = labels.findViewById(R.id.mListView);
		Steps.waitForRows(list, 2);
		// The sub-title carries the count in brackets, which is "(2)" after the two searches.
		assertEquals(labels.getString(R.string.profile_my_label) + "(2)", Steps.text(labels, R.id.tv_head_sub_title));
		// Row 0 shows the unsuccessful status, which belongs to the grey photo.
		assertEquals(labels.getString(R.string.label_unsuccessful), Steps.text(Steps.row(list, 0), R.id.tv_match_status));
		AppHost.screen(labels, "profile-labels");

		Steps.tap(labels.findViewById(R.id.ly_status));
		// tv_status2 in the popup is the Matched filter, so the list narrows to the one known
		// wine.
		Steps.tap(Steps.latestPopup().findViewById(R.id.tv_status2));
		assertEquals("Matched", Steps.text(labels, R.id.tv_status));
		Steps.waitForRows(list, 1);
		assertEquals("Château Lavergne Grand Vin", Steps.text(Steps.row(list, 0), R.id.tv_wine_name));
		// Vintage and colour are joined by a comma.
		assertEquals("2018,Red", Steps.text(Steps.row(list, 0), R.id.tv_vintage_and_color));

		// The decant is run from the paired state: a decanter on the phone's Wi-Fi.
		Steps.pair();
		Steps.tap(Steps.row(list, 0).findViewById(R.id.ly_decant_btn));
		Steps.tap(Steps.latestDialog().findViewById(R.id.btn_decant_rec));
		Steps.tap(Steps.latestDialog().findViewById(R.id.btn_yes));
		Steps.decantSent(labels, "Château Lavergne Grand Vin", "7001");
	}

	/** The label search the camera screen opens with the photo it took. */
	private static void searchPhoto(File photo, int outcome) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSearchActy.class);
		// IMAGE_PATH is the extra that carries the photo's path to the search screen.
		intent.putExtra("IMAGE_PATH", photo.getPath());
		PhotoSearchActy search = AppHost.launch(PhotoSearchActy.class, intent);
		String expected = search.getString(outcome);
		// Waits until the tips text equals the expected outcome. The assert after the wait makes a
		// timeout fail with both texts shown.
		AppHost.waitFor(() -> expected.equals(Steps.text(search, R.id.winecloud_tips)), 8000);
		assertEquals(expected, Steps.text(search, R.id.winecloud_tips));
		// Finishing the search screen keeps it from lingering under the next launch.
		search.finish();
	}
}
