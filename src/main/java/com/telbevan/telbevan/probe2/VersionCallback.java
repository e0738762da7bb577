/*
 * Decides from a version-query reply whether newer firmware exists, comparing the dotted ver and
 * hw strings as whole numbers once the dots are removed.
 */
package com.telbevan.telbevan.probe2;

import org.json.JSONException;
import org.json.JSONObject;

import com.telbevan.telbevan.callback.VersionInfoCallback;
import com.telbevan.telbevan.net.http.HttpCallback;

class VersionCallback implements HttpCallback {

    private UpdateChecker checker;
    private final VersionInfoCallback listener;

    VersionCallback(UpdateChecker checker, VersionInfoCallback listener) {
        this.checker = checker;
        this.listener = listener;
    }

    @Override
    public void receiveSuccess(JSONObject response) {
        try {
            int suc = response.getInt("suc");
            // For example, ver 1.0.2 becomes 102 and hw 1.1.0 becomes 110. Since 110 > 102, a
            // reply with suc 0 gives onNewVersion with the original dotted strings; any other
            // result gives onLatestVersion.
            String oldVersion = response.getString("ver").replace(".", "");
            String newVersion = response.getString("hw").replace(".", "");
            if (listener != null) {
                if (suc == 0 && (UpdateChecker.parseVersion(newVersion) > UpdateChecker
                        .parseVersion(oldVersion))) {
                    listener.onNewVersion(response.getString("ver"),
                            response.getString("hw"));
                } else {
                    listener.onLatestVersion();
                }
            }
        } catch (JSONException e) {
            // A missing suc, ver or hw field ends up here as a failure.
            if (listener != null) {
                listener.onFailed(e);
            }
        }
    }

    @Override
    public void receiveFailed(String error) {
        if (listener != null) {
            // The server's error text is replaced by a fixed message.
            listener.onFailed(new Exception("Get infomation from server failed"));
        }
    }

}
