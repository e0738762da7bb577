package com.calvenex.isommelier;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.fragment.tab.DecantMain;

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
		Class<?> type = Class.forName(launcher.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Activity welcome = AppHost.launch((Class<? extends Activity>) type, launcher);
		AppHost.idle(Duration.ofSeconds(2));
		Activity main = AppHost.follow(welcome);
		assertNotNull(main);
		assertEquals(MainTabActivity.class, main.getClass());
		AppHost.idle(Duration.ofSeconds(1));
		assertTrue(((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0) instanceof DecantMain);
		AppHost.screen(main, "start");
	}
}
