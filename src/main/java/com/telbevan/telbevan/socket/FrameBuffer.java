/*
 * Collects incoming ByteBuf slices into one buffer of an expected size and hands it out as a byte
 * array once that size is filled. The sized constructor and all the methods that fill or drain the
 * buffer are private, and the public constructor leaves the buffer null.
 */
package com.telbevan.telbevan.socket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 一个帧缓存，用于缓存一个完整的协议
 */
public final class FrameBuffer {
	// 帧缓存
    private ByteBuf buffer;
    //是否缓存完成
    private boolean complete = true;
 
    public FrameBuffer() {
    	
    }
 
    /**
     * 实例化一个帧缓存，以长度确定的长度
     * @param length 确定的长度
     */
    private FrameBuffer(int length) {
        buffer = Unpooled.buffer(length);
    }
 
    /**
     * 往帧缓存添加一段缓存，如果帧缓存还未写满则complete为false
     * @param buffer 下一段缓存
     */
    private void append(ByteBuf buffer) {
    	// Consumes all readable bytes of the incoming slice; complete becomes true only when the
    	// frame buffer has no writable space left.
    	buffer.readBytes(this.buffer, buffer.readableBytes());
        if(this.buffer.writableBytes()==0) {
        	complete = true;
        }else {
        	complete = false;
        }
    }
 
    /**
     * 当前是否已经接收了一个完整的帧缓存
     * @return true表示接受完整，false表示接收不完整
     */
    private  boolean isComplete() {
        return complete;
    }
 
    /**
     * 交割当前缓存
     * @return 帧缓存
     */
    private byte[] drain() {
    	byte[] bs = null;
        // Returns null while the frame is still incomplete.
        if ( complete ) {
            //已经完成，则输出缓存
        	bs = toByteArray(buffer);
            // The buffer is released after copying, so drain yields the bytes once and the buffer
            // must not be used again.
            buffer.release();
        }
 
        return bs;
    }
    //ByteBuff转成byte数组
    private static byte[] toByteArray(ByteBuf byteBuf){
    	byte[] byteArray = new byte[byteBuf.readableBytes()];
		byteBuf.readBytes(byteArray);
		return byteArray;
    }
    
}
