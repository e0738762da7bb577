package com.calvenex.isommelier.decant;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.common.CoreService;
import com.calvenex.isommelier.common.NoticeService;
import com.calvenex.isommelier.ui.MainTabActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.Decanter;

import static com.calvenex.isommelier.decant.Bench.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CoreService keeps the connection and decant flags while the app is in the
 * background; Home (HomeWatcherReceiver, registered by the Decant tab) starts NoticeService, whose
 * notification shows the running decant and opens MainTabActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundStatusTest {

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	@After
	public void close() throws Exception {
		closeScreens();
	}

	@Test
	public void homeShowsTheRunningDecantInTheNotification() throws Exception {
		device(true);
		Decanter.minuteMillis = 1000;
		http("wop_hotkey?keyid=1&wname=Merlot&wyear=2018&wtime=30");
		http("wop_waiter?keyid=1");
		http("wop_startstats");
		Context app = RuntimeEnvironment.getApplication();
		ActivityController<MainTabActivity> main = main();
		await(() -> running.containsKey(CoreService.class.getName()) && App.IS_CONNECTED_MACHINE && App.IS_WINE_DECANT, 15000);

		// a dialog closed for another reason (the power menu) is no Home press
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "globalactions"));
		AppHost.idle(java.time.Duration.ofMillis(100));
		services();
		assertTrue(!running.containsKey(NoticeService.class.getName()));
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		main.pause().stop();
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> running.containsKey(NoticeService.class.getName())
				&& "Merlot".equals(field(notices, R.id.notificationWName)) && !"0%".equals(field(notices, R.id.notificationPercent)), 5000);
		assertEquals(app.getString(R.string.Decanting), field(notices, R.id.notificationTitle));
		assertEquals("2018", field(notices, R.id.notificationWYear));

		// the device stops while the app is away: CoreService's poll clears the decant flag
		http("wop_stopstats");
		await(() -> !App.IS_WINE_DECANT, 6000);
		assertTrue(App.IS_CONNECTED_MACHINE);

		Notification notice = shadowOf(notices).getNotification(606);
		notice.contentIntent.send();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), opened.getComponent().getClassName());
		main.newIntent(opened).restart().resume();
		// a status reply still on its way when the service goes posts no notification
		Thread.sleep(600);
		await(() -> !running.containsKey(NoticeService.class.getName()), 3000);
		AppHost.idle(java.time.Duration.ofMillis(100));
		assertNull(shadowOf(notices).getNotification(606));
	}

	/** A text of the decant notification as it is drawn. */
	static String field(NotificationManager notices, int id) {
		Notification n = shadowOf(notices).getNotification(606);
		if (n == null) {
			return null;
		}
		View v = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
		TextView t = v.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}
}
