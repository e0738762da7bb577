/*
 * Handles messages on the Settings fragment's handler. Message 65, posted by checkAppVersion,
 * hides the app version label and shows the update button, but only while the fragment has an
 * activity.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class UpdateHandler extends Handler {
	final Setting setting;
	UpdateHandler(Setting setting){
		super();
		this.setting =setting;
	}
	@Override
	public void handleMessage(Message msg) {
		if(setting.getActivity() == null)
			return;
		switch (msg.what) {
		case 65: // new app version available

			setting.tv_appVersion.setVisibility(View.GONE);
			setting.btn_updateVersion.setVisibility(View.VISIBLE);

			break;
		default:
			break;
		}
	}
};
