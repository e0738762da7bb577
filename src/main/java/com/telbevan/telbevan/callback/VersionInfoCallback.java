package com.telbevan.telbevan.callback;

/**
 * Result of a firmware version query: a newer version exists, the current one is the latest, or
 * the query failed.
 */
public interface VersionInfoCallback {

    void onNewVersion(String currentVersion, String newVersion);

    void onLatestVersion();

    void onFailed(Exception e);
}
