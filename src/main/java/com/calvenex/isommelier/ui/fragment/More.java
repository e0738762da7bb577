/*
 * Shows a settings screen whose rows open the language activity or simple back pages for help,
 * feedback, about and version history, plus a back button and a row that clears an image folder on
 * external storage. The inflated root view is kept in a field and reused, and it is detached from
 * any earlier parent before being returned. The folder size is measured, formatted and sent as a
 * message to handler, which writes it into the cache label; clearing deletes the folder on a
 * worker thread and then measures again. While the fragment is started, a background loop sends a
 * status request and a ping every five seconds, and statusHandler turns each status result into a
 * message to the same handler.
 */
package com.calvenex.isommelier.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.a.h;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.common.Constant;
import com.calvenex.isommelier.http.HttpGetTool;
import com.calvenex.isommelier.ui.SimpleBackPage;
import com.calvenex.isommelier.ui.activity.setting.SettingLanguageActy;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.FileUtil;
import com.calvenex.isommelier.util.NetUtil;

import cn.pedant.SweetAlert.SweetAlertCustomImageDialog;

import org.apache.http.Header;

import java.io.File;

/**
 * Implements OnClickListener itself, so every clickable row and the back button share one onClick
 * that switches on the view id.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class More extends Fragment implements View.OnClickListener {

    /**
     * Root view built once by onCreateView and returned again on later calls, so the child views
     * and listeners wired to it stay bound.
     */
    private View v;
    private LinearLayout ly_setting_clearCache, ly_setting_version_history, ly_setting_feedback,
            ly_setting_about, ly_setting_help, ly_setting_language;
    TextView tv_cache;
    private TextView tv_setting_language_value;
    /**
     * Message code telling handler to show a formatted cache size; msg.obj carries that String.
     */
    private final int SET_CLEAR_CACHE = 0x12345;
    private ImageView btn_back;
    /**
     * True while a polling loop is meant to run; it is written on the UI thread and read by the
     * loop thread, hence volatile.
     */
    volatile boolean iSCheckMachineNet = false;
    /**
     * The most recently started polling thread; an older loop sees that it no longer matches
     * Thread.currentThread() and ends.
     */
    private volatile Thread checkThread;

    public More() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call inflates and wires the view; later calls go straight to detaching
        // and returning the same instance.
        if (v == null) {
            // Inflated without a parent, so the fragment manager attaches it; the removal below
            // handles the reuse case.
            v = inflater.inflate(R.layout.fragment_more, null);
            v.findViewById(R.id.line1).setVisibility(View.GONE);
            v.findViewById(R.id.line2).setVisibility(View.GONE);
            TextView tv_title = ((TextView) v.findViewById(R.id.tv_title));
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(getString(R.string.more));

            btn_back = ((ImageView) v.findViewById(R.id.btn_back));
            btn_back.setVisibility(View.VISIBLE);
            tv_cache = ((TextView) v.findViewById(R.id.more_txt_cache));

            this.ly_setting_version_history = (LinearLayout) v.findViewById(R.id.ly_setting_history);
            this.ly_setting_language = (LinearLayout) v.findViewById(R.id.ly_setting_language);
            this.tv_setting_language_value = (TextView) v.findViewById(R.id.setting_language_value);

            this.ly_setting_clearCache = (LinearLayout) v.findViewById(R.id.ly_setting_clear);

            this.ly_setting_feedback = (LinearLayout) v.findViewById(R.id.ly_setting_feedback);
            this.ly_setting_about = (LinearLayout) v.findViewById(R.id.ly_setting_aboutiFavine);
            this.ly_setting_help = (LinearLayout) v.findViewById(R.id.ly_setting_help);


            this.ly_setting_version_history.setOnClickListener(this);
            this.ly_setting_help.setOnClickListener(this);
            this.ly_setting_about.setOnClickListener(this);
            this.ly_setting_feedback.setOnClickListener(this);

            this.ly_setting_clearCache.setOnClickListener(this);
            this.ly_setting_language.setOnClickListener(this);
            btn_back.setOnClickListener(this);
            this.tv_setting_language_value.setOnClickListener(this);

            // Runs on the UI thread here, but still reports through handler, the same path the
            // worker thread in clearCache uses.
            calcCache();
        }
        //缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，
        // 要不然会发生这个rootview已经有parent的错误。
        if (v != null) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
        return v;
    }

    @Override
    public void onStart() {
        // Resetting the flag before checkServerNet lets each onStart begin a new polling loop;
        // onStop clears it so the loop exits, and an older loop exits once it is not the latest.
        iSCheckMachineNet = false;
        checkServerNet();
        setLanguageName();
        super.onStart();
    }

    /**
     * Each entry of setting_app_languages is split on "-" into a key and a label; for example, an
     * entry "X-Y" with stored key "X" shows "Y". With no match the label keeps its previous text,
     * and with several matches the last one wins because the loop does not break.
     */
    private void setLanguageName() {
        // Mode 0 is MODE_PRIVATE; "Auto" is the key used when no language was saved.
        SharedPreferences localSharedPreferences = getActivity()
                .getSharedPreferences(Constant.ISOMMELIER, 0);
        String localLanguage = localSharedPreferences.getString("Language",
                "Auto");
        String[] temp = getResources().getStringArray(
                R.array.setting_app_languages);
        for (String s : temp) {
            String[] temp1 = s.split("-");
            if (localLanguage.equals(temp1[0])) {
                tv_setting_language_value.setText(temp1[1]);
            }
        }
    }

    @Override
    public void onStop() {
        // The polling loop ends at its next condition check, which can come after its current
        // sleep.
        iSCheckMachineNet = false;
        super.onStop();
    }

    private void checkServerNet() {
        // Keeps a second call from starting another loop while one is flagged as running.
        if (!iSCheckMachineNet) {
            iSCheckMachineNet = true;
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Sends the status request and the ping every 5 seconds while the flag is set,
                    // this is the latest loop and the fragment is attached. The loop can outlive
                    // onStop by up to one sleep.
                    while (iSCheckMachineNet && checkThread == Thread.currentThread()
                            && getActivity() != null) {
                        HttpGetTool.getinstance().getStatus(App.statusClient,
                                statusHandler);
                        NetUtil.pingServer("www.server.example", handler);
                        try {
                            // An interrupt is only logged; the loop then rechecks its conditions
                            // and may continue.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Assigned before start, so the new thread's first condition check finds itself to be
            // the latest loop.
            checkThread = thread;
            thread.start();
        }
    }

    /**
     * Maps a status response to message 1 on success and to message 2 on failure, both sent to
     * handler.
     */
    h statusHandler = new h() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            handler.sendEmptyMessage(1);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            handler.sendEmptyMessage(2);
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment detaches, for example from the cache thread,
            // are dropped.
            if (getActivity() != null) {
                switch (msg.what) {
                    case SET_CLEAR_CACHE:
                        // msg.obj is the size text produced by calcCache.
                        tv_cache.setText((CharSequence) msg.obj);
                        break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_setting_language:
            case R.id.setting_language_value:
                startActivity(new Intent(getActivity(), SettingLanguageActy.class));
                break;
            case R.id.ly_setting_help:
                UIHelper.showSimpleBack(getActivity(), SimpleBackPage.Help);
                break;
            case R.id.ly_setting_feedback:
                UIHelper.showSimpleBack(getActivity(), SimpleBackPage.FeedBack);
                break;
            case R.id.ly_setting_aboutiFavine:
                UIHelper.showSimpleBack(getActivity(), SimpleBackPage.AboutiFavine);
                break;
            case R.id.ly_setting_history:
                UIHelper.showSimpleBack(getActivity(), SimpleBackPage.VersionHistory);
                break;
            case R.id.ly_setting_clear:
                // Compares the label text, so the toast appears only when formatFileSize produced
                // exactly "0MB" (case ignored); any other text opens the clear dialog.
                if (tv_cache.getText().toString().equalsIgnoreCase("0MB")) {
                    DialogUtil.showTextToast(getString(R.string.no_cache), getActivity());
                } else {
                    clearCache();
                }
                break;
            case R.id.btn_back:
                // Finishes the whole host activity, not only this fragment.
                getActivity().finish();
                break;
        }
    }

    /**
     * Only posts its result, so it can be called from the worker thread in clearCache; the label
     * itself changes in handleMessage.
     */
    final void calcCache() {
        String cacheSize = FileUtil.formatFileSize(FileUtil.getFileDirSize(new File(
                Environment.getExternalStorageDirectory(), "/calveNex/image/")));
        handler.obtainMessage(SET_CLEAR_CACHE, cacheSize).sendToTarget();
    }

    /**
     * Opens a confirm dialog whose cancel button has no listener and whose confirm button starts
     * the deletion.
     */
    private void clearCache() {
        DialogUtil.ShowSweetCustomImageDialog(getActivity(), getString(R.string.clear_cache_title),
                getString(R.string.clear_cache_tips), getString(R.string.cancel), null, getString(R.string.confirm),
                new SweetAlertCustomImageDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertCustomImageDialog sweetAlertDialog) {
                        DialogUtil.dismissTipDialog();
                        DialogUtil.showTextToast(getString(R.string.clear_background), getActivity());
                        // Deletion and re-measuring run off the UI thread; calcCache then posts
                        // the new size, which replaces the old label.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FileUtil.deleteDirs(new File(Environment.getExternalStorageDirectory(), "/calveNex/image/"));
                                calcCache();
                            }
                        }).start();
                    }
                }, R.drawable.icon_delete
        );
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
