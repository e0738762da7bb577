package com.calvenex.isommelier.common;

/**
 * 下载或上传的接口
 *
 */
public interface MyProgressListenner {
	/**
	 * 当前已经传输了多少字节（byte）
	 * @param progress	字节数
	 */
	public void transferred(long progress);
}
