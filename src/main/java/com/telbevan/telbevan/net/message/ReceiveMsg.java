/*
 * Received message of type RECEIVE; the no-argument constructor leaves uid at 0 and body null, and
 * the other constructor sets both.
 */
package com.telbevan.telbevan.net.message;

/**
 * 接收消息
 */
public final class ReceiveMsg extends BaseMsg {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 2758594125223084198L;

    public ReceiveMsg() {
        super(MsgType.RECEIVE);
    }

    public ReceiveMsg(int uid, String msg) {
        super(MsgType.RECEIVE);
        setMsgBody(msg);
        setUid(uid);
    }

}
