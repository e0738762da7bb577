/*
 * Serializable base for messages that carry a type fixed by the subclass constructor, an integer
 * uid and a text body.
 */
package com.telbevan.telbevan.net.message;

import java.io.Serializable;

public abstract class BaseMsg implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = -2913778651728896967L;

    /**
     * 唯一ID
     */
    private int uid;

    /**
     * 消息的类型
     */

    private MsgType msgType;

    /**
     * 消息的内容
     */

    private String msgBody;

    /**
     * Subclasses pass their fixed type here; uid stays 0 and body stays null until the setters are
     * called.
     */
    public BaseMsg(MsgType msgType) {
        this.msgType = msgType;
    }

    public final String getMsgBody() {
        return msgBody;
    }

    public final void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    private MsgType getMsgType() {
        return msgType;
    }

    private void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    private int getUid() {
        return uid;
    }

    public final void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Final, so every subclass prints the same format: type, quoted body, then uid.
     */
    @Override
    public final String toString() {
        return "BaseMsg{" +
                "mMsgType=" + msgType +
                ", mMsgBody='" + msgBody + '\'' +
                ", Uid=" + uid +
                '}';
    }

}
