/*
 * Checked exception with one fixed message; its six-second figure is plain text and is tied to no
 * timer.
 */
package com.telbevan.telbevan.exception;

public final class NoInformationException extends Exception {

    private static final long SERIAL_ID = -1854230288200786553L;
    private static String message = "No information was received within 6 seconds";

    public NoInformationException() {
        super(message);
    }
}
