// Stands in for the UMeng share SDK's com.umeng.socialize.utils.Log (obfuscated
// com.umeng.socialize.utils.c).
package com.umeng.socialize.utils;

import android.util.Log;

public class c {

    /** Log.d */
    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }
}
