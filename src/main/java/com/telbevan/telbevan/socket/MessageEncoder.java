/*
 * Outbound encoder that turns each non-empty string into UTF-8 bytes for the channel; it adds no
 * length header, so any framing must already be in the string.
 */
package com.telbevan.telbevan.socket;

import android.util.Log;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

import java.nio.CharBuffer;
import java.util.List;

/**
 * net协议编码器
 * 
 *
 */
public final class MessageEncoder extends StringEncoder {

	/**
	 * 实例化一个 UTF-8 编码器
	 */
	public MessageEncoder() {
		super(CharsetUtil.UTF_8);
	}

	@Override
	protected final void encode(ChannelHandlerContext ctx, CharSequence msg, List<Object> out) throws Exception {
		// 如果发送的是空字符串，则跳过该字符串
		if (msg.length() == 0) {
			// An empty string produces no output, so nothing is written for it.
			return;
		}
        Log.d("Socket", "-----encode------msg--->" + msg);

		// 将 String 编码成 Buffer
		ByteBuf encoded = ByteBufUtil.encodeString(ctx.alloc(), CharBuffer.wrap(msg), CharsetUtil.UTF_8);
		// 加入输出列表
		out.add(encoded);
	}

}
