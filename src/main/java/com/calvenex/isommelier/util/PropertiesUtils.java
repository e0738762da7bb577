/*
 * Reads and writes java.util.Properties files at a filesystem path, with each stream closed by
 * try-with-resources. Failures are printed and swallowed rather than thrown.
 */
package com.calvenex.isommelier.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class PropertiesUtils {

    public Properties loadConfig(Context context, String file) {
        Properties properties = new Properties();
        // If opening or parsing fails, the caller gets an empty Properties object, or one holding
        // whatever loaded before the error.
        try (FileInputStream s = new FileInputStream(file)) {
            properties.load(s);
            return properties;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }

    public void saveConfig(Context context, String file, Properties properties) {
        // Passing false truncates any existing file, so the stored properties replace its whole
        // contents.
        try (FileOutputStream s = new FileOutputStream(file, false)) {
            properties.store(s, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
