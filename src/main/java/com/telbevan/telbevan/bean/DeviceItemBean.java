/*
 * Holds the serializable record of one device: its identity and addresses, three separate online
 * flags, a probe time, firmware version strings, a data string, a DeviceStatus and an AP name.
 * Records are made either with the no-argument constructor and setters, or with the nested
 * Builder, which copies nine fields at once. A built record keeps every online flag false,
 * lastProbeTime at zero and deviceApName null until setters change them. isSameDevice compares
 * only some fields, so two records can count as the same device while other values, such as
 * timestamps, differ.
 */
package com.telbevan.telbevan.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class DeviceItemBean implements Serializable {

    /**
     * The fixed value keeps serialized instances readable after changes to the class, as long as
     * the field layout stays compatible.
     */
    private static final long serialVersionUID = -3282508854166618457L;

    private String deviceId;
    private String key;
    private String serverIp;
    private String ip;
    /**
     * online, localOnline and remoteOnline are set independently; nothing here derives one from
     * the others.
     */
    private boolean online;
    private boolean localOnline;
    private boolean remoteOnline;
    /**
     * No unit is enforced here; it stays 0 until setLastProbeTime is called, and the Builder never
     * sets it.
     */
    private long lastProbeTime;
    private String version;
    private String mcuVersion;
    private String mcutypeName;
    private String data;
    /**
     * Null whenever the record was built without withDeviceStatus or never had setDeviceStatus
     * called.
     */
    private DeviceStatus deviceStatus;
    private String deviceApName;


    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isLocalOnline() {
        return localOnline;
    }

    public void setLocalOnline(boolean localOnline) {
        this.localOnline = localOnline;
    }

    public boolean isRemoteOnline() {
        return remoteOnline;
    }

    public void setRemoteOnline(boolean remoteOnline) {
        this.remoteOnline = remoteOnline;
    }

    public long getLastProbeTime() {
        return lastProbeTime;
    }

    public void setLastProbeTime(long lastProbeTime) {
        this.lastProbeTime = lastProbeTime;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    public String getMcutypeName() {
        return mcutypeName;
    }

    public void setMcutypeName(String mcutypeName) {
        this.mcutypeName = mcutypeName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(DeviceStatus deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public String getDeviceApName() {
        return deviceApName;
    }

    public void setDeviceApName(String deviceApName) {
        this.deviceApName = deviceApName;
    }

    /**
     * Prints all fourteen fields in declaration order; null strings and a null deviceStatus show
     * as "null", and an enum value shows as its constant name.
     */
    @Override
    public final String toString() {
        String string = "DeviceItemBean [deviceId=" + deviceId + ", key=" + key + ", serverIp=" + serverIp
                + ", ip=" + ip + ", isOnline=" + online
                + ", isLocalOnline=" + localOnline
                + ", isRemoteOnline=" + remoteOnline + ", lastProbeTime=" + lastProbeTime
                + ", version=" + version + ", mcuVersion=" + mcuVersion + ", mcutypeName="
                + mcutypeName
                + ", data=" + data + ", deviceStatus=" + deviceStatus + ", deviceApName=" + deviceApName + "]";
        return string;
    }

    /**
     * Needed for setter-based construction; every field starts null, false or 0.
     */
    public DeviceItemBean() {

    }

    /**
     * Reachable only through Builder.build; it fills nine fields, including serverIp and
     * mcutypeName, which isSameDevice later ignores.
     */
    private DeviceItemBean(Builder builder) {
        deviceId = builder.deviceId;
        key = builder.key;
        ip = builder.ip;
        serverIp = builder.serverIp;
        deviceStatus = builder.deviceStatus;
        version = builder.version;
        mcuVersion = builder.mcuVersion;
        mcutypeName = builder.mcutypeName;
        data = builder.data;
    }

    /**
     * Returns false for null; otherwise deviceId, key, data, ip, version and mcuVersion must match
     * under TextUtils.equals, where two nulls are equal. deviceStatus is compared with == and
     * localOnline must also match. serverIp, mcutypeName, online, remoteOnline, lastProbeTime and
     * deviceApName are ignored. For example, records that differ only in lastProbeTime, 1000
     * versus 4000, count as the same device, but records that differ only in localOnline, true
     * versus false, do not.
     */
    public boolean isSameDevice(DeviceItemBean deviceItemBean) {
        return deviceItemBean != null && TextUtils.equals(deviceItemBean.getDeviceId(), deviceId) && TextUtils.equals(deviceItemBean.getKey(), key)
                && TextUtils.equals(deviceItemBean.getData(), data) && TextUtils.equals(deviceItemBean.getIp(), ip)
                && deviceItemBean.getDeviceStatus() == deviceStatus && TextUtils.equals(deviceItemBean.getVersion(), version)
                && TextUtils.equals(deviceItemBean.getMcuVersion(), mcuVersion) && deviceItemBean.isLocalOnline() == localOnline;
    }

    /**
     * Each with-method overwrites one field and returns the same builder for chaining, so a second
     * call to the same method keeps only the last value.
     */
    public static class Builder {
        private String deviceId;
        private String key;
        private String serverIp;
        private String ip;
        private String version;
        private String mcuVersion;
        private String mcutypeName;
        private String data;
        private DeviceStatus deviceStatus;

        public Builder() {
        }

        public Builder withDeviceId(String val) {
            deviceId = val;
            return this;
        }

        public Builder withKey(String val) {
            key = val;
            return this;
        }

        public Builder withServerIp(String val) {
            serverIp = val;
            return this;
        }

        public Builder withIp(String val) {
            ip = val;
            return this;
        }

        public Builder withVersion(String val) {
            version = val;
            return this;
        }

        public Builder withMcuVersion(String val) {
            mcuVersion = val;
            return this;
        }

        public Builder withMcutypeName(String val) {
            mcutypeName = val;
            return this;
        }

        public Builder withData(String val) {
            data = val;
            return this;
        }

        public Builder withDeviceStatus(DeviceStatus val) {
            deviceStatus = val;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new record holding the builder's current
         * field values.
         */
        public DeviceItemBean build() {
            return new DeviceItemBean(this);
        }
    }
}
