/*
 * Receives devices found by local probing and any errors raised while probing.
 */
package com.telbevan.telbevan.probe;

import com.telbevan.telbevan.bean.DeviceItemBean;

public interface ProbeListener {
    public void onDevice(DeviceItemBean device);

    public void onError(Exception e);
}
