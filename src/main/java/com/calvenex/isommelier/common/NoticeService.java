/*
 * Polls the decanter's status every 500 ms from a background thread and mirrors each parsed reply
 * into one ongoing notification showing state, wine name, year and progress. onCreate posts the
 * notification first. Each start command then calls queryStatus, which begins polling only once.
 * statusHandler turns replies into fields that it shares with DecantMain through the static
 * MACHINE_PERCENT, then re-posts the same notification. onDestroy removes the notification and
 * clears isQuerying, which ends the loop.
 */
package com.calvenex.isommelier.common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.b.a.a.h;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.Status;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.http.PullParseService;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.fragment.tab.DecantMain;
import com.calvenex.isommelier.util.AcrossDataUtils;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.WineUtils;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;

//这是通知栏后台程序
//在通知栏显示醒酒情况的后台服务程序
public class NoticeService extends Service {

	/**
	 * The same id is used by every notify and by cancel, so each poll replaces one entry instead
	 * of stacking new ones.
	 */
	int notification_id = 606;
	RemoteViews contentView;
	Notification notification;
	NotificationManager notificationManager;
	private PendingIntent pendingIntent;
	private Intent mIntent;
	/**
	 * Title text for the notification, set from the reply's state; an unlisted state keeps the
	 * previous title.
	 */
	String MACHINE_STATUS;
	// 设备返回的数据
	Status status_data;
	// 总的醒酒时间的秒数
	int totalTime = 0;
	// 剩余醒酒时间的秒数
	int leftTime = 0;

	/**
	 * Volatile because the polling thread and the reply handler read it, while onCreate,
	 * queryStatus and onDestroy write it; without it the loop might never see false.
	 */
	volatile boolean isQuerying = false;
	/**
	 * Static, so the name and year outlive this service instance; they are refreshed only in state
	 * 3.
	 */
	static String WYear = null;
	static String WName = null;

	@Override
	public void onCreate() {
		super.onCreate();
		isQuerying = false;
		createNotification();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Every start command reaches queryStatus, but its isQuerying guard keeps repeated starts from
	 * adding threads; if starting fails, the service stops itself.
	 */
	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			queryStatus();
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Posts the notification at once with the decant title, 0% and an empty bar, so it is visible
	 * before the first reply. The RemoteViews and Notification are kept in fields so the handler
	 * can change them and post them again. Tapping it opens MainTabActivity as single top.
	 */
	public void createNotification() {

		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.app_logo;
		notification.tickerText = getString(R.string.decant_background);
		contentView = new RemoteViews(getPackageName(),
				R.layout.notification_decant_item);
		contentView.setTextViewText(R.id.notificationTitle, getResources()
				.getString(R.string.Decant));
		contentView.setTextViewText(R.id.notificationPercent, 0 + "%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = contentView;
		// 通知栏点击事件
		mIntent = new Intent();
		mIntent.setClass(NoticeService.this, MainTabActivity.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		pendingIntent = PendingIntent.getActivity(NoticeService.this, 0,
				mIntent, 0);
		// 将pendingIntent传入Notification
		notification.contentIntent = pendingIntent;
		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// 需要对该对象设置id，在发送的时候才能显示在手机界面的通知栏
		notificationManager.notify(notification_id, notification);

	}

	/*************** 发送查询状态命令 ****************/
	// 这里用一个线程每500毫秒发送一次查询命令
	/**
	 * 查询状态
	 */
	private void queryStatus() {
		// Sets the flag before starting the thread, so a second call made before the thread runs
		// does not start another loop.
		if (!isQuerying) {
			isQuerying = true;
			new Thread() {
				@Override
				public void run() {
					// Requests go out every 500 ms whether or not the previous reply has arrived;
					// after onDestroy the loop exits at its next check, which comes after the
					// current sleep.
					while (isQuerying) {
						// 发送状态查询给醒酒器
						HttpGetTool.getinstance().getStatus(App.statusClient,
								statusHandler);
						try {
							sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		}
	}

	/*************** 发送查询状态命令 END ****************/

	/**
	 * 接收醒酒器返回的醒酒状态处理器
	 */
	h statusHandler = new h() {
		// Parses one reply, keeps totalTime and leftTime at their last values when a field is not
		// numeric, picks the title and percent for the state, then redraws and re-posts the
		// notification; any exception is printed and the notification keeps its old content.
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				// A reply that comes after onDestroy posts nothing.
				if (!isQuerying) {
					return;
				}
				// A 2000 code makes AcrossDataUtils parse the body as a string; any other code
				// pull-parses it as XML and takes the wine name from the raw bytes.
				if (statusCode == 2000) {
					status_data = AcrossDataUtils
							.getStatus(new String(responseBody));
				} else {
					// 获取醒酒器返回的醒酒状态
					status_data = PullParseService
							.getStateByParseXml(new ByteArrayInputStream(
									responseBody));
					if (status_data != null && status_data != null) {
						// 解析酒名， 设置酒名
						String wineName = WineUtils
								.getWineName(responseBody);
						status_data.setName(wineName);
					}
				}
				// An unparseable reply changes nothing, so the notification keeps its last
				// content.
				if (status_data == null) {
					return;
				}
				// 如果时间是数字
				if (BaseUtil.isNumeric(status_data.getTime()))
					totalTime = Integer.valueOf(status_data.getTime());
				// 如果时间是数字
				if (BaseUtil.isNumeric(status_data.getUseTime()))
					leftTime = Integer.valueOf(status_data.getUseTime());
				// States 1 and 3 always recompute the shared percent, states 2 and 4 recompute it
				// only when totalTime is above 0, and state 5 leaves it as it was.
				switch (status_data.getStatues()) {
				case 1:
					// 待机状态
					DecantMain.MACHINE_PERCENT = BaseUtil
							.calculationMachineProgress(totalTime, leftTime,
									1);
					MACHINE_STATUS = getString(R.string.stop);
					break;
				case 2:
					// 醒酒完成
					if (totalTime > 0) {
						DecantMain.MACHINE_PERCENT = BaseUtil
								.calculationMachineProgress(totalTime,
										leftTime, 2);
					}
					MACHINE_STATUS = getString(R.string.stop);
					break;
				case 3:
					// 醒酒中
					MACHINE_STATUS = getString(R.string.Decanting);

					// Name and year are captured only while decanting with a numeric total time;
					// other states show the last captured pair.
					if (BaseUtil.isNumeric(status_data.getTime())) {
						WYear = status_data.getYear();
						WName = status_data.getName();
					}
					DecantMain.MACHINE_PERCENT = BaseUtil
							.calculationMachineProgress(totalTime, leftTime,
									3);
					break;

				case 4:
					MACHINE_STATUS = getString(R.string.pause);
					if (totalTime > 0) {
						DecantMain.MACHINE_PERCENT = BaseUtil
								.calculationMachineProgress(totalTime,
										leftTime, 4);
					}
					break;
				case 5:
					// 设备故障状态
					MACHINE_STATUS = getString(R.string.stop);
					break;
				}

				// State 1 hides the percent and the bar but leaves the name and year text as they
				// were.
				if (status_data.getStatues() == 1) {
					contentView
							.setViewVisibility(R.id.notificationPercent,
									View.GONE);
					contentView.setViewVisibility(R.id.notificationProgress,
							View.GONE);
				} else {
					// With MACHINE_PERCENT at 40, this shows "40%" and fills the bar to 40 of its
					// 100 maximum.
					contentView.setTextViewText(R.id.notificationWName, WName);
					contentView.setTextViewText(R.id.notificationWYear, WYear);
					contentView.setTextViewText(R.id.notificationPercent,
							DecantMain.MACHINE_PERCENT + "%");
					contentView.setProgressBar(R.id.notificationProgress, 100,
							DecantMain.MACHINE_PERCENT, false);

					contentView.setViewVisibility(R.id.notificationPercent,
							View.VISIBLE);
					contentView.setViewVisibility(R.id.notificationProgress,
							View.VISIBLE);
				}
				contentView.setTextViewText(R.id.notificationTitle,
						MACHINE_STATUS);

                // Posting again under the same id pushes the changed RemoteViews into the existing
                // entry.
                notificationManager.notify(notification_id, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A failed poll leaves the notification unchanged; the next poll follows 500 ms later.
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		notificationManager.cancel(notification_id);
        notificationManager.cancelAll();
		// Ends the polling loop, and a reply that arrives later is ignored.
		isQuerying = false;
	}

}
