package com.calvenex.isommelier;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TabWidget;

import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.fragment.tab.CalveNexWebSite;
import com.calvenex.isommelier.ui.fragment.tab.DecantMain;
import com.calvenex.isommelier.ui.fragment.tab.Profile;
import com.calvenex.isommelier.ui.fragment.tab.Setting;
import com.calvenex.isommelier.ui.fragment.tab.WineCloud;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's start, as Android runs it: the manifest's Application, then its launcher, on to the
 * main tabs. Also the README's runner: it saves the screen it reaches as target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	/**
	 * Runs once before the class's tests; startStandIns itself also ignores repeat calls.
	 */
	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	@Test
	public void launcherOpensTheMainTabs() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(launcher);
		// The class name comes from the manifest's launcher component.
		Class<?> type = Class.forName(launcher.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Activity welcome = AppHost.launch((Class<? extends Activity>) type, launcher);
		// Two seconds of main-looper time let the launcher's posted work send its next intent;
		// otherwise follow returns null.
		AppHost.idle(Duration.ofSeconds(2));
		Activity main = AppHost.follow(welcome);
		assertNotNull(main);
		assertEquals(MainTabActivity.class, main.getClass());
		AppHost.idle(Duration.ofSeconds(1));
		// The screen is saved before the fragment check, so the PNG exists even when that check
		// fails.
		AppHost.screen(main, "start");
		assertTrue(shown(main) instanceof DecantMain);

		// each tab opens when its title is tapped
		TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
		Class<?>[] pages = {DecantMain.class, WineCloud.class, Profile.class, Setting.class, CalveNexWebSite.class};
		assertEquals(pages.length, tabs.getTabCount());
		// Going from the last tab back to index 0 makes every click a change of tab, starting from
		// the first tab shown at launch.
		for (int i = pages.length - 1; i >= 0; i--) {
			tabs.getChildTabViewAt(i).performClick();
			// Idling lets the tab change's fragment transaction run before visibility is read.
			AppHost.idle(Duration.ofMillis(500));
			assertEquals(pages[i], shown(main).getClass());
		}
	}

	/** The tab fragment on screen. */
	private static Fragment shown(Activity main) {
		// The first visible fragment wins. The method returns null when none is visible, which
		// makes the instanceof check false.
		for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (fragment.isVisible()) {
				return fragment;
			}
		}
		return null;
	}
}
