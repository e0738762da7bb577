package com.calvenex.isommelier.sdk;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.util.AcrossDataUtils;
import com.calvenex.isommelier.util.AcrossUtils;
import com.calvenex.isommelier.util.HexUtils;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.callback.ResponseCallback;
import com.telbevan.telbevan.probe2.DeviceManager;
import com.telbevan.telbevan.socket.SocketService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import standin.Decanter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The SDK's link to a new-generation decanter (DeviceManager over SocketFacade/SocketService and
 * netty), against the decanter stand-in through the device setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceLinkTest {

	private static final String DEVICE_ID = "GD02AB3C4D5E6F";

	@BeforeClass
	public static void newDevice() throws Exception {
		AppHost.startStandIns();
		Decanter.start(false, devicePort());
	}

	@AfterClass
	public static void oldDevice() throws Exception {
		DeviceManager.getInstance().disconnect();
		Decanter.inUse = false;
		Decanter.start(true, devicePort());
	}

	static int devicePort() {
		String device = System.getProperty("isommelier.device");
		return Integer.parseInt(device.substring(device.lastIndexOf(':') + 1));
	}

	/** An "AA" frame for the device info command (33), built as AcrossGetTool builds its frames. */
	private static String deviceInfoFrame() {
		String unique = App.getInstance().getAppId().replaceAll("-", "").substring(0, 12).toUpperCase();
		String msg = "0000" + unique + AcrossUtils.getInt2HexStr(7) + "330000";
		String body = AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossHexFrameLength(msg) + msg);
		return "AA" + body + AcrossUtils.replaceAllAA2AA55(HexUtils.getAcrossSignHex(body));
	}

	private static DeviceItemBean device(String serverIp) {
		// the device's own IP: DeviceManager reaches it through the device setting
		return new DeviceItemBean.Builder().withDeviceId(DEVICE_ID).withIp("10.10.100.254").withServerIp(serverIp).build();
	}

	private static final class Reply implements ResponseCallback {
		final AtomicReference<Object> result = new AtomicReference<>();

		@Override
		public void onSuccess(String response) {
			result.set(response);
		}

		@Override
		public void onFailed(Exception e) {
			result.set(e);
		}
	}

	/** Sends the device info command to the device and waits up to millis for its answer (null: none). */
	private static Object ask(DeviceItemBean device, long millis) throws InterruptedException {
		Reply reply = new Reply();
		DeviceManager.getInstance().send(device, deviceInfoFrame(), reply);
		AppHost.waitFor(() -> reply.result.get() != null, millis);
		return reply.result.get();
	}

	/** The SDK's link to the device, once it is up (or 3 s have passed). */
	private static DeviceManager connected() throws InterruptedException {
		DeviceManager manager = DeviceManager.getInstance();
		manager.connect(device(null).getIp());
		AppHost.waitFor(manager::isConnected, 3000);
		return manager;
	}

	@Test
	public void connectsSendsACommandAndKeepsTheLinkAlive() throws Exception {
		DeviceManager manager = connected();
		assertTrue(manager.isConnected());

		String data3 = (String) ask(device(null), 3000);
		assertTrue(AcrossUtils.verifyMsg(data3));
		String[] parts = AcrossUtils.parseMsg(data3);
		assertEquals("33", parts[1]);
		assertEquals("10A0000001", AcrossDataUtils.getDeviceInfos(parts[3]).getProductId());
		assertEquals("1.2.268", AcrossDataUtils.getDeviceInfos(parts[3]).getWifiVersion());

		// 15 s without a send: the heartbeat goes out and the device's answer keeps the link up
		int beats = Decanter.keepAlives;
		AppHost.idle(Duration.ofSeconds(16));
		AppHost.waitFor(() -> Decanter.keepAlives > beats, 3000);
		assertTrue(Decanter.keepAlives > beats);
		AppHost.idle(Duration.ofSeconds(3));
		assertTrue(manager.isConnected());
		manager.disconnect();
	}

	@Test
	public void reconnectsWhenTheDeviceDropsTheLink() throws Exception {
		DeviceManager manager = connected();
		assertTrue(manager.isConnected());
		Decanter.start(false, devicePort()); // the device restarts: the link drops
		AppHost.waitFor(() -> !manager.isConnected(), 3000);
		assertFalse(manager.isConnected());
		AppHost.waitFor(manager::isConnected, 5000); // the SDK connects again 2 s later
		assertTrue("not connected again", manager.isConnected());
		assertEquals("33", AcrossUtils.parseMsg((String) ask(device(null), 3000))[1]);
		manager.disconnect();
	}

	/**
	 * The reply window runs out (onFinish, on the main thread, inside the timer's lock) while a send
	 * thread holds the service and starts the timer: neither waits for the other.
	 */
	@Test
	public void aRunOutReplyWindowAndASendDoNotWaitForEachOther() throws Exception {
		DeviceManager manager = connected();
		SocketService service = SocketService.getInstance();
		Decanter.inUse = true;
		try {
			service.sendRequest(deviceInfoFrame(), null);
			CountDownLatch holding = new CountDownLatch(1);
			Thread sender = new Thread(() -> {
				synchronized (service) {
					holding.countDown();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
					service.sendRequest(deviceInfoFrame(), null);
				}
			});
			sender.start();
			holding.await();
			AppHost.idle(Duration.ofSeconds(3));
			sender.join(5000);
			assertFalse(sender.isAlive());
			AppHost.idle(Duration.ofSeconds(3)); // the second send's window runs out too
		} finally {
			Decanter.inUse = false;
			manager.disconnect();
		}
	}

	@Test
	public void sendsWithoutLinkOverTheDeviceCloudAndReportsFailures() throws Exception {
		DeviceManager manager = DeviceManager.getInstance();
		manager.disconnect();

		Reply none = new Reply();
		manager.send(null, deviceInfoFrame(), none);
		assertTrue(none.result.get() instanceof Exception);

		Reply noServer = new Reply();
		manager.send(device(""), deviceInfoFrame(), noServer);
		assertEquals("Url is empty", ((Exception) noServer.result.get()).getMessage());

		// not connected: posted to the device's cloud server, which relays it to the device
		assertEquals("33", AcrossUtils.parseMsg((String) ask(device("http://127.0.0.1:6001"), 5000))[1]);

		// connected, but the device (held by another phone) stays silent: failed after 2 s
		connected();
		Decanter.inUse = true;
		try {
			assertTrue(ask(device(null), 4000) instanceof Exception);
		} finally {
			Decanter.inUse = false;
			manager.disconnect();
		}
	}
}
