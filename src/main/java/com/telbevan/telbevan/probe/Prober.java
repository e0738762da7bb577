/*
 * Contract for a device prober: start with a context, a device list and a callback for list
 * changes, then stop.
 */
package com.telbevan.telbevan.probe;

import android.content.Context;

import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.callback.DeviceListCallback;

import java.util.LinkedList;

public interface Prober {
    public void stop();

    public void start(Context context, LinkedList<DeviceItemBean> devices, DeviceListCallback listener);
}
