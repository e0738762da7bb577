/*
 * A started service that downloads one APK at a time. onStartCommand checks the "URL" and "FILE"
 * extras, posts an ongoing notification and passes the download to DownLoadFileHelper along with a
 * main-looper Handler. The helper's messages then move the notification through progress, success
 * or failure. On success the service attaches an install intent to the notification and also opens
 * the installer directly. Both success and failure clear the downloading flag and stop the
 * service.
 */
package com.calvenex.isommelier.jpush;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DownLoadFileHelper;
import com.calvenex.isommelier.util.DownloadUtils;

import java.io.File;

/**
 * 后台下载新版本APK：通知栏显示下载进度，完成后点击通知（或自动）打开安装界面。
 * 启动时传入 "URL"（APK地址）和 "FILE"（保存的文件名）
 */
public class UpdateServer extends Service {

	/**
	 * A single fixed id means every update replaces the same notification.
	 */
	private static final int NOTIFICATION_ID = 0x2001;

	private NotificationManager notificationManager;
	private Notification.Builder builder;
	private boolean downloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent == null ? null : intent.getStringExtra("URL");
		String fileName = intent == null ? null : intent.getStringExtra("FILE");
		// A start that arrives during a download is ignored, extras included, and the running
		// download continues.
		if (downloading) {
			return START_NOT_STICKY;
		}
		if (BaseUtil.isNull(url) || BaseUtil.isNull(fileName)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// The flag is set before the helper starts, so a repeated start is rejected from this
		// point on.
		downloading = true;
		builder = new Notification.Builder(this).setSmallIcon(R.drawable.app_logo)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.download_in_progress))
				.setTicker(getString(R.string.download_in_progress)).setOngoing(true)
				.setProgress(100, 0, false);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
		// The path is the external storage root plus DownloadUtils.APK_DIR plus the file name,
		// joined with no separator of its own, so APK_DIR must end with one.
		File apk = new File(Environment.getExternalStorageDirectory(), DownloadUtils.APK_DIR + fileName);
		new DownLoadFileHelper(url, apk.getAbsolutePath(), handler);
		return START_NOT_STICKY;
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownLoadFileHelper.DOWNLOAD_PROGRESS:
				// arg1 is a percentage measured against a maximum of 100; for example, 45 draws
				// the bar at 45 and adds " 45%" to the text.
				builder.setProgress(100, msg.arg1, false).setContentText(
						getString(R.string.download_in_progress) + " " + msg.arg1 + "%");
				notificationManager.notify(NOTIFICATION_ID, builder.build());
				break;
			case DownLoadFileHelper.DOWNLOAD_SUCCESS:
				// msg.obj carries the path of the saved file.
				File apk = new File((String) msg.obj);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(UpdateServer.this, 0, install, 0);
				// Calling setProgress(0, 0, false) removes the bar, and auto-cancel lets a tap on
				// the notification dismiss it.
				builder.setOngoing(false).setAutoCancel(true).setProgress(0, 0, false)
						.setContentText(getString(R.string.app_new_ver)).setContentIntent(pendingIntent);
				notificationManager.notify(NOTIFICATION_ID, builder.build());
				DownloadUtils.installApk(UpdateServer.this, apk);
				finish();
				break;
			case DownLoadFileHelper.DOWNLOAD_FAILED:
				builder.setOngoing(false).setAutoCancel(true).setProgress(0, 0, false)
						.setContentText(getString(R.string.network_error));
				notificationManager.notify(NOTIFICATION_ID, builder.build());
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void finish() {
		downloading = false;
		stopSelf();
	}
}
