// Stands in for Volley's com.android.volley.toolbox.HttpHeaderParser under the obfuscated name
// com.a.a.a.i used by the telbevan SDK.
package com.a.a.a;

import com.a.a.k;
import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class i {

    /** parseCharset */
    public static String a(Map<String, String> headers) {
        return HttpHeaderParser.parseCharset(headers);
    }

    /** parseCacheHeaders */
    public static Cache.Entry a(k response) {
        return HttpHeaderParser.parseCacheHeaders(response);
    }
}
