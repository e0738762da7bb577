package com.telbevan.telbevan.callback;

import com.telbevan.telbevan.bean.DeviceItemBean;

/**
 * Every device a local probe finds, and every probe error.
 */
public interface ProbeResultCallback {

    void onSuccess(DeviceItemBean device);

    void onFailed(Exception e);
}
