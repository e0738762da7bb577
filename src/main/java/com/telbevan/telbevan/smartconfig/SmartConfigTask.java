/*
 * Runs on its own worker thread next to a MulticastSender. It listens on UDP port 15103 with an
 * 800 ms receive timeout, so the loop keeps waking to check the 60 s deadline and to resend
 * "RMTConfig" even when no packet arrives. stopWorker runs on another thread, and the socket and
 * stopped flag it touches are shared with that thread through volatile fields. A run ends with at
 * most one listener callback. No callback is made when it ends because of stopWorker or an
 * interrupt.
 */
package com.telbevan.telbevan.smartconfig;

import android.content.Context;

import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.bean.DeviceStatus;
import com.telbevan.telbevan.callback.ProbeCallback;
import com.telbevan.telbevan.common.HostSetting;
import com.telbevan.telbevan.common.WorkerThread;
import com.telbevan.telbevan.exception.ConfigureTimeoutException;
import com.telbevan.telbevan.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/**
 * Waits, on UDP port 15103, for the device that the MulticastSender is configuring:
 * <ol>
 * <li>the device answers "RMTSMARTCONFIGACK" once it has read the credentials; the sender is
 * stopped;</li>
 * <li>the app then sends "RMTConfig" to the device every 3 s;</li>
 * <li>the device answers "RMTConfigSuccess#deviceId#key..." once it is on the network; the
 * listener gets it as a NEW_DEVICE.</li>
 * </ol>
 * Nothing within 60 s gives the listener a ConfigureTimeoutException.
 */
public class SmartConfigTask extends WorkerThread {
    private static final String TAG = "SmartConfigTask";
    private static final long CONFIGURE_TIMEOUT_MILLIS = 60000;
    private static final long CONFIG_INTERVAL_MILLIS = 3000;

    private final ProbeCallback listener;
    private final MulticastSender sender;
    private volatile DatagramSocket socket;
    private volatile boolean stopped = false;

    public SmartConfigTask(Context context, ProbeCallback listener, MulticastSender sender) {
        this.listener = listener;
        this.sender = sender;
    }

    @Override
    public void work() throws InterruptedException {
        stopped = false;
        final long startTime = System.currentTimeMillis();
        // Starting at 0 means the first "RMTConfig" goes out on the first pass after an ACK,
        // because now - 0 is far above 3000.
        long lastConfigTime = 0;
        InetAddress deviceAddress = null;
        int devicePort = 0;
        // One 1024-byte buffer is reused for every receive; a longer datagram is cut to 1024
        // bytes.
        byte[] container = new byte[1024];
        try {
            // The socket is created unbound because setReuseAddress only takes effect if it is
            // called before bind.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(15103));
            socket.setSoTimeout(800);

            while (!stopped && !interrupted()) {
                long now = System.currentTimeMillis();
                if (now - startTime > CONFIGURE_TIMEOUT_MILLIS) {
                    sender.stopWorker();
                    if (listener != null) {
                        listener.onFailed(new ConfigureTimeoutException());
                    }
                    return;
                }
                // This only runs once an ACK has set deviceAddress. For example, an ACK at 10 s
                // gives sends at about 10, 13, 16 s and so on, until success or the deadline.
                if (deviceAddress != null && now - lastConfigTime >= CONFIG_INTERVAL_MILLIS) {
                    byte[] config = "RMTConfig".getBytes();
                    socket.send(new DatagramPacket(config, config.length, deviceAddress, devicePort));
                    lastConfigTime = now;
                }

                DatagramPacket packet = new DatagramPacket(container, container.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    // A timeout is normal here; looping back rechecks the deadline and the resend
                    // interval.
                    continue;
                }
                // Only packet.getLength() bytes are decoded, so leftovers from an earlier, longer
                // packet in the shared buffer are not read; the platform default charset is used.
                String message = new String(packet.getData(), 0, packet.getLength());
                String ip = packet.getAddress().getHostAddress();
                Logger.info(TAG, "---config---->" + message);
                if (message.contains("RMTSMARTCONFIGACK")) {
                    sender.stopWorker();
                    // The reply goes to the ACK's source IP, passed through
                    // HostSetting.deviceHost, and to its source port.
                    deviceAddress = InetAddress.getByName(HostSetting.deviceHost(ip));
                    devicePort = packet.getPort();
                    // Resetting this to 0 makes the next pass send "RMTConfig" at once instead of
                    // waiting out the interval.
                    lastConfigTime = 0;
                } else if (message.contains("RMTConfigSuccess")) {
                    sender.stopWorker();
                    // Text before the marker is dropped, and split with -1 keeps empty fields. For
                    // example, "xRMTConfigSuccess#D1#K9" gives ["RMTConfigSuccess","D1","K9"]; a
                    // missing id or key becomes null.
                    String[] params = message.substring(message.indexOf("RMTConfigSuccess")).split("#", -1);
                    DeviceItemBean device = new DeviceItemBean.Builder()
                            .withIp(ip)
                            .withDeviceId(params.length > 1 ? params[1] : null)
                            .withKey(params.length > 2 ? params[2] : null)
                            .withDeviceStatus(DeviceStatus.NEW_DEVICE)
                            .build();
                    if (listener != null) {
                        listener.onSuccess(device);
                    }
                    return;
                }
            }
        } catch (IOException e) {
            // Closing the socket in stopWorker also lands here; that is no failure.
            if (!stopped) {
                sender.stopWorker();
                if (listener != null) {
                    listener.onFailed(e);
                }
            }
        } finally {
            close();
        }
    }

    @Override
    public void stopWorker() {
        // The flag is set before the socket is closed, so the IOException that the close raises in
        // receive is seen as a stop and reported to no one.
        stopped = true;
        super.stopWorker();
        close();
    }

    private void close() {
        // The volatile field is read once into a local, so another thread nulling it between the
        // check and close() cannot cause a NullPointerException.
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
            socket = null;
        }
    }
}
