/*
 * Thread that sends one command string over the shared DeviceManager socket client and routes the
 * reply or failure to the caller's callback through a SocketMessageCallback.
 */
package com.telbevan.telbevan.probe2;

class SendThread extends Thread {
	private DeviceManager manager;

	private final String payload;
	private final com.telbevan.telbevan.callback.ResponseCallback listener;

	SendThread(DeviceManager manager, String payload,
			com.telbevan.telbevan.callback.ResponseCallback listener) {
		this.payload = payload;
		this.listener = listener;
	}

	@Override
	public void run() {
		DeviceManager.client.sendMessage(payload,
                new SocketMessageCallback(this, listener));
	}
}
