/*
 * Four device states; DeviceItemBean.isSameDevice compares them with ==.
 */
package com.telbevan.telbevan.bean;

public enum DeviceStatus {
    ERROR_PASSWORD,
    NEW_DEVICE,
    ONLINE,
    OFFLINE
}
