/*
 * Wraps a Netty Channel so callers can close it, check whether it is open, and send messages.
 */
package com.telbevan.telbevan.net.channel;

import io.netty.channel.Channel;

public class ChannelWrapper {
    public Channel channel;

    public ChannelWrapper(Channel channel) {
        this.channel = channel;
    }

    public void close() {
        channel.close();
    }

    public boolean isOpen() {
        return channel.isOpen();
    }

    /**
     * Synchronized so concurrent callers on one wrapper issue their writes one at a time.
     */
    public synchronized void send(Object msg) {
        channel.writeAndFlush(msg);
    }
}
