/*
 * Checked exception that always carries the same fixed message; it takes no arguments and wraps no
 * cause.
 */
package com.telbevan.telbevan.exception;

public final class ConfigureTimeoutException extends Exception {

    private static final long SERIAL_ID = 7358028322497509051L;
    private static String message = "Configure timeout exception";

    public ConfigureTimeoutException() {
        super(message);
    }
}
