// Stands in for Volley's com.android.volley.DefaultRetryPolicy under the obfuscated name com.a.a.t
// used by the telbevan SDK.
package com.a.a;

import com.android.volley.DefaultRetryPolicy;

public class t extends DefaultRetryPolicy {

    public t(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
