package com.telbevan.telbevan.probe;

import android.content.Context;

/**
 * The one local UDP probe (port 15103) of the SDK. start() replaces a running probe, since only
 * one ProbeSender can hold the port; stop() ends it.
 */
public enum ProbeBroker {

    mInstance;

    private ProbeSender sender;

    public synchronized void start(Context context, ProbeListener listener) {
        stop();
        sender = new ProbeSender(context, listener);
        sender.start();
    }

    public synchronized void stop() {
        if (sender != null) {
            sender.stopWorker();
            sender = null;
        }
    }
}
