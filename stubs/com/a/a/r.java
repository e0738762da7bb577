// Stands in for Volley's com.android.volley.Response (with its Listener and ErrorListener) under the
// obfuscated name com.a.a.r used by the telbevan SDK; wraps the real Response of Volley 1.0.19.
package com.a.a;

import com.android.volley.Cache;
import com.android.volley.Response;

public class r<T> {

    final Response<T> response;

    private r(Response<T> response) {
        this.response = response;
    }

    /** Response.success */
    public static <T> r<T> a(T result, Cache.Entry cacheEntry) {
        return new r<T>(Response.success(result, cacheEntry));
    }

    /** Response.error */
    public static <T> r<T> a(w error) {
        return new r<T>(Response.<T>error(error));
    }

    /** Response.ErrorListener */
    public interface a_2 {
        void a(w error);
    }

    /** Response.Listener */
    public interface b<T> {
        void a(T response);
    }
}
