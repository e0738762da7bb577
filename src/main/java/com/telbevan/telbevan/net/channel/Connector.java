/*
 * Opens a connection to a host and port, reports events to a listener, and tells whether it is
 * connected.
 */
package com.telbevan.telbevan.net.channel;

public interface Connector {
    /**
     * 连接
     *
     * @return 连接成功即返回ChannelWrapper
     */
    ChannelWrapper connect(String host, int port, ConnectionListener listener) throws Exception;

    boolean isConnected() throws Exception;
}
