package com.telbevan.telbevan.socket;

/**
 * 用于服务器返回的消息
 */
public interface ResponseListener {

    /**
     * 接收了消息
     *
     * @param body 消息内容
     */
    void receiveMsg(String body);

    /**
     * 接收消息发送异常
     */
    void onFailed(Exception e);

}
