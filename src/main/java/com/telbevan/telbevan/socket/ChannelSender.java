/*
 * Thin wrapper over a Netty Channel that closes it, reports whether it is open and writes messages
 * with an immediate flush.
 */
package com.telbevan.telbevan.socket;

import io.netty.channel.Channel;

/**
 * channel 发送封装
 */
public final class ChannelSender {
    /**
     * 对象发送的管道
     */
    private Channel channel;

    /**
     * 根据一个channel回话通道，创建出来一个发送对象
     */
    public ChannelSender(Channel channel) {
        // Every method uses this channel directly; a null one makes each call throw.
        this.channel = channel;
    }


    /**
     * 关闭
     */
    public final void close() {
        channel.close();
    }

    /**
     * channel是否打开
     */
    public final  boolean isOpen() {
        return channel.isOpen();
    }

    /**
     * 同步发送消息
     */
    public synchronized final void write(Object input) {
        //写入消息并刷新
        channel.writeAndFlush(input);
    }

}
