/*
 * Publishes itself as a static singleton on creation, creates the SocketFacade singleton at
 * startup, and owns one lazily created Volley RequestQueue. Requests enter through
 * addToRequestQueue, which tags them and creates the queue on first use; cancelAll acts only once
 * a queue exists.
 */
package com.telbevan.telbevan.common;

import android.app.Application;
import android.text.TextUtils;

import com.a.a.t;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.telbevan.telbevan.net.http.BaseJsonRequest;
import com.telbevan.telbevan.socket.SocketFacade;

public class BaseApplication extends Application {

    private RequestQueue requestQueue;
    private static BaseApplication instance;
    private static final String TAG = BaseApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getInstance returns null until the application has been created.
        instance = this;
        // The returned instance is discarded; the call only forces creation at launch.
        SocketFacade.getInstance();
    }

    public static synchronized BaseApplication getInstance() {
        return instance;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, null, -1);
        }

        return requestQueue;
    }

    public final <T> void addToRequestQueue(BaseJsonRequest<T> req, String tag) {
        req.a(new t(5000, 1, 1.0F));
        // A null or empty tag falls back to TAG, the string "BaseApplication", so all untagged
        // requests share that one tag for cancelAll.
        req.a(TextUtils.isEmpty(tag) ? TAG : tag);
        VolleyLog.d("Adding request to queue: %s", req.a_9());
        // The queue is created here as well, so the first request works without going through
        // getRequestQueue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, null, -1);
        }
        requestQueue.add(req);
    }

    private <T> void addToRequestQueue(BaseJsonRequest<T> req) {
        addToRequestQueue(req, "");
    }

    public final void cancelAll(Object tag) {
        // Before the first request the queue is null, and the call does nothing.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
