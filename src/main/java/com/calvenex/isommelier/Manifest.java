/*
 * Holds the custom permission name JPUSH_MESSAGE, namespaced under the app package.
 */
package com.calvenex.isommelier;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.calvenex.isommelier.permission.JPUSH_MESSAGE";
    }
}
