/*
 * Runs the screen where the user picks a router for the device and the phone then joins that
 * router and looks for the device on it. On start, init shows a loading dialog, polls the device's
 * link status up to six times, and asks the device for the networks it can see. When the user
 * picks a network and gives a password, connectUpperWifi sends the router details to the device.
 * On success, MobileConnectUpperWifi moves the phone onto the same router on worker threads, and
 * scaniSommelier broadcasts over UDP until a reply names the device. Worker threads, the 3-second
 * MyUDPScanTask timer and the network callbacks report back only through the handler's message
 * codes, which show dialogs or finish the screen. Shared state lives in plain fields, such as the
 * static scan and connect flags, the upper router's SSID and password, and the timeout flag.
 */
package com.calvenex.isommelier.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.b.a.a.h;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.adapter.WifiAdapter;
import com.calvenex.isommelier.bean.Linkstatus;
import com.calvenex.isommelier.bean.SerializableMap;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.common.CoreService;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.http.PullParseService;
import com.calvenex.isommelier.ui.BaseActivity;
import com.calvenex.isommelier.util.AcrossDataUtils;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.UDPLib;
import com.calvenex.isommelier.util.UdpManager;
import com.calvenex.isommelier.util.UdpManagerNew;
import com.calvenex.isommelier.util.WidgetUtils;
import com.calvenex.isommelier.util.WifiAdmin;
import com.calvenex.isommelier.view.GifImageView;

import cn.pedant.SweetAlert.SweetAlertCustomImageDialog;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 *机器端wifi配网界面*/

public class DeviceNetPairingActy extends BaseActivity {

    /**
     * Seconds to wait for the device after the router details are accepted. setWifiHandler sets it
     * to 60 or 25, and the wait actually used is 1.2 times that: 72 s or 30 s.
     */
    static int SET_SCAN_TIMEOUT = 60;
    /**
     * Set by netWorkChange when a scan result arrives while SCANING is true. Cleared by the
     * connect workers before each scan, which then poll it once a second.
     */
    static boolean WIFI_SCAN_DONE = false;
    /**
     * Cleared by a connect worker before it waits and refreshed by netWorkChange types 3 and 4.
     * The worker polls it every 2 s, so the phone's Wi-Fi state reaches the worker only through
     * this static.
     */
    static boolean IS_WIFI_CONNECT = false;

    private static final int SET_SCAN_TIMEOUT_OLD = 60;
    private static final int SET_SCAN_TIMEOUT_NEW = 25;
    private final static int DISMISS_DIALOG = 999;

    /**
     * 查看机器是否已切换到上层路由
     **/
    private final static int CHECK_UPPER_WIFI = 995;
    /**
     * These codes share the handler's message space with the literal cases 1, 2 and 3 in
     * handleMessage, so any new code must avoid those values.
     */
    private final static int ROUTER_PAIRING_SUCCESS = 991;
    private final static int ROUTER_PAIRING_FAILED = 990;
    private final static int OPEN_WIFI_SETTING = 992;
    /**
     * Handled by restarting the phone-side scan through STARTSCAN.
     */
    private final int SCAN_WIFI = 1192737;


    /**
     * Holds saved passwords under the key app.getSsid(); init reads it once.
     */
    private SharedPreferences WIFIPFS;
    // 当前设备wifi密码
    private String MACHINE_WIFI_PSWD = null;

    /**
     * Trimmed text from the password dialog. It goes both to the device in setUpperRouter and to
     * the phone's own network profile in CreateWifiInfo.
     */
    String UPPER_WIFI_PSWD = null;
    /**
     * Set when a network is picked and compared, with quotes stripped, to the phone's current
     * SSID. On a positive link reply it is replaced by the name the device reports, which the
     * success screen receives as wifiName.
     */
    String UPPER_WIFI_SSID = null;
    /**
     * Only a starting value; the connect worker overwrites it from WifiAdmin.getCipherType before
     * building the network profile.
     */
    int UPPER_WIFI_TYPE = 3;
    /**
     * Chosen from the picked network's enctype: 0 open, 1 WEP, 2 WPA or unknown, 3 WPA2 or WPAMIX.
     * Only 0 changes the password dialog, which then hides the field and accepts an empty
     * password.
     */
    int type = 3;//密码类型

    PullToRefreshListView listView;
    WifiAdapter adapter;
    /**
     * The picked network as a string map. The code reads the keys ssid, enctype, tkipaes, eSsid
     * and quality, and the map comes from the adapter or from SearchWifiAct.
     */
    Map<String, String> wifiData;
    App app;
    WifiAdmin wifiAdmin;
    LinearLayout ly_skip;
    /**
     * Set to true by a timeout thread after the armed delay and consumed by MyUDPScanTask, which
     * clears it and reports failure once.
     */
    boolean isScanTimeOutiSommelier = false;


    /**
     * 机器与路由配网弹框
     **/
    Dialog dialog;
    /**
     * Replaced by a new Dialog at each pairing stage (start, progress, scanning), so this field
     * always refers to the latest one.
     */
    Dialog pairDialog;
    Dialog dialogFailed;
    Dialog openWifiDialog;

    /**
     * udp服务器连接
     **/
    UdpManager udpMag;

    UdpManagerNew udpMagNew;

    /**
     * Target of the UdpManagerNew broadcast. getNetWorkIp narrows it to the phone's subnet, and it
     * stays the all-ones address if the active network is not Wi-Fi.
     */
    String UDP_SCAN_IP = "255.255.255.255";


    /**
     * True while a checkServerNet polling loop should run. onStop clears it, which ends the loop
     * after its current 3-second sleep.
     */
    boolean iSCheckMachineNet = false;
    /**
     * The current polling thread in checkServerNet. Any older loop exits once this no longer
     * refers to it.
     */
    private volatile Thread checkNetThread;
    /**
     * Runs on the main thread. Worker threads, the timer task and network replies post codes here,
     * so every dialog change and every screen change happens on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Drops messages that arrive after the context is gone, such as late posts from worker
            // threads.
            if (mContext == null)
                return;
            switch (msg.what) {
                // Codes 1 and 2 come from the checkServerNet loop every 3 s: the skip option shows
                // only while the phone is on Wi-Fi and App.IS_CONNECTED_MACHINE is set.
                case 1://show skip
                    ly_skip.setVisibility(View.VISIBLE);
                    break;
                case 2://hide skip
                    ly_skip.setVisibility(View.INVISIBLE);
                    break;
                // Both dialogs are closed before leaving, because the screen finishes right after
                // and would otherwise leave a dialog attached to a finished activity.
                case ROUTER_PAIRING_SUCCESS:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (pairDialog != null && pairDialog.isShowing()) {
                        pairDialog.dismiss();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("Router", "OK");
                    intent.putExtra("wifiName", UPPER_WIFI_SSID);
                    intent.setClass(mContext, DevicePairingResultActy.class);
                    startActivity(intent);
                    finish();
                    break;
                // Closes the progress dialogs and offers the retry choices in
                // showRouterFailedDialog.
                case ROUTER_PAIRING_FAILED  :
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (pairDialog != null && pairDialog.isShowing()) {
                        pairDialog.dismiss();
                    }
                    showRouterFailedDialog();
                    break;
                // Posted by a connect worker when the phone did not end up on the chosen router;
                // asks the user to join it by hand.
                case OPEN_WIFI_SETTING:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (pairDialog != null && pairDialog.isShowing()) {
                        pairDialog.dismiss();
                    }
                    openWifiSetting();
                    break;
                case DISMISS_DIALOG:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case SCAN_WIFI:
                    STARTSCAN();
                    break;
                case CHECK_UPPER_WIFI:
                    checkUpperWifi();
                    break;
                // Shows the success tip only when the phone's current SSID equals app.getSsid(),
                // with quotes removed from both.
                case 3:
                    if (app.getSsid().replaceAll("\"", "").equals(wifiAdmin.getSSID().replaceAll("\"", ""))) {
                        dialog.dismiss();
                        DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.connect_successfully), getString(R.string.ok), null);
                    }
                    break;
            }
        }
    };
    /**
     * Handles the device's answer to setUpperRouter. On a "200" status it arms the failure
     * timeout, moves the phone to the router and shows the pairing dialog; any other status or a
     * failed request shows a retry tip.
     */
    h setWifiHandler = new h() {
        @Override
        public void onSuccess(final int statusCode, Header[] headers,final byte[] result) {
            LogHelper.i("test","result=="+new String(result));
            // The body is checked as text; the HTTP status code is not used here.
            if ("200".equals(HttpGetTool.verifyResponeStatus(new String(result)))) {
                if (dialog != null)
                    dialog.dismiss();
                //----------------异步延时操作--------------------
                if(App.IS_HTTP_TYPE){
                    SET_SCAN_TIMEOUT = SET_SCAN_TIMEOUT_OLD;
                }else{
                    SET_SCAN_TIMEOUT = SET_SCAN_TIMEOUT_NEW;
                }


                // Arms the failure timeout, for example 25 × 1.2 × 1000 = 30000 ms. The flag is
                // read by MyUDPScanTask on its next 3-second tick, so failure is reported up to 3
                // s after the delay.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep((long) (SET_SCAN_TIMEOUT * 1.2 * 1000));
                            isScanTimeOutiSommelier = true;
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }).start();


                // The phone switch runs on its own thread because it sleeps in loops for tens of
                // seconds. The pairing dialog appears at the same time on the main thread.
                new Thread(new MobileConnectUpperWifi(1)).start();
                showPairDialog(mContext, getString(R.string.start_pairing));
            } else {
                if (dialog != null)
                    dialog.dismiss();
                DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.please_try_again), getString(R.string.ok), null);
            }
        }

        @Override
        public void onFailure(final int statusCode, final Header[] headers,final byte[] result, Throwable e) {
            if (dialog != null)
                dialog.dismiss();
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.please_try_again), getString(R.string.ok), null);
        }
    };

    /**
     * One list reused for every reply. It is cleared and refilled on each success and handed to
     * the adapter as is.
     */
    ArrayList<HashMap<String, String>> scanInfo = new ArrayList<HashMap<String, String>>();

    /**
     * 扫描wifi列表-解析
     */
    h wifiHandler = new h() {
        // Parses the device's network list. A status code of 2000 marks a JSON reply, and any
        // other code is read as XML; a parse error is caught and the refresh indicator and loading
        // dialog still close.
        @Override
        public void onSuccess(final int statusCode, Header[] headers,final byte[] result) {
            try {
                if (scanInfo.size() > 0) {
                    scanInfo.clear();
                }
                List<HashMap<String, String>> infos = null;
                //返回JSON
                if (statusCode == 2000) {
                    infos = new ArrayList<HashMap<String, String>>();
                    AcrossDataUtils.getWifiLists(new String(result), infos);
                } else {
                    //返回XML
                    infos = PullParseService
                            .getWifiListByParseXml(new ByteArrayInputStream(result));
                }
                // A null parse result leaves scanInfo empty and does not call setData.
                if (infos != null) {
                    scanInfo.addAll(infos);
                    adapter.setData(scanInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            listView.onRefreshComplete();
            if (dialog != null)
                dialog.dismiss();
        }

        @Override
        public void onFailure(final int statusCode, final Header[] headers,final byte[] result, Throwable e) {
            listView.onRefreshComplete();
            // Code 1000 re-requests the list at once; other failure codes only stop the refresh
            // indicator.
            if (1000 == statusCode) {
                getScanWifiList();
            }
        }

    };

    /**
     * Counts link-status requests. checkUpperWifi stops when the count passes 5, so at most six
     * requests go out, one a second.
     */
    private int checkTimes = 0;
    /**
     * Set on the first positive link reply so that only one success is posted.
     */
    private boolean upperWifiLinked = false;
    /**
     * Handles link-status replies. It first parses the body as XML, then treats the device as
     * linked either from that state or from a 2000 reply naming a router, as the existing comment
     * states.
     */
    h linkHandler = new h() {
        @SuppressLint("NewApi")
        @Override
        public void onSuccess(final int statusCode, Header[] headers,final byte[] result) {
            try {
                // Replies that arrive after onDestroy are ignored.
                if (!isDestroyed) {
                    if (dialog != null)
                        dialog.dismiss();
                    Linkstatus linkstatus = null;
                    //返回XML
                    linkstatus = PullParseService.getlinkstatusByParseXml(new ByteArrayInputStream(result));
                    // Linked: the XML state is "1", or a 2000 (new device) reply whose device
                    // info names a router.
                    if (linkstatus != null && "1".equals(linkstatus.getState()) || 2000 == statusCode
                            && !TextUtils.isEmpty(AcrossDataUtils.getDeviceInfos(new String(result)).getUpperWifiName())) {
                        // When App.SwitchMachine is set, a linked reply closes this screen and
                        // DevicePairingActy instead of showing success, and resets the flag.
                        if (App.SwitchMachine) {
                            App.SwitchMachine = false;
                            finish();
                            if (DevicePairingActy.Instance != null)
                                DevicePairingActy.Instance.finish();
                        } else if (!upperWifiLinked) {
                            // Stops the pending one-second poll too, so no further link requests
                            // are sent after the first success.
                            upperWifiLinked = true;
                            handler.removeMessages(CHECK_UPPER_WIFI);
                            // A 2000 reply carries the router name in its device info. Otherwise
                            // the name comes from the parsed XML status.
                            if (2000 == statusCode) {
                                UPPER_WIFI_SSID = AcrossDataUtils.getDeviceInfos(
                                        new String(result)
                                ).getUpperWifiName();
                            } else
                                UPPER_WIFI_SSID = linkstatus.getSsid();
                            handler.obtainMessage(ROUTER_PAIRING_SUCCESS).sendToTarget();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(final int statusCode, final Header[] headers,final byte[] result, Throwable e) {
            if (dialog != null)
                dialog.dismiss();
        }

    };
    /**
     * Set in onDestroy and reset in onResume. Callbacks and the timer task check it before
     * touching dialogs.
     */
    boolean isDestroyed = false;

    /**
     * 初期化布局
     */
    @Override
    protected void bindViews() {
        // Both views must be bound before bindListener and init, which use them directly.
        listView = (PullToRefreshListView) findViewById(R.id.mListView);
        ly_skip = (LinearLayout) findViewById(R.id.ly_skip_router);
    }

    @Override
    protected void bindListener() {
        // A pull-down restarts the phone scan and asks the device for its list again. The delayed
        // runnable closes the indicator after 15 s if no reply has closed it first.
        listView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        listView.setRefreshing();
                        STARTSCAN();
                        getScanWifiList();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (listView != null && listView.isRefreshing()) {
                                    listView.onRefreshComplete();
                                }
                            }
                        }, 15000);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    }
                });
        // The skip row and the right title button both route to onClick in this class.
        ly_skip.setOnClickListener(this);
        findViewById(R.id.btn_right1).setOnClickListener(this);
    }

    @Override
    protected void init() {
        // Resets the scan flags so that a new activity does not take over a pending scan or
        // timeout.
        SCANING = false;
        isScanTimeOutiSommelier = false;
        WIFIPFS = mContext.getSharedPreferences("WIFI_PSWD", Context.MODE_PRIVATE);
        // The password is looked up by the device SSID and falls back to a fixed string when none
        // is saved.
        MACHINE_WIFI_PSWD = WIFIPFS.getString(app.getSsid(), null);
        if (MACHINE_WIFI_PSWD == null)
            MACHINE_WIFI_PSWD = "DEFAULT_DEVICE_WIFI_PASSWORD";
        initWifiList();
        // This loading dialog is closed by the first list or link reply, whichever comes first.
        dialog = DialogUtil.createLoadingDialog(mContext, getString(R.string.Scaning), true);
        dialog.show();
        checkTimes = 0;
        // Link status is polled before the list request, so a device that is already on a router
        // moves straight to the success screen.
        checkUpperWifi();
        getScanWifiList();
    }

    /**
     * 创建主界面
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // app must be set before init, which reads app.getSsid(). Views must be bound before
        // listeners and init use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_router_pairing);
        app = (App) getApplication();
        bindViews();
        bindListener();
        init();
        initBanner(this, getString(R.string.start_pairing));
    }

    /**
     * Hides the back arrow but still attaches a finish handler to it, and sets the title when one
     * is given.
     */
    protected void initBanner(final Activity activity, String title) {
        activity.findViewById(R.id.iv_head_sub_back).setVisibility(View.GONE);
        activity.findViewById(R.id.iv_head_sub_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
        if (title != null) {
            ((TextView) activity.findViewById(R.id.tv_head_sub_title)).setText(title);
        }
    }

// ---------------------------Activity生命周期方法--------------------------------

    @Override
    public void onStart() {
        super.onStart();
    }

    private Timer timer;

    @Override
    public void onResume() {
        // Cleared first so that checkServerNet starts a fresh loop on every resume; the old loop
        // exits as the existing field comment describes.
        isDestroyed = false;
        iSCheckMachineNet = false;
        checkServerNet();
        super.onResume();
        if (timer != null) {
            timer.cancel();
        }
        // A daemon timer whose first run comes 3000 ms after resume and then every 3000 ms. A
        // timer left over from an earlier resume is cancelled first, so only one task runs.
        timer = new Timer(true);
        timer.schedule(new MyUDPScanTask(), 3000, 3000);
        // Starts CoreService only when BaseUtil reports it is not already running.
        if (!BaseUtil.isServiceRunning(mContext, CoreService.class.getName()))
            startService(new Intent(mContext, CoreService.class));
    }

    @Override
    public void onStop() {
        // Ends the polling loop and the UDP timer while the screen is not visible; onResume starts
        // both again.
        iSCheckMachineNet = false;
        timer.cancel();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any UDP listener so that no reply can post success to a destroyed screen.
        isDestroyed = true;
        exitUdpManager();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

// ---------------------------业务逻辑方法--------------------------------
    private void checkServerNet() {
        // The guard means that repeated calls while a loop runs do not start a second thread.
        if (!iSCheckMachineNet) {
            iSCheckMachineNet = true;
            checkNetThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (iSCheckMachineNet && mContext != null && checkNetThread == Thread.currentThread()) {
                        // Sends 1 or 2 every 3 s, even when the value has not changed; the handler
                        // applies the visibility each time.
                        if (NetUtil.IsWiFiConnected(mContext) && App.IS_CONNECTED_MACHINE) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            checkNetThread.start();
        }
    }

    @SuppressLint("NewApi")
    final void showRouterFailedDialog() {
        // Offers two ways on: go back to the device pairing screen, or wait 20 s more on the
        // scanning dialog.
        if (!isDestroyed) {
            dialogFailed = new Dialog(mContext, R.style.sweet_alert_dialog);
            View view = getLayoutInflater()
                    .inflate(R.layout.dialog_pairing_failed, null);
            // Starts DevicePairingActy and finishes this screen.
            view.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogFailed.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(mContext, DevicePairingActy.class);
                    startActivity(intent);
                    finish();
                }
            });
            // Re-arms a 20 s timeout and shows the scan dialog but starts no new listener, so
            // MyUDPScanTask resends through whichever UDP manager already exists and reports
            // failure again when the timeout passes.
            view.findViewById(R.id.btn_scan_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogFailed.dismiss();
                    showScanDialog();
                    isScanTimeOutiSommelier = false;
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep((long) (20 * 1000));
                                isScanTimeOutiSommelier = true;
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }).start();
                }
            });
            dialogFailed.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            dialogFailed.setCancelable(true);
            dialogFailed.show();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Skipping asks for confirmation, then opens the result screen with Router set to "NO".
        if (v == ly_skip) {
            DialogUtil.ShowSweetCustomImageDialog(
                    mContext,
                    getString(R.string.confirm_skip_router),
                    getString(R.string.skip_router_tips),
                    getString(R.string.cancel),
                    null,
                    getString(R.string.confirm),
                    new SweetAlertCustomImageDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertCustomImageDialog sweetAlertDialog) {
                            Intent intent = new Intent();
                            intent.putExtra("Router", "NO");
                            intent.setClass(mContext, DevicePairingResultActy.class);
                            startActivity(intent);
                            finish();
                        }
                    },
                    R.drawable.icon_notice);
        }
    }

    final void connectUpperWifi() {
        // Without Wi-Fi the request cannot reach the device, so the user is sent back to
        // DevicePairingActy instead.
        if (!NetUtil.IsWiFiConnected(mContext)) {
            DialogUtil
                    .showTipErrorDialog(mContext, getString(R.string.Notice),
                            getString(R.string.the_machine_has_disconnected), getString(R.string.reconnect),
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    startActivity(new Intent(mContext, DevicePairingActy.class));
                                    finish();
                                }
                            });
        } else {
            dialog = DialogUtil.createLoadingDialog(mContext,
                    getString(R.string.Pairing), true);
            dialog.show();
            // tkipaes, enctype and eSsid go to the device as they came from the list;
            // UPPER_WIFI_PSWD must already be set by the password dialog.
            String enctype = wifiData.get("enctype");//加密
            String tkipaes = wifiData.get("tkipaes");
            String eSsid = wifiData.get("eSsid");
            LogHelper.i("test", "tkipaes==" + tkipaes);
            HttpGetTool.getinstance().setUpperRouter(wifiData.get("ssid"), tkipaes, enctype, UPPER_WIFI_PSWD, eSsid, setWifiHandler);
        }
    }

    /**
     * 前往系统设置页面
     */
    final void openWifiSetting() {
        // Asks the user to join UPPER_WIFI_SSID by hand. The dialog cannot be cancelled, so one of
        // its two buttons must be used.
        String message = String.format(getString(R.string.open_wifi_setting_connect_it), UPPER_WIFI_SSID);
        openWifiDialog = DialogUtil
                .ShowSweetChooseDialog(
                        mContext,
                        null,
                        message,
                        getString(R.string.cancel),
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Cancel gives up on the manual join and offers the retry choices.
                                sweetAlertDialog.dismiss();
                                showRouterFailedDialog();
                            }
                        },
                        getString(R.string.confirm),
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                wifiAdmin = new WifiAdmin(mContext);
                                // Confirm checks the phone's current SSID again. If the user has
                                // already joined the router, the scan starts here with a 20 s
                                // timeout; otherwise the settings screen opens and the prompt
                                // stays up.
                                if (wifiAdmin.getSSID().replaceAll("\"", "").equals(UPPER_WIFI_SSID) && NetUtil.IsWiFiConnected(mContext)) {
                                    //4.scan sommelier
                                    pairDialog.dismiss();
                                    showScanDialog();
                                    openWifiDialog.dismiss();
                                    sweetAlertDialog.dismiss();
                                    scaniSommelier();
                                    // set 超时
                                    isScanTimeOutiSommelier = false;
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                Thread.sleep((long) (20 * 1000));
                                                isScanTimeOutiSommelier = true;
                                            } catch (InterruptedException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }).start();
                                } else {
                                    // SDK levels above 10 open the general settings screen; older
                                    // levels open the wireless settings screen.
                                    if (Build.VERSION.SDK_INT > 10) {
                                        startActivity(new Intent("android.settings.SETTINGS"));
                                    } else {
                                        startActivity(new Intent(
                                                "android.settings.WIRELESS_SETTINGS"));
                                    }
                                }
                            }
                        });
        openWifiDialog.setCancelable(false);
    }

    /**
     * 扫描sommelier
     */
    final void scaniSommelier() {
        // Starts one UDP listener, chosen by App.IS_HTTP_TYPE, and sends the first probe. Only the
        // first entry of each reply list is checked, and it counts only when its ssid equals
        // app.getSsid().
        LogHelper.i("test", "-------scaniSommelier--------");
        if (App.IS_HTTP_TYPE) {
            // An existing listener is destroyed first, so that only one callback can report
            // success.
            if (udpMag != null && udpMag.isLifeUdp()) {
                udpMag.destroy();
                udpMag = null;
            }
            udpMag = new UdpManager();
            udpMag.AddConnect("255.255.255.255");
            udpMag.setUdpCallBack(new UdpManager.UdpCallBack() {
                @Override
                public void dataGet(ArrayList<HashMap<String, String>> data) {
                    if (data != null && data.size() > 0) {
                        LogHelper.i("test", "ip change==" + data.get(0).get("ip"));
                        LogHelper.i("test", "ssid  ==" + data.get(0).get("ssid"));
                        // The older protocol also points HttpGetTool.ip at the replying address,
                        // so later HTTP requests go to the device's new address on the router.
                        if (app.getSsid().equals(data.get(0).get("ssid"))) {
                            App.ip = data.get(0).get("ip");
                            HttpGetTool.ip = data.get(0).get("ip");
                            LogHelper.i("test", "ip change22 ==" + HttpGetTool.ip);
                            handler.obtainMessage(ROUTER_PAIRING_SUCCESS).sendToTarget();
                            exitUdpManager();
                        }
                    }
                }
            });
        } else {
            if (udpMagNew != null) {
                udpMagNew.setUdpCallBack(null);
                udpMagNew.destroy();
                udpMagNew = null;
            }
            // Binds the new listener to port 48899, the same port sendUdp targets.
            udpMagNew = new UdpManagerNew(48899);
            udpMagNew.setUdpCallBack(new UdpManagerNew.UdpCallBack() {
                @Override
                public void dataGet(ArrayList<HashMap<String, String>> data) {
                    if (data != null && data.size() > 0) {
                        LogHelper.i("test", "ip change==" + data.get(0).get("ip"));
                        LogHelper.i("test", "ssid  ==" + data.get(0).get("ssid"));
                        if (app.getSsid().equals(data.get(0).get("ssid"))) {
                            App.ip = data.get(0).get("ip");
                            // As in the old branch, the first match closes the listener.
                            handler.obtainMessage(ROUTER_PAIRING_SUCCESS).sendToTarget();
                            exitUdpManager();
                        }
                    }
                }
            });
        }
        // This first probe goes out at once; the timer repeats it every 3 s.
        sendUdp();
    }

    final void exitUdpManager() {
        // Callbacks are cleared before destroy, so a reply arriving during shutdown cannot post
        // success. Each field is nulled, so a repeat call does nothing.
        if (udpMag != null) {
            udpMag.setRead(false);
            udpMag.setUdpCallBack(null);
            udpMag.destroy();
            udpMag = null;
        }
        if(udpMagNew!=null){
            udpMagNew.setUdpCallBack(null);
            udpMagNew.destroy();
            udpMagNew = null;
        }
    }

    
   
    private void sendUdp() {
    	 // Each send runs on a new thread, so callers on the main thread do no network I/O there.
    	 // The null check inside allows for exitUdpManager having run in between.
    	 if(App.IS_HTTP_TYPE){
    		 final String udpOrder = UDPLib.getUDPOrder();
    	        new Thread(new Runnable() {
    	            public void run() {
    	                if (udpMag != null) {
    	                    udpMag.send(udpOrder, true);
    	                }
    	            }
    	        }).start();
    	 }else{
    		 // The subnet broadcast address is recomputed before each new-protocol send, in case
    		 // the phone has changed networks.
    		 getNetWorkIp();
    		 new Thread(new Runnable() {
    	            public void run() {
    	                if (udpMagNew != null) {
    	                    udpMagNew.send("topifavine",UDP_SCAN_IP,48899);
    	                }
    	            }
    	        }).start();
    	 }
    }
    
    private void getNetWorkIp(){
    	// Replaces UDP_SCAN_IP only when the active network is Wi-Fi; otherwise the last value
    	// stays.
    	ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo info = cm.getActiveNetworkInfo();  
        if(info!=null&&info.getType() == ConnectivityManager.TYPE_WIFI){
        	 if(info.getType() == ConnectivityManager.TYPE_WIFI){
        		 WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);   
                 WifiInfo  wifiInfo = wifiMan.getConnectionInfo();   
                 int ipAddr = wifiInfo.getIpAddress();    
                 String ip = (ipAddr & 0xFF) + "." +   
                         ((ipAddr >> 8 ) & 0xFF) + "." +   
                         ((ipAddr >> 16 ) & 0xFF);   
                 UDP_SCAN_IP = ip+".255";
                 Log.i("udp", UDP_SCAN_IP);
        	 }
        }
	}

	//初始化2.4wifi配网列表
    private void initWifiList() {
        // Sets up the device's network list and starts both scans. The phone-side scan feeds
        // WifiAdmin, while the list shown comes from the device through getScanWifiList.
        listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        adapter = new WifiAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions in the pull-to-refresh list are one higher than adapter indexes, so
                // position 1 reads item 0.
                wifiData = adapter.getItem(position - 1);
                String enctype = wifiData.get("enctype");//加密类型
                LogHelper.i("bbbbb", wifiData.get("ssid"));
                LogHelper.i("bbbbb", wifiData.get("enctype"));
                LogHelper.i("bbbbb", wifiData.get("tkipaes"));
                LogHelper.i("bbbbb", wifiData.get("quality"));
                // A null enctype leaves type at its previous value, 3 at first. Unknown names fall
                // to 2, and only the Chinese word for open is compared exactly, with no case
                // folding.
                if (enctype != null) {
                    if ("开放".equals(enctype) || "FREE".equalsIgnoreCase(enctype) || "NONE".equalsIgnoreCase(enctype)) {
                        type = 0;
                    } else if ("WEP".equalsIgnoreCase(enctype)) {
                        type = 1;
                    } else if ("WPA2".equalsIgnoreCase(enctype)) {
                        type = 3;
                    } else if ("WPAMIX".equalsIgnoreCase(enctype)) {
                        type = 3;
                    } else if ("WPA".equalsIgnoreCase(enctype)) {
                        type = 2;
                    }else{
                    	type  = 2;
                    }
                }
                showEnterWifiPwdDialog();
            }
        });
        // WifiAdmin must exist before STARTSCAN, whose thread uses it.
        wifiAdmin = new WifiAdmin(mContext);
        STARTSCAN();
        getScanWifiList();
        listView.setRefreshing();
    }

    final void STARTSCAN() {
        // SCANING makes the next type-1 network change collect the result through getResult.
        // openWifi and startScan run off the main thread.
        SCANING = true;
        new Thread(new Runnable() {
            public void run() {
                wifiAdmin.openWifi();
                wifiAdmin.startScan();
            }
        }).start();
    }

    private void getResult() {
        // Copies the finished scan into WifiAdmin, which getCipherType later reads.
        if (wifiAdmin != null) {
            wifiAdmin.setWifiList();
        }
    }

    /**
     * 获取扫描到的Wifi列表
     */
    final void getScanWifiList() {
        // The reply goes to wifiHandler, which fills the list.
        HttpGetTool.getinstance().getWifiList(App.controlClient, wifiHandler);
    }

    /**
     * 添加wifi，并显示已添加Wifi列表
     */
    final void showEnterWifiPwdDialog() {
        // This local dialog hides the field of the same name, so the loading dialog stored in that
        // field is not touched here.
        final Dialog dialog = new Dialog(mContext,
                R.style.loading_dialog);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_password, null);
        TextView tvWifiName = (TextView) v.findViewById(R.id.tv_wifiName);
        // Picking a network sets UPPER_WIFI_SSID at once, before any password is confirmed.
        UPPER_WIFI_SSID = wifiData.get("ssid");
        tvWifiName.setText(UPPER_WIFI_SSID);
        final EditText etPassword = (EditText) v.findViewById(R.id.et_password);
        etPassword.setText("");

        // 提醒网络质量信息
        try {
            // A quality of 50 or below shows the weak-signal tip. A missing or non-numeric value
            // is caught and leaves the tip as laid out.
            int signal = Integer.parseInt(wifiData.get("quality"));
            TextView tvWifiTips = (TextView) v.findViewById(R.id.tv_wifi_tips);
            if (signal <= 50) {
                tvWifiTips.setVisibility(View.VISIBLE);
            } else {
                tvWifiTips.setVisibility(View.GONE);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        Button btnDone = (Button) v.findViewById(R.id.btn_done);
        Button btnCancel = (Button) v.findViewById(R.id.btn_cancel);
        btnCancel.setText(getString(R.string.cancel));
        btnDone.setText(getString(R.string.confirm));

        // Open networks (type 0) hide the password field and show a connect prompt instead.
        if (type == 0) {
            etPassword.setVisibility(View.GONE);
            TextView tvTipPass = (TextView) v.findViewById(R.id.tv_tip_pass);
            tvTipPass.setText(getString(R.string.connect_this_wifi));
            tvTipPass.setVisibility(View.VISIBLE);
        } else {
            etPassword.setVisibility(View.VISIBLE);
            v.findViewById(R.id.tv_tip_pass).setVisibility(View.GONE);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that WidgetUtils judges to be a fast double click are ignored, so the
                // request is not sent twice.
                if (WidgetUtils.isFastDoubleClick()) {
                } else {
                    UPPER_WIFI_PSWD = etPassword.getText().toString().trim();
                    // An empty password is refused only for secured types; for type 0 an empty
                    // string is sent.
                    if (UPPER_WIFI_PSWD.equals("") && type != 0) {
                        DialogUtil.showTextToast(getString(R.string.please_input_the_password), mContext);
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // 联网逻辑
                        connectUpperWifi();
                    }
                }
            }
        });

        if (dialog != null) {
            dialog.setContentView(v);
            dialog.show();
        }
    }


    @Override
    protected void netWorkChange(int netType) {
        // Type 1 while a scan is pending marks it done and loads the results; clearing SCANING
        // stops later type-1 events from reloading. Types 3 and 4 refresh IS_WIFI_CONNECT for the
        // connect worker.
        switch (netType) {
            case 1:
                if (SCANING) {
                    WIFI_SCAN_DONE = true;
                    getResult();
                    SCANING = false;
                }
                break;
            case 3:
                IS_WIFI_CONNECT = NetUtil.IsWiFiConnected(mContext);
                break;
            case 4:
                IS_WIFI_CONNECT = NetUtil.IsWiFiConnected(mContext);
                break;
        }
    }

    @Override
    protected void contectNetWorkChange(int netType) {

    }

    /**
     * 查看是否连接到上层路由
     */
    @SuppressLint("NewApi")
    final void checkUpperWifi() {
        // Each call sends one request and schedules the next 1 s later. The checkTimes limit ends
        // the chain after six calls, and a success removes the pending message.
        if (!isDestroyed && checkTimes <= 5) {
            checkTimes++;
            HttpGetTool.getinstance().getLinkstatus(App.controlClient, linkHandler);
            handler.sendEmptyMessageDelayed(CHECK_UPPER_WIFI, 1000);
        }
    }

    @Override
    public void onTitleClick(String title) {
        // a router the device's list lacks, picked from the phone's own scan
        startActivityForResult(new Intent(mContext, SearchWifiAct.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked. Any OK result must carry a SerializableMap under "data".
        if (resultCode == RESULT_OK && data != null) {
            wifiData = ((SerializableMap) data.getSerializableExtra("data")).getMap();
            // Here only an exact "NONE" counts as open, and every other value is treated as type
            // 3.
            type = "NONE".equals(wifiData.get("enctype")) ? 0 : 3;
            showEnterWifiPwdDialog();
        }
    }


// ---------------------------WifiAdmin的统一回调--------------------------------

    /**
     * wifi连接管理类
     */
    class MobileConnectUpperWifi implements Runnable {
        int mType = 1;

        public MobileConnectUpperWifi(int t) {
            mType = t;
        }

        /**
         * Moves the phone onto UPPER_WIFI_SSID. A saved profile is tried first; otherwise, or if
         * that does not connect, the phone scans, adds a new profile and waits. Both paths end in
         * scaniSommelier when the phone is on the router, or in an OPEN_WIFI_SETTING message; any
         * exception is caught and ends the run without a message.
         */
        @Override
        public void run() {
            wifiAdmin = new WifiAdmin(mContext);
            try {
                wifiAdmin = new WifiAdmin(mContext);
                // The current network is dropped first so that the phone can join the router.
                if (NetUtil.IsWiFiConnected(mContext)
                        && wifiAdmin.getNetworkId() != 0) {
                    wifiAdmin.disconnectWifi(wifiAdmin.getNetworkId());
                }
                boolean isConfigs = false;
                // Saved SSIDs are compared with their quotes removed. Each match disconnects again
                // and tries connectConfiguration, and the last attempt's result decides the path.
                List<WifiConfiguration> configs = wifiAdmin.getConfiguration();
                if (configs != null) {
                    for (WifiConfiguration config : configs) {
                        if (UPPER_WIFI_SSID.equals(config.SSID.replaceAll("\"", ""))) {
                            if (wifiAdmin.getNetworkId() != 0)
                                wifiAdmin
                                        .disconnectWifi(wifiAdmin.getNetworkId());
                            isConfigs = wifiAdmin
                                    .connectConfiguration(UPPER_WIFI_SSID);
                        }
                    }
                }

                if (isConfigs) {
                    IS_WIFI_CONNECT = false;
                    // Waits up to eight 2 s sleeps, 16 s in all, checking IS_WIFI_CONNECT after
                    // the first seven; ++i > 7 breaks on the eighth pass.
                    int i = 0;
                    while (true) {
                        LogHelper.i("test", "configs wifiConnecting...");
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (++i > 7) {
                            break;
                        }
                        if (IS_WIFI_CONNECT) {
                            break;
                        }
                    }
                    LogHelper.i("test", "configs WIFI_CONNECT break==");
                    wifiAdmin.updateWifiStatues(mContext);
                    // The flag may change for any network, so the SSID and connection are checked
                    // again before scanning for the device.
                    if (wifiAdmin.getSSID().replaceAll("\"", "").equals(UPPER_WIFI_SSID) && NetUtil.IsWiFiConnected(mContext)) {
                        scaniSommelier();
                    } else {
                        // A saved profile that did not connect falls back to the same scan-and-add
                        // sequence used when no profile exists.
                        wifiAdmin.openWifi();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int j = 0;
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Cleared before startScan so that an earlier result does not end
                                // the wait; SCANING makes netWorkChange set the flag when this
                                // scan finishes.
                                WIFI_SCAN_DONE = false;
                                SCANING = true;
                                wifiAdmin.startScan();
                                int i = 0;
                                while (true) {
                                    if (!WIFI_SCAN_DONE) {
                                        try {
                                            Thread.sleep(1000);
                                            LogHelper.i("test", "WIFI_SCANING==");
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // Gives up waiting after 21 one-second sleeps and uses
                                        // whatever scan list WifiAdmin already holds.
                                        if (++i > 20) {
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                LogHelper
                                        .i("test",
                                                "addNetwork==" + UPPER_WIFI_SSID);
                                // The cipher type is taken from the phone's scan list for this
                                // SSID, not from the type chosen in the list dialog.
                                UPPER_WIFI_TYPE = WifiAdmin.getCipherType(UPPER_WIFI_SSID,
                                        wifiAdmin.getWifiList());
                                wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(
                                        UPPER_WIFI_SSID, UPPER_WIFI_PSWD, UPPER_WIFI_TYPE));
                                IS_WIFI_CONNECT = false;
                                while (true) {
                                    LogHelper.i("test", "wifiConnecting...");
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // Up to eleven 2 s sleeps, about 22 s, with ten checks of
                                    // IS_WIFI_CONNECT.
                                    if (++j > 10) {
                                        break;
                                    }
                                    if (IS_WIFI_CONNECT) {
                                        break;
                                    }
                                }
                                LogHelper.i("test", "WIFI_CONNECT break==");
                                wifiAdmin.updateWifiStatues(mContext);
                                // The same SSID and connection check as the saved-profile path
                                // decides between scanning for the device and asking for a manual
                                // join.
                                if (wifiAdmin.getSSID().replaceAll("\"", "").equals(UPPER_WIFI_SSID)
                                        && NetUtil.IsWiFiConnected(mContext)) {
                                    scaniSommelier();
                                } else {
                                    handler.obtainMessage(OPEN_WIFI_SETTING).sendToTarget();
                                }
                            }
                        }).start();
                    }
                } else {
                    // Same scan, add and wait sequence as above, used when no saved profile
                    // matched or connected.
                    wifiAdmin.openWifi();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int j = 0;
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            WIFI_SCAN_DONE = false;
                            SCANING = true;
                            wifiAdmin.startScan();
                            int i = 0;
                            while (true) {
                                if (!WIFI_SCAN_DONE) {
                                    try {
                                        Thread.sleep(1000);
                                        LogHelper.i("test", "WIFI_SCANING==");
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (++i > 20) {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            LogHelper
                                    .i("test",
                                            "addNetwork==" + UPPER_WIFI_SSID);
                            UPPER_WIFI_TYPE = WifiAdmin.getCipherType(UPPER_WIFI_SSID,
                                    wifiAdmin.getWifiList());
                            wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(
                                    UPPER_WIFI_SSID, UPPER_WIFI_PSWD, UPPER_WIFI_TYPE));
                            IS_WIFI_CONNECT = false;
                            while (true) {
                                LogHelper.i("test", "wifiConnecting...");
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (++j > 10) {
                                    break;
                                }
                                if (IS_WIFI_CONNECT) {
                                    break;
                                }
                            }
                            LogHelper.i("test", "WIFI_CONNECT break==");
                            wifiAdmin.updateWifiStatues(mContext);
                            if (wifiAdmin.getSSID().replaceAll("\"", "").equals(UPPER_WIFI_SSID)
                                    && NetUtil.IsWiFiConnected(mContext)) {
                                scaniSommelier();
                            } else {
                                handler.obtainMessage(OPEN_WIFI_SETTING).sendToTarget();
                            }
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the first pairing stage and schedules two later stages on the handler: at 10 s the
     * progress dialog and at 45 s the scanning dialog. Each later stage replaces pairDialog, so
     * callers must use the field, not an earlier reference.
     */
    final void showPairDialog(Context context, String message) {
        pairDialog = new Dialog(context, R.style.sweet_alert_dialog);
        View v = LayoutInflater.from(context).inflate(
                R.layout.dialog_pairing_msg1, null);
        TextView tvMsg = (TextView) v.findViewById(R.id.dialog_title);
        tvMsg.setText(message);
        ImageView im = (ImageView) v.findViewById(R.id.iv_pair);
        im.setImageResource(R.drawable.anim_isommelier_pairing);
        // The drawable is started from a post, after the view is attached.
        final AnimationDrawable ad = (AnimationDrawable) im.getDrawable();// 获取动画对象
        im.post(new Runnable() { // 开始动画
            @Override
            public void run() {
                ad.start();
            }
        });
        pairDialog.setContentView(v);
        // It cannot be cancelled; it closes only through success, failure, the manual join path or
        // the next stage.
        pairDialog.setCancelable(false);
        pairDialog.show();
        // 10秒后切换为配网进度弹框
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A successful pairing finishes the screen: nothing to show on it then, nor once
                // the pairing dialog has been closed (a failure or the manual join shown).
                if (isFinishing() || !pairDialog.isShowing()) {
                    return;
                }
                pairDialog.dismiss();
                View v2 = View.inflate(mContext,
                        R.layout.dialog_pairing_msg2, null);
                GifImageView gifImg = (GifImageView) v2
                        .findViewById(R.id.iv_gif);
                gifImg.setMovieResource(R.drawable.pair_pro_gif);
                pairDialog = new Dialog(mContext,
                        R.style.sweet_alert_dialog);
                pairDialog.setContentView(v2);
                pairDialog.setCancelable(false);
                pairDialog.show();
            }
        }, 10 * 1000);
        // 45秒后切换为扫描弹框
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped while the user is being asked to join the router manually, so that
                // prompt is not covered, once the pairing dialog has been closed, and once the
                // screen is finishing.
                if ((openWifiDialog == null || !openWifiDialog.isShowing()) && pairDialog != null && pairDialog.isShowing() && !isFinishing()) {
                    showScanDialog();
                }
            }
        }, 45 * 1000);
    }
    /**
     * Expects pairDialog to be already set, since it dismisses it unchecked before replacing it
     * with the scanning dialog.
     */
    final void showScanDialog() {
        pairDialog.dismiss();
        View v = View.inflate(mContext, R.layout.dialog_pairing_msg3, null);
        GifImageView gifImg = (GifImageView) v.findViewById(R.id.iv_gif);
        gifImg.setMovieResource(R.drawable.pair_jiazai);

        pairDialog = new Dialog(mContext, R.style.sweet_alert_dialog);
        pairDialog.setContentView(v);
        pairDialog.setCancelable(false);
        pairDialog.show();
    }
    /**
     * Runs on the timer's thread every 3 s. It resends the UDP probe and turns an expired timeout
     * into one failure message.
     */
    @SuppressLint("NewApi")
	class MyUDPScanTask extends TimerTask {

        @Override
        public void run() {
            if(!isDestroyed){
                sendUdp();
                // Clearing the flag first means one failure per armed timeout. While the
                // manual-join prompt is showing the failure is dropped, not deferred.
                if (isScanTimeOutiSommelier) {
                    isScanTimeOutiSommelier = false;
                    if (openWifiDialog == null || !openWifiDialog.isShowing()) {
                        handler.obtainMessage(ROUTER_PAIRING_FAILED).sendToTarget();
                    }
                }
            }
        }
    }
}
