/*
 * Handles push broadcasts from the JPush SDK by branching on the intent action: registration,
 * custom messages, notification arrival, notification taps, rich-push callbacks and connection
 * changes. Most branches only log. A custom message with msgType "0001" whose version differs from
 * App.APP_VERSION_LOCAL stores the download URL in App.APP_DOWNLOADURL and posts a notification;
 * tapping it starts the UpdateServer service. A tapped push notification is reported back to the
 * SDK and opens WelcomeActivity with the push extras. printBundle formats every extra for the log
 * line written at the start of onReceive.
 */
package com.calvenex.isommelier.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.WelcomeActivity;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Every broadcast is logged with all its extras before any branch runs, so printBundle
		// sees the whole bundle.
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {//消息推送返回
			Log.d(TAG,
					"[MyReceiver] 接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			//处理升级返回接口
			try {
				// The message body must be JSON. A parse failure, or a missing "msgType",
				// "version" or "url" key, throws and ends in the catch below, so no notification
				// is posted.
				JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_MESSAGE));
				String msgType = json.getString("msgType");
				if(msgType.equals("0001")){
					String version = json.getString("version");
					
					// This is plain string inequality, not an ordering: any pushed version other
					// than the local one, older or newer, raises the notification.
					if (!App.APP_VERSION_LOCAL.equals(version)){
						App.APP_DOWNLOADURL = json.getString("url");
						// 获取NotificationManager实例
						NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						// 实例化NOtification
						CharSequence notifyTitle = context.getResources().getString(R.string.app_name);
						CharSequence notifyMsg = context.getString(R.string.app_new_ver);
						
						Intent updateIntent = new Intent();
						updateIntent.putExtra("URL", App.APP_DOWNLOADURL);
						// The service gets the URL and a file name built as app name + "_" +
						// version + ".apk"; for example, version "2.3" gives "<app_name>_2.3.apk".
						updateIntent.putExtra("FILE", context.getString(R.string.app_name) + "_" + version + ".apk");
						updateIntent.setClass(context, UpdateServer.class);
						// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
						// replaces its extras, so a later push overwrites the URL and file name of
						// an earlier one.
						PendingIntent pendIntent = PendingIntent.getService(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						Notification notification = new Notification.Builder(context).setTicker(context.getString(R.string.app_new_ver)).setContentTitle(notifyTitle).setContentText(notifyMsg)
				                .setSmallIcon(R.drawable.app_logo).setDefaults(Notification.DEFAULT_SOUND)
				                .setContentIntent(pendIntent).build();
						// Because the id is fixed at 0, a later update notification replaces the
						// one already shown instead of stacking beside it.
						notifyManager.notify(0, notification);
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {//通知推送返回
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {//点击通知打开应用消息
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			//开启推广统计
            JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
            
            Intent mainIntent = new Intent(context, WelcomeActivity.class);
            mainIntent.putExtras(bundle);
            // A receiver's context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {//富文推送返回
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		}else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())){//产生连接事件推送返回
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.e(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// The notification id and the connection flag are stored as int and boolean, so they are
		// read with getInt and getBoolean; getString would not return their values. Every other
		// extra is read as a string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
