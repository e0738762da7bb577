/*
 * Device management screen that shows the current device's SSID and offers two rows: one to rename
 * the device and one to switch to another. onResume reads the SSID from the App instance each time
 * the screen comes back, so a name changed elsewhere appears on return. The switch row sets the
 * static App.SwitchMachine to true before opening DevicePairingActy, and onDestroy sets it back to
 * false. The flag therefore stays true for as long as this activity exists after a switch tap.
 */
package com.calvenex.isommelier.ui.activity.setting;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.activity.DevicePairingActy;

/**
 * 设备管理页面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingManagementActy extends BaseNormalActivity {

    private LinearLayout ly_mag_modifyName, ly_mag_switchDevice;

    private App app;
    private TextView tv_device_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_isommelier_management);
        bindViews();
        bindListener();
        init();
        initBanner(this, getString(R.string.iSommelier_Management));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The label is refreshed here rather than in onCreate, so it follows changes made while
        // another screen was on top.
        app = (App) getApplication();
        tv_device_id.setText(app.getSsid());
    }

    @Override
    public void onClick(View v) {
        if (v == ly_mag_modifyName) {
            startActivity(new Intent(mContext, SettingMdyNameActy.class));
        } else if (v == ly_mag_switchDevice) {
            Intent intent = new Intent();
            intent.setClass(mContext, DevicePairingActy.class);
            // The flag is set before the pairing screen starts and is cleared only in this
            // activity's onDestroy, not when pairing ends.
            App.SwitchMachine = true;
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting here keeps a switch request from outliving the screen that made it.
        App.SwitchMachine = false;
    }

    @Override
    protected void bindViews() {
        ly_mag_modifyName = (LinearLayout) findViewById(R.id.ly_manager_modifyName);
        ly_mag_switchDevice = (LinearLayout) findViewById(R.id.ly_manager_switchDevice);
        tv_device_id = (TextView) findViewById(R.id.tv_dev_id);
    }

    @Override
    protected void bindListener() {
        ly_mag_modifyName.setOnClickListener(this);
        ly_mag_switchDevice.setOnClickListener(this);
    }

    @Override
    protected void init() {

    }
}
