/*
 * Drives the screen that finds a wine device and gets the phone talking to it, either through the
 * router both share or by joining the device's own WiFi network. While the screen is started, a
 * timer sends two kinds of UDP discovery broadcasts and starts a WiFi scan on each tick; UDP
 * replies and scan results are merged by ssid into scanInfo, which backs the list. When the user
 * picks a "calveNex_" entry and taps connect, the code first uses a router address learned from
 * UDP; otherwise it joins the device network on a worker thread, polls until connected, and
 * reports back through the handler. Each successful path ends in an authority request whose reply
 * picks the next screen or offers a retry.
 */
package com.calvenex.isommelier.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.b.a.a.h;
import com.handmark.pulltorefresh.extras.PullSoundListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.adapter.SettingSommelierManagementAdapter;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.http.PullParseService;
import com.calvenex.isommelier.ui.BaseActivity;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.UDPLib;
import com.calvenex.isommelier.util.UdpManager;
import com.calvenex.isommelier.util.UdpManager.UdpCallBack;
import com.calvenex.isommelier.util.UdpManagerNew;
import com.calvenex.isommelier.util.WifiAdmin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.conn.util.InetAddressUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DevicePairingActy extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance of this screen
     * exists.
     */
    public static DevicePairingActy Instance;

    PullToRefreshListView lv_devices;
    private ImageView btn_back;
    private TextView tv_title, tv_help;
    private Button btn_connect, btn_QR;
    SettingSommelierManagementAdapter adapter;
    UdpManager udpMag;
    UdpManagerNew udpMagNew;
    SharedPreferences WIFI_PFS;
    WifiAdmin wifiAdmin;

    EditText et_passwd;
    private Button btn_cancel;
    Button btn_commit;
    TextView tv_wifiName;
    Dialog passwdDialog, dialogSSid;
    private Timer timer;
    App app;
    private boolean isScaned = false;
    /**
     * The list's data: one map per device, keyed at least by "ssid". UDP callbacks and getResult
     * both write it on the UI thread, and entries are unique by ssid as long as each writer
     * removes or skips a matching ssid before adding.
     */
    ArrayList<HashMap<String, String>> scanInfo = new ArrayList<HashMap<String, String>>();

    /**
     * Password last typed or restored for SELECT_SSID; it is saved per SSID in WIFI_PFS before a
     * join attempt.
     */
    String WIFI_PSWD = "";
    /**
     * SSID of the row the user chose; an empty value blocks the connect button's action.
     */
    String SELECT_SSID = "";
    /**
     * Cipher type handed to WifiAdmin.CreateWifiInfo; it is recomputed from the scan list before
     * each join, and the handler treats type 1 as a network joined with an empty password.
     */
    public static int WIFI_PWD_TYPE = 3;
    /**
     * Subnet broadcast target for the second discovery protocol; getNetWorkIp replaces this
     * default with the current WiFi subnet's .255 address.
     */
    String UDP_SCAN_IP_NEW = "192.168.1.255";
    private String UDP_SCAN_IP = "255.255.255.255";

    /**
     * False until the first failed join for the current selection; the second failure opens the
     * system settings prompt instead of asking for a password again. Picking a different SSID
     * resets it.
     */
    boolean IS_NEED_GO_WIFI_SETTING = false;
    private boolean CanAddNetwork = false;
    /**
     * Marks that a network was added by connectMachineWifi, so a later successful check stores
     * CanAddNetwork in the preferences.
     */
    boolean addNetworking = false;
    /**
     * Read by the handler, the timer task and showFindSSIDDialog so that late callbacks do nothing
     * once onDestroy has run.
     */
    boolean isDestroyed = false;

    /**
     * Loading dialog opened by the password dialog's done button; the handler closes it on both
     * success and failure.
     */
    Dialog progressDialog2;

    /**
     * Handler message codes: no saved network to use, join confirmed, and join timed out or landed
     * on another SSID.
     */
    private static final int CONNECT_NO_WIFI = 1101;
    private static final int CONNECT_SUCCESS = 1102;
    private static final int CONNECT_FAIL = 1103;


    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // A connection check that ends after the screen is gone has no window to show on.
            if (isDestroyed) {
                return;
            }
            switch (msg.what) {
                case CONNECT_SUCCESS:
                    // The password and loading dialogs are closed before the authority request
                    // opens its own loading dialog.
                    passwdDialog.dismiss();
                    progressDialog.dismiss();

                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                    }

                    getAuthAnd2MainUI();
                    break;


                case CONNECT_FAIL:
                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                    }
                    progressDialog.dismiss();

                    if (IS_NEED_GO_WIFI_SETTING) {
                        openWifiSetting();
                    } else {
                        // First failure: remember it, then re-read the cipher type so an open
                        // network is retried at once and a secured one brings the password dialog
                        // back.
                        IS_NEED_GO_WIFI_SETTING = true;
                        WIFI_PWD_TYPE = WifiAdmin.getCipherType(
                                SELECT_SSID, wifiAdmin.getWifiList());

                        if (WIFI_PWD_TYPE == 1) {
                            Message message = new Message();// run handler
                            message.what = CONNECT_NO_WIFI;
                            message.arg1 = WIFI_PWD_TYPE;
                            // Re-enters this handler through the CONNECT_NO_WIFI case, which joins
                            // again with an empty password; the break skips the password dialog.
                            handler.sendMessage(message);
                            break;
                        }

                        passwdDialog.show();
                        String sPswd = WIFI_PFS.getString(SELECT_SSID, null);
                        if (sPswd != null) {
                            WIFI_PSWD = sPswd;
                        } else {
                            // With no saved password for this SSID, the field is filled with a
                            // fixed default.
                            WIFI_PSWD = "calveNex123";
                        }
                        et_passwd.setText(WIFI_PSWD);
                        Toast.makeText(DevicePairingActy.this, getString(R.string.password_error),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CONNECT_NO_WIFI:
                    if (msg.arg1 == 1) {
                        // Joining and polling block for many seconds, so they run off the main
                        // thread; an existing network is dropped first and the router-found device
                        // lists are cleared because they no longer apply.
                        new Thread() {
                            public void run() {
                                if (wifiAdmin.getNetworkId() != 0) {
                                    wifiAdmin
                                            .disconnectWifi(wifiAdmin.getNetworkId());
                                    newUpperWifis.clear();
                                    oldUpperWifis.clear();
                                }
                                wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(
                                        SELECT_SSID, "", WIFI_PWD_TYPE));

                                checkConnectStatus();
                            }
                        }.start();

                    } else if (msg.arg1 != 1) {
                        tv_wifiName.setText(SELECT_SSID);
                        passwdDialog.show();
                        String sPswd = WIFI_PFS.getString(SELECT_SSID, null);
                        if (sPswd != null) {
                            WIFI_PSWD = sPswd;
                        } else {
                            WIFI_PSWD = "calveNex123";
                        }
                        et_passwd.setText(WIFI_PSWD);
                        progressDialog.dismiss();
                        // The prefilled password is submitted at once by clicking done in code, so
                        // the user only types when the handler later returns CONNECT_FAIL.
                        btn_commit.performClick();

                    }

                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_pairing);

        bindView();
        bindListener();
        // init needs the views bound above, and onStart later relies on the adapter that init
        // creates.
        init();
        Instance = this;

    }

    protected void init() {
        // Resets the add-network flag and the failure counter so each new screen starts with a
        // fresh connection attempt.
        addNetworking = false;
        adapter = new SettingSommelierManagementAdapter(this);
        lv_devices.setAdapter(adapter);

        app = (App) getApplication();

        // Private preferences hold one password per SSID plus the "CanAddNetwork" and "LastUse"
        // entries.
        WIFI_PFS = getSharedPreferences("WIFI_PSWD", Activity.MODE_PRIVATE);
        IS_NEED_GO_WIFI_SETTING = false;
        // The password dialog is built once here and reused by the handler and the done button.
        initPasswdDialog();

    }

    // 将界面所有控件先绑定，一次性绑定完还是方便
    private void bindView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.start_pairing));
        tv_title.setVisibility(View.VISIBLE);
        tv_help = (TextView) findViewById(R.id.tv_device_help);

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_connect = (Button) findViewById(R.id.btn_connect);
        btn_QR = (Button) findViewById(R.id.btn_QR);
        lv_devices = (PullToRefreshListView) findViewById(R.id.lv_devices);
    }

    // 将所有的监听器注册
    protected void bindListener() {
        btn_connect.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_QR.setOnClickListener(this);
        tv_help.setOnClickListener(this);
        lv_devices.setOnItemClickListener(lvItemClick);
        lv_devices.setMode(Mode.PULL_DOWN_TO_REFRESH);
        // A pull clears all found devices and starts discovery again; if neither the system WiFi
        // scan nor a timer tick has ended the refresh within 6 seconds, the delayed task collects
        // whatever has arrived.
        lv_devices.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                scanInfo.clear();
                newUpperWifis.clear();
                oldUpperWifis.clear();
                // Keeps the current selection highlighted after the list is rebuilt.
                adapter.ssidSelect = SELECT_SSID;
                startScan();
                if (udpMag.isLifeUdp()) {
                    sendUdp();
                }

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (lv_devices != null && lv_devices.isRefreshing()) {
                            getResult();
                        }
                    }
                }, 6000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }


        });
        PullSoundListener<ListView> listener = new PullSoundListener<ListView>(this);
        listener.setSound(State.PULL_TO_REFRESH, R.raw.pull_event);
        listener.setSound(State.RESET, R.raw.reset_sound);
        listener.setSound(State.REFRESHING, R.raw.refreshing_sound);

        lv_devices.setOnPullEventListener(listener);

    }


    /**
     * Sends the first protocol's discovery command through udpMag on a worker thread, then starts
     * a WiFi scan as well, so each call refreshes both sources.
     */
    final void sendUdp() {
        final String order = UDPLib.getUDPOrder();

        new Thread(new Runnable() {
            public void run() {
                if (udpMag != null) {
                    udpMag.send(order, true);
                }
            }
        }
        ).start();

        startScan();
    }


    /**
     * Recomputes the subnet broadcast address first, then sends the fixed discovery text to it on
     * port 48899 through udpMagNew on a worker thread.
     */
    private void sendUdpNews() {
        getNetWorkIp();
        new Thread(new Runnable() {
            public void run() {
                if (udpMagNew != null) {
                    udpMagNew.send("topifavine", UDP_SCAN_IP_NEW, 48899);
                }
            }
        }
        ).start();

    }


    private void getNetWorkIp() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                String ip = String.valueOf(ipAddress & 0xff) + "."
                        + String.valueOf((ipAddress >> 8) & 0xff) + "."
                        + String.valueOf((ipAddress >> 16) & 0xff);
                UDP_SCAN_IP_NEW = ip + "." + "255";
                Log.i("udp", UDP_SCAN_IP_NEW);
            }
        }
    }


    /**
     * Returns the first non-loopback IPv4 address over all network interfaces, or an empty string
     * when there is none or the interfaces cannot be listed.
     */
    public String getLocalHostIp() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();//遍历所用的网络接口
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();//得到每一个网络接口绑定的所有ip
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress()
                            && InetAddressUtils.isIPv4Address(ip
                            .getHostAddress())) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("udp", "获取本地ip地址失败");
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Replaces a live UdpManager with a new one aimed at the limited broadcast address, wires its
     * replies into oldUpperWifis and scanInfo, and sends one discovery at once if the socket is
     * live.
     */
    private void openUdpManager() {
        if (udpMag != null) {
            if (udpMag.isLifeUdp()) {
                udpMag.destroy();
                udpMag = null;
            }
        }
        udpMag = new UdpManager();
        udpMag.AddConnect(UDP_SCAN_IP);
        udpMag.setUdpCallBack(new UdpCallBack() {
            public void dataGet(final ArrayList<HashMap<String, String>> info) {
                // The lock is the callback object itself, so it only orders calls that come
                // through this one callback.
                synchronized (this) {
                    LogHelper.i("aaaaa", "old udp1" + oldUpperWifis.toString());
                    // Only the first map of each reply is used; an older entry with the same ssid
                    // is removed first, so the list keeps the latest ip for each device.
                    if (info != null && info.size() > 0) {
                        for (int i = 0; i < oldUpperWifis.size(); i++) {
                            if (oldUpperWifis.get(i).get("ssid")
                                    .equals(info.get(0).get("ssid"))) {
                                oldUpperWifis.remove(i);
                            }
                        }
                        oldUpperWifis.add(info.get(0));
                    }
                    // scanInfo and the adapter belong to the UI thread, so the merge into the
                    // visible list is posted there.
                    runOnUiThread(new Runnable() {
                        public void run() {


                            if (info != null && info.size() > 0) {
                                for (int i = 0; i < scanInfo.size(); i++) {
                                    if (scanInfo.get(i).get("ssid")
                                            .equals(info.get(0).get("ssid"))) {
                                        scanInfo.remove(i);
                                    }
                                }

                                scanInfo.add(info.get(0));

                                LogHelper.i("aaaaa", "scanInfo=" + scanInfo.toString());


                                adapter.setData(scanInfo);
                            }
                        }
                    });
                }
            }
        });

        if (udpMag.isLifeUdp()) {
            sendUdp();
        }

    }


    /**
     * Same as openUdpManager for the second protocol, with a manager on port 48899; its replies go
     * to newUpperWifis, and it sends nothing itself until the timer calls sendUdpNews.
     */
    private void openUdpManagerNew() {
        if (udpMagNew != null) {
            if (udpMagNew.isLifeUdp()) {
                udpMagNew.destroy();
                udpMagNew = null;
            }
        }
        udpMagNew = new UdpManagerNew(48899);
        udpMagNew.setUdpCallBack(new com.calvenex.isommelier.util.UdpManagerNew.UdpCallBack() {
            public void dataGet(final ArrayList<HashMap<String, String>> info) {

                LogHelper.i("aaaaa", "udp new=" + info.toString());

                LogHelper.i("aaaaa", "udp new=" + newUpperWifis.toString());

                if (info != null && info.size() > 0) {
                    for (int i = 0; i < newUpperWifis.size(); i++) {
                        if (newUpperWifis.get(i).get("ssid")
                                .equals(info.get(0).get("ssid"))) {
                            newUpperWifis.remove(i);
                        }
                    }
                    newUpperWifis.add(info.get(0));
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        if (info != null && info.size() > 0) {
                            for (int i = 0; i < scanInfo.size(); i++) {
                                if (scanInfo.get(i).get("ssid")
                                        .equals(info.get(0).get("ssid"))) {
                                    scanInfo.remove(i);
                                }
                            }

                            scanInfo.add(info.get(0));
                            LogHelper.i("aaaaa", "scanInfo=" + scanInfo.toString());

                            adapter.setData(scanInfo);
                        }

                        // Any found device closes the "no device found" dialog if it is open.
                        if (scanInfo.size() > 0) {

                            if (dialogSSid != null) {
                                dialogSSid.dismiss();
                            }
                        }

                    }
                });
            }
        });

    }


    @Override
    public void onStart() {
        super.onStart();
        isDestroyed = false;
        // Device details from a previous pairing are cleared so the next screens read only what
        // this pairing fetches.
        App.SERIALNUMBER = null;
        App.MCU_VERSION = null;
        wifiAdmin = new WifiAdmin(this);
        oldUpperWifis.clear();
        newUpperWifis.clear();
        // Starts from the HTTP mode; connectiSommelierWithUpperRouter or getAuthAnd2MainUI may
        // switch it off.
        App.IS_HTTP_TYPE = true;
        getNetWorkIp();
        openUdpManager();
        openUdpManagerNew();


        // A one-time scan runs only when the phone is not already on WiFi; otherwise the timer's
        // first tick does the scanning.
        if (!isScaned) {
            scanInfo.clear();
            adapter.notifyDataSetChanged();
            if (!NetUtil.IsWiFiConnected(this)) {
                isScaned = true;
                startScan();
            }

        }

        timer = new Timer(true);
        // First tick after 3 seconds, then every 4 seconds until onStop cancels it; the Timer
        // thread is a daemon.
        timer.schedule(new MyUDPScanTask(), 3000, 4000);
        lv_devices.setRefreshing();
        // Connect stays disabled and faded until getResult has filled the list at least once.
        btn_connect.setEnabled(false);
        btn_connect.setAlpha(0.3f);


    }


    /**
     * Sets SCANING and asks WifiAdmin to enable WiFi and scan on a worker thread; the results are
     * read later by getResult.
     */
    final void startScan() {
        SCANING = true;

        new Thread(new Runnable() {
            public void run() {
                wifiAdmin.openWifi();
                wifiAdmin.startScan();

            }
        }

        ).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btn_back) {
            finish();
        } else if (v == btn_connect) {

            if (BaseUtil.isNull(SELECT_SSID)) {
                DialogUtil.showTextToast(getString(R.string.select_your_isommelier), mContext);
                return;
            }
            if (!BaseUtil.isNull(SELECT_SSID)) {
                // Only SSIDs starting with "calveNex_" are acted on. Any other selection does
                // nothing.
                if (SELECT_SSID.startsWith("calveNex_")) {
                    app.setSsid(SELECT_SSID);
                    showLoadingDialog(getString(R.string.Connecting));
                    // A device found through UDP is reached over the shared router with no WiFi
                    // change; only otherwise is the device's own network joined.
                    if (connectiSommelierWithUpperRouter()) {

                    } else {
                        App.isUpperWifiConnect = false;
                        LogHelper.i("test", "WIFI SCAN SSID---" + SELECT_SSID);
                        connectiSommelier();
                    }
                }

            }

        } else if (v == btn_QR) {
        } else if (btn_cancel == v) {
            passwdDialog.dismiss();
            et_passwd.setText("");
        } else if (btn_commit == v) {
            // Empty or whitespace-only input is refused; otherwise the password is saved for this
            // SSID before the join so later attempts can prefill it.
            WIFI_PSWD = et_passwd.getText().toString().trim();
            if (WIFI_PSWD.equals("")) {
                DialogUtil.showTextToast(getString(R.string.please_input_the_password), mContext);
            } else {
                // A fresh WifiAdmin is made so that the join reads the current WiFi state.
                wifiAdmin = new WifiAdmin(mContext);
                WIFI_PFS.edit().putString(SELECT_SSID, WIFI_PSWD).commit();
                if (!BaseUtil.isNull(WIFI_PSWD)) {

                    progressDialog2 = DialogUtil.createLoadingDialog(this, getString(R.string.Connecting), true);
                    progressDialog2.show();
                    passwdDialog.dismiss();
                    connectMachineWifi();

                } else {
                    if (getFragmentManager() != null) {
                        Toast.makeText(this, getString(R.string.please_input_the_password), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (tv_help == v) {


            // The help text opens the same guidance dialog that an empty scan result shows.
            showFindSSIDDialog();


        }
    }


    /**
     * Joins SELECT_SSID with the password and cipher type: the current network is dropped unless
     * it already is that SSID, then a worker thread waits 3 seconds after enabling WiFi, scans and
     * waits for WIFI_SCAN_DONE, adds the network and hands off to checkConnectStatus.
     */
    private void connectMachineWifi() {
        if (!wifiAdmin.getSSID().replaceAll("\"", "")
                .equalsIgnoreCase(SELECT_SSID)
                && wifiAdmin.getNetworkId() != 0) {
            wifiAdmin.disconnectWifi(wifiAdmin.getNetworkId());
        }

        new Thread(new Runnable() {
            public void run() {
                int wait = 0;
                wifiAdmin.openWifi();


                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                wifiAdmin.startScan();

                WIFI_SCAN_DONE = false;
                SCANING = true;

                // Polls once per second and gives up after 31 polls, about 31 seconds, so a scan
                // that never reports done still leads on to the join.
                while (!WIFI_SCAN_DONE) {
                    try {
                        LogHelper.i("aaaaa", "WIFI_SCAN==");
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    wait++;

                    if (wait > 30) {
                        break;
                    }
                }

                // The cipher type comes from the fresh scan list, since the type passed to
                // CreateWifiInfo has to match the network's security.
                WIFI_PWD_TYPE = WifiAdmin.getCipherType(
                        SELECT_SSID, wifiAdmin.getWifiList());

                wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(SELECT_SSID,
                        WIFI_PSWD, WIFI_PWD_TYPE));
                addNetworking = true;
                LogHelper.i("aaaaa", "addNetwork:" + SELECT_SSID + "|" + WIFI_PWD_TYPE);
                checkConnectStatus();
            }
        }).start();
    }

    /**
     * Blocks the calling thread, so it is only called from worker threads. After 3 seconds it
     * polls WIFI_CONNECT once per second; with index running 0 to 16, failure is posted after 16
     * polls, about 19 seconds in all. A connection to some other SSID also counts as a failure.
     */
    final void checkConnectStatus() {
        int index = 0;
        try {
            Thread.sleep(3000);
            while (!WIFI_CONNECT) {
                if (index > 15) {
                    handler.sendEmptyMessage(CONNECT_FAIL);
                    return;
                } else {
                    Thread.sleep(1000);
                    index++;
                }
            }

            if (wifiAdmin.getSSID().replaceAll("\"", "")
                    .equals(SELECT_SSID.replaceAll("\"", ""))) {
                handler.sendEmptyMessage(CONNECT_SUCCESS);

                // Only joins made by connectMachineWifi set addNetworking, so only they record in
                // preferences that adding a network worked.
                if (addNetworking) {
                    CanAddNetwork = true;
                    WIFI_PFS.edit().putBoolean("CanAddNetwork", CanAddNetwork)
                            .commit();
                }
            } else {
                handler.sendEmptyMessage(CONNECT_FAIL);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the selected row, then on a worker thread: if already connected to that SSID it
     * goes straight to authorization; otherwise it reuses a saved configuration whose SSID
     * matches, and when there is none it posts CONNECT_NO_WIFI with the cipher type.
     */
    private void connectiSommelier() {
        wifiAdmin = new WifiAdmin(this);

        final Map<String, String> itme = adapter.getItem(SELECT_SSID);
        if (itme != null) {
            // A differing ssid in the item counts as a new selection, so the failure counter is
            // reset before SELECT_SSID is overwritten.
            if (!itme.get("ssid").replaceAll("\"", "").equals(SELECT_SSID)) {
                IS_NEED_GO_WIFI_SETTING = false;
            }

            SELECT_SSID = itme.get("ssid").replaceAll("\"", "");

            new Thread() {
                public void run() {
                    wifiAdmin.setWifiInfo();


                    String sSid = wifiAdmin.getSSID();
                    // A null SSID while WIFI_CONNECT is true is accepted as being on the device
                    // network.
                    if (WIFI_CONNECT
                            && (sSid == null || sSid.replaceAll("\"", "")
                            .equals(SELECT_SSID))) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                getAuthAnd2MainUI();
                            }
                        });
                    } else {
                        boolean addFlag = false;
                        List<WifiConfiguration> wifiConfigurations = wifiAdmin.getConfiguration();
                        if (wifiConfigurations != null) {
                            for (WifiConfiguration config : wifiConfigurations) {
                                // app's SSID was set to SELECT_SSID in onClick; every saved
                                // configuration matching it, quotes ignored, is tried, and addFlag
                                // holds the result of the last one.
                                if (app.getSsid().replaceAll("\"", "")
                                        .equals(config.SSID.replaceAll("\"", ""))) {
                                    if (wifiAdmin.getNetworkId() != 0) {
                                        wifiAdmin
                                                .disconnectWifi(wifiAdmin.getNetworkId());
                                        newUpperWifis.clear();
                                        oldUpperWifis.clear();
                                    }

                                    addFlag = wifiAdmin.connectConfiguration(app
                                            .getSsid().replaceAll("\"", ""));
                                }
                            }
                        }


                        if (!addFlag) {

                            WIFI_PWD_TYPE = WifiAdmin.getCipherType(
                                    SELECT_SSID, wifiAdmin.getWifiList());

                            Message message = new Message();// run handler
                            message.what = CONNECT_NO_WIFI;
                            message.arg1 = WIFI_PWD_TYPE;
                            handler.sendMessage(message);

                        } else {
                            checkConnectStatus();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Shown after the second failed join; confirm closes the dialog if the phone has meanwhile
     * joined SELECT_SSID, otherwise it opens the system settings screen, choosing the general or
     * the wireless settings by SDK level.
     */
    final void openWifiSetting() {
        String msg = String.format(getString(R.string.open_wifi_setting_connect_it), SELECT_SSID);
        DialogUtil.ShowSweetChooseDialog(mContext, null, msg, getString(R.string.cancel), null, getString(R.string.confirm), new OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                wifiAdmin = new WifiAdmin(mContext);
                if (wifiAdmin.getSSID().replaceAll("\"", "")
                        .equals(SELECT_SSID)
                        && NetUtil
                        .IsWiFiConnected(mContext)) {
                    sweetAlertDialog.dismiss();
                } else {
                    if (android.os.Build.VERSION.SDK_INT > 10) {
                        startActivity(new Intent(
                                Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(
                                Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }

            }
        });


    }

    @Override
    protected void netWorkChange(int index) {
        Log.i("test", "index==" + index);
        switch (index) {
            case 1:

                SCANING = false;
                getResult();
                break;

            default:
                break;
        }
    }

    /**
     * True when no empty-list check is pending; getResult clears it and the delayed check sets it
     * again, so bursts of calls schedule at most one dialog check per 6 seconds.
     */
    boolean isGetResult = true;

    /**
     * Refreshes WifiAdmin's status and scan list, then appends only the entries whose ssid is not
     * yet in scanInfo, so entries already there, including those from UDP, are kept. It also ends
     * the pull refresh and enables connect.
     */
    final void getResult() {

        wifiAdmin.updateWifiStatues(mContext);
        wifiAdmin.setWifiList();
        // 得到扫描结果

        ArrayList<HashMap<String, String>> rs = wifiAdmin.getScanResult(1);
        if (rs != null) {
            if (scanInfo == null) {
                scanInfo = wifiAdmin.getScanResult(1);
            } else {
                for (int i = 0; i < rs.size(); i++) {
                    boolean addOrNot = true;
                    for (int j = 0; j < scanInfo.size(); j++) {
                        if (rs.get(i).get("ssid")
                                .equals(scanInfo.get(j).get("ssid"))) {
                            addOrNot = false;
                        }
                    }

                    if (addOrNot) {
                        scanInfo.add(rs.get(i));
                    }
                }
            }
        }
        if (isGetResult) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    isGetResult = true;
                    // If nothing was found 6 seconds later, the user is shown how to put the
                    // device into pairing mode.
                    if (scanInfo.size() <= 0) {
                        showFindSSIDDialog();
                    }
                }
            }, 6000);
        }

        isGetResult = false;


        adapter.setData(scanInfo);
        lv_devices.onRefreshComplete();

        btn_connect.setEnabled(true);
        btn_connect.setAlpha(1);
    }

    /**
     * Does nothing after onDestroy or while the dialog is already showing, so repeated calls from
     * timers never stack dialogs; "scan again" restarts the refresh and the WiFi scan.
     */
    final void showFindSSIDDialog() {
        if (isDestroyed || (dialogSSid != null && dialogSSid.isShowing())) {
        } else {
            dialogSSid = DialogUtil.ShowSweetImageDialog(this, getString(R.string.no_network_moden_set), getString(R.string.hold_f1_f6), getString(R.string.cancel), new OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    DialogUtil.dismissTipDialog();
                }
            }, getString(R.string.scan_again), new OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    DialogUtil.dismissTipDialog();
                    lv_devices.setRefreshing();
                    startScan();
                }
            }, R.drawable.isommelier_hold_f1_f6);
        }
    }

    private final AdapterView.OnItemClickListener lvItemClick = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // 点击列表单项
            String ssid = adapter.getData().get(position - 1).get("ssid");
            if (!ssid.equals(SELECT_SSID)) {
                IS_NEED_GO_WIFI_SETTING = false;
            }
            SELECT_SSID = ssid;
            adapter.ssidSelect = ssid;
            adapter.notifyDataSetChanged();
        }
    };

    @SuppressLint("InflateParams")
    private void initPasswdDialog() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_password, null);

        tv_wifiName = (TextView) view.findViewById(R.id.tv_wifiName);
        et_passwd = (EditText) view.findViewById(R.id.et_password);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_commit = (Button) view.findViewById(R.id.btn_done);
        btn_cancel.setOnClickListener(this);
        btn_commit.setOnClickListener(this);

        passwdDialog = new Dialog(this, R.style.loading_dialog);
        // Not cancelable, so it closes only through the cancel or done buttons, or through the
        // handler.
        passwdDialog.setCancelable(false);
        passwdDialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        btn_cancel.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
    }

    @Override
    public void onTitleClick(String title) {

    }


    /**
     * Stops both UDP managers and drops their callbacks so no reply reaches the list while the
     * screen is hidden, and cancels the scan timer; onStart rebuilds all three.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (udpMag != null) {
            udpMag.setRead(false);
            udpMag.setUdpCallBack(null);
            udpMag.destroy();
            udpMag = null;
        }
        if (udpMagNew != null) {
            udpMagNew.setUdpCallBack(null);
            udpMagNew.destroy();
            udpMagNew = null;
        }
        timer.cancel();

    }

    /**
     * Each tick sends both discovery broadcasts and a WiFi scan, then collects the results 5
     * seconds later on the main thread through the handler.
     */
    class MyUDPScanTask extends TimerTask {
        @Override
        @SuppressLint("NewApi")
        public void run() {

            if (isDestroyed) {
            } else {
                sendUdp();
                sendUdpNews();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        getResult();
                    }
                }, 5000);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        // onStop has usually cancelled the timer already; a second cancel has no effect.
        if (timer != null) timer.cancel();
        if (dialogSSid != null) dialogSSid.dismiss();
        Instance = null;
    }


    /**
     * Looks up SELECT_SSID in the devices that answered UDP. An old-protocol hit sets the HTTP
     * mode and HttpGetTool.ip, a new-protocol hit clears the HTTP mode and sets only App.ip.
     * isUpperWifiConnect is false only when the phone is already on the device's own SSID. Either
     * hit starts authorization and returns true.
     */
    private boolean connectiSommelierWithUpperRouter() {
        boolean connected = false;
        for (int i = 0; i < oldUpperWifis.size(); i++) {
            if (oldUpperWifis.get(i).get("ssid")
                    .equals(SELECT_SSID)) {
                app = (App) getApplication();

                App.ip = oldUpperWifis.get(i).get("ip");
                app.setSsid(oldUpperWifis.get(i).get("ssid"));

                HttpGetTool.ip = oldUpperWifis.get(i).get("ip");

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (wifiAdmin != null && wifiAdmin.getSSID().replaceAll("\"", "")
                        .equalsIgnoreCase(SELECT_SSID)) {

                    App.isUpperWifiConnect = false;
                } else {
                    App.isUpperWifiConnect = true;
                }


                App.IS_HTTP_TYPE = true;
                getAuthAnd2MainUI();
                return true;

            }
        }

        for (int i = 0; i < newUpperWifis.size(); i++) {
            if (newUpperWifis.get(i).get("ssid")
                    .equals(SELECT_SSID)) {
                app = (App) getApplication();

                App.ip = newUpperWifis.get(i).get("ip");
                app.setSsid(newUpperWifis.get(i).get("ssid"));


                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (wifiAdmin != null && wifiAdmin.getSSID().replaceAll("\"", "")
                        .equalsIgnoreCase(SELECT_SSID)) {

                    App.isUpperWifiConnect = false;
                } else {
                    App.isUpperWifiConnect = true;
                }
                App.IS_HTTP_TYPE = false;
                getAuthAnd2MainUI();
                return true;
            }
        }

        return connected;
    }


    Dialog dialog;

    /**
     * Adjusts App.ip and the HTTP mode from the network type reported by NetUtil, shows a loading
     * dialog, and sends the authority request whose reply goes to mHttpResponseHandler.
     */
    final void getAuthAnd2MainUI() {
        int netWorkType = NetUtil.getNetWorkType(mContext);

        if (netWorkType == ConnectivityManager.TYPE_WIFI + 10) {
            App.IS_HTTP_TYPE = true;
            HttpGetTool.ip = "192.168.116.254";
            App.ip = "192.168.116.254";
        }
        if (netWorkType == ConnectivityManager.TYPE_WIFI + 11) {
            App.ip = "10.10.100.254";
            App.IS_HTTP_TYPE = false;
            App.IS_SKIP_IN = false;
        }
        // Type 2 keeps a non-HTTP mode chosen earlier and clears the skip flag.
        if (netWorkType == 2 && !App.IS_HTTP_TYPE) {
            App.IS_SKIP_IN = false;
            App.IS_HTTP_TYPE = false;
        }
        dialog = DialogUtil.createLoadingDialog(this, getString(R.string.Connecting), true);
        dialog.show();
        HttpGetTool.getinstance().getAuthority(App.controlClient,
                mHttpResponseHandler);
    }

    /**
     * Receives the authority reply: success chooses the next screen, and a refusal offers a retry
     * after a device reset.
     */
    h mHttpResponseHandler = new h() {


        @Override
        public void onSuccess(int responseCode, Header[] headers,
                              byte[] responseString) {
            progressDialog.dismiss();
            if (dialog != null) {
                dialog.dismiss();
            }
            try {
                String authority = "";
                // A 2000 reply (new device) carries a binary payload, not XML.
                if (responseString != null && responseCode != 2000) {
                    InputStream inputStream = new ByteArrayInputStream(responseString);
                    authority = PullParseService.getAuthorityByParseXml(inputStream);
                }
                if ("wop_authority".equals(authority) || responseCode == 2000) {
                    // The SSID that passed authorization is stored under "LastUse".
                    WIFI_PFS.edit().putString("LastUse", SELECT_SSID).commit();
                    App.IS_SKIP_IN = false;
                    Intent i;
                    // Through the router the app goes to the main tabs with the "exitUdp" extra,
                    // or just closes this screen when App.SwitchMachine was set; on the device's
                    // own network it goes on to DeviceNetPairingActy.
                    if (App.isUpperWifiConnect) {


                        if (App.SwitchMachine) {
                            App.SwitchMachine = false;
                            finish();
                            return;
                        }
                        i = new Intent(mContext, MainTabActivity.class);
                        i.putExtra("exitUdp", "exitUdp");
                    } else {
                        i = new Intent(mContext, DeviceNetPairingActy.class);
                    }

                    startActivity(i);
                    finish();
                } else {
                    // Any other authority marks the device as in use and shows reset guidance,
                    // whose confirm button repeats the whole authorization.
                    App.IS_SKIP_IN = true;
                    DialogUtil.ShowSweetImageDialog(DevicePairingActy.this,
                            DevicePairingActy.this.getString(R.string.isommelier_in_use),
                            DevicePairingActy.this.getString(R.string.press_and_hold_reset_button_on_calveNex_device),
                            DevicePairingActy.this.getString(R.string.cancel), null, DevicePairingActy.this.getString(R.string.confirm),
                            new OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    DialogUtil.dismissTipDialog();
                                    getAuthAnd2MainUI();
                                }
                            }, R.drawable.isommelier_auth);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int responseCode, Header[] headers, byte[] responseString, Throwable e) {
            progressDialog.dismiss();
            if (dialog != null) {
                dialog.dismiss();
            }

            // Code 1000 resends the same request with the same handler, so it repeats for as long
            // as that code keeps coming back.
            if (responseCode == 1000) {
                HttpGetTool.getinstance().getAuthority(App.controlClient,
                        mHttpResponseHandler);
            } else {
                DialogUtil.showTextToast(DevicePairingActy.this
                        .getString(R.string.please_try_again), DevicePairingActy.this);
            }
        }

    };

    @Override
    protected void contectNetWorkChange(int index) {
        newUpperWifis.clear();
        oldUpperWifis.clear();
    }
}
