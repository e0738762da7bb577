package com.calvenex.isommelier;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host for the tests and the start runner: starts the stand-ins of stubs/ on this
 * machine, starts activities as Android would, follows the intents they send and saves what the
 * screen shows as PNG.
 */
public final class AppHost {
	private static boolean standInsUp;

	private AppHost() {
	}

	/** Starts the cloud replacement and the decanter stand-in once per JVM. */
	public static synchronized void startStandIns() throws Exception {
		if (standInsUp || Boolean.getBoolean("standins.started")) {
			return;
		}
		standin.CloudServer.start(port(System.getProperty("isommelier.cloud")));
		standin.Decanter.start(true, port(System.getProperty("isommelier.device")));
		// as on Android, URLConnection.getContent() answers the body's stream (the JVM's decodes images)
		URLConnection.setContentHandlerFactory(mime -> new ContentHandler() {
			@Override
			public Object getContent(URLConnection connection) throws IOException {
				return connection.getInputStream();
			}
		});
		standInsUp = true;
		System.setProperty("standins.started", "true");
	}

	private static int port(String hostAndPort) {
		return Integer.parseInt(hostAndPort.substring(hostAndPort.lastIndexOf(':') + 1));
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle(Duration.ofMillis(100));
		return controller.get();
	}

	/** Starts the activity that {@code from} last sent an intent to, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return null;
		}
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return launch(type, next);
	}

	public static void idle(Duration time) {
		ShadowLooper.idleMainLooper(time.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Lets background work (network, device) answer, running the main looper meanwhile. */
	public static void waitFor(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	/** Draws the activity's window and saves it under screens.dir as NAME.png. */
	public static File screen(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
