/*
 * Keeps one lazily created AsyncHttpClient shared by every request, with a 25-second timeout.
 */
package com.calvenex.isommelier.http;

import com.loopj.android.http.RequestParams;
import com.b.a.a.h;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.util.LogHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.telbevan.telbevan.common.HostSetting;

/**
 * 异步HTTP请求（云端接口），请求头带 Accept-Language。
 * 设备的页面（路径以 /wop_ 开头）发给设备，其他发给云端服务器
 */
public class ApiHttpClient {

	private static final String TAG = "ApiHttpClient";
	private static final int TIMEOUT = 25 * 1000;

	private static AsyncHttpClient client;

	/**
	 * synchronized so two first calls cannot create two clients. The header is set again on each
	 * call, so a change to App.Accept_Language takes effect on the next request.
	 */
	private static synchronized AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
			client.setTimeout(TIMEOUT);
		}
		client.addHeader("Accept-Language", App.Accept_Language);
		return client;
	}

	private static String getAbsoluteUrl(String url) {
		// Any URL containing "/wop_" anywhere, not only at its start, goes to the device; null and
		// every other URL go to HostSetting.cloudUrl.
		if (url != null && url.contains("/wop_")) {
			return HostSetting.deviceUrl(url);
		}
		return HostSetting.cloudUrl(url);
	}

	public static void get(String url, h handler) {
		// Only the relative URL is logged, before it is resolved to a host.
		LogHelper.i(TAG, "GET " + url);
		getClient().get(getAbsoluteUrl(url), handler);
	}

	public static void get(String url, RequestParams params, h handler) {
		LogHelper.i(TAG, "GET " + url);
		getClient().get(getAbsoluteUrl(url), params, handler);
	}

	public static void post(String url, h handler) {
		LogHelper.i(TAG, "POST " + url);
		getClient().post(getAbsoluteUrl(url), handler);
	}

	public static void post(String url, RequestParams params, h handler) {
		LogHelper.i(TAG, "POST " + url);
		getClient().post(getAbsoluteUrl(url), params, handler);
	}
}
