package com.telbevan.telbevan.socket;

import java.io.Serializable;

/**
 * 带有监听回调的待发送请求
 *
 */
public final class PendingRequest implements Serializable {
    private static final long serialVersionUID = -7348336463862637749L;

    /**
     * 待发送的请求内容
     */
    private String content;
    /**
     * 监听回调
     */
    private ResponseListener listener;

    /**
     * 实例化一个待发送的请求
     *
     * @param content  带发送的请求内容
     * @param listener 监听回调
     */
    public PendingRequest(String content, ResponseListener listener) {
        // SocketService uses the content as the map key, so requests with equal content count as
        // one.
        this.content = content;
        this.listener = listener;
    }

    /**
     * 获取待发送的请求内容
     *
     * @return 内容
     */
    public final String getContent() {
        return content;
    }

    /**
     * 待发送的请求内容
     *
     * @param content 内容
     */
    private void setContent(String content) {
        this.content = content;
    }

    /**
     * 获取监听回调
     *
     * @return 监听回调
     */
    public final ResponseListener getListener() {
        // May be null; heartbeat requests carry no listener.
        return listener;
    }

    /**
     * 监听回调
     *
     * @param listener 监听回调
     */
    private void setListener(ResponseListener listener) {
        this.listener = listener;
    }

}
