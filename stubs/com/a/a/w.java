// Stands in for Volley's com.android.volley.VolleyError under the obfuscated name com.a.a.w used by
// the telbevan SDK.
package com.a.a;

import com.android.volley.VolleyError;

public class w extends VolleyError {

    public w(Throwable cause) {
        super(cause);
    }

    /** Carries a real Volley error on with its own message. */
    w(VolleyError error) {
        super(error.getMessage(), error);
    }
}
