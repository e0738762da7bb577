package com.calvenex.isommelier.decant;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.db.DbHelper;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.fragment.tab.DecantMain;
import com.calvenex.isommelier.view.wheel.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.Decanter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone, the paired decanter and the steps a person takes on the Decant tab. */
final class Bench {

	private Bench() {
	}

	/**
	 * A decanter of the old (httpType) or new generation, fresh, that this app paired in an earlier
	 * session (WIFI_PSWD LastUse, its serial stored per SSID, the first-use guide seen), and the
	 * phone on the router the device has joined ("HomeRouter").
	 */
	static void device(boolean httpType) throws Exception {
		stopServices();
		Decanter.inUse = false;
		Decanter.reachable = true;
		Decanter.minuteMillis = 60000;
		Decanter.start(httpType, Integer.parseInt(System.getProperty("isommelier.device").replaceAll(".*:", "")));
		App.ip = "192.168.116.254";
		HttpGetTool.ip = App.ip;
		App.IS_HTTP_TYPE = true;
		App.IS_SKIP_IN = true;
		App.IS_CONNECTED_MACHINE = false;
		App.IS_WINE_DECANT = false;
		App.isUpperWifiConnect = false;
		App.deviceBean = null;
		App.SERIALNUMBER = null;
		App.FnKeys.clear();
		App.getInstance().setSsid(null);
		DecantMain.WINE_NAME = null;
		DecantMain.IS_CUSTOMER_DECANT = false;
		DecantMain.IS_CLOUD_DECANT = false;
		DecantMain.WORK_STATUES = DecantMain.FN_MODE;
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("WIFI_PSWD", Context.MODE_PRIVATE).edit().putString("LastUse", Decanter.ssid()).commit();
		app.getSharedPreferences("iSommelier_config", Context.MODE_PRIVATE).edit().putBoolean("hadShowDesc1", true)
				.putString("SERIALNUMBER" + Decanter.ssid(), "10A0000001").commit();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		shadowOf(info).setSSID("HomeRouter");
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf(wifi).setConnectionInfo(info);
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(connected);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
	}

	/** Sets the device up through its own pages, as a person at the device would. */
	static void http(String page) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("isommelier.device") + "/" + page).openConnection();
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	static MainTabActivity open() {
		return main().get();
	}

	/** The main screens opened, the last one on top. */
	static final java.util.List<ActivityController<MainTabActivity>> opened = new java.util.ArrayList<>();

	/** Opens MainTabActivity as the launcher's last step does, keeping its controller for the lifecycle. */
	static ActivityController<MainTabActivity> main() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class,
				new Intent(app, MainTabActivity.class)).setup();
		AppHost.idle(java.time.Duration.ofMillis(100));
		opened.add(main);
		return main;
	}

	/**
	 * Closes the main screens the test opened and the services it ran, so the next test's Decant
	 * tab polls alone (the polling state is static), and lets the poll threads see it end.
	 */
	static void closeScreens() throws InterruptedException {
		stopServices();
		for (ActivityController<MainTabActivity> main : opened) {
			try {
				main.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already paused or stopped by its test
				main.destroy();
			}
		}
		opened.clear();
		DecantMain.isQuerying = false;
		AppHost.waitFor(() -> false, 1000);
	}

	/** Runs the app until done, the host starting and stopping the services the app asks for meanwhile. */
	static void await(BooleanSupplier done, long millis) throws InterruptedException {
		AppHost.waitFor(() -> {
			services();
			return done.getAsBoolean();
		}, millis);
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The services running, by class. */
	static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

	/** Starts (or hands the new start to) the services the app started, and stops those it stopped. */
	@SuppressWarnings("unchecked")
	static void services() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStoppedService()) != null) {
			ServiceController<? extends Service> s = running.remove(intent.getComponent().getClassName());
			if (s != null) {
				s.destroy();
			}
		}
		while ((intent = app.getNextStartedService()) != null) {
			String type = intent.getComponent().getClassName();
			ServiceController<? extends Service> s = running.get(type);
			if (s == null) {
				try {
					s = Robolectric.buildService((Class<? extends Service>) Class.forName(type), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				running.put(type, s);
			}
			s.withIntent(intent).startCommand(0, 1);
		}
	}

	static void stopServices() {
		for (ServiceController<? extends Service> s : running.values()) {
			s.destroy();
		}
		running.clear();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.clearStartedServices();
		while (app.getNextStoppedService() != null) {
		}
	}

	/** Drags the wheel slowly, as a finger watching it, until it shows row item. */
	static void dragTo(WheelView wheel, int item) {
		int step = item > wheel.getCurrentItem() ? -1 : 1;
		int slop = android.view.ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop() + 1;
		int y = wheel.getHeight() / 2;
		long t = 0;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		y += step * slop;
		for (int i = 0; wheel.getCurrentItem() != item && i < 5000; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, t += 100, MotionEvent.ACTION_MOVE, 10, y += step, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, t + 1000, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** A column of the newest decant record in the app's database, null when there is none. */
	static String record(String column) {
		android.database.sqlite.SQLiteDatabase db = DbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
		try (android.database.Cursor c = db.rawQuery("select " + column + " from " + DbHelper.DECANT_TABLE_NAME + " order by _id desc", null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** Draws a dialog's window and saves it under screens.dir as NAME.png. */
	static void screen(Dialog d, String name) throws Exception {
		View root = d.getWindow().getDecorView();
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		}
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF808080);
		root.draw(new android.graphics.Canvas(bitmap));
		java.io.File dir = new java.io.File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, name + ".png"))) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The view showing this text in the dialog, null when none. */
	static View labelled(Dialog d, String text) {
		return labelled(d.getWindow().getDecorView(), text);
	}

	private static View labelled(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = labelled(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The showing dialog with this title, null when none. */
	static Dialog titled(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View t = d.findViewById(R.id.title_text);
			if (d.isShowing() && t instanceof TextView && title.equals(((TextView) t).getText().toString())) {
				return d;
			}
		}
		return null;
	}

	static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The key the device has loaded, from its status page. */
	static String deviceKey() {
		return deviceStatus("KEYID");
	}

	/** A field of the device's status page (STATUSID, WNAME, WYEAR, SETTIME, USETIME, KEYID). */
	static String deviceStatus(String tag) {
		try {
			String status = new String(new URL("http://" + System.getProperty("isommelier.device") + "/wop_status").openStream().readAllBytes(), "UTF-8");
			return status.replaceAll(".*<" + tag + ">(.*)</" + tag + ">.*", "$1");
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v.isShown();
	}

	static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
