// Stands in for Volley's com.android.volley.AuthFailureError under the obfuscated name com.a.a.a_2
// (class "a" renamed because package com.a.a.a exists) used by the telbevan SDK.
package com.a.a;

import com.android.volley.AuthFailureError;

public class a_2 extends AuthFailureError {
}
