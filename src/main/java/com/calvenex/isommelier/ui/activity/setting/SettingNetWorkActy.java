/*
 * Runs the screen that moves a wine device from its own hotspot onto a home router and then finds
 * it again on that router. The device's own list of visible networks fills the list view, and
 * choosing a row leads to a password dialog. connectUpperWifi then sends the router settings, and
 * on acceptance setWifiHandler starts a timeout thread and MobileConnectUpperWifi, which moves the
 * phone onto the same router and calls scaniSommelier to find the device by UDP broadcast. While
 * the screen is visible, a monitor thread polls the device every 5 s and repaints the link icons
 * through handler. The same thread turns a timeout flag into a failure dialog and resends the UDP
 * probe. The static flags START_SCAN, WIFI_SCAN_DONE and IS_WIFI_CONNECT are written by the
 * broadcast receiver and read by the worker threads, so the receiver must stay registered between
 * onStart and onStop.
 */
package com.calvenex.isommelier.ui.activity.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.b.a.a.h;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.adapter.WifiAdapter;
import com.calvenex.isommelier.bean.Linkstatus;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.http.PullParseService;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.activity.DevicePairingActy;
import com.calvenex.isommelier.util.AcrossDataUtils;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.UDPLib;
import com.calvenex.isommelier.util.UdpManager;
import com.calvenex.isommelier.util.UdpManagerNew;
import com.calvenex.isommelier.util.WidgetUtils;
import com.calvenex.isommelier.util.WifiAdmin;
import com.calvenex.isommelier.view.GifImageView;
import com.calvenex.isommelier.view.jumpview.JumpingBeans;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 连接网络界面
 */
public class SettingNetWorkActy extends BaseNormalActivity
{
    /** 监控网络状态 */
    private static final long CHECK_NET_REPEAT_TIME = 5000;
    /** 打开Wifi设置对话框 */
    protected static final int OPEN_WIFI_SETTING = 0x73;
    /** 配对成功 */
    protected static final int ROUTER_PAIRING_SUCCESS = 0x74;
    /** 配对失败 */
    protected static final int ROUTER_PAIRING_FAILED = 0x75;
    /** isommelier配网扫描超时时间(单位s) */
    private static final int SET_SCAN_TIMEOUT_OLD = 60;
    /**
     * Chosen when App.IS_HTTP_TYPE is false; the timeout thread waits 1.2 times the chosen value,
     * so 25 s gives 30 s where the older 60 s gives 72 s.
     */
    private static final int SET_SCAN_TIMEOUT_NEW = 25;
    
    /**
     * Shows the router the device reports it is linked to; setUpperWifi blanks it and linkHandler
     * fills it in.
     */
    TextView tv_wifi_name;
    /**
     * Holds the device-reported network list; its height is forced to the sum of its rows so it
     * can sit inside a scrolling layout.
     */
    ListView listView;
    private Button btn_wpsButton;
    /**
     * Each tap spins this icon, but a new scan is started only when canScan allows it.
     */
    private ImageView btn_refresh_wifi;// 刷新wifi列表按钮
    /** 轮播动画 网络配置图片 */
    ImageView iv_setting_winecloud, iv_setting_wlan, iv_setting_iphone, iv_setting_left, iv_setting_right, iv_setting_machine, iv_setting_bottom;
    /**
     * Animated with jumping dots from onResume, and the animation is stopped in onStop.
     */
    private TextView tv_choosenet_tip;
    private LinearLayout ly_router_bg;
    /* 加载圈 */
    Dialog dialog,pairDialog,dialogFailed,openWifiDialog;
    /** 开始扫描 */
    static boolean START_SCAN = false;
    /** 扫描wifi完成 */
    static boolean WIFI_SCAN_DONE = false;
    /** wifi是否连接成功 */
    static boolean IS_WIFI_CONNECT = false;
    /** 配网 扫描超时 时间 */
    static int SET_SCAN_TIMEOUT = SET_SCAN_TIMEOUT_OLD;
    /**
     * Assigned from mApp in onCreate before init runs, because init and the UDP callbacks read
     * app.getSsid().
     */
    App app;
    /** 记住各个路由器的ssid和密码 */
    private SharedPreferences WIFIPFS;
    /**
     * Filled in init, which runs from onCreate, so it already holds all five actions when onStart
     * registers the receiver with it.
     */
    private IntentFilter filter = new IntentFilter();
    /** 加密类型 0无 1WEP 2WPA 3WPA2/WPAMIX */
    int type = 3;
    /**
     * Looked up in the WIFI_PSWD preferences under the device's SSID; when no entry exists, a
     * fixed fallback string is used.
     */
    private String MACHINE_WIFI_PSWD = null;
    /** 上级Wifi密码 */
    String UPPER_WIFI_PSWD = null;
    /** wifi管理 */
    WifiAdmin wifiAdmin;
    /**
     * Used when App.IS_HTTP_TYPE is true; built in scaniSommelier and released in exitUdpManager.
     */
    UdpManager udpMag;
    /**
     * Used when App.IS_HTTP_TYPE is false; it is bound to port 48899, the same port sendUdp sends
     * to.
     */
    UdpManagerNew udpMagNew;
    /** 是否连接上了设备 */
    boolean IS_CONNECTED_MACHINE = false;
    /** 是否正在监视设备网络状态 */
    boolean iSCheckMachineNet = false;
    /** 当前的监视线程 */
    private volatile Thread checkNetThread;
    /** 机器状态 */
    h statusHandler = new h()
    {
        // Passed to HttpGetTool.getStatus on every monitor round and forwards the result to
        // handler, so the icon changes run on the thread that built the activity rather than on
        // the callback's thread.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bodyByte)
        {
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bodyByte,
                              Throwable error)
        {
            handler.sendEmptyMessage(2);
        }
    };
    
    /**
     * Receives message codes 1 and 2 from statusHandler and codes 3 and 4 for the router side. The
     * OPEN_WIFI_SETTING, ROUTER_PAIRING_SUCCESS and ROUTER_PAIRING_FAILED codes come from worker
     * threads and the UDP callbacks, so every dialog is shown from here.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:// ping 设备成功
                    // connectUpperWifi refuses to send router settings while this is false, and
                    // cases 3 and 4 read it to decide how the right-hand link is drawn.
                    IS_CONNECTED_MACHINE = true;
                    iv_setting_wlan.setImageResource(R.drawable.setting_wlan_on);
                    iv_setting_bottom.setImageResource(R.drawable.setting_bottom_on);
                    iv_setting_machine.setImageResource(R.drawable.setting_machine_anim);
                    ((AnimationDrawable) iv_setting_machine.getDrawable()).start();
                    iv_setting_iphone.setImageResource(R.drawable.setting_iphone_anim);
                    ((AnimationDrawable) iv_setting_iphone.getDrawable()).start();
                    break;
                case 2:// Ping 设备失败
                    IS_CONNECTED_MACHINE = false;
                    iv_setting_wlan.setImageResource(R.drawable.setting_wlan);
                    iv_setting_bottom.setImageResource(R.drawable.setting_bottom);
                    iv_setting_machine.setImageResource(R.drawable.setting_machine);
                    break;
                case 3:// 连接到wifi
                    iv_setting_wlan.setImageResource(R.drawable.setting_wlan_on);
                    iv_setting_left.setImageResource(R.drawable.setting_left_on);
                    iv_setting_iphone.setImageResource(R.drawable.setting_iphone_anim);
                    ((AnimationDrawable) iv_setting_iphone.getDrawable()).start();
                    iv_setting_winecloud.setImageResource(R.drawable.setting_winecloud_anim);
                    ((AnimationDrawable) iv_setting_winecloud.getDrawable()).start();
                    // The right link is lit only when both the router and the device answered; if
                    // the device did not, its icon is reset to the idle image as well.
                    if (IS_CONNECTED_MACHINE)
                    {
                        iv_setting_right.setImageResource(R.drawable.setting_right_on);
                    } else
                    {
                        iv_setting_right.setImageResource(R.drawable.setting_right);
                        iv_setting_machine.setImageResource(R.drawable.setting_machine);
                    }
                    break;
                case 4:// Ping wifi失败
                    iv_setting_wlan.setImageResource(R.drawable.setting_wlan);
                    iv_setting_left.setImageResource(R.drawable.setting_left);
                    iv_setting_right.setImageResource(R.drawable.setting_right);
                    iv_setting_winecloud.setImageResource(R.drawable.setting_winecloud);
                    // If the device still answers, the wlan icon is set back to lit after being
                    // cleared just above, so only the router side goes dark.
                    if (IS_CONNECTED_MACHINE)
                    {
                        iv_setting_wlan.setImageResource(R.drawable.setting_wlan_on);
                    } else
                    {
                        iv_setting_right.setImageResource(R.drawable.setting_right);
                        iv_setting_bottom.setImageResource(R.drawable.setting_bottom);
                        iv_setting_iphone.setImageResource(R.drawable.setting_iphone);
                    }
                    break;
                // Posted by MobileConnectUpperWifi when the phone cannot join the chosen router;
                // the loading and pairing dialogs are closed first so the prompt is not hidden
                // behind them.
                case OPEN_WIFI_SETTING:
                	if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
                	if (pairDialog != null) {
						pairDialog.dismiss();
					}
                	openWifiSetting();
                	break;
                case ROUTER_PAIRING_SUCCESS:// 配网成功
                	// Setting this first stops the delayed pairing-dialog runnables and the
                	// monitor thread's timeout from showing anything after success.
                	isScanSuccess = true;
                	if (dialog != null) {
						dialog.dismiss();
					}
                	if (pairDialog != null) {
						pairDialog.dismiss();
					}
                	DialogUtil.showTipSuccessDialog(mContext, getString(R.string.Notice), getString(R.string.connect_successfully), getString(R.string.ok), null);
                	// Asks the device again for its router name so the header reflects the network
                	// it has just joined.
                	setUpperWifi();
                	if (dialogFailed != null) {
						dialogFailed.dismiss();
					}
                	break;
                // Posted by the monitor thread once isScanTimeOutiSommelier is set without a
                // success.
                case ROUTER_PAIRING_FAILED:// 配网失败
                	if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
                	if (pairDialog != null ) {
						pairDialog.dismiss();
					}
                	showRouterFailedDialog();
                	break;
            }
        }
    };

    /**
     * uc界面获取ip的时候　防止频繁请求
     */
    boolean canScan = true;
    
    /**
     * Parses the device's answer to getWifiList and replaces the rows shown in the list.
     */
    h wifiHandler = new h()
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bodyByte)
        {
            List<HashMap<String, String>> scanResults = new ArrayList<HashMap<String, String>>();
            try
            {
                // The old rows are cleared before parsing, so a successful reply replaces the list
                // instead of appending to it.
                if (scanInfo.size() > 0)
                {
                    scanInfo.clear();
                }
                // A status code of 2000 selects the AcrossDataUtils parser, which fills
                // scanResults in place; any other success code has its body parsed as XML by
                // PullParseService.
                if (statusCode == 2000)
                {
                    AcrossDataUtils.getWifiLists(new String(bodyByte), scanResults);
                } else
                {
                    InputStream inputStream = new ByteArrayInputStream(bodyByte);
                    scanResults = PullParseService.getWifiListByParseXml(inputStream);
                }
                // The XML parser may return null, in which case scanInfo stays empty and the
                // adapter is not updated.
                if (scanResults != null)
                {
                    scanInfo.addAll(scanResults);
                    adapter.setData(scanInfo);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // Runs even when parsing threw, so the list height always follows the adapter's
            // current rows.
            setListViewHeightBasedOnChildren(listView);
        }

        // Only status 1000 causes a new request, sent at once with no delay or count; any other
        // failure leaves the list as it is.
        public void onFailure(int statusCode, Header[] headers, byte[] bodyByte, Throwable error)
        {
            if (1000 == statusCode)
            {
                getScanWifiList();
            }
        }
    };
    /* wifi列表适配器 */
    WifiAdapter adapter;
    /**
     * Backing list handed to the adapter on each successful parse; wifiHandler clears and refills
     * it.
     */
    ArrayList<HashMap<String, String>> scanInfo = new ArrayList<HashMap<String, String>>();
    /**
     * Set from the tapped row. It is compared, with quotes removed, against the phone's current
     * and saved SSIDs, and it is shown in the dialogs.
     */
    String UPPER_WIFI_SSID = null;
    /**
     * The tapped row's map; connectUpperWifi reads ssid, enctype, tkipaes and eSsid from it, and
     * showEnterWifiDialog reads quality.
     */
    Map<String, String> wifiData;
    private JumpingBeans jumpingBeans;

    /**
     * Must run before bindListener and init, which both use the views found here.
     */
    @Override
    protected void bindViews()
    {
        tv_wifi_name = (TextView) findViewById(R.id.tv_wifi_name);
        listView = (ListView) findViewById(R.id.mListView);
        btn_wpsButton = (Button) findViewById(R.id.btn_wpsButton);
        btn_refresh_wifi = (ImageView) findViewById(R.id.btn_refresh);
        // The refresh icon is hidden by default in the layout and shown only on this screen.
        btn_refresh_wifi.setVisibility(View.VISIBLE);
        iv_setting_winecloud = (ImageView) findViewById(R.id.setting_winecloud);
        iv_setting_wlan = (ImageView) findViewById(R.id.setting_wlan);
        iv_setting_iphone = (ImageView) findViewById(R.id.setting_iphone);
        iv_setting_left = (ImageView) findViewById(R.id.setting_left);
        iv_setting_right = (ImageView) findViewById(R.id.setting_right);
        iv_setting_machine = (ImageView) findViewById(R.id.setting_machine);
        iv_setting_bottom = (ImageView) findViewById(R.id.setting_bottom);
        tv_choosenet_tip = (TextView) findViewById(R.id.setting_choosenet_tip);
        ly_router_bg = (LinearLayout) findViewById(R.id.ly_router_bg);

    }

    @Override
    protected void bindListener()
    {
        btn_wpsButton.setOnClickListener(this);
        btn_refresh_wifi.setOnClickListener(this);
        
    }

    /** 是否成功 */
    boolean isScanSuccess = false;

    /**
     * Steps run in order: load the stored device password, set up the list and start a phone scan,
     * request the device's router name, fill the receiver filter, then request the device's
     * network list.
     */
    @Override
    protected void init()
    {
        // This flag is static and outlives earlier instances of the screen, so it is cleared
        // before a new scan sets it again.
        START_SCAN = false;
        WIFIPFS = mContext.getSharedPreferences("WIFI_PSWD", Context.MODE_PRIVATE);
        // Stored passwords are keyed by the device's SSID, so each device keeps its own entry.
        MACHINE_WIFI_PSWD = WIFIPFS.getString(app.getSsid(), null);
        if (MACHINE_WIFI_PSWD == null)
        {
            MACHINE_WIFI_PSWD = "DEVICE_DEFAULT_PASSWORD";
        }
        /* 初始化WIFI列表 */
        initWifiList();
        /* 获取上级Wifi名称 */
        setUpperWifi();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The answer arrives in wifiHandler, which fills the list.
        getScanWifiList();
    }

    /**
     * app must be set before init, and the views before bindListener and init; the back arrow
     * simply finishes the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_network);
        app = mApp;
        bindViews();
        bindListener();
        init();
        initBanner(this, getString(R.string.Network_Settings));

        findViewById(R.id.iv_head_sub_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with unregisterReceiver in onStop, so network broadcasts reach the worker threads
        // only while the screen is visible.
        registerReceiver(receiver, filter);
    }


    /**
     * Rebuilds the dot animation, starts the monitor thread if it is not already running, and
     * re-enables the refresh button in case a 5 s throttle was cut short.
     */
    @Override
    public void onResume()
    {
        jumpingBeans = new JumpingBeans.Builder()
                .appendJumpingDots(tv_choosenet_tip)
                .build();
        checkServerNet();
        super.onResume();
        ly_router_bg.setBackgroundColor(getResources().getColor(R.color.black));
        canScan = true;
    }

    /**
     * Clearing iSCheckMachineNet lets the monitor loop end after its current sleep. The UDP
     * managers are released so that no discovery reply can arrive while the screen is hidden.
     */
    @Override
    public void onStop()
    {
        jumpingBeans.stopJumping();
        unregisterReceiver(receiver);
        iSCheckMachineNet = false;
        //关闭UdpManager
        exitUdpManager();
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        iSCheckMachineNet = false;
    }

    /**
     * The screen is finished on back, and the event still passes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 监视设备网络
     */
    private void checkServerNet()
    {
        // The flag keeps a second monitor thread from starting while one is running.
        if (!iSCheckMachineNet)
        {
            iSCheckMachineNet = true;
            // The loop compares this field with its own thread. If the flag is cleared and set
            // again during a 5 s sleep, the older thread sees it is no longer current and exits
            // instead of running beside the new one.
            checkNetThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    while (iSCheckMachineNet && mContext != null && checkNetThread == Thread.currentThread())
                    {
                        // Each round sends a status request and a ping; their results come back as
                        // messages 1 to 4 on handler.
                        HttpGetTool.getinstance().getStatus(App.statusClient, statusHandler);
                        NetUtil.pingServer("www.device-vendor.example", handler);
                        try
                        {
                            Thread.sleep(CHECK_NET_REPEAT_TIME);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        // The flag is consumed at most 5 s after a timer thread sets it. For
                        // example, a flag set 20 s into a scan is acted on between 20 and 25 s; no
                        // failure is shown if the open-Wi-Fi prompt is up or pairing has
                        // succeeded.
                        if (isScanTimeOutiSommelier)
                        {
                            isScanTimeOutiSommelier = false;
                            if ((openWifiDialog == null || !openWifiDialog.isShowing()) && !isScanSuccess)
                            {
                                handler.obtainMessage(ROUTER_PAIRING_FAILED).sendToTarget();
                            }
                        }
                        // Resends the probe every round, so discovery repeats about every 5 s
                        // until exitUdpManager nulls the managers and the send becomes a no-op.
                        sendUdp();
                    }
                }
            });
            checkNetThread.start();
        }
    }

    /** 配网超时 */
    boolean isScanTimeOutiSommelier;

    /** 打开wifi设置 */
    final void openWifiSetting()
    {
    	// The message names the router the phone must join.
    	String message = String.format(getString(R.string.open_wifi_setting_connect_it), UPPER_WIFI_SSID);
    	// Cancel goes straight to the failure dialog; confirm either opens system settings or, if
    	// the phone is already on the router, starts a scan.
    	openWifiDialog = DialogUtil.ShowSweetChooseDialog(mContext,null , message, getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener()
        {
            public void onClick(SweetAlertDialog sweetAlertDialog)
            {
                sweetAlertDialog.dismiss();
                showRouterFailedDialog();
            }
        }, getString(R.string.confirm), new SweetAlertDialog.OnSweetClickListener()
        {
            public void onClick(SweetAlertDialog sweetAlertDialog)
            {
                wifiAdmin = new WifiAdmin(mContext);
                	// 检查当前的Wifi热点是否是要配对的设备是则开始扫描
                	if (!NetUtil.IsWiFiConnected(mContext) || !wifiAdmin.getSSID().replaceAll("\"", "").equals(UPPER_WIFI_SSID))
                	{
						// 否则跳转到设置界面
                		if (Build.VERSION.SDK_INT > 10)
                		{
                			// API levels above 10 open the general settings screen; older ones
                			// open the wireless settings screen.
                			startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                		} else
                		{
                			startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                		}
                	} else {
                		// The phone is already on the chosen router, so discovery starts together
                		// with a 20 s timer whose flag the monitor thread turns into a failure.
                		showScanDialog();
                		openWifiDialog.dismiss();
                		sweetAlertDialog.dismiss();
                		 scaniSommelier();
                		isScanTimeOutiSommelier = false;
                         new Thread(new Runnable()
                         {
                             @Override
                             public void run()
                             {
                                 try
                                 {
                                     Thread.sleep(20 * 1000);
                                     isScanTimeOutiSommelier = true;
                                 } catch (InterruptedException e)
                                 {
                                     e.printStackTrace();
                                 }
                             }
                         }).start();
                	
				}
            }
        });
    	// Back cannot dismiss this prompt, so the user must take one of the two paths.
    	openWifiDialog.setCancelable(false);
    }

    /** 配网失败对话框 */
    @SuppressLint("InflateParams") final void showRouterFailedDialog()
    {
        // Offers two ways on: go back to device pairing and close this screen, or run another 20 s
        // UDP scan.
        dialogFailed = new Dialog(mContext, R.style.sweet_alert_dialog);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_pairing_failed, null);
        view.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	dialogFailed.dismiss();
                Intent intent = new Intent();
                intent.setClass(mContext, DevicePairingActy.class);
                startActivity(intent);
                finish();
            }
        });

        view.findViewById(R.id.btn_scan_again).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Matches the retry in openWifiSetting: scan dialog, cleared timeout flag, a new
            	// 20 s timer, then a fresh UDP scan.
            	dialogFailed.dismiss();
            	 showScanDialog();
                 isScanTimeOutiSommelier = false;
                 new Thread(new Runnable()
                 {
                     @Override
                     public void run()
                     {
                         try
                         {
                             Thread.sleep(20 * 1000);
                             isScanTimeOutiSommelier = true;
                         } catch (InterruptedException e)
                         {
                             e.printStackTrace();
                         }
                     }
                 }).start();
                 scaniSommelier();
            }
        });

        dialogFailed.addContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialogFailed.setCancelable(true);
        dialogFailed.show();
    }

    @Override
    public void onClick(View view)
    {
        if (view == btn_wpsButton)
        {
            showWPSDialog();
        } else if (view == btn_refresh_wifi)
        {
            // The spin plays on every tap, even while canScan blocks a new scan.
            RotateAnimation animation = new RotateAnimation(0f, -360f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(1000L);// 播放时间
            btn_refresh_wifi.startAnimation(animation);
            // canScan allows one refresh per 5 s. The refresh covers the device's list, a
            // phone-side scan and the device's router name.
            if (canScan)
            {
                /* 刷新WIFI */
                getScanWifiList();
                canScan = false;
                STARTSCAN();
                setUpperWifi();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        canScan = true;
                    }
                }, 5000L);
            }
        }
    }

    /** 扫描wifi列表 */
    final void getScanWifiList()
    {
        // The reply is handled by wifiHandler, which retries on status 1000.
        HttpGetTool.getinstance().getWifiList(App.controlClient, wifiHandler);
    }

    /** 连接上级wifi */
    final void connectUpperWifi()
    {
        // Relies on the latest monitor poll; the settings are sent only if the device answered its
        // most recent status request.
        if (!IS_CONNECTED_MACHINE)
        {// 没有连接上设备
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_machine_has_disconnected), getString(R.string.ok), null);
        } else
        {
            // This loading dialog is closed by setWifiHandler on both success and failure.
            dialog = DialogUtil.createLoadingDialog(mContext, getString(R.string.Connecting), true);
            dialog.show();
            String enctype = wifiData.get("enctype"), tkipaes = wifiData.get("tkipaes"), eSsid = wifiData.get("eSsid");
            // Sends the tapped row's ssid, tkipaes, enctype and eSsid values with the typed
            // password; the outcome arrives in setWifiHandler.
            HttpGetTool.getinstance().setUpperRouter(wifiData.get("ssid"), tkipaes, enctype, UPPER_WIFI_PSWD, eSsid, setWifiHandler);
        }
    }

    /** UDP扫描iSommelier */
    final void scaniSommelier()
    {
    	// Builds a fresh UDP manager for the current mode, installs a callback that watches for
    	// the device's reply, and sends one probe at once; the monitor loop resends after that.
    	LogHelper.i("test", "-------scaniSommelier--------");
    	// App.IS_HTTP_TYPE selects UdpManager with UDPLib's order; otherwise UdpManagerNew is used
    	// on port 48899 with a subnet broadcast.
    	if (App.IS_HTTP_TYPE)
    	{
    		if (udpMag != null)
    		{
    			if (udpMag.isLifeUdp())
    			{
    				udpMag.destroy();
    				udpMag = null;
    			}
    		}
    		udpMag = new UdpManager();
    		udpMag.AddConnect(UDP_SCAN_IP);// 搜索扫描udp连接
    		udpMag.setUdpCallBack(new UdpManager.UdpCallBack()
    		{
    			public void dataGet(ArrayList<HashMap<String, String>> infoData)
    			{// 扫描之后得到的返回数据
    				// Only the first reply entry is examined. It counts as success only when its
    				// ssid equals the device SSID held by app; both App.ip and HttpGetTool.ip are
    				// then set so later requests reach the device at its new address.
    				if (infoData != null && infoData.size() > 0)
    				{
    					LogHelper.i("test", "ip change==" + infoData.get(0).get("ip"));
    					LogHelper.i("test", "ssid  ==" + infoData.get(0).get("ssid"));
    					if (app.getSsid().equals(infoData.get(0).get("ssid")))
    					{
    						App.ip = infoData.get(0).get("ip");// 设备获取扫描ip地址
    						HttpGetTool.ip = infoData.get(0).get("ip");
    						handler.obtainMessage(ROUTER_PAIRING_SUCCESS).sendToTarget();// 配网成功
    						// Releasing the managers here makes later monitor rounds send nothing
    						// and stops further replies from posting another success.
    						exitUdpManager();
    					}
    				}
    			}
    		});
    	} else
    	{
    		if (udpMagNew != null)
    		{
    			udpMagNew.setUdpCallBack(null);
    			udpMagNew.destroy();
    			udpMagNew = null;
    		}
    		udpMagNew = new UdpManagerNew(48899);
    		udpMagNew.setUdpCallBack(new com.calvenex.isommelier.util.UdpManagerNew.UdpCallBack()
    		{
    			@Override
    			public void dataGet(ArrayList<HashMap<String, String>> infoData)
    			{
    				if (infoData != null && infoData.size() > 0)
    				{
    					LogHelper.i("test", "ip change==" + infoData.get(0).get("ip"));
    					LogHelper.i("test", "ssid  ==" + infoData.get(0).get("ssid"));
    					if (app.getSsid().equals(infoData.get(0).get("ssid")))
    					{
    						App.ip = infoData.get(0).get("ip");// 设备获取扫描ip地址
    						HttpGetTool.ip = infoData.get(0).get("ip");
    						LogHelper.i("test", "HF Scan IP ==" + HttpGetTool.ip);
    						handler.obtainMessage(ROUTER_PAIRING_SUCCESS).sendToTarget();// 配网成功
    						exitUdpManager();
    					}
    				}
    			}
    		});
    	}
    	sendUdp();
    }

    /**
     * Each manager has its callback cleared before it is destroyed and nulled; sendUdp and the
     * send threads check for null, so later calls do nothing.
     */
    final void exitUdpManager()
    {
    	if (udpMag != null)
    	{
    		udpMag.setRead(false);
    		udpMag.setUdpCallBack(null);
    		udpMag.destroy();
    		udpMag = null;
    	}
    	if (udpMagNew != null)
    	{
    		udpMagNew.setUdpCallBack(null);
    		udpMagNew.destroy();
    		udpMagNew = null;
    	}
    }

    /** 获取上级路由名称，既 machine的ssid */
    final void setUpperWifi()
    {
        // Blanked first so a stale name is not shown while the request runs; it stays blank if the
        // request fails.
        tv_wifi_name.setText("");
        HttpGetTool.getinstance().getLinkstatus(App.controlClient, linkHandler);
    }

    /** 上级路由连接状态 */
    h linkHandler = new h()
    {
        // Status 2000 means the body is device info carrying the router name; otherwise it is
        // parsed as XML link status, and a name is taken only when the state is "1". A parse
        // exception leaves the field blank.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bodyByte)
        {
            try
            {
                String ssid = null;
                if (statusCode == 2000)
                {
                    // a new device answers with its device info, which names its router
                    ssid = AcrossDataUtils.getDeviceInfos(new String(bodyByte)).getUpperWifiName();
                } else
                {
                    Linkstatus linkstatus = PullParseService.getlinkstatusByParseXml(new ByteArrayInputStream(bodyByte));
                    if (linkstatus != null && "1".equals(linkstatus.getState()))
                    {
                        ssid = linkstatus.getSsid();
                    }
                }
                tv_wifi_name.setText(ssid);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bodyByte, Throwable error)
        {
        }
    };

    /** 发送UDP */
    final void sendUdp()
    {
    	// Probes are sent on a new thread, since Android does not allow network I/O on the main
    	// thread; each thread checks for a null manager because exitUdpManager may run first.
    	if (App.IS_HTTP_TYPE)
    	{
    		final String order = UDPLib.getUDPOrder();
    		new Thread(new Runnable()
    		{
    			@Override
    			public void run()
    			{
    				if (udpMag != null)
    				{
    					udpMag.send(order, true);
    				}
    			}
    		}).start();
    	} else
    	{
    		// Recomputes the subnet broadcast address before each send in this mode.
    		getNetWorkIp();
    		new Thread(new Runnable()
    		{
    			@Override
    			public void run()
    			{
    				if (udpMagNew != null)
    				{
    					udpMagNew.send("topifavine", UDP_SCAN_IP, 48899);
    				}
    			}
    		}).start();
    	}
    }

    private void getNetWorkIp()
    {
        // 获取网络连接管理对象
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取当前活动的网络连接信息
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == (ConnectivityManager.TYPE_WIFI))
        {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // 获取32位整型IP地址
                int ipAddress = wm.getConnectionInfo().getIpAddress();
                // 整型地址的前三段转换成"*.*.*"
                String ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                        + ((ipAddress >> 16) & 0xFF);
                UDP_SCAN_IP = ip + ".255";
                Log.i("udp", UDP_SCAN_IP);
            }
        }
    }

    /**
     * Handles the device's reply to the new router settings: "200" starts the hand-over and any
     * other status or a failed request shows a retry notice.
     */
    h setWifiHandler = new h()
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] argo3)
        {
            LogHelper.i("test", "result==" + new String(argo3));
            // verifyResponeStatus extracts the status text from the body; only the exact string
            // "200" counts as accepted.
            String status = HttpGetTool.verifyResponeStatus(new String(argo3));
            if ("200".equals(status))
            {
            	if (dialog != null) {
            		dialog.dismiss();
				}

            	if (App.IS_HTTP_TYPE) {
            		SET_SCAN_TIMEOUT = SET_SCAN_TIMEOUT_OLD;
				}else {
					SET_SCAN_TIMEOUT = SET_SCAN_TIMEOUT_NEW;
				}
            	
            	// Both flags are reset before the timer starts, so a success or timeout left over
            	// from an earlier attempt cannot end this one.
            	isScanTimeOutiSommelier = false;
            	isScanSuccess = false;// 开始扫描页面的成功的标志位置为false
            	
            	 new Thread(new Runnable()
                 {
                     @Override
                     public void run()
                     {
                         try
                         {
                             // With the old timeout, 60 × 1.2 × 1000 gives 72 000 ms; with the new
                             // one, 25 × 1.2 × 1000 gives 30 000 ms before the monitor thread is
                             // told to fail.
                             Thread.sleep((long) (SET_SCAN_TIMEOUT * 1.2 * 1000));
                             isScanTimeOutiSommelier = true;
                         } catch (InterruptedException e)
                         {
                             e.printStackTrace();
                         }
                     }
                 }).start();
            	
            	// 手机连接上级wifi后扫描设备
            	new Thread(new MobileConnectUpperWifi(1)).start();
                // The pairing dialog is shown while the worker thread moves the phone, and it is
                // not cancelable.
                showPairDialog(mContext, getString(R.string.start_pairing));
            } else
            {

                // The loading dialog from connectUpperWifi is closed before the error notice
                // appears.
                if (dialog != null)
                {
                    dialog.dismiss();
                }
                DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.please_try_again), getString(R.string.ok), null);

            }
        }

        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
        {
            if (dialog != null)
            {
                dialog.dismiss();
            }
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.please_try_again), getString(R.string.ok), null);
        }
    };

    // 192.168.1.255 || 255.255.255.255

    String UDP_SCAN_IP = "255.255.255.255";

    // 轮询连接前的准备
    class MobileConnectUpperWifi implements Runnable
    {
        int type = 1;

        public MobileConnectUpperWifi(int type)
        {
            this.type = type;
        }

        /**
         * Drops the phone's current network and tries a saved configuration for the chosen router.
         * If that fails, it scans, adds a network with the typed password and waits again, and on
         * a second failure posts OPEN_WIFI_SETTING.
         */
        @Override
        public void run()
        {
            wifiAdmin = new WifiAdmin(mContext);
            try
            {
                wifiAdmin = new WifiAdmin(mContext);
                if (NetUtil.IsWiFiConnected(mContext))
                {
                    // Network id 0 is not disconnected, here or in the loop below.
                    if (wifiAdmin.getNetworkId() != 0)
                    {
                        wifiAdmin.disconnectWifi(wifiAdmin.getNetworkId());
                    }
                }
                boolean connect = false;
                List<WifiConfiguration> configs = wifiAdmin.getConfiguration();
                if (configs != null)
                {
                    for (WifiConfiguration config : configs)
                    {
                        // Saved SSIDs may be wrapped in quotes, so quotes are removed before
                        // comparing.
                        if (UPPER_WIFI_SSID.equals(config.SSID.replaceAll("\"", "")))
                        {
                            if (wifiAdmin.getNetworkId() != 0)
                            {
                                wifiAdmin.disconnectWifi(wifiAdmin.getNetworkId());
                            }
                            connect = wifiAdmin.connectConfiguration(UPPER_WIFI_SSID);
                        }
                    }
                }

                // IS_WIFI_CONNECT is updated by the receiver. The loop sleeps 2 s per pass and
                // stops once count passes 7, so it waits at most 8 passes, about 16 s.
                if (connect)
                {
                    // 要连接wifi
                    IS_WIFI_CONNECT = false;
                    int count = 0;
                    do
                    {
                        LogHelper.i("test", "configs wifiConnecting...");
                        try
                        {
                            Thread.sleep(2000L);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        count++;
                    } while (count <= 7 && !IS_WIFI_CONNECT);
                    LogHelper.i("test", "configs WIFI_CONNECT break==");
                    wifiAdmin.updateWifiStatues(mContext);
                    // The broadcast flag alone is not trusted; the phone's SSID and Wi-Fi state
                    // are checked directly before discovery starts.
                    if (wifiAdmin.getSSID().replaceAll("\"", "").equals(UPPER_WIFI_SSID)
                            && NetUtil.IsWiFiConnected(mContext))
                    {
                        // 搜索扫描设备
                        scaniSommelier();
                        // Returning here skips the fallback of adding a new network.
                        return;
                    }
                }

                // 连接失败时开始扫描
                wifiAdmin.openWifi();
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        int count = 0;
                        try
                        {
                            Thread.sleep(3000L);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        // WIFI_SCAN_DONE is cleared before START_SCAN is set, so only results from
                        // a scan started after this point end the wait below.
                        WIFI_SCAN_DONE = false;
                        START_SCAN = true;
                        wifiAdmin.startScan();
                        count = 0;
                        // Waits in 1 s steps for scan results and gives up when count exceeds 20,
                        // about 21 s.
                        while (!WIFI_SCAN_DONE)
                        {
                            try
                            {
                                Thread.sleep(1000L);
                                LogHelper.i("test", "WIFI_SCANING==");
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            count++;
                            if (count > 20)
                            {
                                break;
                            }
                        }

                        LogHelper.i("test", "addNetwork==" + UPPER_WIFI_SSID);
                        // The cipher type is looked up by SSID in the phone's scan list, so the
                        // scan above supplies the data for the new network's security settings.
                        wifiAdmin.addNetwork(
                                wifiAdmin.CreateWifiInfo(UPPER_WIFI_SSID, UPPER_WIFI_PSWD,
                                        WifiAdmin.getCipherType(UPPER_WIFI_SSID, wifiAdmin.getWifiList())));
                        IS_WIFI_CONNECT = false;
                        count = 0;
                        // Same wait as above but stops once count passes 10, so at most 11 passes
                        // of 2 s, about 22 s.
                        do
                        {
                            // 要连接wifi
                            LogHelper.i("test", "wifiConnecting...");
                            try
                            {
                                Thread.sleep(2000L);
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            count++;
                        } while (count <= 10 && !IS_WIFI_CONNECT);
                        LogHelper.i("test", "WIFI_CONNECT break==");
                        wifiAdmin.updateWifiStatues(mContext);
                        if (wifiAdmin.getSSID().replaceAll("\"", "").equals(UPPER_WIFI_SSID)
                                && NetUtil.IsWiFiConnected(mContext))
                        {
                            // 搜索扫描设备
                            scaniSommelier();
                        } else
                        {
                        	// Handled on handler, which closes the pairing dialogs and asks the
                        	// user to join the router by hand.
                        	handler.obtainMessage(OPEN_WIFI_SETTING).sendToTarget();
                            // 连接到主路由器失败 连不上设备
                        }
                    }
                }).start();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /** 接收网络变化 */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        // Passes scan completion to onNetChange only while a phone scan is pending, and keeps
        // IS_WIFI_CONNECT current for the worker threads' wait loops.
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
            {// 获得扫描结果
                if (START_SCAN)
                {// 开始扫描
                    // WIFI_SCAN_DONE is set before onNetChange clears START_SCAN, so the retry
                    // thread's wait loop sees the result.
                    WIFI_SCAN_DONE = true;
                    onNetChange(1);
                }

            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action))
            {//信号强度变化
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
            {//wifi连接上与未连接
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
            {// 网络状态变化
                // Both connectivity actions recompute the same flag, so either broadcast ends a
                // wait loop once Wi-Fi is up.
                IS_WIFI_CONNECT = NetUtil.IsWiFiConnected(mContext);
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
            {// 网络状态变化
                IS_WIFI_CONNECT = NetUtil.IsWiFiConnected(mContext);
            }
        }
    };

    /**
     * 网络状态变化
     *
     * @param netInfo
     */
    public void onNetChange(int netInfo)
    {
        if (netInfo == 1)
        {
            if (START_SCAN)
            {
                /* 获取WIFI列表 */
                getResult();
                START_SCAN = false;
            }
        }
    }

    /* 初始化wifi列表 */
    private void initWifiList()
    {
        // Also starts a phone-side scan, so scan results are ready for the later cipher lookup.
        adapter = new WifiAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id)
            {
                // Choosing a network is blocked with a warning while App.IS_WINE_DECANT is set.
                if (App.IS_WINE_DECANT)
                {
                    DialogUtil.showWarnDialog(mContext, getString(R.string.Notice), getString(R.string.Decanting), getString(R.string.okay));
                } else
                {
                    wifiData = adapter.getItem(position);
                    UPPER_WIFI_SSID = wifiData.get("ssid");
                    String enctype = wifiData.get("enctype");
                    // Open networks ("开放", FREE or NONE, case-insensitive) give 0, WEP gives 1,
                    // WPA2 and WPAMIX give 3, and WPA or any other value gives 2. For example,
                    // "wpamix" yields 3. A null enctype keeps the previous type, 3 at first.
                    if (enctype != null)
                    {
                        if ("开放".equals(enctype) || "FREE".equalsIgnoreCase(enctype) || "NONE".equalsIgnoreCase(enctype))
                        {
                            type = 0;
                        } else if ("WEP".equalsIgnoreCase(enctype))
                        {
                            type = 1;
                        } else if ("WPA2".equalsIgnoreCase(enctype))
                        {
                            type = 3;
                        } else if ("WPAMIX".equalsIgnoreCase(enctype))
                        {
                            type = 3;
                        } else if ("WPA".equalsIgnoreCase(enctype))
                        {
                            type = 2;
                        } else
                        {
                            type = 2;
                        }
                    }
                    showEnterWifiDialog();
                }
            }
        });
        // Created before STARTSCAN, whose thread calls this instance.
        wifiAdmin = new WifiAdmin(mContext);
        STARTSCAN();
    }

    /**
     * START_SCAN is set on the calling thread before the worker thread starts, so the receiver
     * accepts the results of this scan.
     */
    private void STARTSCAN()
    {
        START_SCAN = true;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                wifiAdmin.openWifi();
                wifiAdmin.startScan();
            }
        }).start();
    }

    /**
     * Called from onNetChange when a pending scan's results arrive; nothing happens if wifiAdmin
     * has not been created.
     */
    private void getResult()
    {
        if (wifiAdmin != null)
        {
            wifiAdmin.setWifiList();
        }
    }


    /**
     * Sets the list's height to fit every row, so it does not need its own scrolling. Each row is
     * measured with unspecified size; for example, four rows of 60 px with a 2 px divider give 240
     * + 2 × 3 = 246 px.
     */
    static void setListViewHeightBasedOnChildren(ListView listView)
    {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
        {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++)
        {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(layoutParams);
    }


    /**
     * The local dialog and tv_wifi_name hide the fields of the same names, so the loading dialog
     * and header are not touched here.
     */
    @SuppressLint("InflateParams") final void showEnterWifiDialog()
    {
        final Dialog dialog = new Dialog(mContext, R.style.loading_dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_password, null);
        /* 设置标题 */
        TextView tv_wifi_name = (TextView) view.findViewById(R.id.tv_wifiName);
        tv_wifi_name.setText(UPPER_WIFI_SSID);

        final EditText et_password = (EditText) view.findViewById(R.id.et_password);
        et_password.setText("");

        try {
        	TextView tv_wifi_tips = (TextView) view.findViewById(R.id.tv_wifi_tips);
            // A quality of 50 or less shows tv_wifi_tips, and anything higher hides it. A missing
            // or non-numeric value throws, is caught, and leaves the layout's default.
            int quality = Integer.parseInt(wifiData.get("quality"));
            if (quality <= 50) {
            	tv_wifi_tips.setVisibility(View.VISIBLE);
			}else {
				tv_wifi_tips.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        Button btn_done = (Button) view.findViewById(R.id.btn_done), btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setText(getString(R.string.cancel));
        btn_done.setText(getString(R.string.confirm));
        // Type 0 hides the password box and shows a confirm message instead.
        if (type == 0)
        {
            et_password.setVisibility(View.GONE);
            TextView tv_tip_pass = (TextView) view.findViewById(R.id.tv_tip_pass);
            tv_tip_pass.setText(getString(R.string.connect_this_wifi));
            tv_tip_pass.setVisibility(View.VISIBLE);

        } else
        {
            et_password.setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_tip_pass).setVisibility(View.GONE);
        }

        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }
        });

        btn_done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Double taps are ignored, so the router settings are not sent twice.
                if (!WidgetUtils.isFastDoubleClick())
                {
                	if (App.IS_WINE_DECANT)
                	{
                		DialogUtil.showWarnDialog(mContext, getString(R.string.Notice), getString(R.string.Decanting), getString(R.string.okay));
                		return;
                	} else
                	{
                		// The password is trimmed. An empty one is accepted only for open
                		// networks; otherwise a toast asks for input and the dialog stays open.
                		UPPER_WIFI_PSWD = et_password.getText().toString().trim();
                		if (!UPPER_WIFI_PSWD.equals("") || type == 0)
                		{
                			if (dialog != null)
                			{
                				dialog.dismiss();
                			}
                			connectUpperWifi();
                		} else
                		{
                			DialogUtil.showTextToast(getString(R.string.please_input_the_password), mContext);
                		}
                	}
                }
            }
        });

        if (dialog != null)
        {
            dialog.setContentView(view);
            dialog.show();
        }
    }

    /** 显示连接的设备的wps */
    private void showWPSDialog()
    {
        // Confirm only calls DialogUtil.dismissTipDialog; nothing is sent to the device from here.
        if (mContext != null)
        {
            DialogUtil.ShowSweetChooseDialog(mContext, getString(R.string.wps), getString(R.string.connect_wifi_wps), getString(R.string.cancel), null, getString(R.string.confirm), new SweetAlertDialog.OnSweetClickListener()
            {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog)
                {
                    DialogUtil.dismissTipDialog();
                }
               
				
            });
        }
    }
    
    /** 配对弹出框 */
    final void showPairDialog(Context context, String tips)
    {
    	// Shows the first pairing dialog. After 10 s it is swapped for an animated one, and after
    	// 45 s for the scan dialog, unless pairing has succeeded or the screen is closing.
    	pairDialog = new Dialog(context, R.style.sweet_alert_dialog);
        LayoutInflater mInflater = LayoutInflater.from(context);
    	View view = mInflater.inflate(R.layout.dialog_pairing_msg1, null);
    	TextView tv_tip = (TextView) view.findViewById(R.id.dialog_title);
        tv_tip.setText(tips);
        
        // 动画
        final ImageView iv_pairing = (ImageView) view.findViewById(R.id.iv_pair);
        iv_pairing.setImageResource(R.drawable.anim_isommelier_pairing);
        final AnimationDrawable drawable = (AnimationDrawable) iv_pairing.getDrawable();
        // The frame animation is started from a post, after the image view has been attached.
        iv_pairing.post(new Runnable()
        {
            public void run()
            {
                drawable.start();
            }
        });
        
        pairDialog.setContentView(view);
		pairDialog.setCancelable(false);
		pairDialog.show();
		
		 handler.postDelayed(new Runnable()
         {
             @Override
             public void run()
             {
            	// Nothing to show once the move has succeeded or the screen is closing.
            	if (isScanSuccess || isFinishing()) {
            		return;
            	}
            	// The new dialog is stored in pairDialog, so later dismiss calls close the dialog
            	// on screen and not the one already closed.
            	pairDialog.dismiss();
                View view = View.inflate(mContext, R.layout.dialog_pairing_msg2, null);
                GifImageView gifImageView = (GifImageView) view.findViewById(R.id.iv_gif);
                gifImageView.setMovieResource(R.drawable.pair_pro_gif);
                pairDialog = new Dialog(mContext, R.style.sweet_alert_dialog);
                pairDialog.setContentView(view);
				pairDialog.setCancelable(false);
				pairDialog.show();
             }
         }, 10 * 1000L);
		 
		 // After 45 s the scan dialog is shown, unless the user is being asked to open Wi-Fi
		 // settings, the pairing dialog has been closed, the move has succeeded or the screen is closing.
		 handler.postDelayed(new Runnable()
         {
             @Override
             public void run()
             {// 如果没有弹出打开wifi对话框
                 if ((openWifiDialog == null || !openWifiDialog.isShowing()) && pairDialog != null && pairDialog.isShowing() && !isScanSuccess && !isFinishing()) {
                	 showScanDialog();
				}
             }
         }, 45 * 1000L);
    }
    
    /**
     * Expects pairDialog to be non-null. It closes whichever pairing dialog is showing and puts
     * the scan dialog in the same field so handler can dismiss it on success or failure.
     */
    final void showScanDialog()
    {
    	pairDialog.dismiss();
    	View view = View.inflate(mContext, R.layout.dialog_pairing_msg3, null);
        GifImageView gifImageView = (GifImageView) view.findViewById(R.id.iv_gif);
        gifImageView.setMovieResource(R.drawable.pair_jiazai);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        dialog_title.setText(R.string.start_pairing);
        pairDialog = new Dialog(mContext, R.style.sweet_alert_dialog);
        pairDialog.setContentView(view);
        pairDialog.setCancelable(false);
        pairDialog.show();
    }
}
