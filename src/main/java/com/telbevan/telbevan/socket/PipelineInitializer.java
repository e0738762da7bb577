/*
 * Builds each new channel's pipeline: inbound bytes pass through MessageDecoder and then
 * ChannelEventHandler, while outbound strings pass through MessageEncoder.
 */
package com.telbevan.telbevan.socket;

import com.telbevan.telbevan.net.channel.ConnectionListener;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;

/**
 * net初始化器
 *
 */
public final class PipelineInitializer extends ChannelInitializer<Channel> {


    /**
     * 回调函数
     */
    private ConnectionListener callback;

    /**
     * 实例化一个初始化器
     */
    public PipelineInitializer(ConnectionListener callback) {
        this.callback = callback;
    }

    @Override
    protected final void initChannel(Channel ch) throws Exception {
        // Runs once per channel, so each channel gets its own decoder, whose buffered partial
        // frame must not be shared; all handlers report to the one listener.
        ChannelPipeline pipeline = ch.pipeline();
        pipeline.addLast("decoder", new MessageDecoder());
        pipeline.addLast("encoder", new MessageEncoder());
        pipeline.addLast("handler", new ChannelEventHandler(callback));
    }

}
