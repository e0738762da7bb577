/*
 * Checks the SDK's three ways of finding the decanter. First, a UDP probe via ProbeService,
 * filtered to the host named in the isommelier.device setting. Second, LocalProbe, which updates
 * the status fields of the beans it is handed for a known key, a wrong key and an unknown id.
 * Third, smart config via ProbeManager, which sends a network name and password and gets the
 * device back. Decanter is restarted with its flag false before the tests and true after them, on
 * the port parsed from the same setting. Each probe is stopped in a finally block so a timed-out
 * test leaves nothing running.
 */
package com.calvenex.isommelier.sdk;

import com.calvenex.isommelier.AppHost;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.bean.DeviceStatus;
import com.telbevan.telbevan.callback.ProbeCallback;
import com.telbevan.telbevan.callback.ProbeResultCallback;
import com.telbevan.telbevan.probe2.LocalProbe;
import com.telbevan.telbevan.probe2.ProbeManager;
import com.telbevan.telbevan.probe2.ProbeService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReference;

import standin.Decanter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The SDK's discovery: the UDP probe (ProbeService, LocalProbe with RemoteProbe asking the device
 * cloud) and smart config (ProbeManager), against the stand-ins through the settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProbeTest {

	/**
	 * Expected in what every discovery path reports for the decanter.
	 */
	private static final String DEVICE_ID = "GD02AB3C4D5E6F";
	private static final String KEY = "12345678";

	@BeforeClass
	public static void newDevice() throws Exception {
		AppHost.startStandIns();
		Decanter.start(false, DeviceLinkTest.devicePort());
		Decanter.reachable = true;
	}

	@AfterClass
	public static void oldDevice() throws Exception {
		Decanter.start(true, DeviceLinkTest.devicePort());
	}

	private static String deviceHost() {
		String device = System.getProperty("isommelier.device");
		return device.substring(0, device.lastIndexOf(':'));
	}

	@Test
	public void probeFindsTheDecanter() throws Exception {
		AtomicReference<DeviceItemBean> found = new AtomicReference<>();
		// onSuccess may run once per answering device, so the filter keeps only the one whose IP
		// matches the setting.
		ProbeService.getInstance().start(RuntimeEnvironment.getApplication(), new ProbeResultCallback() {
			@Override
			public void onSuccess(DeviceItemBean device) {
				// other stand-ins on this machine may answer too: keep the one of the setting
				if (deviceHost().equals(device.getIp())) {
					found.set(device);
				}
			}

			@Override
			public void onFailed(Exception e) {
			}
		});
		try {
			AppHost.waitFor(() -> found.get() != null, 5000);
		} finally {
			ProbeService.getInstance().stop();
		}
		DeviceItemBean device = found.get();
		// Fails with a clear message when no matching device answered within the 5 s wait.
		assertNotNull(device);
		assertEquals(DEVICE_ID, device.getDeviceId());
		assertEquals(KEY, device.getKey());
		assertEquals("1.2.268", device.getVersion());
		assertEquals("calveNex_5E6F", device.getDeviceApName());
	}

	@Test
	public void localProbeAndDeviceCloudReportTheDevices() throws Exception {
		// One bean with the right key, one with a wrong key and one with an id the device does not
		// have, so each status outcome is checked in a single run.
		DeviceItemBean mine = new DeviceItemBean.Builder().withDeviceId(DEVICE_ID).withKey(KEY).build();
		DeviceItemBean wrongKey = new DeviceItemBean.Builder().withDeviceId(DEVICE_ID).withKey("00000000").build();
		DeviceItemBean unknown = new DeviceItemBean.Builder().withDeviceId("GD000000000000").withKey(KEY).build();
		LinkedList<DeviceItemBean> devices = new LinkedList<>();
		devices.add(mine);
		devices.add(wrongKey);
		devices.add(unknown);
		// The list callback is ignored: the assertions read the state LocalProbe writes onto the
		// beans passed in.
		LocalProbe.getInstance().start(RuntimeEnvironment.getApplication(), devices, list -> { });
		try {
			// Local and remote answers arrive independently, so the wait lasts until both flags
			// are set on the known device, up to 8 s.
			AppHost.waitFor(() -> mine.isLocalOnline() && mine.isRemoteOnline(), 8000);
		} finally {
			LocalProbe.getInstance().stop();
		}
		assertTrue(mine.isLocalOnline());
		assertTrue(mine.isRemoteOnline());
		assertEquals(DeviceStatus.ONLINE, mine.getDeviceStatus());
		// The known device gets its cloud server address from the cloud. The unknown id is left
		// with an empty string rather than null.
		assertEquals("http://127.0.0.1:6001", mine.getServerIp());
		assertEquals(DeviceStatus.ERROR_PASSWORD, wrongKey.getDeviceStatus());
		assertEquals(DeviceStatus.OFFLINE, unknown.getDeviceStatus());
		assertEquals("", unknown.getServerIp());
	}

	@Test
	public void smartConfigPutsTheDecanterOnTheRouter() throws Exception {
		// Readies Decanter for smart config before ProbeManager starts sending.
		Decanter.awaitSmartConfig();
		AtomicReference<Object> result = new AtomicReference<>();
		// The password holds a non-ASCII character, so it reaches the device as multi-byte text.
		ProbeManager.getInstance().start(RuntimeEnvironment.getApplication(), "Office-Net", "pässword",
				new ProbeCallback() {
					@Override
					public void onSuccess(DeviceItemBean device) {
						result.set(device);
					}

					@Override
					public void onFailed(Exception e) {
						result.set(e);
					}
				});
		try {
			AppHost.waitFor(() -> result.get() != null, 8000);
		} finally {
			ProbeManager.getInstance().stop();
		}
		// If onFailed stored an exception, this cast throws ClassCastException. If nothing
		// arrived, the null result fails on getDeviceId.
		DeviceItemBean device = (DeviceItemBean) result.get();
		assertEquals(DEVICE_ID, device.getDeviceId());
		assertEquals(KEY, device.getKey());
		assertEquals(DeviceStatus.NEW_DEVICE, device.getDeviceStatus());
		// The network name Decanter received must equal the one sent.
		assertEquals("Office-Net", Decanter.upperSsid());
	}
}
