// Stands in for Volley's com.android.volley.ParseError under the obfuscated name com.a.a.m used by
// the telbevan SDK.
package com.a.a;

public class m extends w {

    public m(Throwable cause) {
        super(cause);
    }
}
