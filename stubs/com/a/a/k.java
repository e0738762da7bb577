// Stands in for Volley's com.android.volley.NetworkResponse under the obfuscated name com.a.a.k used
// by the telbevan SDK: the real response with its data and headers under the obfuscated field names.
package com.a.a;

import com.android.volley.NetworkResponse;

import java.util.Map;

public class k extends NetworkResponse {

    /** data */
    public final byte[] a_7;
    /** headers */
    public final Map<String, String> a_8;

    k(NetworkResponse response) {
        super(response.statusCode, response.data, response.headers, response.notModified,
                response.networkTimeMs);
        a_7 = data;
        a_8 = headers;
    }
}
