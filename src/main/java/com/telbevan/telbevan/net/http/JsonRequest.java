/*
 * Request that sends a fixed string body and turns the reply into a JSONObject. The public
 * constructor always passes method code 1, while the private one takes any code. d_4 returns the
 * stored body, and a(k) decodes and parses the response bytes. a_18 casts the parsed value back to
 * JSONObject and hands it to the success listener.
 */
package com.telbevan.telbevan.net.http;

import com.a.a.k;
import com.a.a.m;
import com.a.a.r;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonRequest extends BaseJsonRequest {

    private String body;

    private r.b<JSONObject> listener;

    @Override
    protected final void a_18(Object object) {
        JSONObject response = (JSONObject) object;
        listener.a(response);
    }


    private JsonRequest(int method, String url, String body, r.b<JSONObject> listener, r.a_2 errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = body;
    }

    public JsonRequest(String url, String body, r.b<JSONObject> listener, r.a_2 errorListener) {
        super(1, url, errorListener);
        this.listener = listener;
        this.body = body;
    }

    @Override
    protected final String d_4() throws com.a.a.a_2 {
        return body;
    }

    @Override
    protected final r<JSONObject> a(k networkResponse) {
        r result;
        try {
            String jsonString =
                    new String(networkResponse.a_7,
                            HttpHeaderParser.parseCharset(networkResponse.a_8));
            // parseCacheHeaders builds the cache entry from the same response's headers.
            result = r.a(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            result = r.a(new m(e));
        } catch (JSONException je) {
            result = r.a(new m(je));
        }
        return result;
    }

    private void notifyListener(JSONObject object) {
        listener.a(object);
    }
}
