package com.telbevan.telbevan.common;

import android.app.Application;
import android.text.TextUtils;

import com.a.a.a.p;
import com.a.a.o;
import com.a.a.t;
import com.a.a.x;
import com.telbevan.telbevan.net.http.BaseJsonRequest;
import com.telbevan.telbevan.socket.SocketFacade;

/**
 * getInstance() returns null until onCreate has run.
 */
public class BaseApplication extends Application {

    private o requestQueue;
    private static BaseApplication instance;
    private static final String TAG = BaseApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This runs after instance is set, so anything it reaches that calls getInstance() gets
        // this application.
        SocketFacade.getInstance();
    }

    public static synchronized BaseApplication getInstance() {
        return instance;
    }

    private o getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = p.a(this, null, -1);
        }

        return requestQueue;
    }

    public final <T> void addToRequestQueue(BaseJsonRequest<T> req, String tag) {
        req.a(new t(5000, 1, 1.0F));
        // A null or empty tag falls back to "BaseApplication". cancelAll needs that tag to cancel
        // such requests.
        req.a(TextUtils.isEmpty(tag) ? TAG : tag);
        x.b("Adding request to queue: %s", req.a_9());
        if (requestQueue == null) {
            requestQueue = p.a(this, null, -1);
        }
        requestQueue.a(req);
    }

    private <T> void addToRequestQueue(BaseJsonRequest<T> req) {
        addToRequestQueue(req, "");
    }

    /**
     * Does nothing if no request has been queued yet.
     */
    public final void cancelAll(Object tag) {
        if (requestQueue != null) {
            requestQueue.a(tag);
        }
    }
}
