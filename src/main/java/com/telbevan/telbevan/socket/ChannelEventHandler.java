/*
 * Forwards Netty channel lifecycle events to a ConnectionListener and keeps the shared
 * ConnectionState connected flag in step with them. Activation reports a wrapped channel through
 * onConnected and sets the flag. Going inactive calls onOpen and clears it. Each decoded message
 * goes to onMessage and sets it. An exception calls onClose, closes the channel and clears it.
 * This handler sits after the decoder in the pipeline, so msg is whatever that decoder produced.
 */
package com.telbevan.telbevan.socket;

import android.util.Log;

import com.telbevan.telbevan.net.channel.ChannelWrapper;
import com.telbevan.telbevan.net.channel.ConnectionListener;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * net 数据接收处理
 */
public final class ChannelEventHandler extends ChannelInboundHandlerAdapter {

    /**
     * 监听回调
     */
    private ConnectionListener callback;

    /**
     * 实例化处理器
     */
    public ChannelEventHandler(ConnectionListener callback) {
        // The listener is stored as given and used on every event; a null one would make each
        // callback throw.
        this.callback = callback;
    }

    /**
     * 通道注册 channel 会创建新的 ChannelHandlerContext 对象并且调用到该方法
     */
    @Override
    public final void channelRegistered(io.netty.channel.ChannelHandlerContext ctx) throws Exception {
        // Calling super forwards the event to the next handler in the pipeline.
        super.channelRegistered(ctx);
    }

    /**
     * channel 可用且绑定接收到新链接时会调用该方法
     */
    @Override
    public final void channelActive(io.netty.channel.ChannelHandlerContext ctx) throws Exception {
        // 创建一个回话对象
        ChannelWrapper channelWrapper = new ChannelWrapper(ctx.channel());
        // 触发当前 channel 被激活的监听
        callback.onConnected(channelWrapper);
        // The flag is set only after the callback returns, so if onConnected throws the flag keeps
        // its old value.
        ConnectionState.getInstance().setConnected(true);
    }

    /**
     * channel 不可用和与端点断开时 将会调用该方法
     */
    @Override
    public final void channelInactive(io.netty.channel.ChannelHandlerContext ctx) throws Exception {
        // 触发当前连接断开事件
        callback.onOpen();
        ConnectionState.getInstance().setConnected(false);
    }

    /**
     * channel 有数据可读时 将会调用该方法
     */
    @Override
    public final void channelRead(io.netty.channel.ChannelHandlerContext ctx, Object msg) throws Exception {
        // 创建一个回话对象
        ChannelWrapper channelWrapper = new ChannelWrapper(ctx.channel());
        // 触发当前连接上接收到新消息
        callback.onMessage( msg);
        // Each received message also marks the connection as up, even if no activation event has
        // been seen.
        ConnectionState.getInstance().setConnected(true);
    }

    /**
     * ChannelInboundHandler 处理中发生异常 时会触发该方法
     */
    @Override
    public final void exceptionCaught(io.netty.channel.ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // 创建一个回话对象
        ChannelWrapper channelWrapper = new ChannelWrapper(ctx.channel());
        // 触发当前连接被关闭事件
        callback.onClose();
        // 关闭掉当前连接
        channelWrapper.close();
        // Closing an active channel here later fires channelInactive, which calls onOpen as well.
        ConnectionState.getInstance().setConnected(false);
        Log.w("Socket", "---exceptionCaught------" + cause.getLocalizedMessage());
    }

    /**
     * channel 从它的 EventLoop 中取消注册 时会调用该方法
     */
    @Override
    public final void channelUnregistered(io.netty.channel.ChannelHandlerContext ctx) throws Exception {
        super.channelUnregistered(ctx);
    }

    /**
     * 从 channel 中读取数据后 将会调用该方法
     */
    @Override
    public final void channelReadComplete(io.netty.channel.ChannelHandlerContext ctx) throws Exception {
        super.channelReadComplete(ctx);
    }

}
