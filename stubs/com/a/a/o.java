// Stands in for Volley's com.android.volley.RequestQueue under the obfuscated name com.a.a.o used by
// the telbevan SDK; wraps the real queue.
package com.a.a;

import com.android.volley.RequestQueue;

public class o {

    private final RequestQueue queue;

    public o(RequestQueue queue) {
        this.queue = queue;
    }

    /** add */
    public <T> n<T> a(n<T> request) {
        queue.add(request);
        return request;
    }

    /** cancelAll */
    public void a(Object tag) {
        queue.cancelAll(tag);
    }
}
