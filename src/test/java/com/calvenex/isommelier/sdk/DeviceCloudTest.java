/*
 * Checks the app SDK's HTTP calls to the device cloud and its firmware update flow, against the
 * services that AppHost.startStandIns brings up. The post helper turns the callback-based
 * HttpHelper.post into a blocking call. It yields the JSONObject on success and a String on
 * failure. The update test drives UpdateChecker through query, install, query again and a refused
 * install. It reads each callback as one entry in an ordered event list. The system property
 * cloud.deviceLatest sets the newest version the cloud reports, and the finally block clears it so
 * later tests see the default.
 */
package com.calvenex.isommelier.sdk;

import com.calvenex.isommelier.AppHost;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.callback.UpdateCallback;
import com.telbevan.telbevan.callback.VersionInfoCallback;
import com.telbevan.telbevan.log.JsonMap;
import com.telbevan.telbevan.net.JsonRequests;
import com.telbevan.telbevan.net.http.HttpCallback;
import com.telbevan.telbevan.net.http.HttpHelper;
import com.telbevan.telbevan.probe2.UpdateChecker;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The SDK's device cloud calls (Volley: HttpHelper, JsonRequest, BaseJsonRequest) and its
 * UpdateChecker, against the cloud stand-in through the cloud setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceCloudTest {

	private static final String DEVICE_ID = "GD02AB3C4D5E6F";

	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	/**
	 * Returns the reply JSONObject on success or an error String on failure. It returns null if
	 * neither callback arrives within 6 s, and a caller's later getJSONArray on that null then
	 * throws NullPointerException.
	 */
	private static Object post(String url, String body) throws InterruptedException {
		AtomicReference<Object> result = new AtomicReference<>();
		HttpHelper.post(url, body, new HttpCallback() {
			@Override
			public void receiveSuccess(JSONObject response) {
				result.set(response);
			}

			@Override
			public void receiveFailed(String error) {
				// A null error becomes "failed" so the result is non-null and the wait below ends
				// on every failure, not only on failures that carry a message.
				result.set(error == null ? "failed" : error);
			}
		});
		AppHost.waitFor(() -> result.get() != null, 6000);
		return result.get();
	}

	@Test
	public void deviceCloudAnswersTheSdksRequests() throws Exception {
		LinkedList<String> ids = new LinkedList<>();
		ids.add(DEVICE_ID);
		// A batch query for a list holding the one device id, serialised by JsonMap into the
		// request body.
		String query = new JsonMap(JsonRequests.buildBatchQueryRequest(ids)).toString();
		JSONObject servers = (JSONObject) post("http://query.devicecloud.example:6001", query);
		// The reply carries two parallel arrays: "serverip" with the server address and "list"
		// with the matching device id.
		assertEquals("127.0.0.1", servers.getJSONArray("serverip").getString(0));
		assertEquals(DEVICE_ID, servers.getJSONArray("list").getString(0));

		// a reply that is no JSON object is a failure
		assertTrue(post("http://query.devicecloud.example:6001/images/none.png", query) instanceof String);
	}

	@Test
	public void updateCheckerFindsAndInstallsTheNewVersion() throws Exception {
		// The server address points the update calls at the local cloud on port 6001, and the
		// device is marked online remotely before any call.
		DeviceItemBean device = new DeviceItemBean.Builder().withDeviceId(DEVICE_ID)
				.withServerIp("http://127.0.0.1:6001").build();
		device.setRemoteOnline(true);
		// Callbacks append to a copy-on-write list while the waiting loop reads its size, so
		// neither side needs a lock.
		List<String> events = new CopyOnWriteArrayList<>();
		VersionInfoCallback version = new VersionInfoCallback() {
			@Override
			public void onNewVersion(String currentVersion, String newVersion) {
				events.add("new " + currentVersion + " " + newVersion);
			}

			@Override
			public void onLatestVersion() {
				events.add("latest");
			}

			@Override
			public void onFailed(Exception e) {
				events.add("failed");
			}
		};
		UpdateCallback update = new UpdateCallback() {
			@Override
			public void onUpdateStarted() {
				events.add("started");
			}

			@Override
			public void onUpdateResult(boolean success) {
				events.add("result " + success);
			}

			@Override
			public void onUpdateTimeout() {
				events.add("timeout");
			}
		};
		// With 1.2.270 announced and the device reporting 1.2.268, the first query must end in
		// onNewVersion.
		System.setProperty("cloud.deviceLatest", "1.2.270");
		try {
			UpdateChecker.mInstance.queryVersion(device, version);
			// Each wait expects exactly one more event, so event n always sits at index n - 1 and
			// a duplicate or missing callback shows as a wrong entry.
			AppHost.waitFor(() -> events.size() == 1, 6000);
			assertEquals("new 1.2.268 1.2.270", events.get(0));

			UpdateChecker.mInstance.startUpdate(RuntimeEnvironment.getApplication(), "1.2.270", device, update);
			AppHost.waitFor(() -> events.size() == 2, 6000);
			assertEquals("started", events.get(1));
			// polling starts 5 s later and ends when the device reports the new version
			AppHost.idle(Duration.ofSeconds(6));
			// The third event is the poll's outcome: true once the device reports 1.2.270.
			AppHost.waitFor(() -> events.size() == 3, 6000);
			assertEquals("result true", events.get(2));

			// The device now reports the announced version, so the same query yields
			// onLatestVersion instead of onNewVersion.
			UpdateChecker.mInstance.queryVersion(device, version);
			AppHost.waitFor(() -> events.size() == 4, 6000);
			assertEquals("latest", events.get(3));
			// nothing newer to install: the device cloud refuses the upgrade
			UpdateChecker.mInstance.startUpdate(RuntimeEnvironment.getApplication(), "1.2.270", device, update);
			AppHost.waitFor(() -> events.size() == 5, 6000);
			assertEquals("result false", events.get(4));
		} finally {
			// Cleared even on failure, since a system property outlives this test class in the
			// same JVM.
			System.clearProperty("cloud.deviceLatest");
		}
	}
}
