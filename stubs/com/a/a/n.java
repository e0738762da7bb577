// Stands in for Volley's com.android.volley.Request under the obfuscated name com.a.a.n used by the
// telbevan SDK (net/http/BaseJsonRequest, JsonRequest, common/BaseApplication); hands on to the real
// Request of com.mcxiaoke.volley:library 1.0.19.
package com.a.a;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

public abstract class n<T> extends Request<T> {

    /** The URL takes the cloud setting in HttpHelper, where the SDK builds its requests. */
    public n(int method, String url, final r.a_2 errorListener) {
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.a(error instanceof w ? (w) error : new w(error));
                }
            }
        });
    }

    /** setRetryPolicy */
    public void a(t retryPolicy) {
        setRetryPolicy(retryPolicy);
    }

    /** setTag */
    public void a(Object tag) {
        setTag(tag);
    }

    /** getUrl */
    public String a_9() {
        return getUrl();
    }

    /** getHeaders */
    public Map<String, String> a_13() throws a_2 {
        return Collections.emptyMap();
    }

    /** The request body as text; null for none. */
    protected String d_4() throws a_2 {
        return null;
    }

    /** parseNetworkResponse */
    protected abstract r<T> a(k response);

    /** deliverResponse */
    protected abstract void a_18(T response);

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return a_13();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        String body = d_4();
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        r<T> result = a(new k(response));
        return result == null ? null : result.response;
    }

    @Override
    protected void deliverResponse(T response) {
        a_18(response);
    }
}
