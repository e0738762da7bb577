/*
 * Shows a waiting screen while the device cannot be reached, and closes it as soon as an authority
 * check succeeds. onResume starts a background thread that calls
 * HttpGetTool.getinstance().getAuthority with App.statusClient and authHandler once a second.
 * authHandler's onSuccess parses the reply with PullParseService and calls finish when the result
 * is "wop_authority" or the status is 2000. The UI thread, the poll thread and the handler share
 * the flags iSCheckMachineNet and isDestroyed and the checkNetThread reference. onDestroy clears
 * the polling flag. The connect button leaves for DevicePairingActy instead.
 */
package com.calvenex.isommelier.ui.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.b.a.a.h;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.http.PullParseService;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.activity.DevicePairingActy;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.Header;

/**
 * 设备未连接页面
 */
public class DeviceNotConnActy extends BaseNormalActivity {

    private Button btn_connect;

    /**
     * onFailure is empty, so a failed check is ignored and the next poll tick simply tries again.
     */
    h authHandler = new h() {

        @SuppressLint("NewApi")
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Replies that arrive after onDestroy are dropped, so finish is never called on an
            // activity that is already destroyed.
            if (!isDestroyed) {
                try {
                    // Stays empty when there is no body or the reply is a new device's (2000, not
                    // XML), so only the status code can then count as success.
                    String responseStr = "";
                    if (responseBody != null && statusCode != 2000) {
                        InputStream inputStream = new ByteArrayInputStream(responseBody);
                        responseStr = PullParseService.getAuthorityByParseXml(inputStream);
                    }
                    // Any other parse result leaves the screen open, and polling goes on until a
                    // later reply passes this test.
                    if ("wop_authority".equals(responseStr) || statusCode == 2000) { // 成功
                        finish();
                    }
                } catch (Exception e) {
                    // A reply that fails to parse is only logged and counts as not yet connected.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }
    };

    /**
     * 是否一直检查机器是否联网
     */
    boolean iSCheckMachineNet = false;

    /**
     * 当前的检查线程
     */
    private volatile Thread checkNetThread;

    /**
     * Activity是否被销毁
     */
    boolean isDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_not_conn);
        bindViews();
        bindListener();
        init();
        initBanner(this, getString(R.string.iSommelier_Management));
    }

    /**
     * 不停检查机器是否能联网
     */
    private void checkServerNet() {
        // A new thread starts only while the flag is false, so a caller that wants a fresh thread
        // must clear it first, as onResume does.
        if (!iSCheckMachineNet) {
            iSCheckMachineNet = true;
            // Assigning the new thread here makes any older loop's identity check fail, so that
            // loop exits after its current sleep.
            checkNetThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls once a second until onDestroy clears the flag or a newer thread replaces
                    // this one; the loop only sees the change after its current sleep.
                    while (iSCheckMachineNet && checkNetThread == Thread.currentThread()) {
                        HttpGetTool.getinstance().getAuthority(App.statusClient, authHandler);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged; the loop checks its conditions again
                            // and keeps polling.
                            e.printStackTrace();
                        }
                    }
                }
            });
            checkNetThread.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag before checkServerNet forces a new thread on every resume, and the
        // previous thread then retires.
        iSCheckMachineNet = false;
        checkServerNet();
        isDestroyed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        iSCheckMachineNet = false;
        isDestroyed = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect:
                startActivity(new Intent(mContext, DevicePairingActy.class));
                // Finishing after starting pairing keeps this screen out of the back stack.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void bindViews() {
        btn_connect = (Button) findViewById(R.id.btn_connect);
    }

    @Override
    protected void bindListener() {
        btn_connect.setOnClickListener(this);
    }

    @Override
    protected void init() {
    }
}
