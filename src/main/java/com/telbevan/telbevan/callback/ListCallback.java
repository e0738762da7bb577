package com.telbevan.telbevan.callback;

/**
 * Receives every message the device sends over the socket (its "data3" field).
 */
public interface ListCallback {

    void onReceiveMsg(String msg);
}
