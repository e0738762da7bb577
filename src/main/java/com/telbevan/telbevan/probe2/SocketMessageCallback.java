/*
 * Forwards a socket reply string or a send failure to the caller's ResponseCallback, and does
 * nothing when that callback is null.
 */
package com.telbevan.telbevan.probe2;

import com.telbevan.telbevan.socket.ResponseListener;

class SocketMessageCallback implements ResponseListener {

	private SendThread thread;

	private final com.telbevan.telbevan.callback.ResponseCallback listener;

	SocketMessageCallback(SendThread thread,
			com.telbevan.telbevan.callback.ResponseCallback listener) {
		this.listener = listener;
	}

	@Override
	public void receiveMsg(String response) {
		if (listener != null) {
			listener.onSuccess(response);
		}
	}

	@Override
	public void onFailed(Exception e) {
		if (listener != null) {
			listener.onFailed(e);
		}
	}
}
