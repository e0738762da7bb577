package com.telbevan.telbevan.callback;

import com.telbevan.telbevan.bean.DeviceItemBean;

/**
 * Result of a smart-config run: the configured device, or why it failed (e.g. a
 * ConfigureTimeoutException).
 */
public interface ProbeCallback {

    void onSuccess(DeviceItemBean device);

    void onFailed(Exception e);
}
