// Stands in for android-async-http's com.loopj.android.http.AsyncHttpClient under the obfuscated name
// com.b.a.a.b (App.controlClient / App.statusClient, used by http/HttpGetTool and DecantMain for the
// decanter's HTTP pages); extends the real client of android-async-http 1.4.6.
package com.b.a.a;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.telbevan.telbevan.common.HostSetting;

public class b extends AsyncHttpClient {

    /**
     * get(String, ResponseHandlerInterface), sent to the decanter's HTTP pages. Spaces left in the
     * URL are sent as %20 whatever d() set: the app leaves blank vintages as raw spaces
     * (HttpGetTool.setHotKey after d(false)).
     */
    public RequestHandle b(String url, h responseHandler) {
        return get(HostSetting.deviceUrl(url).replace(" ", "%20"), responseHandler);
    }

    /** cancelAllRequests */
    public void c(boolean mayInterruptIfRunning) {
        cancelAllRequests(mayInterruptIfRunning);
    }

    /** setURLEncodingEnabled */
    public void d(boolean enabled) {
        setURLEncodingEnabled(enabled);
    }

    /** clearCredentialsProvider */
    public void k() {
        clearCredentialsProvider();
    }
}
