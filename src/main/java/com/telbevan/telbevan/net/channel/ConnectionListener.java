/*
 * Callbacks for connection events: open, connected with a channel wrapper, incoming message, and
 * close; each may throw.
 */
package com.telbevan.telbevan.net.channel;

public interface ConnectionListener {
    void onOpen() throws Exception;

    void onConnected(ChannelWrapper channel) throws Exception;

    void onMessage(Object message) throws Exception;

    void onClose() throws Exception;
}
