/*
 * Singleton that sends JSON commands to a device, either over the shared socket client or, when no
 * socket connection is up, over HTTP to the device's server address. connect, disconnect and
 * reconnect drive SocketFacade on port 6002, and ConnectionState keeps the current host. send
 * picks the path: sendAsync wraps the command with CommandBuilder and hands it to a SendThread,
 * while postRequest wraps it the same way and posts it with an HttpResponseAdapter. Every failure
 * goes to the caller's ResponseCallback when one is given.
 */
package com.telbevan.telbevan.probe2;

import android.text.TextUtils;

import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.callback.ListCallback;
import com.telbevan.telbevan.callback.ResponseCallback;
import com.telbevan.telbevan.net.http.HttpHelper;
import com.telbevan.telbevan.socket.ConnectionState;
import com.telbevan.telbevan.socket.SocketFacade;
import com.protocol.command.CommandBuilder;

public class DeviceManager {

	private static volatile DeviceManager instance;

	/**
	 * Shared by all DeviceManager calls; SendThread reads it directly.
	 */
	static volatile SocketFacade client = SocketFacade.getInstance();

	public boolean isConnected() {
		return ConnectionState.getInstance().isConnected();
	}

	public void connect(String host) {
		// An empty host is ignored. A live connection to the same host is kept, and a connection
		// to another host is closed before the new connect.
		if (TextUtils.isEmpty(host))
			return;
		if (isConnected()) {
			if (TextUtils.equals(host, ConnectionState.getInstance().getHost()))
				return;

			disconnect();
		}

		client.connect(host, 6002);
	}

	public void disconnect() {
		client.disconnect();
	}

	public void reconnect() {
		// Reuses the host that ConnectionState last held, and does nothing while a connection is
		// up.
		if (!isConnected())
			client.connect(ConnectionState.getInstance().getHost(),
					6002);
	}

	public void setListener(ListCallback callback) {
		client.setReceiveListener(callback);
	}

	public void close() {
		client.clearReceiveListener();
	}

	public void send(DeviceItemBean device, String json,
                     ResponseCallback listener) {
		if (device == null) {
			if (listener != null) {
				listener.onFailed(new Exception("either ip or serverIp can not be null"));
			}
		} else if (isConnected()) {
			sendAsync(device.getIp(), device.getDeviceId(), json, listener);
		} else {
			postRequest(device.getServerIp(), device.getDeviceId(), json,
					listener);
		}
	}

	/**
	 * @param url     the device's server IP
	 */
	public void postRequest(String url, String ssid, String json,
                            ResponseCallback listener) {
		// Checked in this order, so an empty url is reported before an empty device id.
		if (TextUtils.isEmpty(url)) {
			if (listener != null) {
				listener.onFailed(new Exception("Url is empty"));
			}
		} else if (TextUtils.isEmpty(ssid)) {
			if (listener != null) {
				listener.onFailed(new Exception("deviceId is empty"));
			}
		} else {
			String order = CommandBuilder.buildDeviceCommand(ssid, json);
			HttpHelper.post(url, order, new HttpResponseAdapter(this, listener));
		}
	}

	public void sendAsync(String ip, String ssid, String json,
                          ResponseCallback listener) {
		if (!isConnected()) {
			if (listener != null) {
				listener.onFailed(new Exception("please make sure socket is created"));
			}
		} else if (TextUtils.isEmpty(ssid)) {
			if (listener != null) {
				listener.onFailed(new Exception("deviceId is empty"));
			}
		} else {
			String order = CommandBuilder.buildDeviceCommand(ssid, json);
			// The send runs on a new thread so the caller is not held up by the socket write.
			new SendThread(this, order, listener).start();
		}
	}

	private DeviceManager() {
	}

	public static DeviceManager getInstance() {
		// Double-checked locking; the volatile field makes the fully built instance visible to
		// other threads.
		if (instance == null) {
			synchronized (DeviceManager.class) {
				if (instance == null) {
					instance = new DeviceManager();
				}
			}
		}
		return instance;
	}

}
