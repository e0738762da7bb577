/*
 * Sends JSON string bodies to cloud endpoints and reports the outcome to an HttpCallback. Both
 * senders log the params, build a JsonRequest against HostSetting.cloudUrl(url), and queue it
 * through BaseApplication.getInstance(), which is used directly and so needs the application to be
 * created first. On success the callback gets receiveSuccess before the result is logged; on error
 * a non-null error is logged before receiveFailed gets its localized message. postWithTag differs
 * from post only in passing a caller tag, which cancelRequests can later use to drop that group.
 */
package com.telbevan.telbevan.net.http;

import com.a.a.r;
import com.a.a.w;
import com.telbevan.telbevan.common.BaseApplication;
import com.telbevan.telbevan.common.HostSetting;
import com.telbevan.telbevan.log.Logger;

import org.json.JSONObject;

@SuppressWarnings("unused")
public final class HttpHelper {

    private static final String TAG = "Http";

    private static void postWithTag(String url, String params, String tag, final HttpCallback callback) {
        Logger.info(TAG, "params=" + params);
        JsonRequest request = new JsonRequest(HostSetting.cloudUrl(url), params, new r.b<JSONObject>() {
            @Override
            public final void a(JSONObject object) {
                // With a null callback the response is dropped and not logged, because logging
                // sits inside this check.
                if (callback != null) {
                    callback.receiveSuccess(object);
                    if (object != null) {
                        Logger.info(TAG, "result=" + object);
                    }
                }
            }
        }, new r.a_2() {
            @Override
            public final void a(w error) {
                if (callback != null) {
                    if (error != null) {
                        Logger.warn(TAG, "error=" + error.getLocalizedMessage());
                    }
                    callback.receiveFailed(error.getLocalizedMessage());
                }
            }
        });
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }

    public static void post(String url, String params, final HttpCallback callback) {
        Logger.info(TAG, "params=" + params);
        JsonRequest request = new JsonRequest(HostSetting.cloudUrl(url), params, new r.b<JSONObject>() {
            @Override
            public final void a(JSONObject object) {
                if (callback != null) {
                    callback.receiveSuccess(object);
                    if (object != null) {
                        Logger.info(TAG, "result=" + object);
                    }
                }
            }
        }, new r.a_2() {
            @Override
            public final void a(w error) {
                if (callback != null) {
                    if (error != null) {
                        Logger.warn(TAG, "error=" + error.getLocalizedMessage());
                    }
                    callback.receiveFailed(error.getLocalizedMessage());
                }
            }
        });
        // The empty tag becomes BaseApplication's default tag, so these requests share one cancel
        // group with every other untagged request.
        BaseApplication.getInstance().addToRequestQueue(request, "");
    }

    /**
     * Delegates to BaseApplication.cancelAll, which does nothing before any request has created
     * the queue.
     */
    private static void cancelRequests(String tag) {
        BaseApplication.getInstance().cancelAll(tag);
    }
}
