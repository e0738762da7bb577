/*
 * Drives the app the way a person does, from its launcher entry through the welcome screen into
 * the main tabs, then checks the Setting tab, the app update flow and the News tab. Each test sets
 * "cloud.*" system properties before opening a tab, so they are in place when the screens start.
 * The @After method clears those properties and resets App's static flags, because both outlive a
 * single test in the same JVM. openTab is the shared entry point. tap and nextStarted act on the
 * screen and read back which activity a click started.
 */
package com.calvenex.isommelier.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.jpush.UpdateServer;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.SimpleBackActivity;
import com.calvenex.isommelier.ui.activity.LearnMoreiFavineActy;
import com.calvenex.isommelier.ui.activity.setting.DeviceNotConnActy;
import com.calvenex.isommelier.ui.activity.setting.FnKeySettingActy;
import com.calvenex.isommelier.ui.activity.setting.SettingManagementActy;
import com.calvenex.isommelier.ui.activity.setting.SettingNetWorkActy;
import com.calvenex.isommelier.ui.fragment.AppVersion;

import com.telbevan.telbevan.common.HostSetting;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Setting tab, the app update and the News tab, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTabTest {

	@BeforeClass
	public static void standIns() throws Exception {
		// Runs once, before any test of this class, so every launch below starts after it.
		AppHost.startStandIns();
	}

	@After
	public void restore() {
		// System properties last as long as the JVM, so clearing them stops a version or file path
		// set by one test from reaching the next.
		System.clearProperty("cloud.appVersion");
		System.clearProperty("cloud.apkFile");
		System.clearProperty("cloud.driveVersion");
		System.clearProperty("cloud.driveFile");
		// The first test sets IS_SKIP_IN to false and turns IS_CONNECTED_MACHINE on and off, so
		// both are put back to the values every test starts from.
		App.IS_SKIP_IN = true;
		App.IS_CONNECTED_MACHINE = false;
	}

	/** Launcher → welcome → the main tabs, then the tab at index. */
	static MainTabActivity openTab(int index) throws Exception {
		// The intent comes from the package manager, so the test starts whatever activity the
		// manifest marks as the launcher, as a home screen would.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Class.forName returns Class<?>, which needs an unchecked cast to satisfy launch; a class
		// name with no class behind it throws ClassNotFoundException.
		@SuppressWarnings("unchecked")
		Activity welcome = AppHost.launch((Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName()),
				launcher);
		// The two-second idle lets the welcome screen start its successor before follow reads it;
		// the cast below fails if it started anything other than MainTabActivity.
		AppHost.idle(Duration.ofSeconds(2));
		MainTabActivity main = (MainTabActivity) AppHost.follow(welcome);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
		// Gives the tab's fragment transaction and its first layout time to finish before callers
		// look up its views.
		AppHost.idle(Duration.ofMillis(300));
		return main;
	}

	/** A finger on the middle of the view, as the screen delivers it to the window. */
	private static void tap(View view) {
		// Window coordinates are what the root view's dispatchTouchEvent expects, so the event
		// lands where the view is drawn.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Example: a 200×80 view at window position (100, 400) is touched at x 200, y 440.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View root = view.getRootView();
		// Sending the events through the root runs the normal hit test, unlike performClick, so a
		// view lying over the target would get the touch instead.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 10 ms after the down, a short press that should not count as a long
		// press.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle(Duration.ofMillis(100));
	}

	static String nextStarted(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity takes the intent off the queue, so repeated calls walk the
		// started intents in order. With no intent it returns the string "null", and for an intent
		// without a component it returns the intent's text.
		return next == null || next.getComponent() == null ? String.valueOf(next) : next.getComponent().getClassName();
	}

	@Test
	public void settingTabShowsVersionsFetchesTheDriverAndOpensItsRows() throws Exception {
		byte[] driver = "wifi driver 1.3.0".getBytes(StandardCharsets.UTF_8);
		File driverFile = File.createTempFile("drive", ".bin");
		// The driver bytes go to a temporary file whose path reaches the app through
		// "cloud.driveFile", so the saved copy can be compared with them byte for byte.
		Files.write(driverFile.toPath(), driver);
		System.setProperty("cloud.appVersion", "1.1");
		System.setProperty("cloud.driveVersion", "wifi_1.3.0.bin");
		System.setProperty("cloud.driveFile", driverFile.getPath());
		// Tab index 3 is the Setting tab.
		MainTabActivity main = openTab(3);

		// first use: the overlay, closed by a tap, and not shown again
		Dialog overlay = ShadowDialog.getLatestDialog();
		assertTrue(overlay.isShowing());
		((ViewGroup) overlay.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertFalse(overlay.isShowing());

		TextView wifiVersion = main.findViewById(R.id.setting_machine_version);
		View update = main.findViewById(R.id.setting_btn_update);
		File saved = new File(Environment.getExternalStorageDirectory(), "wifi_1.3.0.bin");
		// Waits up to 10 s for the version text, the update button and the full file length
		// together. The assertions below repeat each condition, so a failure names the one that
		// did not hold.
		AppHost.waitFor(() -> "1.2.268".equals(wifiVersion.getText().toString())
				&& update.getVisibility() == View.VISIBLE && saved.length() == driver.length, 10000);
		AppHost.screen(main, "setting-tab");
		assertEquals("1.2.268", wifiVersion.getText().toString());
		assertEquals(View.VISIBLE, update.getVisibility());
		// The app version text is hidden once the update button is shown.
		assertEquals(View.GONE, main.findViewById(R.id.setting_tv_appversion).getVisibility());
		assertArrayEquals(driver, Files.readAllBytes(saved.toPath()));

		// rows: no device paired yet
		main.findViewById(R.id.ly_setting_network).performClick();
		// With no SSID set yet, the network row opens DeviceNotConnActy instead of the network
		// settings.
		assertEquals(DeviceNotConnActy.class.getName(), nextStarted(main));
		main.findViewById(R.id.ly_setting_learn).performClick();
		assertEquals(LearnMoreiFavineActy.class.getName(), nextStarted(main));
		main.findViewById(R.id.ly_setting_more).performClick();
		// follow is used here rather than nextStarted because the test inspects the activity that
		// starts and its first fragment.
		Activity more = AppHost.follow(main);
		assertTrue(more instanceof SimpleBackActivity);
		assertTrue(((FragmentActivity) more).getSupportFragmentManager().getFragments().get(0)
				instanceof com.calvenex.isommelier.ui.fragment.More);

		// a paired device: the rows wait for its connection, then open
		((App) main.getApplication()).setSsid("calveNex_5E6F");
		// A set SSID together with IS_SKIP_IN false marks a device as paired, so the rows below
		// wait for its connection.
		App.IS_SKIP_IN = false;
		main.findViewById(R.id.ly_setting_function).performClick();
		// After five seconds without IS_CONNECTED_MACHINE turning on, the row falls back to
		// DeviceNotConnActy.
		AppHost.idle(Duration.ofSeconds(5));
		assertEquals(DeviceNotConnActy.class.getName(), nextStarted(main));
		// With the connection flag on, each row opens its own screen at once, and nextStarted
		// reads each one in click order.
		App.IS_CONNECTED_MACHINE = true;
		main.findViewById(R.id.ly_setting_network).performClick();
		assertEquals(SettingNetWorkActy.class.getName(), nextStarted(main));
		main.findViewById(R.id.ly_setting_function).performClick();
		assertEquals(FnKeySettingActy.class.getName(), nextStarted(main));
		main.findViewById(R.id.ly_setting_iSommelier).performClick();
		assertEquals(SettingManagementActy.class.getName(), nextStarted(main));

		// the app left during the wait for the device: the wait ends with the screen
		App.IS_CONNECTED_MACHINE = false;
		main.findViewById(R.id.ly_setting_function).performClick();
		// finish alone does not run the lifecycle callbacks here, so the instrumentation calls
		// pause, stop and destroy in the order Android would.
		main.finish();
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnStop(main);
		instrumentation.callActivityOnDestroy(main);
		AppHost.idle(Duration.ofSeconds(5));
		// Five seconds later, nothing has been started from the destroyed screen.
		assertEquals("null", nextStarted(main));
	}

	@Test
	public void appUpdateDownloadsTheNewPackage() throws Exception {
		// The package bytes are served through "cloud.apkFile" and compared with the downloaded
		// copy at the end.
		byte[] apk = "PK new package 1.1".getBytes(StandardCharsets.UTF_8);
		File apkFile = File.createTempFile("app", ".apk");
		Files.write(apkFile.toPath(), apk);
		System.setProperty("cloud.apkFile", apkFile.getPath());
		// tapped before the cloud names a version (here it can't be reached): taken as the latest
		String cloud = System.getProperty(HostSetting.CLOUD);
		System.setProperty(HostSetting.CLOUD, "127.0.0.1:9");
		MainTabActivity offline = openTab(3);
		offline.findViewById(R.id.ly_setting_app).performClick();
		// The click is answered with the latest_version toast and nothing is started.
		assertEquals(offline.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
		// Restored so that the later openTab calls can reach the cloud again.
		System.setProperty(HostSetting.CLOUD, cloud);

		System.setProperty("cloud.appVersion", "1.0");
		MainTabActivity main = openTab(3);
		// Waits until App.APP_VERSION_SERVER holds the version the cloud was given, so the click
		// below compares against it and not against an empty value.
		AppHost.waitFor(() -> "1.0".equals(App.APP_VERSION_SERVER), 5000);
		// the same version: nothing to update
		main.findViewById(R.id.ly_setting_app).performClick();
		assertEquals(main.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		System.setProperty("cloud.appVersion", "1.1");
		main = openTab(3);
		View update = main.findViewById(R.id.setting_btn_update);
		// Version 1.1 differs from the app's own, so the update button appears.
		AppHost.waitFor(() -> update.getVisibility() == View.VISIBLE, 5000);
		// The extra idle lets layout settle, because tap reads the button's position and size.
		AppHost.idle(Duration.ofMillis(100));
		tap(update);
		FragmentActivity page = (FragmentActivity) AppHost.follow(main);
		assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof AppVersion);
		// The tip reads app_new_ver, then a space, then the cloud's version.
		assertEquals(page.getString(R.string.app_new_ver) + " 1.1",
				((TextView) page.findViewById(R.id.version_tip)).getText().toString());
		page.findViewById(R.id.btn_update).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "/calveNex/apk/Winemaker_1.1.apk");
		Intent[] install = new Intent[1];
		// The lambda may only capture effectively final locals, so it stores the intent in a
		// one-element array. Reading the queue consumes the intent, and this keeps it for the
		// assertions below.
		AppHost.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
				10000);
		AppHost.screen(page, "app-version");
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The install intent points at the saved file, whose name is built from version 1.1.
		assertEquals(saved.getPath(), install[0].getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));

		// the service path (before API 23, and the push notification): same package, other file
		Intent service = new Intent(page, UpdateServer.class).putExtra("URL", App.APP_DOWNLOADURL)
				.putExtra("FILE", "Winemaker_push.apk");
		// create then startCommand with flags 0 and start id 1 delivers the intent as a service
		// start would.
		Robolectric.buildService(UpdateServer.class, service).create().startCommand(0, 1);
		File pushed = new File(Environment.getExternalStorageDirectory(), "/calveNex/apk/Winemaker_push.apk");
		// The test takes a started activity as the sign that the download finished, then compares
		// the bytes with those served.
		AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null, 10000);
		assertArrayEquals(apk, Files.readAllBytes(pushed.toPath()));
	}

	@Test
	public void newsTabLoadsThePageAndOffersRetryAndRouterOnError() throws Exception {
		// Tab index 4 is the News tab.
		MainTabActivity main = openTab(4);
		WebView web = main.findViewById(R.id.baseweb_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page URL is built from the "isommelier.cloud" property, with the language passed as
		// lang=en.
		assertEquals("http://" + System.getProperty("isommelier.cloud") + "/news.html?lang=en", url);
		// the page the WebView gets from the replacement
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = conn.getInputStream()) {
			assertTrue(conn.getContentType().startsWith("text/html"));
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Lavergne"));
		}
		View error = main.findViewById(R.id.error_layout);
		// The tab's own WebViewClient is driven by hand in the order a real load calls it: start,
		// then finish.
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, url, null);
		client.onPageFinished(web, url);
		assertEquals(View.GONE, error.getVisibility());

		client.onPageStarted(web, url, null);
		// An error between start and finish leaves the error layout shown after finish, together
		// with the router button.
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", url);
		client.onPageFinished(web, url);
		AppHost.idle(Duration.ofMillis(100));
		AppHost.screen(main, "news-error");
		assertEquals(View.VISIBLE, error.getVisibility());
		View router = error.findViewById(R.id.btn_setting_router);
		assertEquals(View.VISIBLE, router.getVisibility());
		// Clicking the error layout reloads the page once and hides the router button until the
		// next error.
		error.performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertEquals(View.GONE, router.getVisibility());
		client.onPageStarted(web, url, null);
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", url);
		// After a fresh error, the router button opens the network settings screen.
		router.performClick();
		assertEquals(SettingNetWorkActy.class.getName(), nextStarted(main));
	}
}
