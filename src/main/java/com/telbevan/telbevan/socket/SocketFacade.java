/*
 * Static entry points that pass connection, sending and listener calls to the SocketManager and
 * SocketService singletons. Those two are stored only inside getInstance, so it must have run once
 * before any static method is used.
 */
package com.telbevan.telbevan.socket;

import com.telbevan.telbevan.callback.ListCallback;
import com.telbevan.telbevan.log.Logger;

/**
 * net 外观类
 * <p>
 * 负责将管理类、connector、service类组合在一起使用
 * 类似于一个外观，让所有需要使用到net功能的地方都简化
 */
public class SocketFacade {
    private static final String TAG = "Socket";
    private static volatile SocketFacade instance;
    private static SocketManager manager;
    private static SocketService service;


    private SocketFacade() {
    }

    /**
     * 获取实例
     */
    public static SocketFacade getInstance() {
        if (instance == null) {
            synchronized (SocketFacade.class) {
                if (instance == null) {
                    instance = new SocketFacade();
                    manager = SocketManager.getInstance();
                    service = SocketService.getInstance();
                }
            }
        }
        return instance;
    }

    public static void connect(String host, int port) {
        // Host and port are stored before the attempt so the service's reconnect task can reuse
        // them; a failed attempt is only logged and leaves the flag false.
        ConnectionState.getInstance().setHost(host);
        ConnectionState.getInstance().setPort(port);
        try {
            manager.connect(host, port,
                    service);
        } catch (Exception e) {
            e.printStackTrace();
            ConnectionState.getInstance().setConnected(false);
        }
    }


    public static void sendMessage(String msg, ResponseListener listener) {
        if (msg != null) {
            Logger.info(TAG, "params=" + msg);
        }
        // Null or empty messages are passed on anyway; the service ignores them.
        service.sendRequest(msg, listener);
    }

    private static boolean isConnected() {
        return manager.isConnected2();
    }

    /**
     * 仅仅是close
     */
    public static void disconnect() {
        // reset marks the manager closed, so the channel going down afterwards does not schedule a
        // reconnect.
        service.reset();
    }

    public static void setReceiveListener(ListCallback listener) {
        service.setReceiveListener(listener);
    }

    public static void clearReceiveListener() {
        service.clearReceiveListener();
    }

    private void reconnect() {
        service.reset();
        connect(ConnectionState.getInstance().getHost(), ConnectionState.getInstance().getPort());
    }
}
