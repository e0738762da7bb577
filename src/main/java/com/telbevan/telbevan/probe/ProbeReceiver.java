/*
 * Worker thread that reads UDP replies from a socket shared with the sender, turns device
 * announcements into DeviceItemBean objects and hands each one to the listener. It skips its own
 * Probe# broadcasts, empty or short packets, and packets that fill the 1024-byte buffer. If no
 * accepted packet arrives for more than six seconds it reports a NoInformationException, and it
 * also reports socket I/O errors. The loop ends on stopWorker, on interrupt, or when the socket is
 * null or closed.
 */
package com.telbevan.telbevan.probe;

import android.text.TextUtils;

import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.common.WorkerThread;
import com.telbevan.telbevan.exception.NoInformationException;
import com.telbevan.telbevan.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public final class ProbeReceiver extends WorkerThread {
    private final static String TAG = "ProbeReceive";
    /**
     * Same socket object the sender binds; the sender closes it on stop, and this loop then sees
     * it closed and exits.
     */
    private volatile DatagramSocket socket;
    private boolean stopped = false;
    private ProbeListener listener;

    public ProbeReceiver(DatagramSocket socket, ProbeListener l) {
        this.listener = l;
        this.socket = socket;
    }

    @Override
    public final void stopWorker() {
        super.stopWorker();
        stopped = true;
    }

    @Override
    public final void work() throws InterruptedException {
        // Cleared on entry so an earlier stopWorker does not end this run at once.
        stopped = false;
        // One 1024-byte buffer and one packet are reused for every receive.
        byte container[] = new byte[1024];
        DatagramPacket packet = new DatagramPacket(container, container.length);
        long lastReceiveTime = System.currentTimeMillis();

        while (!stopped && !interrupted()) {
            try {

                if (socket != null) {

                    // Locks the socket so the null check, closed check and receive act as one
                    // step; a null or closed socket breaks out of the loop.
                    synchronized (socket) {
                        if (socket != null && !socket.isClosed()) {

                            socket.receive(packet);
                        } else {
                            break;
                        }
                    }
                } else {
                    break;
                }


                if (packet.getLength() > 0) {
                    // receive message
                    final String message = new String(packet.getData(), 0, packet.getLength());
                    // Own broadcasts contain Probe# and are ignored, as are messages under 9
                    // characters.
                    if (!TextUtils.isEmpty(message) && message.indexOf("Probe#") < 0 && message.length() >= 9) {
                        // A 1024-character message means the buffer was full and the datagram may
                        // be cut off.
                        if (message.length() == 1024) {
                            // buffer溢出了，丢弃这个
                        } else {
                            Logger.info(TAG, "---probe---->" + message);
                            // Any accepted message resets the silence timer, even one without GD.
                            lastReceiveTime = System.currentTimeMillis();
                            // parse message
                            final String ip = packet.getAddress().toString().substring(1);

                            if (listener != null) {
                                if (message.contains("GD")) {
                                    lastReceiveTime = System.currentTimeMillis();

                                    // Limit -1 keeps trailing empty fields; at least seven fields
                                    // are needed, and fields 0 to 5 feed withDeviceId, withKey,
                                    // withMcutypeName, withVersion, withMcuVersion and withData.
                                    final String[] params = message.split("#", -1);
                                    if (params.length > 6) {
                                        // Rebuilds the first six fields with separators to measure
                                        // the prefix, e.g. A#B#C#D#E#F#ap#x gives length 12, so
                                        // the AP name is ap#x and may itself contain #.
                                        final StringBuffer buf = new StringBuffer();
                                        for (int i = 0; i < 6; i++) {
                                            buf.append(params[i]).append("#");
                                        }
                                        DeviceItemBean device = new DeviceItemBean.Builder()
                                                .withIp(ip)
                                                .withDeviceId(params[0])
                                                .withKey(params[1])
                                                .withMcutypeName(params[2])
                                                .withVersion(params[3])
                                                .withMcuVersion(params[4])
                                                .withData(params[5])
                                                .build();
                                        device.setDeviceApName(message.substring(buf.length()));
                                        listener.onDevice(device);
                                    }
                                }
                            }
                        }
                    }
                }
                // check if there is a receive timeout
                if ((System.currentTimeMillis() - lastReceiveTime) > (2 * 3000)) {
                    lastReceiveTime = System.currentTimeMillis();
                    if (listener != null) {
                        listener.onError(new NoInformationException());
                    }
                }
            } catch (IOException e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }
    }
}
