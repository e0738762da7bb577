/*
 * Downloads an APK with a progress dialog and then opens the system installer. downloadAPK shows a
 * non-cancelable dialog and starts a DownLoadFileHelper, whose messages reach handler on the main
 * looper. Progress moves the bar, and success closes the dialog and calls installApk with the
 * saved path. Failure closes the dialog and shows a network error toast.
 */
package com.calvenex.isommelier.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvenex.isommelier.R;

import java.io.File;

/**
 * 下载新版本的APK（显示进度），完成后打开安装界面
 */
public class DownloadUtils {

	/** APK 的保存目录（外部存储上） */
	public static final String APK_DIR = "/calveNex/apk/";

	private final Context mContext;
	private ProgressDialog progressDialog;

	public DownloadUtils(Context context) {
		this.mContext = context;
	}

	/**
	 * @param url APK 的地址
	 * @param fileName 保存的文件名
	 */
	@SuppressWarnings("deprecation")
	public void downloadAPK(String url, String fileName) {
		if (BaseUtil.isNull(url)) {
			return;
		}
		// The file goes under APK_DIR on external storage, and the download overwrites any
		// existing file of that name.
		File apk = new File(Environment.getExternalStorageDirectory(), APK_DIR + fileName);
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(mContext.getString(R.string.download_in_progress));
		progressDialog.setMax(100);
		// A maximum of 100 matches the whole percent values in DOWNLOAD_PROGRESS messages.
		progressDialog.setCancelable(false);
		progressDialog.show();
		new DownLoadFileHelper(url, apk.getAbsolutePath(), handler);
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownLoadFileHelper.DOWNLOAD_PROGRESS:
				if (progressDialog != null) {
					progressDialog.setProgress(msg.arg1);
				}
				break;
			case DownLoadFileHelper.DOWNLOAD_SUCCESS:
				dismiss();
				installApk(mContext, new File((String) msg.obj));
				break;
			case DownLoadFileHelper.DOWNLOAD_FAILED:
				dismiss();
				DialogUtil.showTextToast(mContext.getString(R.string.network_error), mContext);
				break;
			default:
				break;
			}
		}
	};

	private void dismiss() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 打开APK的安装界面
	 */
	public static void installApk(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets this start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
