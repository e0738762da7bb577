/*
 * Drives a networked decanting device from one tab. UDP scans discover the device, and queryStatus
 * starts a background thread that calls getAuthority every 800 ms. Each reply is parsed into
 * status_data, and handlerMachineStatus turns it into hot-key icons, a wave progress bar, or
 * hour/minute wheels for a custom-length run. Button taps send start, pause, stop, hot-key or
 * custom-duration requests through HttpGetTool, and each reply is handled in the getValue of an
 * anonymous handler field. State is shared through static fields here and in App. onCreateView
 * needs initUI before initLinstener and init; onResume restarts polling, and onPause and onStop
 * clear isQuerying so the poll thread exits.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b.a.a.h;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.DecantRecordInfo;
import com.calvenex.isommelier.bean.Hotkey;
import com.calvenex.isommelier.bean.Status;
import com.calvenex.isommelier.bean.WineBean;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.common.Constant;
import com.calvenex.isommelier.common.CoreService;
import com.calvenex.isommelier.common.HomeWatcherReceiver;
import com.calvenex.isommelier.common.NoticeService;
import com.calvenex.isommelier.db.DecantRecordService;
import com.calvenex.isommelier.http.AcrossGetTool;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.http.PullParseService;
import com.calvenex.isommelier.interf.FnKeysView;
import com.calvenex.isommelier.interf.OnFnKeysListener;
import com.calvenex.isommelier.interf.UDPScanHelper;
import com.calvenex.isommelier.interf.UDPScanHelperNew;
import com.calvenex.isommelier.ui.activity.DevicePairingActy;
import com.calvenex.isommelier.ui.activity.LearnMoreiFavineActy;
import com.calvenex.isommelier.ui.activity.winecloud.RecomendationTab;
import com.calvenex.isommelier.util.AcrossDataUtils;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.JsonUtils;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.MachineUtils;
import com.calvenex.isommelier.util.MarqueeText;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.UdpManager;
import com.calvenex.isommelier.util.UdpManagerNew;
import com.calvenex.isommelier.util.WifiAdmin;
import com.calvenex.isommelier.view.FnKeyLeftImageView;
import com.calvenex.isommelier.view.FnKeyRightImageView;
import com.calvenex.isommelier.view.WaveLoadingView;
import com.calvenex.isommelier.view.wheel.ArrayWheelAdapter;
import com.calvenex.isommelier.view.wheel.OnWheelScrollListener;
import com.calvenex.isommelier.view.wheel.WheelView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DecantMain extends Fragment implements OnClickListener {

	private View v;
	/**
	 * Set in onCreate to the most recently created fragment, so static code elsewhere can reach
	 * it.
	 */
	public static DecantMain instance = null;
	/**
	 * Currently selected hot key. The arrow keys keep it in 1..6, each status reply overwrites it
	 * with the device's key id, and picking key 0 in the Fn dialog sets it to 7.
	 */
	int KeyId_Fn = 1;
	/**
	 * Becomes true once a setSsidEnable reply arrives; onResume resends the enable request only
	 * while this is still false.
	 */
	boolean hadSetMachineSsidEnable = false;

	private LinearLayout layout_wheel, layout_wheel_decant;
	ImageView btn_start;
	ImageView btn_stop;
	private ImageView btn_decant_tasting;
	ImageView btn_decant_fnkey;
	ImageView isommeierView;

	private FnKeyLeftImageView iv_left_fn;
	private FnKeyRightImageView iv_right_fn;

	/**
	 * Same list object as App.FnKeys, so the clear and addAll in getHotkey update both references
	 * at once.
	 */
	ArrayList<Hotkey> FnKeys = App.FnKeys;
	WaveLoadingView progressbar;

	TextView tv_status;
	MarqueeText tv_wineName;
	TextView tv_year;
	private TextView tv_height;

	private static final int MAX_LOST_COUNT = 5;

	SharedPreferences sf_version;
	Dialog reDialog;
	Dialog dialog;
	Dialog fnkeyDialog;

	/**
	 * Values for MACHINE_STATUS, which decides what a tap on btn_start does; they are separate
	 * from the *_MODE values kept in WORK_STATUES.
	 */
	private final static int START = 1;
	private final static int STOP = 2;
	private final static int PAUSE = 3;

	private Button btn_start_recommend;
	private Button btn_start_pairing;
	LinearLayout ly_decant_main;
	LinearLayout ly_decant_pair;
	private TextView tv_learn_calvenex;

	/**
	 * Static guard so only one poll thread is started. Clearing it in onResume, onPause or onStop
	 * makes the running thread return after its next 800 ms sleep.
	 */
	public static boolean isQuerying = false;

	/**
	 * Milliseconds used as the delay before a blink task runs and as each half of the dim/restore
	 * blink.
	 */
	int queryStateIntervalTime = 400;
	/**
	 * Counts blink cycles in Task; arrow taps and a finished run (status 5) reset it to 0.
	 */
	int timeCount = 0;
	public final static int FN_MODE = 1;
	public final static int DECANTING_MODE = 2;
	public final static int CUSTOM_MODE = 3;
	public final static int PAUSE_MODE = 4;
	/**
	 * Last wine name taken from a status reply. When it is null, the next reply sets the name
	 * label unconditionally; decantWine clears it so a manual custom run starts fresh.
	 */
	public static String WINE_NAME = null;
	/**
	 * Progress shown on the wave bar, clamped to 0..100 before every display.
	 */
	public static int MACHINE_PERCENT = 0;
	/**
	 * True while a custom-duration run started here is in progress; it selects the custom
	 * completion dialog instead of the hot-key one.
	 */
	public static boolean IS_CUSTOMER_DECANT = false;
	public static boolean IS_CLOUD_DECANT = false;
	/**
	 * Written only by updatViewStatues. The arrow keys act only in FN_MODE, and the start button
	 * sends a custom run only in CUSTOM_MODE.
	 */
	public static int WORK_STATUES = FN_MODE;
	/**
	 * Created in onCreate and cancelled in onDestroy; paused status replies schedule blink tasks
	 * on it.
	 */
	Timer queryStateTimer;
	/**
	 * The phone's current SSID with quotes stripped, or null when WifiAdmin reports none.
	 */
	String MOBILE_SELF_SSID;
	/**
	 * Latest parsed status. authHandler writes it, and handlerMachineStatus, onClick and the
	 * dialogs read it; it stays null until the first successful reply.
	 */
	Status status_data;
	private SharedPreferences WIFI_PFS;
	private static HomeWatcherReceiver mHomeKeyReceiver = null;
	private WifiAdmin wifiAdmin;
	Dialog authDialog, progressDialog;
	String lastUseriSommelier;
	private IntentFilter filter;
	App app;
	UDPScanHelper udpScanHelper;
	UDPScanHelperNew udpScanHelperNew;

	/**
	 * While true, decantWine reuses the name and year already on the labels. It is cleared on
	 * stop, on completion (status 5) and in onDestroy.
	 */
	public boolean IS_CLOUD_CUSTOM_DECANT = false;
	int CURRENT_LOST_COUNT = 0;
	/**
	 * leftTime from the last status-3 reply, kept so a later status-1 reply can compute how long
	 * the run lasted.
	 */
	private int last_leftTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Cached here and refreshed in onClick and showReConnectMachineDialog, which read the SSID
		// through it.
		app = (App) getActivity().getApplication();
		// Must exist before any status reply, because paused replies schedule blink tasks on this
		// timer.
		queryStateTimer = new Timer();
		filter = new IntentFilter();
		// Matches the receiver registered in onResume, which ends UDP scanning when this action is
		// broadcast.
		filter.addAction("com.calvenex.decantwine");
		WIFI_PFS = getActivity().getSharedPreferences("WIFI_PSWD",
				Context.MODE_PRIVATE);
		// "NO" is the stored default when no last-use value has been saved yet.
		lastUseriSommelier = WIFI_PFS.getString("LastUse", "NO");
		wifiAdmin = new WifiAdmin(getActivity());
		// Quotes are stripped so the value compares directly with plain SSID strings.
		MOBILE_SELF_SSID = wifiAdmin.getSSID() == null ? null : wifiAdmin
				.getSSID().replaceAll("\"", "");
		sf_version = App.getInstance().getSharedPreferences(
				Constant.ISOMMELIER, Context.MODE_PRIVATE);
		// The English image arrays are the default until a serial number is known; updateUI and
		// scanUpdateUI switch them.
		FnImages = FnImages_en;
		optImages = opt_en;
		hadSetMachineSsidEnable = false;
	}

	/**
	 * Applies status_data to the UI. An "Insufficient permissions" error opens the reset dialog.
	 * Otherwise the labels and the wine bean are refreshed when the name changes, the time fields
	 * are parsed, and the status code picks a branch. The method is synchronized on the fragment
	 * so that two entries do not interleave their writes to the shared fields.
	 */
	final void handlerMachineStatus() {
		synchronized (this) {
			if (status_data != null) {

				// The name and year labels alternate with tv_status: while the pause tip is
				// visible they are hidden.
				if (tv_status.getVisibility() == View.VISIBLE) {
					tv_wineName.setVisibility(View.INVISIBLE);
					tv_year.setVisibility(View.INVISIBLE);
				} else {
					tv_wineName.setVisibility(View.VISIBLE);
					tv_year.setVisibility(View.VISIBLE);
				}

				// The error text is trimmed and compared case-insensitively before any other field
				// is used.
				if (status_data.getError() != null
						&& "Insufficient permissions".equalsIgnoreCase(status_data
								.getError().trim())) {
					getLostAuth();
				} else {
					if (authDialog != null && authDialog.isShowing()) {
					}
					if (reDialog != null && reDialog.isShowing()) {
						reDialog.dismiss();
					}
					if (WINE_NAME != null) {
						// Labels change only when the reported name differs from the cached one,
						// so repeated polls of the same wine do not rewrite them.
						if (!WINE_NAME.equals(status_data.getName())) {
							WINE_NAME = status_data.getName();
							// For serials starting with "86", names found in FNKEYS_ZH are shown
							// through that table. Any other name is shown only when no cloud
							// custom run is active, so a label set by updateWine stays in place.
							if (App.SERIALNUMBER != null
									&& App.SERIALNUMBER.startsWith("86")) {
								if (Constant.FNKEYS_ZH.containsKey(WINE_NAME)) {
									tv_wineName.setText(Constant.FNKEYS_ZH
											.get(WINE_NAME));
								} else {
									if (!IS_CLOUD_CUSTOM_DECANT) {
										tv_wineName.setText(WINE_NAME);
									}
								}
							} else {
								tv_wineName.setText(WINE_NAME);
							}
							tv_year.setText(status_data.getYear());
							// Name, year and duration are copied into the wine bean because
							// saveDecantInfo builds its record from it.
							wine.wineName = WINE_NAME;
							wine.wYear = status_data.getYear();
							wine.duration = status_data.getTime();
						}
					} else {
						// First reply after WINE_NAME was cleared: the name is always taken, even
						// if it matches the label already shown.
						WINE_NAME = status_data.getName();
						if (App.SERIALNUMBER != null
								&& App.SERIALNUMBER.startsWith("86")) {
							if (Constant.FNKEYS_ZH.containsKey(WINE_NAME)) {
								tv_wineName.setText(Constant.FNKEYS_ZH
										.get(WINE_NAME));
							} else {
								if (!IS_CLOUD_DECANT) {
									tv_wineName.setText(WINE_NAME);
								}
							}
						} else {
							tv_wineName.setText(WINE_NAME);
						}
						tv_year.setText(status_data.getYear());
						wine.wineName = WINE_NAME;
						wine.wYear = status_data.getYear();
						wine.duration = status_data.getTime();

					}

					// Integer.valueOf throws NumberFormatException for a non-numeric key id or
					// time, which skips the status switch for that reply.
					KeyId_Fn = Integer.valueOf(status_data.getKeyId());
					final int statues = status_data.getStatues();
					totalTime = Integer.valueOf(status_data.getTime());
					leftTime = Integer.valueOf(status_data.getUseTime());

					LogHelper.i("test", "Fn=" + KeyId_Fn + "  totalTime="
							+ totalTime + "  leftTime=" + leftTime + "  status="
							+ statues + "  name=" + status_data.getName());

					// Status codes run only while totalTime >= leftTime, except codes 1 and 5,
					// which always run. For example, time 100 with useTime 120 is ignored for
					// status 3 but handled for status 1.
					if (totalTime >= leftTime || statues == 5 || statues == 1) {

						switch (statues) {

						case 1:// 清酒完成
							if (App.IS_WINE_DECANT && !IS_CLOUD_DECANT) {
								// Duration of a run that just stopped. It is the whole totalTime
								// when leftTime equals it, otherwise totalTime minus the last
								// leftTime seen while decanting: totalTime 30 with last_leftTime
								// 10 gives "20".
								if (leftTime == totalTime) {
									mDuration = totalTime + "";
								} else {
									mDuration = (totalTime - last_leftTime) + "";
								}

								// The custom completion dialog appears only for key "0" runs
								// started here that lasted at least 5. Otherwise the hot-key
								// dialog appears, unless a cloud custom run is active.
								if (status_data.getKeyId().equals("0")
										&& IS_CUSTOMER_DECANT
										&& Integer.parseInt(mDuration) >= 5) {
									IS_CUSTOMER_DECANT = false;
									showTastingDialog(TYPE_DECANTED_CUSTOM);
								} else {
									if (!IS_CLOUD_CUSTOM_DECANT) {
										showTastingDialog(TYPE_DECANTED_FN);
									}
								}
							}
							// Clears the running flag and marks STOP, so the next start tap goes
							// through onWineStop.
							App.IS_WINE_DECANT = false;
							MACHINE_STATUS = STOP;
							// A leftTime of 100 or key "0" shows both arrow images with no key
							// lit.
							if (leftTime == 100 || status_data.getKeyId().equals("0")) {
								updateHotkeyIcon(0);
							} else {
								updateHotkeyIcon(KeyId_Fn);
							}
							btn_start.setImageResource(optImages[0]);
							btn_stop.setImageResource(optImages[2]);
							try {
								// A custom run that just stopped keeps the wheels visible, so the
								// user can set another duration.
								if (IS_CUSTOMER_DECANT && !IS_CLOUD_DECANT) {
									updatViewStatues(CUSTOM_MODE);
									updateHotkeyIcon(0);
								} else {
									updatViewStatues(FN_MODE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 3:// 清酒
							// Saved so that the status-1 branch can derive the run's duration from
							// it.
							last_leftTime = leftTime;
							App.IS_WINE_DECANT = true;
							// START makes the next tap on btn_start pause the run.
							MACHINE_STATUS = START;
							updatViewStatues(DECANTING_MODE);
							btn_stop.setImageResource(optImages[2]);
							btn_start.setImageResource(optImages[1]);
							tv_status.setVisibility(View.GONE);
							if ((status_data != null && status_data != null && "0"
									.equals(status_data.getKeyId()))) {
								updateHotkeyIcon(0);
							} else {
								updateHotkeyIcon(KeyId_Fn);
							}
							// Recomputes MACHINE_PERCENT from the times just parsed and redraws
							// the bar.
							changePercent();
							break;

						case 4: // 清酒暂停
							App.IS_WINE_DECANT = true;
							updatViewStatues(DECANTING_MODE);
							MACHINE_STATUS = PAUSE;
							btn_start.setImageResource(optImages[0]);
							btn_stop.setImageResource(optImages[2]);
							// Every paused poll schedules one more blink task on the shared timer,
							// which onDestroy cancels. The task does nothing once MACHINE_STATUS is
							// no longer PAUSE.
							if (getActivity() != null) {
								queryStateTimer.schedule(new Task(btn_start),
										queryStateIntervalTime);
							}
							// Clamping above 100 also clears the running flag, so a run reported
							// past its end counts as finished.
							if (MACHINE_PERCENT > 100) {
								MACHINE_PERCENT = 100;
								App.IS_WINE_DECANT = false;
							} else if (MACHINE_PERCENT < 0) {
								MACHINE_PERCENT = 0;
							}

							progressbar.setProgressValue(MACHINE_PERCENT);
							// "| |" marks the paused state in the bar's centre, matching the title
							// start2pause sets.
							progressbar.setCenterTitle("| |");
							break;
						case 5: // 醒酒完成
							// A completed run always counts its full totalTime as the duration.
							mDuration = totalTime + "";
							IS_CLOUD_CUSTOM_DECANT = false;
							MACHINE_STATUS = STOP;
							btn_start.setImageResource(optImages[0]);
							timeCount = 0;// 确保手机端和别的设备同时操作时，状态的更新
							// 会导致进度条不准确，这里强行更新100

							if (MACHINE_PERCENT > 100) {
								MACHINE_PERCENT = 100;
							} else if (MACHINE_PERCENT < 0) {
								MACHINE_PERCENT = 0;
							}
							MACHINE_PERCENT = 100;
							progressbar.setProgressValue(100);
							progressbar.setCenterTitle("" + 100);
							LogHelper.i("test", "===醒酒完成===");
							// The completion dialog appears only if this app saw the run as
							// active. The custom dialog clears the flag immediately, while the
							// hot-key dialog's confirm button clears it only for key "0".
							if (App.IS_WINE_DECANT) {
								if (status_data.getKeyId().equals("0")
										&& IS_CUSTOMER_DECANT) {
									IS_CUSTOMER_DECANT = false;
									showTastingDialog(TYPE_DECANTED_CUSTOM);
									App.IS_WINE_DECANT = false;
								} else {
									showTastingDialog(TYPE_DECANTED_FN);
								}
							}
							// Restores the full opacity that DECANTING_MODE dimmed to 0.5.
							btn_decant_fnkey.setAlpha(1f);
							btn_decant_tasting.setAlpha(1f);
							App.IS_WINE_DECANT = false;
							break;
						default:
							break;
						}

					}
				}
			}

		}
	}

	// 保存本地醒酒记录
	final synchronized void saveDecantInfo(String duration) {
		// Builds a record from the wine bean, App globals and the given duration, and stores it
		// through DecantRecordService. The user id is set only when logged-in user data exists.
		DecantRecordInfo info = new DecantRecordInfo();
		DecantRecordService decantService = new DecantRecordService(getActivity());
		if (App.getInstance().getUser_2() != null
				&& App.getInstance().getUser_2().getData() != null) {
			info.setUser_id(App.getInstance().getUser_2().getData()
					.getUser_id());
		}
		info.setDecant_recipe_id(wine.wconfigid);
		info.setIsUpdate("false");
		info.setMac_address(App.MAC_ADDRESS);
		info.setSerialnumber(App.SERIALNUMBER);
		info.setSsid(App.getInstance().getSsid());
		// Each save consumes App.mWineBean.wyearid; the completion dialog restores its captured
		// copy just before calling here.
		info.setWine_year_id(App.mWineBean.wyearid);
		App.mWineBean.wyearid = "";
		App.mWineBean.duration = "";
		info.setWname(wine.wineName);
		info.setWtime(duration);
		info.setWyear(wine.wYear);
		info.setLatitude("" + App.latitude);
		info.setLongitude("" + App.longitude);
		// A 13-digit millisecond string keeps its first 10 digits, that is, whole seconds.
		info.setDecant_time(String.valueOf(new Date().getTime()).substring(0,
				10));
		decantService.save(info);
	}

	public void updateWine(String wineName, String wineYear) {
		// Callable from outside the fragment. Before the labels exist, the resulting exception is
		// printed rather than thrown.
		if (getActivity() != null) {
			try {
				tv_wineName.setText(wineName);
				tv_year.setText(wineYear);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ends the managers of both UDP scanners; the broadcast receiver calls this.
	 */
	public void exitUdp() {
		LogHelper.i("bbbbb","exitUdpexitUdpexitUdpexitUdp");
		if (getActivity() != null) {
			try {
				if (udpScanHelper != null) {
					udpScanHelper.exitUdpManager();
				}
				if (udpScanHelperNew != null) {
					udpScanHelperNew.exitUdpManager();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		
	}

	@SuppressWarnings("static-access")
	final void autoPairingDevice() {
		// Old helpers are destroyed before new ones are made, so two scans of the same kind never
		// run together.
		if (udpScanHelper != null) {
			udpScanHelper.onDestroy();
		}
		// Scans on the limited broadcast address; results arrive in udpCallBack and
		// udpCallBackNew.
		udpScanHelper = new UDPScanHelper("255.255.255.255", getActivity());
		udpScanHelper.setUdpCallBack(udpCallBack);
		if (udpScanHelperNew != null) {
			udpScanHelperNew.onDestroy();
		}
		udpScanHelperNew = new UDPScanHelperNew(getActivity());
		udpScanHelperNew.setUdpCallBack(udpCallBackNew);
	}

	/**
	 * Runs only with an attached activity and an existing control client. It reloads the serial
	 * stored under "SERIALNUMBER" plus the current SSID, then asks for link status, which
	 * linkHandler answers.
	 */
	final void checkUpperWifi() {
		if (getActivity() != null) {
			if (App.controlClient != null) {
				App.SERIALNUMBER = sf_version.getString("SERIALNUMBER"
						+ App.getInstance().getSsid(), null);
				LogHelper.i("ccccc", "checkUpperWifi " + App.SERIALNUMBER);
				updateUI();
				HttpGetTool.getinstance().getLinkstatus(App.controlClient,
						linkHandler);
			}

		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only once and then reused. initUI must come before
		// initLinstener and init, which use the views it finds.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_main_menu, null);
			initUI();
			initLinstener();
			init();
			autoPairingDevice();
		}
		if (v != null) {
			// A View may have only one parent, so the cached view is detached from its previous
			// container before being returned again.
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null) {
				parent.removeView(v);
			}
		}
		return v;
	}

	/**
	 * 选择时间
	 */
	WheelView wvHour, wvMin;
	private List<String> timeHour, timeMin;

	/**
	 * Must run after initUI, which finds wvHour, wvMin and tv_learn_calvenex. Lists are zero-padded
	 * "00".."23" and "00".."59", so a wheel's index equals its value, which decantWine relies on.
	 */
	protected void init() {

		/************** 时间 ****************/
		timeHour = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			if (i <= 9) {
				timeHour.add("0" + i);
			} else {
				timeHour.add(i + "");
			}
		}
		timeMin = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			if (i <= 9) {
				timeMin.add("0" + i);
			} else {
				timeMin.add(i + "");
			}
		}

		ArrayWheelAdapter<String> hour_adapter = new ArrayWheelAdapter<String>(
				timeHour);
		wvHour.setAdapter(hour_adapter);
		ArrayWheelAdapter<String> min_adapter = new ArrayWheelAdapter<String>(
				timeMin);
		wvMin.setAdapter(min_adapter);

		// Underlines the learn-more link text.
		tv_learn_calvenex.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

	}

	protected void initUI() {
		// The spacer height is chosen from the screen's width/height ratio. A 1080x1920 screen
		// (0.5625) gets 5 dp; a 1080x2160 screen (0.5, not above 0.50) gets 210 dp.
		DisplayMetrics dm = new DisplayMetrics(); // 根据屏幕大小适配间距
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float dpw = dm.widthPixels;
		float dph = dm.heightPixels;

		tv_height = (TextView) v.findViewById(R.id.tv_height);
		LinearLayout.LayoutParams layoutPrams = (LinearLayout.LayoutParams) tv_height
				.getLayoutParams();
		layoutPrams.width = (int) dpw;

		if (dpw/dph > 0.56) {
			layoutPrams.height = BaseUtil.Dp2Px(getActivity(), 5f);
		} else if (dpw/dph > 0.54) {
			layoutPrams.height = BaseUtil.Dp2Px(getActivity(), 40f);
		} else if (dpw/dph > 0.52) {
			layoutPrams.height = BaseUtil.Dp2Px(getActivity(), 100f);
		} else if (dpw/dph > 0.50) {
			layoutPrams.height = BaseUtil.Dp2Px(getActivity(), 140f);
		} else if (dpw/dph > 0.48) {
			layoutPrams.height = BaseUtil.Dp2Px(getActivity(), 210f);
		} else if (dpw/dph > 0.47) {
			layoutPrams.height = BaseUtil.Dp2Px(getActivity(), 240f);
		} else {
			layoutPrams.height = BaseUtil.Dp2Px(getActivity(), 250f);
		}

		tv_learn_calvenex = (TextView) v.findViewById(R.id.tv_learn_calvenex);
		ly_decant_main = (LinearLayout) v.findViewById(R.id.ly_decant_main);
		ly_decant_pair = (LinearLayout) v.findViewById(R.id.ly_decant_pair);
		btn_start_pairing = (Button) v.findViewById(R.id.btn_start_pair);
		btn_start_recommend = (Button) v
				.findViewById(R.id.btn_start_recommend);
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(getString(R.string.Decant));

		layout_wheel = (LinearLayout) v.findViewById(R.id.layout_wheel);
		layout_wheel_decant = (LinearLayout) v
				.findViewById(R.id.layout_wheel_decant);
		tv_wineName = (MarqueeText) v.findViewById(R.id.tv_wineName);
		tv_wineName.setMaxLines(1);
		tv_year = (TextView) v.findViewById(R.id.tv_year);
		tv_status = (TextView) v.findViewById(R.id.tv_status);
		tv_status.setText(getString(R.string.welcome_calvenex));
		btn_decant_tasting = (ImageView) v
				.findViewById(R.id.iv_decant_tasting);
		btn_decant_fnkey = (ImageView) v.findViewById(R.id.iv_decant_fnkey);
		// 控制进度条

		progressbar = (WaveLoadingView) v.findViewById(R.id.roundnessProgressbar);
		/** 时间控件 **/
		wvHour = (WheelView) v.findViewById(R.id.wheelView);
		wvMin = (WheelView) v.findViewById(R.id.wheelView2);
		wvHour.setCyclic(true);
		wvMin.setCyclic(true);
		wvHour.setADDITIONAL_ITEM_HEIGHT(getResources().getInteger(
				R.integer.ADDITIONAL_ITEM_HEIGHT_nor));
		wvHour.setADDITIONAL_ITEMS_SPACE(getResources().getInteger(
				R.integer.ADDITIONAL_ITEMS_SPACE_nor));
		wvHour.setITEMS_TEXT_SIZE(BaseUtil.Dp2Px(getActivity(), 20f));
		wvHour.setTEXT_SIZE(BaseUtil.Dp2Px(getActivity(), 26f));
		wvHour.setPADDING(getResources().getInteger(R.integer.padding_nor));

		wvMin.setADDITIONAL_ITEM_HEIGHT(getResources().getInteger(
				R.integer.ADDITIONAL_ITEM_HEIGHT_nor));
		wvMin.setADDITIONAL_ITEMS_SPACE(getResources().getInteger(
				R.integer.ADDITIONAL_ITEMS_SPACE_nor));
		wvMin.setITEMS_TEXT_SIZE(BaseUtil.Dp2Px(getActivity(), 20f));
		wvMin.setTEXT_SIZE(BaseUtil.Dp2Px(getActivity(), 26f));
		wvMin.setPADDING(getResources().getInteger(R.integer.padding_nor));

		iv_left_fn = (FnKeyLeftImageView) v.findViewById(R.id.iv_left_fn);
		iv_right_fn = (FnKeyRightImageView) v.findViewById(R.id.iv_right_fn);

		/********* 进度条大小适配 ********/
		DisplayMetrics dm1 = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm1);
		ViewGroup.LayoutParams pralayout = progressbar.getLayoutParams();

		float wd = dm1.widthPixels;
		int width;
		int high;
		// Only an exact 1080x1824 screen gets a half-width square (540 px) with tilted and shifted
		// arrow keys. Every other screen gets 8/14 of the width in integer math: 1080 px gives
		// 617.
		if (dm1.heightPixels == 1824f && wd == 1080f) {
			width = dm1.widthPixels * 7 / 14;
			high = dm1.widthPixels * 7 / 14;
			iv_left_fn.setRotation(-5);
			iv_right_fn.setRotation(5);
			iv_left_fn.setTranslationY(BaseUtil.Dp2Px(getActivity(), 10f));
			iv_left_fn.setTranslationX(-BaseUtil.Dp2Px(getActivity(), 10f));
			iv_right_fn.setTranslationY(BaseUtil.Dp2Px(getActivity(), 10f));
			iv_right_fn.setTranslationX(BaseUtil.Dp2Px(getActivity(), 10f));
		} else {
			width = dm1.widthPixels * (8) / 14;
			high = dm1.widthPixels * (8) / 14;
		}

		pralayout.width = width;// 设置进度条的宽和高
		pralayout.height = high;
		progressbar.setLayoutParams(pralayout);
		// The wheel layout takes the same size as the progress bar, so switching modes keeps the
		// layout in place.
		ViewGroup.LayoutParams layout_wheel_prams = layout_wheel.getLayoutParams();
		layout_wheel_prams.width = width;
		layout_wheel_prams.height = high;
		layout_wheel.setLayoutParams(layout_wheel_prams);

		btn_start = (ImageView) v.findViewById(R.id.btn_start);
		btn_stop = (ImageView) v.findViewById(R.id.btn_stop);

		// The arrow and start/stop controls stay hidden until updateHotkeyIcon runs, after a
		// serial number or a status reply is known.
		iv_left_fn.setVisibility(View.INVISIBLE);
		iv_right_fn.setVisibility(View.INVISIBLE);
		btn_start.setVisibility(View.INVISIBLE);
		btn_stop.setVisibility(View.INVISIBLE);
		RelativeLayout ly_itemScreen = (RelativeLayout) v
				.findViewById(R.id.ly_isommelier_bg);

		// Only a matching model string gets the alternative background.
		if (App.MOBILE_OS_MODEL != null
				&& App.MOBILE_OS_MODEL.contains("GRA-UL00")) {
			ly_itemScreen.setBackgroundResource(R.drawable.isommelier_bg_p8);
		}
		isommeierView = (ImageView) v.findViewById(R.id.iv_isommelier);
		scaleAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.scale_anim);
		isommeierView.startAnimation(scaleAnimation);
		// Starts the 8-second image rotation; onDestroy removes it.
		handler.postDelayed(animChangeImage, 8000);
	}

	protected void initLinstener() {
		tv_learn_calvenex.setOnClickListener(this);
		btn_start.setOnClickListener(this);
		btn_stop.setOnClickListener(this);
		btn_decant_fnkey.setOnClickListener(this);
		btn_decant_tasting.setOnClickListener(this);
		btn_start_pairing.setOnClickListener(this);
		btn_start_recommend.setOnClickListener(this);
		wvHour.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingFinished(WheelView wheel) {

			}

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}
		});
		wvMin.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingFinished(WheelView wheel) {

			}

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}
		});

		// 左侧Fn键：切换到上一个快捷键
		iv_left_fn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Reacts only to finger lift, only while the stop button is visible and the tab is
				// in FN_MODE. Returning true consumes every touch event on the key.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& btn_stop.getVisibility() == View.VISIBLE
						&& WORK_STATUES == FN_MODE) {
					// Wraps downward: key 1 becomes 6. selectHotKey(false) then selects the key
					// without starting it.
					KeyId_Fn = KeyId_Fn > 1 ? KeyId_Fn - 1 : 6;
					selectHotKey(false);
					timeCount = 0;
				}
				return true;
			}
		});
		// 右侧Fn键：切换到下一个快捷键
		iv_right_fn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						&& btn_stop.getVisibility() == View.VISIBLE
						&& WORK_STATUES == FN_MODE) {
					// Wraps upward: key 6 becomes 1.
					KeyId_Fn = KeyId_Fn < 6 ? KeyId_Fn + 1 : 1;
					selectHotKey(false);
					timeCount = 0;
				}
				return true;
			}
		});

		
	}

	/**
	 * 根据Fn键id更新ui
	 * 
	 * @param fnId
	 */
	final void updateHotkeyIcon(int fnId) {
		// Indexes 0..5 of FnImages light a key, and 6 and 7 are the images used with no key lit.
		// Keys 1..3 light the left image and 4..6 the right one. Any id outside 0..6 only makes
		// the four controls visible, and FnImages and optImages must already be set.
		if (getActivity() != null) {

			iv_left_fn.setVisibility(View.VISIBLE);
			iv_right_fn.setVisibility(View.VISIBLE);
			btn_start.setVisibility(View.VISIBLE);
			btn_stop.setVisibility(View.VISIBLE);
			switch (fnId) {
			case 0:
				iv_left_fn.setImageResource(FnImages[6]);
				iv_right_fn.setImageResource(FnImages[7]);
				btn_start.setImageResource(optImages[0]);
				btn_stop.setImageResource(optImages[2]);
				break;
			case 1:
				iv_left_fn.setImageResource(FnImages[0]);
				iv_right_fn.setImageResource(FnImages[7]);
				break;
			case 2:
				iv_right_fn.setImageResource(FnImages[7]);
				iv_left_fn.setImageResource(FnImages[1]);
				break;
			case 3:
				iv_right_fn.setImageResource(FnImages[7]);
				iv_left_fn.setImageResource(FnImages[2]);
				break;
			case 4:
				iv_left_fn.setImageResource(FnImages[6]);
				iv_right_fn.setImageResource(FnImages[3]);
				break;
			case 5:
				iv_left_fn.setImageResource(FnImages[6]);
				iv_right_fn.setImageResource(FnImages[4]);
				break;
			case 6:
				iv_left_fn.setImageResource(FnImages[6]);
				iv_right_fn.setImageResource(FnImages[5]);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		app = (App) getActivity().getApplication();
		// 配对、了解更多和推荐以外的按钮需要先连接机器
		if (view != null && view != btn_start_pairing
				&& view != tv_learn_calvenex && view != btn_start_recommend) {
			if (App.IS_SKIP_IN || BaseUtil.isNull(app.getSsid())) {
				showConnectMachineDialog();
				return;
			}
			if (!NetUtil.IsWiFiConnected(getActivity())) {
				showReConnectMachineDialog();
				return;
			}
		}
		if (btn_start == view) {
			queryStatus();
			// In CUSTOM_MODE start sends a custom run. Otherwise MACHINE_STATUS decides: START
			// pauses, STOP starts, PAUSE resumes, and the initial -1 does nothing.
			if (WORK_STATUES == CUSTOM_MODE) {
				progressbar.setProgressValue(0);
				progressbar.setCenterTitle(String.valueOf(0));
				decantWine();
			} else {
				IS_CUSTOMER_DECANT = false;
				switch (MACHINE_STATUS) {
				case START:
					progressbar.setCenterTitle("| |");
					start2pause();
					break;
				case STOP:
					onWineStop(true);
					break;
				case PAUSE:
					onWinePause();
					break;
				default:
					break;
				}
			}
		} else if (btn_stop == view) {
			try {
				progressbar.setProgressValue(0);
				progressbar.setCenterTitle(String.valueOf(0));
				// Duration of a run stopped by the user: totalTime 30 with leftTime 12 gives "18".
				if (leftTime == totalTime) {
					mDuration = totalTime + "";
				} else {
					mDuration = (totalTime - leftTime) + "";
				}
				LogHelper.i("aaaaa", "duration:" + mDuration);
				queryStatus();
				updatViewStatues(FN_MODE);
				// The try also covers a null status_data, so doStop below still sends the stop
				// request.
				if (App.IS_WINE_DECANT) {
					if (status_data.getKeyId().equals("0")
							&& IS_CUSTOMER_DECANT
							&& totalTime - leftTime >= 5) {
						showTastingDialog(TYPE_DECANTED_CUSTOM);
					} else {
						showTastingDialog(TYPE_DECANTED_FN);
					}
				}
				IS_CUSTOMER_DECANT = false;
				App.IS_WINE_DECANT = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			doStop();
			IS_CLOUD_CUSTOM_DECANT = false;
		} else if (view == btn_decant_fnkey) {
			// An empty key list is fetched first; getHotkey opens the dialog when the fetch
			// returns while the loading dialog is up.
			if (FnKeys.size() <= 0) {
				progressDialog = DialogUtil.createLoadingDialog(getActivity(),
						getResources().getString(R.string.loading), true);
				progressDialog.show();
				getFnKeys();
			} else if (App.IS_WINE_DECANT) {
				DialogUtil.showWarnDialog(getActivity(),
						getString(R.string.Notice),
						getString(R.string.Decanting),
						getString(R.string.okay));
			} else {
				queryStatus();
				showFnKeysDialog();
			}
		} else if (view == btn_decant_tasting) {
			if (App.IS_WINE_DECANT) {
				DialogUtil.showWarnDialog(getActivity(),
						getString(R.string.Notice),
						getString(R.string.Decanting),
						getString(R.string.okay));
			} else {
				queryStatus();
				progressbar.setProgressValue(0);
				progressbar.setCenterTitle(String.valueOf(0));
				// Resets both times to 100 before the tasting dialog, matching the default length
				// of a hot-key run.
				totalTime = 100;
				leftTime = 100;
				showTastingDialog(TYPE_DECANT);
			}
		} else if (view == btn_start_pairing) {
			startActivity(new Intent(getActivity(), DevicePairingActy.class));
		} else if (view == tv_learn_calvenex) {
			startActivity(new Intent(getActivity(), LearnMoreiFavineActy.class));
		} else if (view == btn_start_recommend) {
			startActivity(new Intent(getActivity(), RecomendationTab.class));
		}
	}

	/**
	 * Fn图像数组
	 */
	int[] FnImages_en = { R.drawable.f1on, R.drawable.f2on, R.drawable.f3on,
			R.drawable.f4on, R.drawable.f5on, R.drawable.f6on,
			R.drawable.leftoff, R.drawable.rightoff };
	int[] FnImages_zh = { R.drawable.f1on_zh, R.drawable.f2on_zh,
			R.drawable.f3on_zh, R.drawable.f4on_zh, R.drawable.f5on_zh,
			R.drawable.f6on_zh, R.drawable.leftoff_zh, R.drawable.rightoff_zh };
	/**
	 * Index 0 is the idle start image, 1 the start image while running, and 2 the stop image.
	 */
	int[] opt_en = { R.drawable.play, R.drawable.playon, R.drawable.stop,
			R.drawable.stopon };
	int[] opt_zh = { R.drawable.play_zh, R.drawable.playon_zh,
			R.drawable.stop_zh, R.drawable.stopon_zh };
	int[] FnImages = null;
	int[] optImages = null;

	WineBean wine = new WineBean();
	/**
	 * Stays -1 until the first status reply sets START, STOP or PAUSE.
	 */
	int MACHINE_STATUS = -1;

	h statusHandler = new h() {

		@Override
		public void changeStatus(int status) {
		}

		@Override
		public void getVersionpath(String filePath) {
		}

		@Override
		public void getValue(boolean hadRun, String result, int requestCode) {
			if (hadRun && result != null) {
				status_data = JsonUtils.JsonToStatus(result);
				handler.sendEmptyMessage(0);
			}
		}
	};

	UdpManager.UdpCallBack udpCallBack = new UdpManager.UdpCallBack() {

		@Override
		public void callBack(String result) {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						scanUpdateUI();
						queryStatus();
					}
				});
			}
		}
	};

	UdpManagerNew.UdpCallBack udpCallBackNew = new UdpManagerNew.UdpCallBack() {

		@Override
		public void callBack(String result) {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						scanUpdateUI();
						checkUpperWifi();
						queryStatus();
					}
				});
			}
		}
	};

	h linkHandler = new h() {

		@Override
		public void changeStatus(int status) {

		}

		@Override
		public void getVersionpath(String filePath) {

		}

		@Override
		public void getValue(boolean hadRun, String result, int requestCode) {

			LogHelper.i("ccccc", "linkHandler   requestCode= " + requestCode
					+ "  hadRun= " + hadRun + "   result=" + result);

			// A successful link reply marks the upstream WiFi as connected and asks the device to
			// enable its SSID.
			if (hadRun && result != null) {
				App.isUpperWifiConnect = true;
				setMachineSsidEnable("1");
			} else {
				App.isUpperWifiConnect = false;
			}
		}
	};

	final int[] anim_images = { R.drawable.calvenex_isommelier1,
			R.drawable.calvenex_isommelier2, R.drawable.calvenex_isommelier3,
			R.drawable.calvenex_isommelier4 };
	int position = 0;

	// 轮换显示机器图片
	Runnable animChangeImage = new Runnable() {

		@Override
		public void run() {
			// Cycles through the four images: position 3 goes back to 0.
			position = (position + 1) % anim_images.length;
			if (isommeierView != null) {
				isommeierView.setImageResource(anim_images[position]);
				isommeierView.startAnimation(scaleAnimation);
			}
			// Re-posts itself, so the rotation continues until onDestroy removes the callback.
			handler.postDelayed(this, 8000);
		}
	};
	Animation scaleAnimation = null;

	h waiterWineHandler = new h() {

		@Override
		public void changeStatus(int status) {
		}

		@Override
		public void getVersionpath(String filePath) {
		}

		@Override
		public void getValue(boolean hadRun, String result, int requestCode) {
			// Second step of a custom run: once the wine settings are accepted, the start command
			// is sent.
			if (hadRun && result != null) {
				HttpGetTool.getinstance().setStart(App.controlClient, setStart);
			}
		}
	};

	h fnResponseHandler = new h() {

		@Override
		public void changeStatus(int status) {
		}

		@Override
		public void getVersionpath(String filePath) {
		}

		@Override
		public void getValue(boolean hadRun, String result, int requestCode) {
			// Only failures are handled here; a successful selection shows up through the next
			// status poll.
			if (!hadRun || result == null) {
				showReConnectMachineDialog();
			}
		}
	};

	h setStart = new h() {

		@Override
		public void changeStatus(int status) {
		}

		@Override
		public void getVersionpath(String filePath) {
		}

		@Override
		public void getValue(boolean hadRun, String result, int requestCode) {
			// The completion dialogs and the Fn and tasting buttons depend on this flag being set
			// once the device accepts the start command.
			if (hadRun && result != null) {
				App.IS_WINE_DECANT = true;
			}
		}
	};

	h setPause = new h() {

		@Override
		public void changeStatus(int status) {
		}

		@Override
		public void getVersionpath(String filePath) {
		}

		@Override
		public void getValue(boolean hadRun, String result, int requestCode) {
			LogHelper.i("aaaaa", "setPause:" + result);
		}
	};

	h setStop = new h() {

		@Override
		public void changeStatus(int status) {
		}

		@Override
		public void getVersionpath(String filePath) {
		}

		@Override
		public void getValue(boolean hadRun, String result, int requestCode) {
			if (hadRun && result != null) {
				App.IS_WINE_DECANT = false;
			}
		}
	};

	h getHotkey = new h() {

		@Override
		public void changeStatus(int status) {
		}

		@Override
		public void getVersionpath(String filePath) {
		}

		@Override
		public void getValue(boolean hadRun, String result, int requestCode) {
			try {
				// No reply gives null. A SUCCESS request code is parsed by AcrossDataUtils; any
				// other reply is parsed as XML from its UTF-8 bytes.
				ArrayList<Hotkey> list = !hadRun || result == null ? null
						: requestCode == AcrossGetTool.SUCCESS ? AcrossDataUtils.getHotkey(result)
								: PullParseService.getHotkeyByParseXml(new ByteArrayInputStream(result.getBytes("UTF-8")));
				// The shared list is replaced only by a non-empty result, so a failed fetch keeps
				// the previous keys.
				if (list != null && list.size() > 0) {
					FnKeys.clear();
					FnKeys.addAll(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The dialog opens only when the fetch was started from the Fn button, which showed
			// the loading dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				if (FnKeys.size() > 0) {
					showFnKeysDialog();
				}
			}
		}
	};

	// 开始醒酒
	private void onWineStop(boolean showInfo) {

		// A label reading "NO WINE" in any case opens the no-wine dialog instead of sending the
		// start command.
		WINE_NAME = tv_wineName.getText().toString().trim();
		if (WINE_NAME.toUpperCase().equals("NO WINE")) {
			showTastingDialog(TYPE_NO_WINE);
		} else {
			HttpGetTool.getinstance().setStart(App.controlClient, setStart);
		}

	}

	/**
	 * 开始自定义醒酒
	 */
	private void decantWine() {
		// A cloud custom run keeps the displayed name and year, using "decanting" when the name is
		// empty. A manual run always starts with "decanting" and a blank year.
		IS_CUSTOMER_DECANT = true;
		WineBean bean = new WineBean();
		if (IS_CLOUD_CUSTOM_DECANT) {
			bean.wineName = tv_wineName.getText().toString().trim();
			bean.wYear = tv_year.getText().toString().trim();
			if ("".equals(bean.wineName)) {
				wine.wineName = "decanting";
				bean.wineName = "decanting";
			}
		} else {
			// 手动切换自定义醒酒模式，就当为新醒的酒，要把酒的名称复位
			wine.wineName = "decanting";
			WINE_NAME = null;
			bean.wineName = "decanting";
			bean.wYear = "    ";
		}
		// Wheel indexes equal the hours and minutes, because init fills the lists in order from
		// "00".
		int hour = wvHour.getCurrentItem();
		int min = wvMin.getCurrentItem();
		// A zero duration (00:00) only shows an error; nothing is sent.
		if (hour + min <= 0) {
			DialogUtil.showTipErrorDialog(getActivity(),
					getString(R.string.Notice),
					getString(R.string.please_enter_decante_duration),
					getString(R.string.confirm), null);
		} else {
			queryStatus();
			// Total minutes, for example 1 h 30 min gives 90, converted by BaseUtil.getWineTime
			// before the request; waiterWineHandler then sends start.
			int time = hour * 60 + min;
			bean.duration = "" + BaseUtil.getWineTime(time);
			HttpGetTool.getinstance().waiterWine(App.controlClient,
					waiterWineHandler, bean);
		}
	}

	// 选择快捷键
	final void selectHotKey(boolean isChangeWine) {
		// Selects key KeyId_Fn on the device and, with isChangeWine, starts it. Without WiFi only
		// the reconnect dialog appears.
		if (NetUtil.IsWiFiConnected(getActivity())) {
			HttpGetTool.getinstance().selectFnHotKey(App.controlClient,
					fnResponseHandler, isChangeWine, KeyId_Fn);
		} else {
			showReConnectMachineDialog();
		}

	}

	// 恢复暂停的醒酒
	private void onWinePause() {

		// Resuming uses the same start command as a fresh start.
		HttpGetTool.getinstance().setStart(App.controlClient, setStart);

	}

	// 暂停醒酒
	private void start2pause() {
		HttpGetTool.getinstance().setPause(App.controlClient, setPause);
		// Showing the pause tip hides the name and year on the next status reply.
		tv_status.setVisibility(View.VISIBLE);
		tv_status.setText(getString(R.string.decant_pause_tips));
	}

	final void doStop() {
		HttpGetTool.getinstance().setStop(App.controlClient, setStop);
		// Hiding the tip lets the name and year labels reappear on the next status reply.
		tv_status.setVisibility(View.GONE);
	}

	/**
	 * 设置机器热点开关
	 */
	private void setMachineSsidEnable(String enable) {
		HttpGetTool.getinstance().setSsidEnable(App.controlClient,
				new h() {

					@Override
					public void changeStatus(int status) {
						LogHelper.i("aaa-test", "isQuerying:" + isQuerying);
						LogHelper.i("ccccc", "changeStatus:" + status);
					}

					@Override
					public void getVersionpath(String filePath) {
					}

					@Override
					public void getValue(boolean b, String result,
							int requestCode) {
						// Any reply, success or not, marks the SSID as set and starts polling.
						LogHelper.i("ccccc", "result:" + result);
						hadSetMachineSsidEnable = true;
						queryStatus();
					}
				}, enable);
	}

	// 获取Fn快捷键数据
	private void getFnKeys() {
		// Without a control client there is no request, so a waiting loading dialog stays open.
		if (App.controlClient != null) {
			HttpGetTool.getinstance().getHotkey(App.controlClient, getHotkey);
		}

	}

	@SuppressLint("InflateParams")
	final void showTastingDialog(int tastType) {
		// Captured before anything else, because saveDecantInfo clears the shared year id; the
		// confirm button puts this copy back first.
		final String wyearid = App.mWineBean.wyearid;
		// Only one tasting dialog at a time; a second request is dropped.
		if (tastDialog != null && tastDialog.isShowing()) {
			return;
		}
		// Serials starting with "86" never get the custom completion dialog.
		if (App.SERIALNUMBER != null && App.SERIALNUMBER.startsWith("86")
				&& tastType == TYPE_DECANTED_CUSTOM) {
			tastType = TYPE_DECANTED_FN;
		}

		tastDialog = new Dialog(getActivity(), R.style.sweet_alert_dialog);
		tastDialog.setCanceledOnTouchOutside(false);
		View view = null;
		if (tastType == TYPE_DECANT) {
			view = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_tasting_info, null);
		}
		if (tastType == TYPE_NO_WINE) {
			view = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_decant_no_wine, null);
			TextView tv_dialog_title = (TextView) view
					.findViewById(R.id.tv_fn_no_data);
			tv_dialog_title.setText(String.format(getString(R.string.fn_no_data),
					"F" + KeyId_Fn));
		}

		if (tastType == TYPE_DECANTED_CUSTOM) {
			IS_CUSTOMER_DECANT = false;
			view = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_decant_complete, null);
			View btn_yes = view.findViewById(R.id.button_yes);
			View btn_no = view.findViewById(R.id.button_cancel_decant);
			btn_yes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					App.mWineBean.wyearid = wyearid;
					showFnKeysDialog();
					saveDecantInfo(mDuration);
					IS_CUSTOMER_DECANT = false;
					if (tastDialog != null) {
						tastDialog.dismiss();
						tastDialog = null;
					}
				}
			});

			btn_no.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tastDialog != null) {
						tastDialog.dismiss();
						tastDialog = null;
					}
				}
			});

		}

		if (tastType == TYPE_DECANTED_FN) {
			view = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_decant_fn_complete, null);
			View btn_yes = view.findViewById(R.id.button_yes);
			btn_yes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (status_data != null
							&& status_data.getKeyId().equals("0")) {
						App.IS_WINE_DECANT = false;
					}

					if (tastDialog != null) {
						tastDialog.dismiss();
						tastDialog = null;
					}
				}
			});
		}
		// Only the pre-decant and no-wine layouts have the cloud and tasting buttons; both buttons
		// need WiFi and otherwise only warn and close.
		if (tastType == TYPE_DECANT || tastType == TYPE_NO_WINE) {
			View btn_cloud = view.findViewById(R.id.button_cloud);
			btn_cloud.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!NetUtil.IsWiFiConnected(getActivity())) {
						DialogUtil
								.showWarnDialog(
										getActivity(),
										getString(R.string.Notice),
										getString(R.string.no_find_machine),
										getString(R.string.okay));
						if (tastDialog != null) {
							tastDialog.dismiss();
							tastDialog = null;
						}
						return;
					}
					startActivity(new Intent(getActivity(),
							RecomendationTab.class));
					if (tastDialog != null) {
						tastDialog.dismiss();
						tastDialog = null;
					}
				}
			});

			View btn_tastAction = view.findViewById(R.id.button_tast);
			btn_tastAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!NetUtil.IsWiFiConnected(getActivity())) {
						DialogUtil
								.showWarnDialog(
										getActivity(),
										getString(R.string.Notice),
										getString(R.string.no_find_machine),
										getString(R.string.okay));
						if (tastDialog != null) {
							tastDialog.dismiss();
							tastDialog = null;
						}
						return;
					}
					App.mWineBean.wineName = WINE_NAME;// 品完酒写入推荐
					if (tastDialog != null) {
						tastDialog.dismiss();
						tastDialog = null;
					}
				}
			});
		}

		// Every layout has a cancel button that closes and clears the dialog.
		View btn_tast_cancel = view.findViewById(R.id.button_cancel);
		btn_tast_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tastDialog != null) {
					tastDialog.dismiss();
					tastDialog = null;
				}
			}
		});

		tastDialog.addContentView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		tastDialog.setCancelable(true);
		tastDialog.show();
	}

	private void showFnKeysDialog() {
		// A dialog already showing is kept and no second one is built.
		if (fnkeyDialog != null && fnkeyDialog.isShowing()) {
		} else {
			fnkeyDialog = new Dialog(getActivity(), R.style.sweet_alert_dialog);
			View view = null;
			if (App.SERIALNUMBER != null && App.SERIALNUMBER.startsWith("86")) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.dialog_decant_fnkeys_zh_cn, null);
			} else {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.dialog_decant_fnkeys, null);
			}
			View btn_cancel = view.findViewById(R.id.button_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (fnkeyDialog != null) {
						fnkeyDialog.dismiss();
						fnkeyDialog = null;
					}
				}
			});
			// Translates names in the shared list before FnKeysView renders it.
			handlerFnkeys(FnKeys);
			FnKeysView fnView = new FnKeysView(FnKeys, view, getActivity(),
					false, 0);
			fnView.setOnFnKeysClickListener(new OnFnKeysListener() {
				@Override
				public void getFnkeyNo(int fnkey) {
					// A key 1..6 is selected on the device and started. Key 0 sets KeyId_Fn to 7;
					// if the machine is already on key 0 it starts, otherwise the tab switches to
					// custom mode for the user to set the time.
					if (fnkey != 0) {
						KeyId_Fn = fnkey;
						selectHotKey(true);
					} else {
						if (!NetUtil.IsWiFiConnected(getActivity())) {
							showReConnectMachineDialog();
						} else {
							KeyId_Fn = 7;
							if (status_data != null
									&& "0".equals(status_data.getKeyId())) {
								onWineStop(true);
							} else {
								IS_CUSTOMER_DECANT = true;
								updatViewStatues(CUSTOM_MODE);
							}
						}
					}
				}
			});
			fnkeyDialog.addContentView(view, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			fnkeyDialog.setCancelable(true);
			fnkeyDialog.show();
		}
	}

	private void handlerFnkeys(ArrayList<Hotkey> FnKeys) {
		// Rewrites names in place, only for serials starting with "86" and only for names found in
		// FNKEYS_ZH.
		if (App.SERIALNUMBER != null && App.SERIALNUMBER.startsWith("86")) {
			for (Hotkey hotkey : FnKeys) {
				if (Constant.FNKEYS_ZH.containsKey(hotkey.getWname())) {
					hotkey.setWname(Constant.FNKEYS_ZH.get(hotkey.getWname()));
				}
			}
		}
	}

	private void showConnectMachineDialog() {
		if (getActivity() != null) {
			DialogUtil.ShowSweetChooseDialog(getActivity(),
					getString(R.string.connect_machine), null,
					getString(R.string.cancel), null,
					getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),
									DevicePairingActy.class));
						}
					});
		}
	}

	final void showReConnectMachineDialog() {
		if (getActivity() != null) {
			// No dialog appears while one is showing, or while the phone's SSID without quotes
			// equals the paired SSID.
			if (reDialog == null || !reDialog.isShowing()) {
				boolean isSame = false;
				if (NetUtil.IsWiFiConnected(getActivity())) {
					WifiAdmin wifiAdmin = new WifiAdmin(getActivity());
					app = (App) (getActivity().getApplication());
					if (wifiAdmin.getSSID() != null && wifiAdmin.getSSID().replaceAll("\"", "")
							.equals(app.getSsid())) {
						isSame = true;
					}
				}
				if (!isSame) {
					reDialog = DialogUtil.ShowSweetChooseDialog(
							getActivity(),
							getString(R.string.Notice),
							getString(R.string.the_machine_has_disconnected),
							getString(R.string.cancel), new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (reDialog != null
											&& reDialog.isShowing()) {
										reDialog.dismiss();
									}
								}
							}, getString(R.string.reconnect),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Opens the system WiFi picker so the user can rejoin the
									// device's network.
									getActivity()
											.startActivity(
													new Intent(
															WifiManager.ACTION_PICK_WIFI_NETWORK));
								}
							});
				}
			}
		}
	}

	/**
	 * Dialog types for showTastingDialog; each one selects a layout and its buttons.
	 */
	private final static int TYPE_NO_WINE = 1; // 无醒酒标签
	private final static int TYPE_DECANT = 2; // 醒酒前标签
	private final static int TYPE_DECANTED_CUSTOM = 3; // 醒酒完成自定义模式
	private final static int TYPE_DECANTED_FN = 4; // 醒酒完成一键模式

	Dialog tastDialog;
	/**
	 * Parsed from each status reply; onClick and the status-1 and status-5 branches derive
	 * mDuration from these.
	 */
	int totalTime = 0;// 快捷键醒的酒默认为100自定义醒的酒为醒酒时长
	int leftTime = 0;
	/**
	 * Kept as a string because saveDecantInfo stores the duration as text.
	 */
	String mDuration = "0";

	public void updatViewStatues(int statues) {
		// Stored before the views change; a value outside the three modes is stored without
		// touching any view.
		WORK_STATUES = statues;
		switch (statues) {
		// 一键醒酒状态
		case FN_MODE:
			btn_decant_fnkey.setAlpha(1f);
			btn_decant_tasting.setAlpha(1f);
			layout_wheel.setVisibility(View.VISIBLE);
			progressbar.setVisibility(View.GONE);
			layout_wheel_decant.setVisibility(View.GONE);
			v.findViewById(R.id.iv_progress_status).setVisibility(
					View.VISIBLE);
			break;
		// 醒酒中状态
		case DECANTING_MODE:
			progressbar.setVisibility(View.VISIBLE);
			layout_wheel.setVisibility(View.GONE);
			layout_wheel_decant.setVisibility(View.GONE);
			btn_decant_fnkey.setAlpha(0.5f);
			btn_decant_tasting.setAlpha(0.5f);
			break;
		// 自定义醒酒状态
		case CUSTOM_MODE:
			progressbar.setVisibility(View.GONE);
			layout_wheel.setVisibility(View.VISIBLE);
			layout_wheel_decant.setVisibility(View.VISIBLE);
			v.findViewById(R.id.iv_progress_status).setVisibility(
					View.GONE);
			btn_decant_fnkey.setAlpha(1f);
			btn_decant_tasting.setAlpha(1f);
			break;
		default:
			break;
		}
	}

	// 自动进行醒酒状态的刷新
	final void queryStatus() {
		// a device's reply may come back after the tab has left its activity
		if (getActivity() == null)
			return;
		// The poll loop keeps running while this is true.
		queryDone = true;
		// A second call while polling is active only sets queryDone; no extra thread starts.
		if (!isQuerying) {
			isQuerying = true;
			HttpGetTool.getinstance().getAuthority(App.controlClient,
					authHandler);
			getFnKeys();
			pollThread = new Thread() {
				@Override
				public void run() {
					// 定时获取机器状态，直到停止查询
					while (queryDone) {
						try {
							Thread.sleep(800);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Exits once polling is switched off or a newer thread has replaced this
						// one; volatile pollThread makes the replacement visible.
						if (!isQuerying || pollThread != this) {
							return;
						}
						HttpGetTool.getinstance().getAuthority(
								App.controlClient, authHandler);
					}
				}
			};
			pollThread.start();

			// Starts CoreService only when BaseUtil reports it is not already running.
			if (!BaseUtil.isServiceRunning(getActivity(),
					CoreService.class.getName())) {
				getActivity().startService(
						new Intent(getActivity(), CoreService.class));
			}

		}

	}

	h authHandler = new h() {

		@Override
		public void changeStatus(int status) {
		}

		@Override
		public void getVersionpath(String filePath) {
		}

		@Override
		public void getValue(boolean hadRun, String result, int requestCode) {
			// Polled replies are parsed and applied directly from this callback.
			if (hadRun && result != null) {
				status_data = JsonUtils.JsonToStatus(result);
				handlerMachineStatus();
			}
		}
	};

	// 忘记密码
	final void getLostAuth() {
		// Only one reset dialog at a time. Confirm sends the reset request behind a loading dialog
		// and closes the reset dialog immediately; a failed reply shows a network error.
		if (authDialog == null || !authDialog.isShowing()) {
			authDialog = DialogUtil.ShowSweetImageDialog(getActivity(),
					getString(R.string.isommelier_in_use),
					getString(R.string.press_and_hold_reset_button_on_calveNex_device),
					getString(R.string.cancel), new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (authDialog != null && authDialog.isShowing()) {
								if (getActivity() != null) {
									authDialog.dismiss();
								}
								authDialog = null;
							}
						}
					}, getString(R.string.confirm), new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getActivity() != null) {
								progressDialog = DialogUtil.createLoadingDialog(
										getActivity(), getString(R.string.waiting),
										true);
								progressDialog.show();
							}
							HttpGetTool.getinstance().forgotAuthor(
									App.controlClient, new h() {

										@Override
										public void changeStatus(int status) {
										}

										@Override
										public void getVersionpath(String filePath) {
										}

										@Override
										public void getValue(boolean hadRun,
												String result, int requestCode) {
											if (progressDialog != null) {
												progressDialog.dismiss();
											}
											if ((!hadRun || result == null)
													&& getActivity() != null) {
												DialogUtil.showTipErrorDialog(
														getActivity(),
														getString(R.string.Notice),
														getString(R.string.network_error),
														getString(R.string.confirm),
														null);
											}
										}
									});
							if (authDialog != null && authDialog.isShowing()) {
								authDialog.dismiss();
								authDialog = null;
							}
						}
					}, R.drawable.isommelier_auth);

		}
	}

	private void changePercent() {

		if (status_data != null) {
			// Only with a numeric time: a leftTime above it is re-read from the reply's used time.
			if (BaseUtil.isNumeric(status_data.getTime())) {
				if (leftTime > Integer.valueOf(status_data.getTime())) {
					leftTime = Integer.valueOf(status_data.getUseTime());
				}
			}

			// With totalTime 0 the previous percent is kept and only re-clamped.
			if (totalTime > 0) {
				MACHINE_PERCENT = BaseUtil
						.calculationMachineProgress(totalTime, leftTime,
								status_data.getStatues());
			}

			if (MACHINE_PERCENT > 100) {
				MACHINE_PERCENT = 100;
			} else if (MACHINE_PERCENT < 0) {
				MACHINE_PERCENT = 0;
			}
			progressbar.setProgressValue(MACHINE_PERCENT);
			progressbar.setCenterTitle(String.valueOf(MACHINE_PERCENT));
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 0 runs handlerMachineStatus. Message 13 sets the opacity of the view whose
			// id is in arg2: arg1 1 dims it to 0.3, anything else restores it to 1.
			switch (msg.what) {
			case 0:
				handlerMachineStatus();
				break;
			case 13:
				if (getActivity() != null) {
					ImageView view = (ImageView) getActivity().findViewById(
							msg.arg2);
					if (view != null) {
						if (msg.arg1 == 1) {
							view.setAlpha(0.3f);
						} else {
							view.setAlpha(1f);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	// 暂停状态下让按钮闪烁提示
	class Task extends TimerTask {
		ImageView button;

		/**
		 * One blink cycle for the given button, run on queryStateTimer.
		 */
		public Task(ImageView button) {
			this.button = button;
		}

		@Override
		public void run() {
			// Blinks the start button while paused, or the stop button while stopped but only for
			// its first three counts. timeCount goes back to 0 once it passes 10.
			if ((MACHINE_STATUS == PAUSE && button.getId() == R.id.btn_start)
					|| (MACHINE_STATUS == STOP && button.getId() == R.id.btn_stop && timeCount < 3)) {
				++timeCount;
				if (timeCount > 10) {
					timeCount = 0;
				}
				try {
					// Waits 400 ms, dims the button, waits 400 ms, then restores it, each step
					// posted as message 13.
					Thread.sleep(queryStateIntervalTime);
					Message msg1 = new Message();
					msg1.what = 13;
					msg1.arg1 = 1;
					msg1.arg2 = button.getId();
					handler.sendMessage(msg1);
					Thread.sleep(queryStateIntervalTime);
					Message msg2 = new Message();
					msg2.what = 13;
					msg2.arg1 = 0;
					msg2.arg2 = button.getId();
					handler.sendMessage(msg2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loop condition for the poll thread; queryStatus sets it true.
	 */
	boolean queryDone = false;
	/**
	 * The thread started by the latest queryStatus; older threads compare themselves against it
	 * and return.
	 */
	volatile Thread pollThread;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (udpScanHelper != null) {
			udpScanHelper.onDestroy();
		}
		if (udpScanHelperNew != null) {
			udpScanHelperNew.onDestroy();
		}
		// Clears the running flags so no completion dialog relies on state from a destroyed
		// fragment.
		App.IS_WINE_DECANT = false;
		IS_CLOUD_CUSTOM_DECANT = false;
		try {
			if (getActivity() != null && receiver != null) {
				getActivity().unregisterReceiver(receiver);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Stops the image rotation and drops pending blink tasks.
		handler.removeCallbacks(animChangeImage);
		queryStateTimer.cancel();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// Reloads the serial saved for the current SSID, so the images match the paired device.
		App.SERIALNUMBER = App.getInstance().getSharedPreferences(Constant.ISOMMELIER, Context.MODE_PRIVATE).getString(
						"SERIALNUMBER" + App.getInstance().getSsid(), null);
		getSsid();
		lastUseriSommelier = WIFI_PFS.getString("LastUse", "NO");
		LogHelper.i("test", "lastUseriSommelier: " + lastUseriSommelier);
		if (App.MCU_VERSION == null) {
			MachineUtils.getMcuversion(getActivity(), App.controlClient);
		}
		getActivity().registerReceiver(receiver, filter);
		if (udpScanHelper != null) {
			udpScanHelper.onResume();
		}
		if (udpScanHelperNew != null) {
			udpScanHelperNew.onResume();
		}

		// 注册监听home键广播
		registerHomeKeyReceiver(getActivity());
		// Skip-in mode shows the pairing layout instead of the decanting controls and never starts
		// polling.
		if (App.IS_SKIP_IN) {
			ly_decant_main.setVisibility(View.GONE);
			ly_decant_pair.setVisibility(View.VISIBLE);
		} else {
			showFirstUseGuideDialog();
			ly_decant_main.setVisibility(View.VISIBLE);
			ly_decant_pair.setVisibility(View.GONE);
		}
		// Resends the SSID enable only when upstream WiFi is connected and no earlier enable reply
		// arrived.
		if (App.isUpperWifiConnect && !hadSetMachineSsidEnable) {
			setMachineSsidEnable("1");
		}
		MachineUtils.initMachineInfo(getActivity(), App.controlClient);
		updateUI();
		CURRENT_LOST_COUNT = 0;
		// Clearing isQuerying lets queryStatus below start a fresh poll thread; the previous one
		// exits once it is no longer the current poll thread.
		isQuerying = false;
		if (!App.IS_SKIP_IN) {
			queryStatus();
		}

		super.onResume();
	}

	private void updateUI() {
		// Serials starting with "86" select the _zh arrays and any other serial the _en arrays;
		// both then reset the icons to no key lit.
		if (App.SERIALNUMBER != null && App.SERIALNUMBER.startsWith("86")) {
			FnImages = FnImages_zh;
			optImages = opt_zh;

			updateHotkeyIcon(0);
		} else if (App.SERIALNUMBER != null) {
			FnImages = FnImages_en;
			optImages = opt_en;
			updateHotkeyIcon(0);
		}

		// With no serial, a product id request is sent; proHandler only logs the reply.
		if (App.SERIALNUMBER == null) { // 如果序列号获取失败 则重新获取获取
			HttpGetTool.getinstance().getproductid(App.controlClient,
					proHandler);
		}
	}

	@SuppressLint("InflateParams")
	final void scanUpdateUI() {
		// sf_version is recreated here when null, since a UDP callback may run this before
		// onCreate set it.
		if (sf_version == null) {
			sf_version = App.getInstance().getSharedPreferences(
					Constant.ISOMMELIER, Context.MODE_PRIVATE);
		}
		App.SERIALNUMBER = sf_version.getString("SERIALNUMBER"
				+ App.getInstance().getSsid(), null);
		if (App.SERIALNUMBER != null && App.SERIALNUMBER.startsWith("86")) {
			FnImages = FnImages_zh;
			optImages = opt_zh;
			updateHotkeyIcon(0);
		} else if (App.SERIALNUMBER != null) {
			FnImages = FnImages_en;
			optImages = opt_en;
			updateHotkeyIcon(0);
		}
		if (App.SERIALNUMBER == null) { // 如果序列号获取失败 则重新获取获取
			HttpGetTool.getinstance().getproductid(App.controlClient,
					proHandler);
		} else {
			// A known serial shows the decanting layout in place of the pairing one.
			ly_decant_main.setVisibility(View.VISIBLE);
			ly_decant_pair.setVisibility(View.GONE);
		}

	}

	h proHandler = new h() {

		@Override
		public void changeStatus(int status) {
		}

		@Override
		public void getVersionpath(String filePath) {
		}

		@Override
		public void getValue(boolean hadRun, String result, int requestCode) {
			LogHelper.i("ccccc", "productid:" + result);
		}
	};

	private void showFirstUseGuideDialog() {
		SharedPreferences wifiCon = App.getInstance().getSharedPreferences(
				Constant.ISOMMELIER, Context.MODE_PRIVATE);
		boolean hadShow = wifiCon.getBoolean("hadShowDesc1", false);
		if (!hadShow) {
			// The flag is committed before the guide is shown, so the guide appears at most once
			// per stored preferences. A tap anywhere on it opens pairing.
			wifiCon.edit().putBoolean("hadShowDesc1", true).commit();
			final Dialog dialog = new Dialog(getActivity(),
					R.style.Transparent_fullscreen);
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_firstuse_tips_1, null);
			dialog.setContentView(view);
			dialog.show();
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					startActivity(new Intent(getActivity(),
							DevicePairingActy.class));
				}
			});
		}
	}

	private void getSsid() {
		// The device-info reply goes to ssidHander, which only logs it.
		HttpGetTool.getinstance().getDevinfo(App.controlClient, ssidHander);

	}

	h ssidHander = new h() {

		@Override
		public void changeStatus(int status) {

		}

		@Override
		public void getVersionpath(String filePath) {
		}

		@Override
		public void getValue(boolean hadRun, String result, int requestCode) {
			if (hadRun && result != null && getActivity() != null) {
				LogHelper.i("aaaaa", "updateSsid" + result);
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Stops the poll thread and removes the home-key receiver registered in onResume.
		isQuerying = false;
		unregisterHomeKeyReceiver(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		if (udpScanHelper != null) {
			udpScanHelper.onStop();
		}
		if (udpScanHelperNew != null) {
			udpScanHelperNew.onStop();
		}
		// Clears the polling flag the same way onPause does, after both UDP helpers are stopped.
		isQuerying = false;
		if (App.controlClient != null) {
			App.controlClient.c(true);
			App.controlClient.k();
		}
		if (App.statusClient != null) {
			App.statusClient.c(true);
			App.statusClient.k();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignored when the fragment has no activity.
			if (getActivity() != null) {
				// The "com.calvenex.decantwine" broadcast ends UDP scanning.
				exitUdp();
			}
		}
	};

	/**
	 * 注册home键监听
	 */
	private static void registerHomeKeyReceiver(Context context) {
		// A new receiver replaces the static one on each resume, and unregisterHomeKeyReceiver
		// uses whichever was registered last. It listens for system-dialog close and phone-state
		// broadcasts and also stops NoticeService.
		mHomeKeyReceiver = new HomeWatcherReceiver();
		IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		homeFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
		context.stopService(new Intent(context, NoticeService.class));
	}

	// 在onPause()中进行注销
	private static void unregisterHomeKeyReceiver(Context context) {
		// Nothing is unregistered if no receiver was ever registered.
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}
}
