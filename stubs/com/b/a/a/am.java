// Stands in for android-async-http's com.loopj.android.http.RequestParams under the obfuscated name
// com.b.a.a.am; extends the real class of android-async-http 1.4.6.
package com.b.a.a;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class am extends RequestParams {

    /** put(String, String) */
    public void a(String key, String value) {
        put(key, value);
    }

    /** put(String, File) */
    public void a(String key, File file) throws FileNotFoundException {
        put(key, file);
    }
}
