/*
 * Checks how the app's manifest receiver reacts to JPush broadcasts. The test sends each push
 * itself as a broadcast to the app's package, then runs the main looper briefly so the receiver
 * handles it before the assertions. An update message of type 0001 for version 2.0 must post a
 * notification whose tap starts UpdateServer with the download address and a file name built from
 * the version. An opened notification must start WelcomeActivity, carrying the message id, and
 * from there reach MainTabActivity. Every other push checked here must post nothing and start
 * nothing.
 */
package com.calvenex.isommelier.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.jpush.UpdateServer;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.WelcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * JPush to the app's receiver (jpush/MyReceiver, registered in the manifest): the test plays the
 * JPush client, which hands each push to the app as a broadcast with its action and extras.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** What the JPush client does with a push: a broadcast to the app's package. */
	private static void push(String action, String extra, String value) {
		// The category and the package are both the app's package name. setPackage limits delivery
		// to this app's receivers.
		Intent intent = new Intent(action).addCategory(app().getPackageName()).setPackage(app().getPackageName());
		intent.putExtra(extra, value);
		app().sendBroadcast(intent);
		// Delivery is queued on the main looper, so idling lets the receiver run before the caller
		// asserts.
		AppHost.idle(Duration.ofMillis(100));
	}

	private static String updateMessage(String msgType, String version) {
		return "{\"msgType\":\"" + msgType + "\",\"version\":\"" + version
				+ "\",\"url\":\"http://api.vendor.example/apk/app.apk\"}";
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void updateMessageShowsTheNotificationThatStartsTheDownload() throws Exception {
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, updateMessage("0001", "2.0"));

		// The notification posted under id 0.
		Notification notification = notifications().getNotification(0);
		assertNotNull(notification);
		assertEquals(app().getString(R.string.app_new_ver),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// tapping it starts the download service with the APK's address and file name
		notification.contentIntent.send();
		// Sending the PendingIntent is handled on the looper, so it is idled before reading the
		// started service.
		AppHost.idle(Duration.ofMillis(100));
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(UpdateServer.class.getName(), started.getComponent().getClassName());
		assertEquals("http://api.vendor.example/apk/app.apk", started.getStringExtra("URL"));
		// The file name is made from the pushed version: "iSommelier_" + "2.0" + ".apk".
		assertEquals("iSommelier_2.0.apk", started.getStringExtra("FILE"));
	}

	@Test
	public void openedNotificationStartsTheApp() throws Exception {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_MSG_ID, "4711");

		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4711", next.getStringExtra(JPushInterface.EXTRA_MSG_ID));
		// Launches the welcome screen with the exact intent the receiver started. The 2 s idle
		// lets it move on, and follow returns the activity it started next.
		Activity welcome = AppHost.launch(WelcomeActivity.class, next);
		AppHost.idle(Duration.ofSeconds(2));
		Activity main = AppHost.follow(welcome);
		assertEquals(MainTabActivity.class, main.getClass());
		AppHost.idle(Duration.ofSeconds(1));
		AppHost.screen(main, "push-opened");
	}

	@Test
	public void otherPushesShowNothing() throws Exception {
		// the installed version, another message type, a message that is no JSON, a plain notification
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, updateMessage("0001", "1.0"));
		// Type 0002 with a newer version: only type 0001 leads to a notification.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, updateMessage("0002", "2.0"));
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "update!");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_MSG_ID, "4712");
		// Robolectric gives each test a fresh application and notification manager, so a count of
		// zero covers all four pushes above.
		assertEquals(0, notifications().size());
		assertNull(shadowOf(app()).getNextStartedActivity());
		// Both queues being empty shows that no push started an activity or a service.
		assertNull(shadowOf(app()).getNextStartedService());
	}
}
