package com.telbevan.telbevan.callback;

/**
 * Progress of a Wi-Fi firmware upgrade.
 */
public interface UpdateCallback {

    void onUpdateStarted();

    void onUpdateResult(boolean success);

    void onUpdateTimeout();
}
