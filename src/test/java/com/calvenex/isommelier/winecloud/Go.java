package com.calvenex.isommelier.winecloud;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.http.HttpUtil;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Steps a person takes in the Wine cloud tab, shared by the winecloud tests. */
final class Go {
	private Go() {
	}

	/** The launcher, as Android starts it, on to the main tabs and the Wine cloud tab. */
	static MainTabActivity wineCloudTab() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Activity welcome = AppHost.launch((Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName()), launcher);
		AppHost.idle(Duration.ofSeconds(2));
		Activity main = AppHost.follow(welcome);
		assertTrue(main instanceof MainTabActivity);
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		tap(tabs.getTabWidget().getChildTabViewAt(1));
		((MainTabActivity) main).getSupportFragmentManager().executePendingTransactions();
		AppHost.idle(Duration.ofMillis(200));
		assertNotNull(main.findViewById(R.id.rl_winecloud_wine));
		return (MainTabActivity) main;
	}

	static void tap(View v) {
		assertTrue("not shown: " + v, v.isShown());
		v.performClick();
		AppHost.idle(Duration.ofMillis(100));
	}

	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Activity next = AppHost.follow(from);
		assertNotNull("no activity started, expected " + type.getSimpleName(), next);
		assertEquals(type, next.getClass());
		return type.cast(next);
	}

	/** The rows of a pull-to-refresh list (without its loading header and footer). */
	static int rows(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Waits until the list holds n rows. */
	static void waitRows(PullToRefreshListView list, int n) throws InterruptedException {
		AppHost.waitFor(() -> list.isShown() && rows(list) == n && !list.isRefreshing(), 8000);
		assertEquals(n, rows(list));
	}

	/** The row views the list shows, laid out. */
	static View row(PullToRefreshListView list, int i) {
		ListView lv = list.getRefreshableView();
		return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
	}

	/** A finger dragging the list up from its bottom, as for "pull up to load more". */
	static void pullUp(PullToRefreshListView list) {
		list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1); // scrolled to the end first
		AppHost.idle(Duration.ofMillis(100));
		float x = list.getWidth() / 2f;
		float y = list.getHeight() - 10f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
		AppHost.idle(Duration.ofMillis(100));
	}

	/** Signs a user up with the app's own sync client, as a second phone would. */
	static String signUp() {
		String email = "taster." + System.nanoTime() + "@mail.example";
		List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
		p.add(new BasicNameValuePair("first_name", "Ana"));
		p.add(new BasicNameValuePair("last_name", "Taster"));
		p.add(new BasicNameValuePair("username", email));
		p.add(new BasicNameValuePair("password", "secret99"));
		p.add(new BasicNameValuePair("repassword", "secret99"));
		p.add(new BasicNameValuePair("agreement", "1"));
		p.add(new BasicNameValuePair("user_type", "3"));
		String reply = HttpUtil.StartHttpRquset("http://api.sommelier.example/v4/Api/App/signup", p, HttpUtil.METHOD_POST);
		assertTrue(reply, reply.contains("\"200\""));
		return email;
	}
}
