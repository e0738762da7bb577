/*
 * Runs the device status poll. Each start command launches a StatusQueryThread only if none is
 * running. The isQuerying flag is shared with that thread: the thread loops while the flag is
 * true, and onDestroy clears it so the loop ends after its current sleep. statusHandler receives
 * each reply and writes status_data.
 */
package com.calvenex.isommelier.common;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.b.a.a.h;
import com.calvenex.isommelier.bean.Status;

/**
 * 核心服务 负责启动状态查询线程
 */
public class CoreService extends Service {
	boolean isQuerying = false;// 通知线程查询是否进行
	Status status_data;
	h statusHandler = new StatusResponseHandler(this);
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		isQuerying = false;
	}
	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// If starting the thread throws, the service stops itself rather than staying up with
			// no poll running.
			queryStatus();
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * 启动状态查询线程
	 */
	private void queryStatus() {
		if (!isQuerying) {
			isQuerying = true;
			new StatusQueryThread(this).start();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		isQuerying = false;	
		}
}
