/*
 * Sends requests to the server one at a time and hands replies back to listeners. sendRequest
 * keeps only the newest pending request. sendNext sends it when no reply is awaited and starts a
 * two-second timer, and either a reply in onMessage or the timer's end releases the next send. A
 * heartbeat goes out after fifteen seconds without sends, and a dropped channel schedules a
 * reconnect unless the manager was closed on purpose. Scheduling uses one static Android Handler,
 * so the class must first be loaded on a thread with a Looper.
 */
package com.telbevan.telbevan.socket;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telbevan.telbevan.callback.ListCallback;
import com.telbevan.telbevan.log.Logger;
import com.telbevan.telbevan.net.channel.ChannelWrapper;
import com.telbevan.telbevan.net.channel.ConnectionListener;
import com.telbevan.telbevan.net.message.BaseMsg;
import com.telbevan.telbevan.net.message.KeepConnectMsg;
import com.telbevan.telbevan.net.message.ReceiveMsg;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * socket服务
 *
 */
public class SocketService implements ConnectionListener {
    /**
     * Keyed by request content, so the same text is never queued twice; insertion order lets
     * takeLast find the newest entry.
     */
    static final LinkedHashMap<String, PendingRequest> pendingRequests = new LinkedHashMap<>();
    private static final String TAG = "Socket";
    private static volatile SocketService instance;
    /**
     * Listener of the request currently in flight; onMessage and the timer's onFinish report to
     * it.
     */
    ResponseListener listener;
    /**
     * True from a send until a reply or timeout; while it is set, sendNext leaves requests
     * pending.
     */
    volatile boolean waiting = false;
    int timeoutCount = 0;
    private ChannelWrapper connection;
    private final Runnable reconnectTask = new Runnable() {
        @Override
        public final void run() {
            // connect blocks until the attempt finishes, so it runs on its own thread rather than
            // on the Handler's.
            new Thread() {
                @Override
                public final void run() {
                    if (!SocketManager.getInstance().isConnected2()) {
                        try {
                            SocketManager.getInstance().connect(ConnectionState.getInstance().getHost()
                                    , ConnectionState.getInstance().getPort(), SocketService.this);
                            ConnectionState.getInstance().setConnected(true);
                        } catch (Exception e) {
                            ConnectionState.getInstance().setConnected(false);
                            synchronized (SocketService.this) {
                                // A failed attempt drops any pending request.
                                pendingRequests.clear();
                            }
                            Logger.warn(TAG, e.getLocalizedMessage());
                        }
                    }
                }
            }.start();
        }
    };
    /**
     * Two-second reply window; onFinish reports failure to the listener of the request last sent,
     * then lets the next one go. onFinish runs inside the timer's lock, so the next send, which
     * takes this service's lock and starts the timer, is posted rather than called there.
     */
    private final CountDownTimer responseTimer = new CountDownTimer(2000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            waiting = true;
        }

        /**
         * 实在超出没有返回的话
         */
        @Override
        public void onFinish() {
            if (listener != null) {
                listener.onFailed(new Exception("No information was received by socket within 2 seconds"));
            }
            waiting = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendNext();
                }
            });
            // Counts consecutive timeouts and wraps to zero at three; onMessage resets it.
            timeoutCount++;
            if (timeoutCount == 3) {
                timeoutCount = 0;
            }
        }

    };
    /**
     * 心跳间隔（毫秒）
     */
    private long heartbeatInterval = 15 * 1000;
    private HeartbeatTask heartbeatTask = new HeartbeatTask();
    /**
     * 处理器
     */
    private static Handler handler = new Handler();
    /**
     * Receives the "data3" value of every ReceiveMsg, whichever request it answers.
     */
    private ListCallback receiveListener;
    /**
     * 上次活动时间
     */
    private long lastActivityTime = 0;

    private SocketService() {
    }

    /**
     * 获取单例
     */
    public static SocketService getInstance() {
        if (instance == null) {
            synchronized (SocketService.class) {
                if (instance == null) {
                    instance = new SocketService();
                }
            }
        }
        return instance;
    }

    /**
     * 回话创建事件
     */
    @Override
    public final void onConnected(ChannelWrapper channel) throws Exception {
        // Stores the wrapper that sendRequest and sendNext write to; removing before posting keeps
        // a single heartbeat pending.
        connection = channel;
        handler.removeCallbacks(heartbeatTask);
        handler.postDelayed(heartbeatTask, heartbeatInterval);
    }

    /**
     * 连接断开事件，未被主动关闭时2秒后重连
     */
    @Override
    public final void onOpen() throws Exception {
        handler.removeCallbacks(heartbeatTask);
        synchronized (this) {
            pendingRequests.clear();
        }
        handler.removeCallbacks(reconnectTask);
        // isClosed is true only after SocketManager.close, so a deliberate disconnect gets no
        // reconnect; removing first keeps at most one reconnect queued.
        if (!SocketManager.getInstance().isClosed()) {
            handler.postDelayed(reconnectTask, 2000);
        }

    }

    /**
     * 连接异常回调
     */
    @Override
    public final void onClose() throws Exception {
        // Only the heartbeat stops here; the handler then closes the channel, whose inactive event
        // reaches onOpen.
        handler.removeCallbacks(heartbeatTask);
    }

    @Override
    public final void onMessage(Object o) throws Exception {
        // Captured first because sendNext below replaces listener with the next request's
        // listener.
        ResponseListener answered = listener;
        /**
         * 先停掉响应计时
         */
        responseTimer.cancel();
        // Cancelling stops onFinish from reporting a failure; any message, heartbeat replies
        // included, counts as the awaited reply.
        waiting = false;
        timeoutCount = 0;
        /**
         * 提前发送下一条
         */
        sendNext();
        if (answered != null) {
            if (o != null) {
                // The decoder emits BaseMsg objects, and only a ReceiveMsg is delivered. Its body
                // is parsed as JSON and its "data3" field passed on, e.g.
                // {"wifi_cmd":5,"data3":"ok"} gives "ok". optString gives an empty string when the
                // field is missing.
                BaseMsg baseMsg = (BaseMsg) o;
                if (baseMsg instanceof ReceiveMsg) {
                    JSONObject msg = new JSONObject(baseMsg.getMsgBody());
                    String result = msg.optString("data3");
                    Logger.info(TAG, "result=" + result);
                    answered.receiveMsg(result);
                }
            }
        }
        // receiveListener gets the same value whether or not a request listener was set.
        if (receiveListener != null) {
            if (o != null) {
                BaseMsg baseMsg = (BaseMsg) o;
                if (baseMsg instanceof ReceiveMsg) {
                    JSONObject msg = new JSONObject(baseMsg.getMsgBody());
                    String result = msg.optString("data3");
                    Logger.info(TAG, "result=" + result);
                    receiveListener.onReceiveMsg(result);
                }
            }
        }
    }


    /**
     * 发送请求
     */
    public synchronized final void sendRequest(final String content, ResponseListener listener) {
        // Requests made while disconnected or with empty content are dropped without calling the
        // listener.
        if (connection != null && connection.isOpen() && !TextUtils.isEmpty(content)) {
            synchronized (pendingRequests) {
                // Repeating content that is already pending keeps the earlier entry and its
                // listener. New content replaces whatever was pending, so at most one request
                // waits. A heartbeat queued during a wait therefore replaces the pending request.
                if (!pendingRequests.containsKey(content)) {
                    //只保留最新的一个请求
                    if (pendingRequests.size() > 0) {
                        pendingRequests.clear();
                    }
                    PendingRequest pendingRequest = new PendingRequest(content, listener);
                    pendingRequests.put(content, pendingRequest);

                }
            }
            sendNext();
        }
    }

    /**
     * 发送处于等待发送队列的请求
     */
    final synchronized void sendNext() {
        if (pendingRequests.size() != 0) {
            PendingRequest request = takeLast(pendingRequests);
            // While a reply is awaited the request stays pending; onMessage or the timer's
            // onFinish calls sendNext again.
            if (!waiting) {
                listener = request.getListener();
                connection.send(request.getContent());
                waiting = true;
                responseTimer.start();
                Logger.info(TAG, "---sendLocal---" + request.getContent());
                //发送完毕移除
                pendingRequests.remove(request.getContent());
                //发送了消息 更新上次消息发送时间
                lastActivityTime = SystemClock.elapsedRealtime();
                /**
                 * 取消现有的心跳任务，重新计时后发送
                 */
                handler.removeCallbacks(heartbeatTask);
                // Each send pushes the next heartbeat a full interval later.
                handler.postDelayed(heartbeatTask, heartbeatInterval);
            }
        }
    }

    /**
     * Walks the entries to the end and returns the last one inserted, or null for an empty map.
     */
    private synchronized PendingRequest takeLast(LinkedHashMap<String, PendingRequest> map) {
        PendingRequest result = null;
        if (map != null && map.size() != 0) {
            Set<Map.Entry<String, PendingRequest>> entrySet = map.entrySet();
            for (Map.Entry<String, PendingRequest> entry : entrySet) {
                result = entry.getValue();
            }
        }
        return result;
    }


    /**
     * 心跳任务
     */
    final class HeartbeatTask implements Runnable {
        /**
         * 外部类
         */
        private SocketService outer = SocketService.this;

        @Override
        public final void run() {
            /**
             * 判断和上次活动时间的间隔，来决定是否发送心跳包
             */
            if ((SystemClock.elapsedRealtime() - outer.lastActivityTime) < outer.heartbeatInterval) {
                // Too soon since the last send, so the check repeats one full interval later.
                // lastActivityTime starts at 0, so on the first run the elapsed time is the whole
                // time since boot.
                handler.postDelayed(this, outer.heartbeatInterval);
                return;
            }
            KeepConnectMsg msgBody = new KeepConnectMsg();
            // A null listener means a heartbeat timeout reports to no one; the heartbeat goes
            // through the same queue as requests.
            outer.sendRequest(msgBody.getMsgBody(), null);
        }
    }

    public synchronized final void reset() {
        // Closing the manager first sets its closed flag, so the disconnect that follows schedules
        // no reconnect; both tasks are removed in case one is already queued.
        SocketManager.getInstance().close();
        handler.removeCallbacks(reconnectTask);
        handler.removeCallbacks(heartbeatTask);
        pendingRequests.clear();
    }

    public final void setReceiveListener(ListCallback listener) {
        this.receiveListener = listener;
    }

    public final void clearReceiveListener() {
        this.receiveListener = null;
    }
}
