/*
 * Downloads one URL to a file on a background thread that the constructor starts, so creating an
 * instance begins the transfer at once. download streams the body into savePath and reports
 * through send, which does nothing when the handler is null. Messages are delivered on the
 * handler's own thread, not the download thread.
 */
package com.calvenex.isommelier.util;

import android.os.Handler;

import com.telbevan.telbevan.common.HostSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在子线程中下载文件（创建即开始），进度和结果发给 handler：
 * DOWNLOAD_PROGRESS（arg1 为百分比）、DOWNLOAD_SUCCESS（obj 为文件路径）、DOWNLOAD_FAILED
 */
public class DownLoadFileHelper {

	public static final int DOWNLOAD_PROGRESS = 0x101;
	public static final int DOWNLOAD_SUCCESS = 0x102;
	public static final int DOWNLOAD_FAILED = 0x103;

	private static final String TAG = "DownLoadFileHelper";
	/**
	 * Used, in milliseconds, both for connecting and for each read.
	 */
	private static final int TIMEOUT = 25 * 1000;

	private final String url;
	private final String savePath;
	private final Handler handler;

	public DownLoadFileHelper(String url, String savePath, Handler handler) {
		this.url = url;
		this.savePath = savePath;
		this.handler = handler;
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}, TAG).start();
	}

	final void download() {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(HostSetting.cloudUrl(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status other than 200 becomes a failure through the catch below.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			long total = conn.getContentLength();
			File file = new File(savePath);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			long count = 0;
			int lastPercent = -1;
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				count += len;
				// getContentLength is -1 when the server gives no length. In that case no progress
				// is sent, only success or failure.
				if (total > 0) {
					int percent = (int) (count * 100 / total);
					// Sends only when the whole percent changes: for 10000 bytes, reads of 4096
					// give 40, 81 and then 100.
					if (percent != lastPercent) {
						lastPercent = percent;
						send(DOWNLOAD_PROGRESS, percent, null);
					}
				}
			}
			fos.flush();
			LogHelper.i(TAG, "downloaded " + url + " to " + savePath);
			send(DOWNLOAD_SUCCESS, 100, savePath);
		} catch (Exception e) {
			LogHelper.i(TAG, "download failed: " + e.getMessage());
			send(DOWNLOAD_FAILED, 0, null);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				// ignored
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void send(int what, int arg1, Object obj) {
		if (handler != null) {
			handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
		}
	}
}
