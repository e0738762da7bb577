package com.telbevan.telbevan.net.message;

/**
 * 消息类型: heartbeat or received data.
 */
public enum MsgType {
    HEART,
    RECEIVE
}
