/*
 * Copies a list of name-value pairs into RequestParams and sends them through ApiHttpClient as a
 * POST or a GET.
 */
package com.calvenex.isommelier.http;

import com.loopj.android.http.RequestParams;
import com.b.a.a.h;

import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * 云端接口请求
 */
public class ApiClientHelper {

	/**
	 * @param method "POST" 或 "GET"
	 */
	public static void doApiRequest(String url, List<BasicNameValuePair> params, String method, h handler) {
		RequestParams pParams = new RequestParams();
		// A null list sends the request with no parameters.
		if (params != null) {
			for (BasicNameValuePair item : params) {
				pParams.put(item.getName(), item.getValue());
			}
		}
		// Only the exact string "POST" posts; any other value, including null or "post", becomes a
		// GET.
		if ("POST".equals(method)) {
			ApiHttpClient.post(url, pParams, handler);
		} else {
			ApiHttpClient.get(url, pParams, handler);
		}
	}
}
