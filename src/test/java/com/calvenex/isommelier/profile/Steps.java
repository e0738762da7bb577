package com.calvenex.isommelier.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.UserData;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.HttpUtil;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.profile.Login;
import com.calvenex.isommelier.ui.activity.profile.ShowHeadImageActivity;
import com.calvenex.isommelier.ui.fragment.tab.Profile;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps a person takes in the Profile tab's screens, shared by the profile tests. */
final class Steps {
	static final String CLOUD = "http://api.sommelier.example/v4/Api/App/";
	private static int serial;

	private Steps() {
	}

	/** A new e-mail address for this run of the stand-in. */
	static String newEmail(String who) {
		return who + "." + System.nanoTime() + "." + (serial++) + "@mail.example";
	}

	/**
	 * Each test's app gets its own database: DbHelper keeps its first context for the process,
	 * which here would be an earlier test's.
	 */
	static void freshDatabase() throws Exception {
		java.lang.reflect.Field f = com.calvenex.isommelier.db.DbHelper.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Rows of the phone's decant log, counted under the lock DecantRecordService takes. */
	static int records(String where, String... args) {
		com.calvenex.isommelier.db.DbHelper helper = com.calvenex.isommelier.db.DbHelper.getInstance(App.getInstance());
		synchronized (helper) {
			try (android.database.Cursor c = helper.getReadableDatabase()
					.rawQuery("select count(*) from TB_DECANT_RECORD_iF where " + where, args)) {
				c.moveToFirst();
				return c.getInt(0);
			}
		}
	}

	/** The launcher, as Android starts it, on to the main tabs. */
	static MainTabActivity start() throws Exception {
		freshDatabase();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Activity welcome = AppHost.launch((Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName()), launcher);
		AppHost.idle(Duration.ofSeconds(2));
		Activity main = AppHost.follow(welcome);
		assertTrue(main instanceof MainTabActivity);
		return (MainTabActivity) main;
	}

	/** Taps the Profile tab and returns its fragment. */
	static Profile profileTab(MainTabActivity main) {
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		View tab = tabs.getTabWidget().getChildTabViewAt(2);
		if (tab != null) {
			tab.performClick();
		} else {
			tabs.setCurrentTab(2);
		}
		main.getSupportFragmentManager().executePendingTransactions();
		AppHost.idle(Duration.ofMillis(200));
		return (Profile) main.getSupportFragmentManager().findFragmentByTag("Profile");
	}

	static void tap(View v) {
		assertTrue("not shown: " + v, v.isShown());
		v.performClick();
		AppHost.idle(Duration.ofMillis(100));
	}

	/** The first view of the type under root. */
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = find(g.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The activity comes to the front again, as when the one above it closes. */
	static void comeBack(Activity a) {
		android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		i.callActivityOnPause(a);
		i.callActivityOnResume(a);
		AppHost.idle(Duration.ofMillis(200));
	}

	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Activity next = AppHost.follow(from);
		assertNotNull("no activity started, expected " + type.getSimpleName(), next);
		assertEquals(type, next.getClass());
		return type.cast(next);
	}

	/** The SweetAlert dialog shown last, once it is there. */
	static SweetAlertDialog waitForAlert(SweetAlertDialog before) throws InterruptedException {
		AppHost.waitFor(() -> latestAlert() != null && latestAlert() != before && latestAlert().isShowing(), 8000);
		SweetAlertDialog d = latestAlert();
		assertTrue("no alert shown", d != null && d != before && d.isShowing());
		return d;
	}

	static SweetAlertDialog latestAlert() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof SweetAlertDialog ? (SweetAlertDialog) d : null;
	}

	static void confirm(SweetAlertDialog d) {
		d.findViewById(R.id.confirm_button).performClick();
		AppHost.idle(Duration.ofMillis(100));
	}

	/** Holds up the cloud stand-in, which reads one request at a time, with a request whose body never comes. */
	static java.net.Socket stallCloud() throws java.io.IOException {
		String cloud = System.getProperty("isommelier.cloud");
		int colon = cloud.lastIndexOf(':');
		java.net.Socket s = new java.net.Socket(cloud.substring(0, colon), Integer.parseInt(cloud.substring(colon + 1)));
		s.getOutputStream().write("POST /v4/Api/App/feedback HTTP/1.1\r\nHost: cloud\r\nContent-Length: 10\r\n\r\n"
				.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
		s.getOutputStream().flush();
		return s;
	}

	/** Signs a user up with the app's own sync client, as a second phone would. */
	static void signUp(String email, String password, String first, String last, String type) {
		List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
		p.add(new BasicNameValuePair("first_name", first));
		p.add(new BasicNameValuePair("last_name", last));
		p.add(new BasicNameValuePair("username", email));
		p.add(new BasicNameValuePair("password", password));
		p.add(new BasicNameValuePair("repassword", password));
		p.add(new BasicNameValuePair("agreement", "1"));
		p.add(new BasicNameValuePair("user_type", type));
		String reply = HttpUtil.StartHttpRquset(CLOUD + "signup", p, HttpUtil.METHOD_POST);
		assertTrue(reply, reply.contains("\"200\""));
	}

	/** The app's own sync client, for the cloud data a test gives (favourites). */
	static String post(String endpoint, String... keyValues) {
		List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < keyValues.length; i += 2) {
			p.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
		}
		return HttpUtil.StartHttpRquset(CLOUD + endpoint, p, HttpUtil.METHOD_POST);
	}

	/** user id and token of a login with the app's sync client (a second phone) */
	static String[] session(String email, String password) {
		UserData u = new com.google.gson.Gson().fromJson(post("login", "username", email, "password", password), UserData.class);
		return new String[]{u.getData().getUser_id(), u.getData().getToken()};
	}

	static String userId() {
		return App.getInstance().getUser_2().getData().getUser_id();
	}

	static String token() {
		return App.getInstance().getUser_2().getData().getToken();
	}

	/** The pull-to-refresh list of a pager's page. */
	static PullToRefreshListView list(Activity a, int page) {
		ViewPager pager = a.findViewById(R.id.vPager);
		AppHost.idle(Duration.ofMillis(200));
		View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
		return find(v, PullToRefreshListView.class);
	}

	static int rows(PullToRefreshListView list) {
		ListAdapter a = list.getRefreshableView().getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	static void waitForRows(PullToRefreshListView list, int n) throws InterruptedException {
		AppHost.waitFor(() -> rows(list) == n, 8000);
		assertEquals(n, rows(list));
		AppHost.idle(Duration.ofMillis(200));
	}

	/** The row view the list shows for the item at position. */
	static View row(PullToRefreshListView list, int position) {
		ListView lv = list.getRefreshableView();
		View row = lv.getChildAt(position + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
		assertNotNull("row " + position + " not shown", row);
		return row;
	}

	/** The intent last sent to start an activity of the type (not started here). */
	static Intent started(Activity from, Class<? extends Activity> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started, expected " + type.getSimpleName(), i);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	static Dialog latestDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("no dialog shown", d != null && d.isShowing());
		return d;
	}

	static View latestPopup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("no popup shown", p != null && p.isShowing());
		return p.getContentView();
	}

	/** The state device pairing leaves: a decanter on the phone's Wi-Fi. */
	static void pair() {
		App.getInstance().setSsid("calveNex_test");
		App.IS_SKIP_IN = false;
		App.IS_CONNECTED_MACHINE = true;
		App.IS_WINE_DECANT = false;
		App.mWineBean = new com.calvenex.isommelier.bean.WineBean();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Puts back the app's global state a test changed. */
	static void unpair() {
		App.IS_SKIP_IN = true;
		App.IS_CONNECTED_MACHINE = false;
		App.IS_WINE_DECANT = false;
	}

	/** A decant handed to the main tabs: the wine in App.mWineBean, the broadcast, MainTabActivity. */
	static void decantSent(Activity from, String wine, String vintageId) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertTrue("no decant sent; shown: " + ShadowDialog.getLatestDialog(), sent.size() > 0);
		assertEquals(wine, App.mWineBean.wineName);
		assertEquals(vintageId, App.mWineBean.wyearid);
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.calvenex.decant", last.getAction());
		assertEquals("Decant", last.getStringExtra("DecantType"));
		started(from, MainTabActivity.class);
	}

	/** From the Profile tab (logged out): Login, e-mail and password, the avatar splash. */
	static void logIn(MainTabActivity main, Profile profile, String email, String password) throws Exception {
		tap(profile.getView().findViewById(R.id.iv_icon));
		Login login = next(main, Login.class);
		type(login, R.id.et_name, email);
		type(login, R.id.et_passwd, password);
		tap(login.findViewById(R.id.btn_login));
		AppHost.waitFor(login::isFinishing, 8000);
		assertTrue("login did not finish", login.isFinishing());
		assertNotNull(App.getInstance().getUser_2());
		ShowHeadImageActivity splash = next(login, ShowHeadImageActivity.class);
		UserData.Data user = App.getInstance().getUser_2().getData();
		assertEquals(user.getGivenname() + " " + user.getFamilyname(), text(splash, R.id.tv_user_name));
		AppHost.idle(Duration.ofMillis(2500));
		assertTrue("splash still shown", splash.isFinishing());
	}
}
