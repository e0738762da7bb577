package com.telbevan.telbevan.callback;

/**
 * Reply to one command sent to a device (its "data3" field), or the failure.
 */
public interface ResponseCallback {

    void onSuccess(String response);

    void onFailed(Exception e);
}
