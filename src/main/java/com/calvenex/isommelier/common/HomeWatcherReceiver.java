/*
 * Reacts to two system broadcasts: system dialogs closing because Home or Recent Apps was pressed,
 * and the phone starting to ring. Either case calls startNoticeService, which starts NoticeService
 * only when a device is in use and the service is not already running.
 */
package com.calvenex.isommelier.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.LogHelper;

/**
 * 监听Home键和来电：应用退到后台时启动 NoticeService，在通知栏显示醒酒情况
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "HomeWatcherReceiver";
	/**
	 * Key of the extra that gives the reason the system dialogs closed; only the home-key and
	 * recent-apps reasons lead to a start.
	 */
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogHelper.i(LOG_TAG, "onReceive: action: " + action);
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			LogHelper.i(LOG_TAG, "reason: " + reason);
			// 按Home键或最近任务键
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)
					|| SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
				startNoticeService(context);
			}
		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
			// 来电
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				startNoticeService(context);
			}
		}
	}

	/**
	 * 已连接设备时才在后台显示醒酒情况
	 */
	private void startNoticeService(Context context) {
		// IS_SKIP_IN is true while no device is connected, so nothing starts then; the running
		// check avoids sending a start request to a service that is already up.
		if (!App.IS_SKIP_IN && !BaseUtil.isServiceRunning(context, NoticeService.class.getName())) {
			context.startService(new Intent(context, NoticeService.class));
		}
	}
}
