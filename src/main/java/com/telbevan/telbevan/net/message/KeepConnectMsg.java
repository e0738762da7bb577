/*
 * Heartbeat message of type HEART whose uid of -1 and fixed body are all set in the constructor.
 */
package com.telbevan.telbevan.net.message;

/**
 * 心跳包
 */
public final class KeepConnectMsg extends BaseMsg {
    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 9126644516468556157L;
    /**
     * 心跳包内容
     */
    private static final String KEEP_CONNECT = "KeepConnect";

    public KeepConnectMsg() {
        super(MsgType.HEART);
        setUid(-1);
        setMsgBody(KEEP_CONNECT);
    }
}
