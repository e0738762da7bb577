/*
 * Wraps one app-private SharedPreferences file in a lazily created singleton, with typed reads and
 * writes for strings, booleans and longs. Every write commits straight away.
 */
package com.calvenex.isommelier.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvenex.isommelier.common.App;

public class SPUtil {

    private static SPUtil myPrefs = null;
    /**
     * Static and set only inside getInstance, so every read and write method needs getInstance to
     * have run first.
     */
    private static SharedPreferences sp = null;

    private SPUtil() {

    }

    /**
     * Lazily creates the single instance and binds the private "calveNex_DATA" preferences file on
     * first use.
     */
    public static SPUtil getInstance() {
        // The instance and the preferences handle are checked separately, so each is created at
        // most once under single-threaded use.
        if (myPrefs == null) {
            myPrefs = new SPUtil();
        }
        if (sp == null) {
            sp = App.getInstance().getSharedPreferences("calveNex_DATA",
                    Context.MODE_PRIVATE);
        }
        return myPrefs;
    }

    public void writeString(String key, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously; its boolean result is ignored here.
        editor.commit();
    }

    public String readString(String key) {
        // A missing key reads as "", readBoolean gives false and readLong gives 0, so absent and
        // stored-default values look the same.
        return sp.getString(key, "");
    }

    public void writeBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public Boolean readBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void writeLong(String key, long value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public Long readLong(String key) {
        return sp.getLong(key, 0L);
    }

}
