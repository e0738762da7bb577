/*
 * Checks the Settings tab's More page and the pages it opens. open clicks a row and uses
 * AppHost.follow to get the activity that click started. The language test saves French, checks
 * the preference, the static App.Accept_Language and a restart into MainTabActivity on the same
 * tab in French, then switches back to English. The other tests cover cache size and clearing, the
 * help, about and version history pages, and feedback. For feedback, the cloud's stored entries
 * are read by reflection from standin.CloudServer to prove the text arrived. The @After method
 * resets App.Accept_Language, which is static and so outlives each test.
 */
package com.calvenex.isommelier.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.common.Constant;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.LearnMoreiFavineActy;
import com.calvenex.isommelier.ui.activity.setting.SettingLanguageActy;
import com.calvenex.isommelier.ui.fragment.AboutiFavine;
import com.calvenex.isommelier.ui.fragment.Help;
import com.calvenex.isommelier.ui.fragment.VersionHistory;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More page (Setting → More) and its pages, and the language choice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MorePagesTest {

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	/**
	 * Runs after every test, so a failing language test cannot leave the next test running with
	 * "fr".
	 */
	@After
	public void restore() {
		App.Accept_Language = "en";
	}

	/** Setting tab → More, then the row with that id: the page it opens. */
	private static FragmentActivity open(Activity more, int row) throws Exception {
		more.findViewById(row).performClick();
		return (FragmentActivity) AppHost.follow(more);
	}

	private static FragmentActivity more(MainTabActivity main) throws Exception {
		return open(main, R.id.ly_setting_more);
	}

	/** The feedback the cloud replacement holds. */
	private static JsonArray cloudFeedback() throws Exception {
		// Reads static fields in a chain: the static field "running", then its "api", then that
		// object's "db" JsonObject, whose "feedback" array is returned. A null instance passed to
		// field reads a static field.
		Object server = field(Class.forName("standin.CloudServer"), null, "running");
		Object api = field(server.getClass(), server, "api");
		return ((JsonObject) field(api.getClass(), api, "db")).getAsJsonArray("feedback");
	}

	/**
	 * getDeclaredField finds only fields declared by that exact class, not inherited ones.
	 * setAccessible lets private fields be read.
	 */
	private static Object field(Class<?> type, Object of, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(of);
	}

	@Test
	public void languageIsSavedAndTheAppRestartsInIt() throws Exception {
		// openTab(3) opens the main screen on tab index 3, the Settings tab as the later title
		// check shows.
		MainTabActivity main = SettingTabTest.openTab(3);
		FragmentActivity more = more(main);
		// Before any choice is saved, the language row shows "Automatic".
		assertEquals("Automatic", ((TextView) more.findViewById(R.id.setting_language_value)).getText().toString());
		Activity language = open(more, R.id.ly_setting_language);
		assertTrue(language instanceof SettingLanguageActy);
		ListView list = language.findViewById(R.id.mListView);
		list.getChildAt(3).performClick(); // French
		AppHost.idle(Duration.ofMillis(100));
		AppHost.screen(language, "language");
		language.findViewById(R.id.tv_save).performClick();

		// The preference stores the language's English name under "Language", while
		// App.Accept_Language takes the two-letter code.
		assertEquals("French", main.getSharedPreferences(Constant.ISOMMELIER, Context.MODE_PRIVATE)
				.getString("Language", null));
		assertEquals("fr", App.Accept_Language);
		// Saving finishes the whole chain of activities, so nothing from the old language stays on
		// the back stack.
		assertTrue(main.isFinishing() && more.isFinishing() && language.isFinishing());
		// The activity started by saving is a new MainTabActivity.
		Activity restarted = AppHost.follow(language);
		assertTrue(restarted instanceof MainTabActivity);
		assertEquals("fr", restarted.getResources().getConfiguration().locale.getLanguage());
		// The restart reopens the tab it was left on, index 3.
		assertEquals(3, ((FragmentTabHost) restarted.findViewById(android.R.id.tabhost)).getCurrentTab());
		// The idle lets the tabs and the settings fragment lay out before their texts are read.
		AppHost.idle(Duration.ofMillis(300));
		// the tab titles and the Settings tab in French
		assertEquals("Décanter", tabTitle(restarted, 0));
		assertEquals("Paramètres", tabTitle(restarted, 3));
		assertNotNull(findByText(restarted.findViewById(R.id.ly_setting_function), "Touches de fonction"));
		FragmentActivity moreFr = more((MainTabActivity) restarted);
		// After the switch, the language row names the language in its own tongue.
		assertEquals("Français", ((TextView) moreFr.findViewById(R.id.setting_language_value)).getText().toString());

		// English brings the English back
		language = open(moreFr, R.id.ly_setting_language);
		((ListView) language.findViewById(R.id.mListView)).getChildAt(1).performClick();
		// The click on list child 1, the English row, is handled before saving.
		AppHost.idle(Duration.ofMillis(100));
		language.findViewById(R.id.tv_save).performClick();
		Activity english = AppHost.follow(language);
		AppHost.idle(Duration.ofMillis(300));
		assertEquals("Decant", tabTitle(english, 0));
		assertEquals("Settings", tabTitle(english, 3));
		assertNotNull(findByText(english.findViewById(R.id.ly_setting_function), "Function Keys"));
	}

	/**
	 * Reads the title TextView of the tab's indicator, which must carry the android.R.id.title id.
	 */
	private static String tabTitle(Activity main, int tab) {
		View indicator = ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(tab);
		return ((TextView) indicator.findViewById(android.R.id.title)).getText().toString();
	}

	@Test
	public void morePagesHelpAboutHistoryAndClearCache() throws Exception {
		// One file of 2048 bytes under the image folder: 2048 / 1024 = 2 KB, shown with two
		// decimals as "2.00KB".
		File images = new File(Environment.getExternalStorageDirectory(), "/calveNex/image/");
		images.mkdirs();
		Files.write(new File(images, "label.png").toPath(), new byte[2048]);
		FragmentActivity more = more(SettingTabTest.openTab(3));
		TextView cache = more.findViewById(R.id.more_txt_cache);
		assertEquals("2.00KB", cache.getText().toString());
		AppHost.screen(more, "more");

		// Clearing needs the confirm button in the dialog, found by its text in the dialog's view
		// tree.
		more.findViewById(R.id.ly_setting_clear).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		findByText(confirm.getWindow().getDecorView(), more.getString(R.string.confirm)).performClick();
		// Clearing completes asynchronously, so the wait is on the label turning into "0MB", up to
		// 5 s.
		AppHost.waitFor(() -> "0MB".equals(cache.getText().toString()), 5000);
		assertEquals("0MB", cache.getText().toString());
		// The folder itself is removed, not only emptied.
		assertFalse(images.exists());
		assertFalse(confirm.isShowing());
		// With nothing left to clear, the click shows the no_cache toast instead of a dialog.
		more.findViewById(R.id.ly_setting_clear).performClick();
		assertEquals(more.getString(R.string.no_cache), ShadowToast.getTextOfLatestToast());

		FragmentActivity help = open(more, R.id.ly_setting_help);
		// Each page is a host activity whose first fragment is the page's content.
		assertTrue(help.getSupportFragmentManager().getFragments().get(0) instanceof Help);
		help.findViewById(R.id.app_guide).performClick();
		assertEquals(LearnMoreiFavineActy.class.getName(),
				shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		help.findViewById(R.id.machine_guide).performClick();
		Intent pdf = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		// The device guide opens as a viewing intent on a PDF path rather than inside the app.
		assertTrue(pdf.getDataString().endsWith("/Spec/QuickInstallationGuide.pdf"));

		FragmentActivity about = open(more, R.id.ly_setting_aboutiFavine);
		assertTrue(about.getSupportFragmentManager().getFragments().get(0) instanceof AboutiFavine);
		about.findViewById(R.id.email_address2).performClick();
		// The started intent is a wrapper whose EXTRA_INTENT holds the ACTION_SEND mail intent,
		// addressed to the second email address.
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(about.getString(R.string.email_address2), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		FragmentActivity history = open(more, R.id.ly_setting_history);
		assertTrue(history.getSupportFragmentManager().getFragments().get(0) instanceof VersionHistory);
		AppHost.screen(history, "version-history");
		assertEquals(history.getString(R.string.ui_version_history),
				((TextView) history.findViewById(R.id.tv_head_sub_title)).getText().toString());
		// The header's back arrow finishes the history page.
		history.findViewById(R.id.iv_head_sub_back).performClick();
		assertTrue(history.isFinishing());
	}

	@Test
	public void feedbackIsSentToTheCloudAndEmptyTextIsRefused() throws Exception {
		// The cloud's feedback array is kept in static state, so the test compares counts instead
		// of assuming it starts empty.
		int before = cloudFeedback().size();
		FragmentActivity page = open(more(SettingTabTest.openTab(3)), R.id.ly_setting_feedback);
		EditText text = page.findViewById(R.id.edt_feedback);
		// Text made only of spaces counts as empty and must be refused.
		text.setText("   ");
		page.findViewById(R.id.btn_feedback_send).performClick();
		SweetAlertDialog refused = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(SweetAlertDialog.ERROR_TYPE, refused.getAlertType());
		assertEquals(page.getString(R.string.feedback_hint), refused.getContentText());
		// The idle gives any request time to reach the cloud before the count is checked as
		// unchanged.
		AppHost.idle(Duration.ofMillis(500));
		assertEquals(before, cloudFeedback().size());

		text.setText("Decants beautifully");
		page.findViewById(R.id.btn_feedback_send).performClick();
		// Waits for a new SweetAlertDialog other than the refusal, which stays the latest dialog
		// until the send is answered.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
				&& ShadowDialog.getLatestDialog() != refused, 5000);
		SweetAlertDialog done = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		AppHost.screen(page, "feedback");
		assertEquals(page.getString(R.string.feedback_success), done.getContentText());
		JsonArray held = cloudFeedback();
		assertEquals(before + 1, held.size());
		// The newest entry is appended last in the cloud's array.
		assertEquals("Decants beautifully", held.get(held.size() - 1).getAsJsonObject().get("content").getAsString());
	}

	/**
	 * Searches depth first and returns the first TextView whose text equals the given text
	 * exactly, which includes subclasses such as Button. It returns null if none matches.
	 */
	private static View findByText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View found = findByText(((android.view.ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
