/*
 * Process-wide record of the last requested host and port, and of whether the socket is believed
 * to be connected. The channel handler, socket manager, service and facade read or write it
 * through the single instance.
 */
package com.telbevan.telbevan.socket;

/**
 * 连接状态
 */
public class ConnectionState {
    /**
     * 管理类的唯一实现
     */
    private volatile static ConnectionState instance;
    private String host;
    private int port;
    private boolean connected;

    private ConnectionState() {
    }

    /**
     * 获取单例
     */
    public static ConnectionState getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads from each
        // creating one.
        if (instance == null) {
            synchronized (ConnectionState.class) {
                if (instance == null) {
                    instance = new ConnectionState();
                }
            }
        }
        return instance;
    }

    public final String getHost() {
        return host;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final int getPort() {
        return port;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public final boolean isConnected() {
        return connected;
    }

    public final void setConnected(boolean connected) {
        this.connected = connected;
    }
}
