package com.calvenex.isommelier.common;

/**
 * 网络变化的接口
 *
 */
public interface NetChangeListener {

	/**
	 * 当网络发生变化的时候调用
	 * @param netStatus 当前网络状态
	 */
	void onNetChange(int netStatus);
}
