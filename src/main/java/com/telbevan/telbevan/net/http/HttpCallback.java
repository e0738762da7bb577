package com.telbevan.telbevan.net.http;

import org.json.JSONObject;

/**
 * Result of an HttpHelper request: the reply as one JSON object, or the error text.
 */
public interface HttpCallback {

    void receiveSuccess(JSONObject response);

    void receiveFailed(String error);
}
