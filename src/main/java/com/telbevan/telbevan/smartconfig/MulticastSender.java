package com.telbevan.telbevan.smartconfig;

import com.telbevan.telbevan.common.HostSetting;
import com.telbevan.telbevan.common.WorkerThread;
import com.telbevan.telbevan.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * Sends the smart-config rounds (packets of the lengths SmartConfigEncoder gives) to the multicast
 * group 239.20.255.250, port 15103, over and over until stopped. The group goes through
 * HostSetting.deviceHost.
 */
public class MulticastSender extends WorkerThread {
    private static final String TAG = "MulticastSender";

    private final int[] lengths;
    private volatile MulticastSocket socket;

    public MulticastSender(int[] lengths) {
        this.lengths = lengths;
    }

    @Override
    public void work() throws InterruptedException {
        int max = 0;
        for (int length : lengths) {
            max = Math.max(max, length);
        }
        byte[] buffer = new byte[max];
        try {
            socket = new MulticastSocket();
            socket.setTimeToLive(1);
            InetAddress group = InetAddress.getByName(HostSetting.deviceHost("239.20.255.250"));
            while (!interrupted()) {
                for (int length : lengths) {
                    socket.send(new DatagramPacket(buffer, length, group, 15103));
                    sleep(10);
                }
                sleep(250);
            }
        } catch (IOException e) {
            // Also how stopWorker ends a send in progress: it closes the socket.
            Logger.warn(TAG, "-----IOException---------" + e.getLocalizedMessage());
        } finally {
            close();
        }
    }

    @Override
    public void stopWorker() {
        super.stopWorker();
        close();
    }

    private void close() {
        MulticastSocket s = socket;
        if (s != null) {
            s.close();
            socket = null;
        }
    }
}
