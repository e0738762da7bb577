package com.calvenex.isommelier.pairing;

import com.telbevan.telbevan.common.HostSetting;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.DeviceNetPairingActy;
import com.calvenex.isommelier.ui.activity.DevicePairingActy;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.Decanter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Find and pair a decanter (DevicePairingActy), from the Decant tab's pairing
 * button, against the decanter stand-in, with the phone's Wi-Fi played by {@link Phone}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PairingTest {

	private Phone phone;

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	@Before
	public void freshDevice() throws Exception {
		phone = Phone.fresh(true);
	}

	/** The phone joins the device's own Wi-Fi with the default password; the device is not on a router yet. */
	@Test
	public void pairsThroughTheDevicesOwnWifi() throws Exception {
		Activity pairing = openPairing();
		phone.await(() -> Phone.position(list(pairing), Decanter.ssid()) > 0, 10000);
		AppHost.screen(pairing, "pairing-list");
		pick(pairing, Decanter.ssid());
		pairing.findViewById(R.id.btn_connect).performClick();
		phone.await(() -> shadowOf(pairing).peekNextStartedActivity() != null, 25000);

		assertEquals(Decanter.ssid(), phone.joined);
		assertEquals(Decanter.ssid(), pairing.getSharedPreferences("WIFI_PSWD", Context.MODE_PRIVATE).getString("LastUse", null));
		assertEquals("calveNex123", pairing.getSharedPreferences("WIFI_PSWD", Context.MODE_PRIVATE).getString(Decanter.ssid(), null));
		Activity next = AppHost.follow(pairing);
		assertEquals(DeviceNetPairingActy.class, next.getClass());
	}

	/**
	 * On the home network, a device already on the router is found by discovery: here the new
	 * generation ("topifavine" on UDP, then the TCP link), which leads straight to the main tabs.
	 */
	@Test
	public void findsANewDeviceOnTheRouter() throws Exception {
		phone = Phone.fresh(false);
		phone.onHomeRouter();
		Activity pairing = openPairing();
		// listed from its discovery reply (which carries its address), not only from the phone's scan
		phone.await(() -> Phone.position(list(pairing), Decanter.ssid()) > 0
				&& ((Map<?, ?>) list(pairing).getAdapter().getItem(Phone.position(list(pairing), Decanter.ssid()))).get("ip") != null, 10000);
		pick(pairing, Decanter.ssid());
		pairing.findViewById(R.id.btn_connect).performClick();
		// (an authority request lost while the link comes up is asked again after its 10 s timeout)
		phone.await(() -> shadowOf(pairing).peekNextStartedActivity() != null, 15000);

		assertEquals(Phone.HOME, phone.joined);
		assertFalse(App.IS_HTTP_TYPE);
		assertEquals(HostSetting.deviceHost("127.0.0.1"), App.deviceBean.getIp());
		assertEquals(Decanter.ssid(), pairing.getSharedPreferences("WIFI_PSWD", Context.MODE_PRIVATE).getString("LastUse", null));
		assertEquals("exitUdp", shadowOf(pairing).peekNextStartedActivity().getStringExtra("exitUdp"));
		assertEquals(MainTabActivity.class, AppHost.follow(pairing).getClass());
		// which tells the Decant tab to stop its own discovery
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.calvenex.decantwine".equals(i.getAction())));
	}

	/**
	 * A wrong saved password fails to join and brings up the password prompt, an empty one is
	 * refused, the right one joins; a device held by another phone shows the "in use" dialog, whose
	 * confirm asks again.
	 */
	@Test
	public void refusesWrongPasswordsAndADeviceInUse() throws Exception {
		phone.onHomeRouterWithoutDevice();
		RuntimeEnvironment.getApplication().getSharedPreferences("WIFI_PSWD", Context.MODE_PRIVATE).edit()
				.putString(Decanter.ssid(), "wrong-pass").commit();
		// left while the join is checked: no prompt comes up for the gone screen
		Activity left = openPairing();
		phone.await(() -> Phone.position(list(left), Decanter.ssid()) > 0, 10000);
		pick(left, Decanter.ssid());
		Object enabled = shadowOf(phone.wifi).getLastEnabledNetwork();
		left.findViewById(R.id.btn_connect).performClick();
		phone.await(() -> !java.util.Objects.equals(enabled, shadowOf(phone.wifi).getLastEnabledNetwork()), 15000);
		left.findViewById(R.id.btn_back).performClick();
		android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(left);
		instrumentation.callActivityOnStop(left);
		instrumentation.callActivityOnDestroy(left);
		phone.await(() -> passwordPrompt() != null, 8000);
		assertEquals(null, passwordPrompt());

		Activity pairing = openPairing();
		phone.await(() -> Phone.position(list(pairing), Decanter.ssid()) > 0, 10000);
		pick(pairing, Decanter.ssid());
		pairing.findViewById(R.id.btn_connect).performClick();
		phone.await(() -> passwordPrompt() != null && pairing.getString(R.string.password_error).equals(ShadowToast.getTextOfLatestToast()), 15000);
		assertEquals(Phone.HOME, phone.joined);
		EditText password = passwordPrompt().findViewById(R.id.et_password);
		assertEquals("wrong-pass", password.getText().toString());

		password.setText(" ");
		passwordPrompt().findViewById(R.id.btn_done).performClick();
		assertEquals(pairing.getString(R.string.please_input_the_password), ShadowToast.getTextOfLatestToast());
		assertEquals(Phone.HOME, phone.joined);

		Decanter.inUse = true;
		password.setText(Phone.DEVICE_PASSWORD);
		passwordPrompt().findViewById(R.id.btn_done).performClick();
		phone.await(() -> inUseDialog(pairing) != null, 15000);
		assertEquals(Decanter.ssid(), phone.joined);
		screen(pairing, inUseDialog(pairing), "pairing-in-use");
		assertEquals(null, shadowOf(pairing).peekNextStartedActivity());

		Decanter.inUse = false;
		tap(inUseDialog(pairing), pairing.getString(R.string.confirm));
		phone.await(() -> shadowOf(pairing).peekNextStartedActivity() != null, 5000);
		assertEquals(Phone.DEVICE_PASSWORD, pairing.getSharedPreferences("WIFI_PSWD", Context.MODE_PRIVATE).getString(Decanter.ssid(), null));
		assertEquals(DeviceNetPairingActy.class, AppHost.follow(pairing).getClass());
	}

	/**
	 * Ends the activities still alive, as Android does when the user leaves the app, so their
	 * timers, sockets and services stop before the next test.
	 */
	@After
	public void leaveTheApp() {
		closeActivities();
	}

	/** Ends the activities still alive and the services started for the app. */
	static void closeActivities() {
		android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		androidx.test.runner.lifecycle.ActivityLifecycleMonitor monitor =
				androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance();
		for (androidx.test.runner.lifecycle.Stage stage : androidx.test.runner.lifecycle.Stage.values()) {
			for (Activity activity : new ArrayList<>(monitor.getActivitiesInStage(stage))) {
				if (stage == androidx.test.runner.lifecycle.Stage.RESUMED) {
					quietly(() -> instrumentation.callActivityOnPause(activity));
				}
				if (stage.ordinal() <= androidx.test.runner.lifecycle.Stage.PAUSED.ordinal()) {
					quietly(() -> instrumentation.callActivityOnStop(activity));
				}
				if (stage != androidx.test.runner.lifecycle.Stage.DESTROYED) {
					quietly(() -> instrumentation.callActivityOnDestroy(activity));
				}
			}
		}
		// the app and the device as others expect them
		Phone.noDevice();
		Decanter.reachable = true;
		Decanter.inUse = false;
		for (org.robolectric.android.controller.ServiceController<?> service : Phone.services.values()) {
			service.destroy();
		}
		Phone.services.clear();
		AppHost.idle(Duration.ofMillis(100));
	}

	/** Runs one step of closing a screen; a screen only half set up may fail one and still close. */
	private static void quietly(Runnable step) {
		try {
			step.run();
		} catch (RuntimeException e) {
			System.out.println("while closing: " + e);
		}
	}

	/** Saves the activity with the dialog showing over it as NAME.png, as AppHost.screen saves a screen. */
	static void screen(Activity activity, Dialog dialog, String name) throws Exception {
		AppHost.idle(Duration.ofMillis(100));
		android.view.View root = activity.getWindow().getDecorView();
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(root.getWidth() > 0 ? root.getWidth() : 480,
				root.getHeight() > 0 ? root.getHeight() : 800, android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(shot);
		root.draw(canvas);
		canvas.drawColor(0x80000000);
		android.view.View view = dialog.getWindow().getDecorView();
		canvas.translate((shot.getWidth() - view.getWidth()) / 2f, (shot.getHeight() - view.getHeight()) / 2f);
		view.draw(canvas);
		java.io.File dir = new java.io.File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, name + ".png"))) {
			shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** All the text the dialog shows. */
	static String text(Dialog dialog) {
		StringBuilder all = new StringBuilder();
		text(dialog.getWindow().getDecorView(), all);
		return all.toString();
	}

	private static void text(android.view.View view, StringBuilder all) {
		if (view instanceof android.widget.TextView && view.getVisibility() == android.view.View.VISIBLE) {
			all.append(((android.widget.TextView) view).getText()).append('\n');
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				text(((android.view.ViewGroup) view).getChildAt(i), all);
			}
		}
	}

	/** Taps the button of the dialog that shows this text. */
	static void tap(Dialog dialog, String text) {
		android.view.View button = find(dialog.getWindow().getDecorView(), text);
		assertTrue("button " + text, button != null);
		button.performClick();
	}

	private static android.view.View find(android.view.View view, String text) {
		if (view instanceof Button && view.getVisibility() == android.view.View.VISIBLE
				&& text.equalsIgnoreCase(((Button) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** the pairing screen's "device in use" dialog while it shows, else null */
	static SweetAlertDialog inUseDialog(Activity pairing) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && shownOn(d, pairing) && d instanceof SweetAlertDialog
					&& pairing.getString(R.string.isommelier_in_use).equals(((SweetAlertDialog) d).getTitleText())) {
				return (SweetAlertDialog) d;
			}
		}
		return null;
	}

	/** whether the dialog was made for this activity */
	static boolean shownOn(Dialog dialog, Activity activity) {
		Context context = dialog.getContext();
		while (context instanceof android.content.ContextWrapper && context != activity) {
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		return context == activity;
	}

	/** the password prompt while it shows, else null */
	static Dialog passwordPrompt() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.et_password) != null) {
				return d;
			}
		}
		return null;
	}

	static Activity openPairing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity main = AppHost.launch(MainTabActivity.class, new Intent(app, MainTabActivity.class));
		AppHost.idle(Duration.ofMillis(500));
		main.findViewById(R.id.btn_start_pair).performClick();
		Activity pairing = AppHost.follow(main);
		assertEquals(DevicePairingActy.class, pairing.getClass());
		return pairing;
	}

	static ListView list(Activity pairing) {
		return ((PullToRefreshListView) pairing.findViewById(R.id.lv_devices)).getRefreshableView();
	}

	static void pick(Activity pairing, String ssid) {
		ListView list = list(pairing);
		int position = Phone.position(list, ssid);
		assertTrue(ssid + " listed", position >= 0);
		list.performItemClick(null, position, 0);
	}

	/**
	 * The phone's Wi-Fi as the host plays it on the shadow WifiManager: the networks in range (the
	 * device's own AP and the routers the stand-in knows), joining the one the app enables when its
	 * password is right (else falling back to the previous one), and the broadcasts Android sends.
	 * It also tells the stand-in whether the phone's network reaches the device.
	 */
	static final class Phone {
		static final String DEVICE_PASSWORD = "calveNex123";
		static final String HOME = "HomeRouter";
		static final String HOME_PASSWORD = "GrapeVine42";

		/** the services started for the app, by class name */
		static final Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services =
				new LinkedHashMap<>();
		/** ssid -> {capabilities, password ("" = open), the phone's address there} */
		final Map<String, String[]> air = new LinkedHashMap<>();
		final Application app = RuntimeEnvironment.getApplication();
		final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		/** the network the phone is on, null for none */
		String joined;
		private int joinedId = -1;
		private Pair<Integer, Boolean> lastEnable;
		private String deviceAp;
		/** the phone's address on the device's AP (the old and new generations use different subnets) */
		private String apAddress;

		/** A new device (old generation, or new if !httpType) and an app with no device paired. */
		static Phone fresh(boolean httpType) throws Exception {
			Decanter.inUse = false;
			for (int i = 0; ; i++) {
				try {
					Decanter.start(httpType, Integer.parseInt(System.getProperty("isommelier.device").replaceAll(".*:", "")));
					break;
				} catch (java.net.BindException e) {
					// the sockets of the previous start close as their threads end
					if (i == 20) {
						throw e;
					}
					Thread.sleep(100);
				}
			}
			noDevice();
			Phone phone = new Phone();
			phone.apAddress = httpType ? "192.168.116.100" : "10.10.100.100";
			phone.air.put(HOME, new String[]{"[WPA2-PSK-CCMP][ESS]", HOME_PASSWORD, "192.168.1.23"});
			phone.air.put("Office-Net", new String[]{"[WPA-PSK-TKIP+CCMP][WPA2-PSK-TKIP+CCMP][ESS]", "office#7%", "10.0.5.40"});
			// in the phone's reach only, not in the device's list
			phone.air.put("Cellar-5G", new String[]{"[WPA2-PSK-CCMP][ESS]", "cork-5g", "192.168.8.20"});
			phone.air.put("Cantina-Sud", new String[]{"[WPA2-PSK-CCMP][ESS]", "Nebbiolo 2019", "192.168.9.20"});
			phone.leave();
			phone.tick();
			return phone;
		}

		/**
		 * The state pairing over the device's own Wi-Fi leaves (PairingTest#pairsThroughTheDevicesOwnWifi):
		 * the phone on the device's AP with its configuration saved, the device chosen and allowed.
		 */
		void onDeviceWifi() throws InterruptedException {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = "\"" + Decanter.ssid() + "\"";
			config.preSharedKey = "\"" + DEVICE_PASSWORD + "\"";
			int id = wifi.addNetwork(config);
			join(Decanter.ssid(), id);
			lastEnable = shadowOf(wifi).getLastEnabledNetwork();
			app.getSharedPreferences("WIFI_PSWD", Context.MODE_PRIVATE).edit().putString(Decanter.ssid(), DEVICE_PASSWORD).commit();
			tick();
			paired();
		}

		/**
		 * What pairing leaves on the phone's current network: the device chosen (LastUse) and
		 * allowed, at the address of its discovery reply (the app's own UDP managers).
		 */
		void paired() throws InterruptedException {
			((App) app).setSsid(Decanter.ssid());
			app.getSharedPreferences("WIFI_PSWD", Context.MODE_PRIVATE).edit().putString("LastUse", Decanter.ssid()).commit();
			App.IS_SKIP_IN = false;
			App.IS_HTTP_TYPE = !apAddress.startsWith("10.");
			String[] ip = {null};
			if (App.IS_HTTP_TYPE) {
				com.calvenex.isommelier.util.UdpManager discovery = new com.calvenex.isommelier.util.UdpManager();
				discovery.AddConnect("255.255.255.255");
				discovery.setUdpCallBack(new com.calvenex.isommelier.util.UdpManager.UdpCallBack() {
					@Override
					public void dataGet(ArrayList<java.util.HashMap<String, String>> data) {
						ip[0] = data.get(0).get("ip");
					}
				});
				discovery.send(com.calvenex.isommelier.util.UDPLib.getUDPOrder(), true);
				AppHost.waitFor(() -> ip[0] != null, 3000);
				discovery.destroy();
				HttpGetTool.ip = ip[0];
			} else {
				App.deviceBean = null;
				com.calvenex.isommelier.util.UdpManagerNew discovery = new com.calvenex.isommelier.util.UdpManagerNew(48899);
				discovery.send("topifavine", "192.168.1.255", 48899);
				AppHost.waitFor(() -> App.deviceBean != null, 3000);
				discovery.destroy();
				ip[0] = App.deviceBean.getIp();
				// the TCP link pairing opened (the app first uses it on the main thread)
				com.calvenex.isommelier.http.AcrossGetTool.getInstance();
			}
			assertTrue("device discovered", ip[0] != null);
			App.ip = ip[0];
		}

		/** The device is on the home router (set up earlier) and the phone is on it too. */
		void onHomeRouter() throws Exception {
			String device = System.getProperty("isommelier.device");
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + device
					+ "/wop_linkap?ssid=" + HOME + "&enctype=3&tkipaes=AES&code=" + HOME_PASSWORD).openConnection();
			assertEquals(200, c.getResponseCode());
			c.disconnect();
			onHomeRouterWithoutDevice();
		}

		/** The phone is on the home router, the device is not. */
		void onHomeRouterWithoutDevice() {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = "\"" + HOME + "\"";
			config.preSharedKey = "\"" + HOME_PASSWORD + "\"";
			join(HOME, wifi.addNetwork(config));
			tick();
		}

		/** The app's device state as at its first start: none paired. */
		static void noDevice() {
			App.ip = "192.168.116.254";
			HttpGetTool.ip = "192.168.116.254";
			App.IS_HTTP_TYPE = true;
			App.IS_SKIP_IN = true;
			App.IS_CONNECTED_MACHINE = false;
			App.isUpperWifiConnect = false;
			App.SwitchMachine = false;
			App.deviceBean = null;
		}

		/** Runs the app (main looper and its threads) until done, the host answering meanwhile. */
		void await(BooleanSupplier done, long millis) throws InterruptedException {
			AppHost.waitFor(() -> {
				tick();
				return done.getAsBoolean();
			}, millis);
			tick();
		}

		void tick() {
			if (!Decanter.ssid().equals(deviceAp)) {
				// the device's AP is renamed: it comes back under its new name
				air.remove(deviceAp);
				deviceAp = Decanter.ssid();
				air.put(deviceAp, new String[]{"[WPA2-PSK-CCMP][ESS]", DEVICE_PASSWORD, apAddress});
				List<ScanResult> results = new ArrayList<>();
				for (Map.Entry<String, String[]> n : air.entrySet()) {
					ScanResult r = new ScanResult();
					r.SSID = n.getKey();
					r.BSSID = "02:00:00:00:00:" + String.format("%02x", results.size());
					r.capabilities = n.getValue()[0];
					r.level = -45 - 5 * results.size();
					results.add(r);
				}
				shadowOf(wifi).setScanResults(results);
			}
			// Android starts the services the app asks for (one instance each)
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				try {
					String name = service.getComponent().getClassName();
					if (!services.containsKey(name)) {
						services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), service).create());
					}
					services.get(name).startCommand(0, services.size());
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
			if (enabled != null && enabled != lastEnable) {
				lastEnable = enabled;
				WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(enabled.first);
				String ssid = config == null ? null : unquote(config.SSID);
				String key = config == null ? "" : config.preSharedKey != null ? unquote(config.preSharedKey)
						: config.wepKeys[0] != null ? unquote(config.wepKeys[0]) : "";
				String[] network = air.get(ssid);
				if (network != null && network[1].equals(key)) {
					join(ssid, enabled.first);
				} else if (joined != null) {
					join(joined, joinedId);
				} else {
					leave();
				}
			}
			Decanter.reachable = joined != null && (joined.equals(Decanter.ssid()) || joined.equals(Decanter.upperSsid()));
		}

		void join(String ssid, int networkId) {
			try {
				WifiInfo info = wifi.getConnectionInfo();
				shadowOf(info).setSSID(ssid);
				shadowOf(info).setNetworkId(networkId);
				shadowOf(info).setInetAddress(InetAddress.getByName(air.get(ssid)[2]));
				shadowOf(wifi).setConnectionInfo(info);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, true));
			joined = ssid;
			joinedId = networkId;
			changed();
		}

		void leave() {
			WifiInfo info = wifi.getConnectionInfo();
			shadowOf(info).setSSID(WifiManager.UNKNOWN_SSID);
			shadowOf(info).setNetworkId(-1);
			shadowOf(wifi).setConnectionInfo(info);
			shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, false));
			joined = null;
			changed();
		}

		private void changed() {
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		}

		static String unquote(String s) {
			return s == null ? null : s.replaceAll("^\"|\"$", "");
		}

		/** the list position of the row whose item has this ssid, -1 when none */
		@SuppressWarnings("unchecked")
		static int position(ListView list, String ssid) {
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				Object item = adapter.getItem(i);
				if (item instanceof Map && ssid.equals(((Map<String, String>) item).get("ssid"))) {
					return i;
				}
			}
			return -1;
		}
	}
}
