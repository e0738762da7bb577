/*
 * Worker thread that broadcasts a timestamped Probe# packet to UDP port 15103 about every 0.8
 * seconds and starts a ProbeReceiver on the same socket to collect replies. The target comes from
 * the network's broadcast address passed through HostSetting.deviceHost and is resolved anew on
 * each pass. Every third failed send in a run is reported to the listener as a
 * NoInformationException. stopWorker closes the shared socket, which also ends the receiver's
 * loop.
 */
package com.telbevan.telbevan.probe;

import android.content.Context;

import com.util.net.NetUtils;
import com.telbevan.telbevan.common.HostSetting;
import com.telbevan.telbevan.common.WorkerThread;
import com.telbevan.telbevan.exception.NoInformationException;
import com.telbevan.telbevan.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;

public class ProbeSender extends WorkerThread {
    private final static String TAG = ProbeSender.class.getSimpleName();
    /**
     * 连续发送失败的次数
     */
    private int failCount = 0;
    private volatile DatagramSocket socket;
    private ProbeListener listener;
    private Context context;
    private ProbeReceiver receiver;

    public ProbeSender(Context context, ProbeListener l) {
        this.listener = l;
        this.context = context;
        try {
            // Binds 15103 for both sending and receiving; if binding fails the listener gets the
            // error and socket stays null, so sends are skipped and the receiver exits on its
            // first pass.
            socket = new DatagramSocket(15103);
        } catch (SocketException e) {
            Logger.error(TAG, "-----SocketException---------" + e.getLocalizedMessage());
            if (l != null) {
                l.onError(e);
            }
        }
        // The receiver keeps its own reference to this socket, so nulling the field here later
        // does not reach it; closing does.
        receiver = new ProbeReceiver(socket, listener);
    }

    @Override
    public final void stopWorker() {
        super.stopWorker();
        // Closing makes a blocked receive in the receiver thread throw; nulling makes later passes
        // skip sending.
        if (socket != null) {
            socket.close();
            socket = null;
        }
        receiver.stopWorker();
    }

    @Override
    public final void work() throws InterruptedException {
        failCount = 0;
        final Calendar c = Calendar.getInstance();
        // Replies are read on the receiver's own thread while this loop keeps sending.
        receiver.start();

        // Runs until a sleep is interrupted; the InterruptedException leaves work.
        while (true) {
            sleep(1);
            c.setTimeInMillis(System.currentTimeMillis());
            // Format is Probe# then year, month, day, hour, minute, second and weekday joined by
            // dashes, two digits each except year and weekday; e.g. second 7 prints as 07, and
            // Saturday, DAY_OF_WEEK 7, gives 6.
            final String message = "Probe#" + c.get(Calendar.YEAR) + "-" + String.format("%1$02d", c.get(Calendar.MONTH) + 1) + "-"
                    + String.format("%1$02d", c.get(Calendar.DATE)) + "-"
                    + String.format("%1$02d", c.get(Calendar.HOUR_OF_DAY)) + "-"
                    + String.format("%1$02d", c.get(Calendar.MINUTE)) + "-"
                    + String.format("%1$02d", c.get(Calendar.SECOND)) + "-"
                    // 星期日为1，减1后星期日为0
                    + (c.get(Calendar.DAY_OF_WEEK) - 1);

            try {
                InetAddress addr = InetAddress.getByName(HostSetting.deviceHost(NetUtils.Broadcast.getAddress(context).getHostAddress()));
                // The text is ASCII, so msg.length() equals the byte count the packet sends.
                String msg = new String(message.getBytes(), "utf-8");
                DatagramPacket packet = new DatagramPacket(msg.getBytes(), msg.length(), addr, 15103);
                if (socket != null && !socket.isClosed()) {
                    Logger.info(TAG, "-----sendPacket----1-----" + msg);

                    socket.send(packet);
                    Logger.info(TAG, "-----sendPacket-----2----" + msg);
                }
            } catch (UnknownHostException e) {
                Logger.error(TAG, "-----UnknownHostException---------" + e.getLocalizedMessage());
                onSendFailure();
            } catch (IOException e) {
                Logger.error(TAG, "-----IOException---------" + e.getLocalizedMessage());
                onSendFailure();
            }
            sleep(800);
        }
    }

    /**
     * failCount is never cleared by a successful send, so failures 1 and 2 stay silent, failure 3
     * reports and resets to 0, however many sends succeed in between.
     */
    private void onSendFailure() {
        failCount++;
        if (failCount >= 3) {
            failCount = 0;
            if (listener != null) {
                listener.onError(new NoInformationException());
            }
        }
    }
}
