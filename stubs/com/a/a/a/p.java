// Stands in for Volley's com.android.volley.toolbox.Volley under the obfuscated name com.a.a.a.p used
// by the telbevan SDK.
package com.a.a.a;

import android.content.Context;

import com.a.a.o;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;

public class p {

    /** newRequestQueue(Context, HttpStack, int maxDiskCacheBytes); -1 = the default cache size. */
    public static o a(Context context, HttpStack stack, int maxDiskCacheBytes) {
        return new o(Volley.newRequestQueue(context, stack, maxDiskCacheBytes));
    }
}
