// Stands in for Volley's com.android.volley.VolleyLog under the obfuscated name com.a.a.x used by the
// telbevan SDK.
package com.a.a;

import com.android.volley.VolleyLog;

public class x {

    /** VolleyLog.d */
    public static void b(String format, Object... args) {
        VolleyLog.d(format, args);
    }
}
