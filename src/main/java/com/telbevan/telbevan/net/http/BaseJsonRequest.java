/*
 * Request base for the app's JSON HTTP calls; it forwards method, URL and error listener to its
 * parent and overrides a_13 to return a fresh header map on each call.
 */
package com.telbevan.telbevan.net.http;

import com.a.a.n;
import com.a.a.r;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseJsonRequest<T> extends n<T> {

    public BaseJsonRequest(int method, String url, r.a_2 listener) {
        super(method, url, listener);
    }

    @Override
    public final Map<String, String> a_13() throws com.a.a.a_2 {
        // These values repeat Constants' CHARSET, CONTENT_TYPE_JSON and USER_AGENT, so changing
        // one place leaves the other unchanged.
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Charset", "UTF_8");
        headerMap.put("Content-Type", "json/application");
        headerMap.put("User-Agent", "WIFI-JX");
        return headerMap;
    }
}
