package com.telbevan.telbevan.callback;

import com.telbevan.telbevan.bean.DeviceItemBean;

import java.util.LinkedList;

/**
 * Told when the probed device list changes. The probes report under both names;
 * onDeviceListChanged hands on to onDevicesChanged unless overridden.
 */
public interface DeviceListCallback {

    void onDevicesChanged(LinkedList<DeviceItemBean> devices);

    default void onDeviceListChanged(LinkedList<DeviceItemBean> devices) {
        onDevicesChanged(devices);
    }
}
