// Stands in for the app's modified android-async-http response handler, obfuscated as com.b.a.a.h;
// extends the real com.loopj.android.http.AsyncHttpResponseHandler of android-async-http 1.4.6.
// Every callback has a default, so handlers override only what they need: onSuccess/onFailure
// (HTTP replies), or getValue (DecantMain's handlers); http/AcrossGetTool feeds TCP replies in
// through handle(String[]).
package com.b.a.a;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.util.concurrent.TimeoutException;

public class h extends AsyncHttpResponseHandler {

    /** statusCode of a reply handed in through handle (AcrossGetTool.SUCCESS) */
    static final int ACROSS_SUCCESS = 2000;
    /** statusCode when handle gets no reply (AcrossGetTool.FAILED) */
    static final int ACROSS_FAILED = 1000;

    public h() {
        super();
    }

    /** By default reports the body as text: getValue(true, body, statusCode). */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        getValue(true, responseBody == null ? "" : new String(responseBody), statusCode);
    }

    /** By default reports getValue(false, null, statusCode). */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        getValue(false, null, statusCode);
    }

    /**
     * A reply parsed from the Across TCP link (data[1] = command code, data[3] = payload), or null
     * when no reply came in time.
     */
    public void handle(String[] data) {
        if (data != null) {
            String payload = data.length > 3 && data[3] != null ? data[3] : "";
            onSuccess(ACROSS_SUCCESS, null, payload.getBytes());
        } else {
            onFailure(ACROSS_FAILED, null, null, new TimeoutException("no reply"));
        }
    }

    public void changeStatus(int status) {
    }

    public void getVersionpath(String filePath) {
    }

    /**
     * @param hadRun      whether the request got a reply
     * @param result      the reply body as text, null on failure
     * @param requestCode the status code of the reply
     */
    public void getValue(boolean hadRun, String result, int requestCode) {
    }
}
