/*
 * Starts each detail screen directly with the extras its search list sends, waits until the
 * cloud's data fills in the name, then opens the share board. The board's items are read from the
 * latest AlertDialog, and the choice is made by index. For a wine, choosing the first platform
 * raises a toast made of the platform name followed by share_success. For a winery, the third item
 * closes the board without any toast.
 */
package com.calvenex.isommelier.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.ui.activity.winecloud.WineSearchDetailActy;
import com.calvenex.isommelier.ui.activity.winecloud.WinerySearchDetailActy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a wine or a winery from its detail screen through the share board. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	@BeforeClass
	public static void standIns() throws Exception {
		// Runs once, before any test of this class.
		AppHost.startStandIns();
	}

	/** The share board's platforms, in the order shown. */
	private static String[] board() {
		// The share board is the latest AlertDialog, so this must be called after the share button
		// and before any other alert opens.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		// The items are turned into Strings so that Arrays.asList compares them with equals and
		// not as CharSequence instances.
		return Arrays.stream(items).map(CharSequence::toString).toArray(String[]::new);
	}

	@Test
	public void shareAWineAndAWinery() throws Exception {
		// the intent the wine search list sends for a wine of the cloud
		Intent wine = new Intent(RuntimeEnvironment.getApplication(), WineSearchDetailActy.class)
				.putExtra("wine_id", "5001").putExtra("vintage_id", "7001").putExtra("api_url", "")
				.putExtra("duration", "120").putExtra("winery_id", "101").putExtra("language_code", "en");
		Activity detail = AppHost.launch(WineSearchDetailActy.class, wine);
		TextView name = detail.findViewById(R.id.tv_wine_name);
		// Sharing is only tried once the name holds the cloud's data, at most 5 s later.
		AppHost.waitFor(() -> name.getText().toString().contains("Lavergne"), 5000);
		detail.findViewById(R.id.iv_share).performClick();
		// Eight entries in this exact order; the indexes clicked below depend on it.
		assertEquals(Arrays.asList("FACEBOOK", "TWITTER", "INSTAGRAM", "WEIXIN_CIRCLE", "SINA", "TENCENT", "QZONE", "MORE"),
				Arrays.asList(board()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The platform name and share_success are joined with no space between them.
		assertEquals("FACEBOOK" + detail.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

		// the intent the winery search list sends; Instagram takes the picture only, with no result
		Intent winery = new Intent(RuntimeEnvironment.getApplication(), WinerySearchDetailActy.class)
				.putExtra("winery_id", "101").putExtra("winery_name", "Château Lavergne").putExtra("position", "1")
				.putExtra("language_code", "en");
		Activity wineryDetail = AppHost.launch(WinerySearchDetailActy.class, winery);
		TextView wineryName = wineryDetail.findViewById(R.id.tv_winery_name);
		AppHost.waitFor(() -> wineryName.getText().toString().contains("Lavergne"), 5000);
		// Clears the toasts from the wine share, so the count below covers only the winery share.
		ShadowToast.reset();
		wineryDetail.findViewById(R.id.btn_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The board is closed even though no result is reported.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
