/*
 * Owns the Netty event loop group, Bootstrap and channel used to reach the server. connect builds
 * missing pieces lazily, reuses a channel that is still open, and returns a new ChannelWrapper for
 * it. close tears everything down and sets the closed flag that SocketService checks before
 * scheduling a reconnect.
 */
package com.telbevan.telbevan.socket;

import com.telbevan.telbevan.common.HostSetting;
import com.telbevan.telbevan.net.channel.ChannelWrapper;
import com.telbevan.telbevan.net.channel.ConnectionListener;
import com.telbevan.telbevan.net.channel.Connector;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

/**
 * socket 管理类
 *
 */
public class SocketManager implements Connector {

    /**
     * 管理类的唯一实现
     */
    private volatile static SocketManager instance;
    /**
     * net 通道事件循环组
     */
    private EventLoopGroup eventLoopGroup;
    /**
     * net 启动项
     */
    private Bootstrap bootstrap;
    /**
     * 管道
     */
    private Channel channel;
    /**
     * Socket通道
     */
    private ChannelWrapper connection;

    /**
     * socket是否被主动关闭
     */
    private boolean closed = false;

    private SocketManager() {
    }

    /**
     * 获取单例
     */
    public static SocketManager getInstance() {
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketManager();
                }
            }
        }
        return instance;
    }

    /**
     * 连接socket
     */
    @Override
    public synchronized final ChannelWrapper connect(String address, int port, ConnectionListener callback) throws Exception {
        // Clearing the flag lets a later unexpected disconnect trigger the service's automatic
        // reconnect again.
        closed = false;
        // close shuts the group down and nulls it, so a new group is created here after close or
        // once the old one has terminated.
        if (eventLoopGroup == null || eventLoopGroup.isTerminated()) {
            //通过nio方式来接收连接和处理连接
            eventLoopGroup = new NioEventLoopGroup();
        }
        // The bootstrap binds the group only when it is created; close also nulls the bootstrap,
        // so the next one picks up the new group.
        if (bootstrap == null) {
            //创建bootstrap对象，配置参数
            bootstrap = new Bootstrap();
            //设置线程组
            bootstrap.group(eventLoopGroup);
            //设置客户端的通道实现类型
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        }
        // The initializer is replaced on each call so a newly opened channel uses this callback;
        // an already open channel keeps its old pipeline.
        bootstrap.handler(new PipelineInitializer(callback));
        //客户端开启
        //启动客户端去连接服务器端
        if (channel == null || !channel.isOpen()) {
            // sync blocks the calling thread until the connection attempt finishes and throws if
            // it fails, which is why the service reconnects from a separate thread.
            channel = bootstrap.connect(HostSetting.deviceHost(address), port).sync().channel();
        }
        connection = new ChannelWrapper(channel);
        return connection;
    }


    /**
     * 标记为未连接，并关闭当前打开的通道
     */
    @Override
    public final boolean isConnected() throws Exception {
        // Clears the connected flag, closes any open connection and returns true in every case.
        ConnectionState.getInstance().setConnected(false);
        if (connection != null && connection.isOpen()) {
            connection.close();
        }
        return true;
    }

    private void initBootstrap() {
        closed = false;
        if (eventLoopGroup == null || eventLoopGroup.isTerminated()) {
            //通过nio方式来接收连接和处理连接
            eventLoopGroup = new NioEventLoopGroup();
        }
        if (bootstrap == null) {
            //创建bootstrap对象，配置参数
            bootstrap = new Bootstrap();
            //设置线程组
            bootstrap.group(eventLoopGroup);
            //设置客户端的通道实现类型
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        }
    }


    public final boolean isConnected2() {
        // Reports open only when a connection wrapper exists and is open; a false result also
        // clears the shared connected flag.
        boolean result = connection != null && connection.isOpen();
       if(!result){
           ConnectionState.getInstance().setConnected(false);
       }
        return result;

    }

    /**
     * 关闭
     */
    public final void close() {
        ConnectionState.getInstance().setConnected(false);
        // closed is set before the group and channel are shut down, so the service treats the
        // resulting inactive event as deliberate.
        closed = true;
        if (eventLoopGroup != null) {
            eventLoopGroup.shutdownGracefully();
            eventLoopGroup = null;
        }
        if (bootstrap != null) {
            bootstrap = null;
        }
        if (connection != null && connection.isOpen()) {
            connection.close();
        }
    }

    public final boolean isClosed() {
        return closed;
    }

    private void markClosed(boolean closed) {
        this.closed = true;
    }

}
