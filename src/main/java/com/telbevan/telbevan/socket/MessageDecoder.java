/*
 * Splits the inbound byte stream into frames and turns each one into a message object. A frame is
 * a six-byte header whose characters, with any "##" removed, give a hexadecimal length, followed
 * by that many bytes plus two more. The body is read as a string and classified as a keep-alive or
 * a JSON command. Until a whole frame has arrived, nothing is emitted and the header is read again
 * on the next call.
 */
package com.telbevan.telbevan.socket;

import android.text.TextUtils;

import com.telbevan.telbevan.log.Logger;
import com.telbevan.telbevan.net.message.BaseMsg;
import com.telbevan.telbevan.net.message.KeepConnectMsg;
import com.telbevan.telbevan.net.message.ReceiveMsg;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * net协议解码器，解决粘包现象
 * 协议是
 * 6字节头部（16进制数据长度+##）+消息内容
 */
public final class MessageDecoder extends ByteToMessageDecoder {

    private String tag = "Decoder";

    @Override
    protected final void decode(io.netty.channel.ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        // Rewinds to the last mark, so a header consumed on an earlier call that found too few
        // body bytes is read again here.
        in.resetReaderIndex();
        // 收到的数据长度
        int length = in.readableBytes();
        if (length < 6)
            return;
        ByteBuf headBuf = in.readBytes(6);
        byte[] head = new byte[headBuf.readableBytes()];
        headBuf.readBytes(head);
        headBuf.release();
        String headStr = new String(head).replace("##", "");
        // Example: header "001A##" becomes "001A", giving 26; a header that is not valid hex gives
        // 0 from parseHex.
        int bodyLength = parseHex(headStr);
        if (bodyLength < 0) {
            // 长度非法，丢弃已缓存的数据
            in.skipBytes(in.readableBytes());
            // All buffered bytes are skipped and the mark is moved past them, so the bad data is
            // dropped before the exception is raised.
            in.markReaderIndex();
            throw new CorruptedFrameException("Invalid frame length: " + headStr);
        }
        // Two bytes beyond the stated length are read, so "001A##" waits for 28 bytes after the
        // header.
        int des = bodyLength + 2;
        if (in.readableBytes() < des) {
            // Not enough bytes yet: the reader is rewound and nothing is added, so the decoder
            // runs again when more data arrives.
            in.resetReaderIndex();
        } else {
            if (des > 0) {
                ByteBuf buf = in.readBytes(des);
                byte[] req = new byte[buf.readableBytes()];
                buf.readBytes(req);
                buf.release();
                String decoded = new String(req);
                Logger.error(tag, "-----1---decoded=" + decoded);
                BaseMsg baseMsg = parseMessage(decoded);
                out.add(baseMsg);
                in.discardReadBytes();
            }
        }
    }

    private int frameLength(ByteBuf buf) {
        byte[] req = new byte[buf.readableBytes()];
        buf.readBytes(req);
        String msgFramLength = new String(req).replace("##", "");
        return parseHex(msgFramLength) + 2;
    }

    /**
     * Empty text gives null, and text containing "KeepConnect" gives a KeepConnectMsg. Any other
     * text must be JSON with an integer "wifi_cmd", which is carried in a ReceiveMsg. Text that is
     * not JSON or lacks that integer falls back to a KeepConnectMsg.
     */
    private static BaseMsg parseMessage(String decoded) {
        BaseMsg baseMsg = null;
        if (TextUtils.isEmpty(decoded)) {
            baseMsg = null;
        } else if (decoded.contains("KeepConnect")) {
            baseMsg = new KeepConnectMsg();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(decoded);
                int msgType = jsonObject.getInt("wifi_cmd");
                baseMsg = new ReceiveMsg(msgType, jsonObject.toString());
            } catch (JSONException e) {
                baseMsg = new KeepConnectMsg();
            }
        }
        return baseMsg;
    }

    /**
     * Returns 0 when the string is not valid hexadecimal, so a garbled header reads as a
     * zero-length body.
     */
    private static int parseHex(String hexString) {
        int outPutNum = 0;
        try {
            outPutNum = Integer.parseInt(hexString, 16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return outPutNum;
    }


}
