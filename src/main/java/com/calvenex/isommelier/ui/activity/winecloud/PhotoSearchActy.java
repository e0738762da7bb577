/*
 * Shows the photo named by the intent's IMAGE_PATH extra and looks up wines that match it in two
 * network stages. init loads the photo, saves its path and calls Search, which uploads the file by
 * POST. mRsphandlerFile passes the reply to handlerDataFile, which parses a list of wine ids and,
 * when there is at least one, asks for the wine details by GET through mRsphandlerGetWine. That
 * handler fills the list or shows the not-found layout. A failed request in either stage opens
 * retry, which offers returning to CameraSearchActy or running Search again.
 */
package com.calvenex.isommelier.ui.activity.winecloud;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.b.a.a.h;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.adapter.WineSearchAdapter;
import com.calvenex.isommelier.bean.CameraSearchData;
import com.calvenex.isommelier.bean.SearchData;
import com.calvenex.isommelier.bean.WineInfo;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.util.AppStackManager;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DecantHandle;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.ImageUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.SPUtil;
import com.calvenex.isommelier.view.MRoundImageView;
import com.calvenex.isommelier.view.jumpview.JumpingBeans;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import cn.pedant.SweetAlert.SweetAlertDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Photo Search
 */
public class PhotoSearchActy extends BaseNormalActivity {

    /**
     * Sized to 60% of screen height and 70% of width while the search runs, then shrunk to 30% and
     * 50% once handlerDataFile receives the first reply.
     */
    private ImageView iv_photo;
    private MRoundImageView iv_your_photo;
    LinearLayout ly_find, ly_no_data;
    TextView tv_tips;
    PullToRefreshListView mListView;
    WineSearchAdapter adapter;

    private LinearLayout ly_retake, ly_continue, ly_recommendation;
    /**
     * Set once in init from the intent and read by every Search call, so a retry uploads the same
     * file again.
     */
    private String IMAGE_PATH;
    /**
     * Rebuilt on each Search call. onPause stops whichever instance is current.
     */
    private JumpingBeans jumpingBeans;
    /**
     * Holds at most one dialog, because showLoadingDialog dismisses the previous one before it
     * creates a new one.
     */
    protected Dialog progressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winecloud_photo_search);
        initBanner(this, getString(R.string.winecloud_Photo_Search));
        bindViews();
        bindListener();
        init();

        // Registers this task under the Cloud stack. onDestroy removes the same task id and stack
        // pair, so each push is matched by a remove.
        AppStackManager.push(getTaskId(), AppStackManager.mStack.Cloud);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppStackManager.remove(getTaskId(), AppStackManager.mStack.Cloud);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.winecloud_retake:// Retake
                // On API 23 and above, request code 100 ties this request to
                // onRequestPermissionsResult, which opens the camera screen only if every
                // permission is granted. On older versions the camera screen opens at once.
                if (Build.VERSION.SDK_INT >= 23) {
                    EasyPermissions.requestPermissions(this, "Need to apply for permission(access camera and storage).", 100, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    intent = new Intent(mContext, CameraSearchActy.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.btn_continue://Continue
                intent = new Intent();
                intent.setClass(mContext, WinePhotoSearchActy.class);
                // Copies all of this screen's extras, IMAGE_PATH included, to the next screen.
                // This activity is not finished, so going back returns here.
                intent.putExtras(getIntent());
                startActivity(intent);

                break;
            case R.id.decant_customer:
                // While App.IS_WINE_DECANT is set, only a warning is shown and no new decant
                // starts.
                if (App.IS_WINE_DECANT) {// is decanting
                    DialogUtil.showWarnDialog(mContext, getString(R.string.Notice), getString(R.string.Decanting), getString(R.string.okay));
                } else {
                    startDecant("0", "CustomDecant");
                }
                break;
            case R.id.btn_recommendation:// Recommendation
                // Only the recommend flag is set on this otherwise empty WineInfo before it is
                // handed to DecantHandle.
                WineInfo bean = new WineInfo();
                bean.setRecommend(true);
                new DecantHandle(mContext, bean).init();
                break;
            default:
                break;
        }
    }

    private void startDecant(String duration, String decantType) {
        // Any one of three conditions sends the user to the connect-machine dialog: no SSID is
        // stored, App.IS_SKIP_IN is set, or Wi-Fi is not connected.
        if (BaseUtil.isNull(((App) mContext.getApplicationContext()).getSsid()) || App.IS_SKIP_IN || !NetUtil.IsWiFiConnected(mContext)) {// unconnecting screen
            DialogUtil.showConnectMachineDialog(mContext);
        } else {// is connecting the machine
            Intent intentChange = new Intent();
            // These fields of the shared App.mWineBean are written before the broadcast goes out,
            // so they are already set when it is sent.
            App.mWineBean.duration = duration;
            App.mWineBean.wYear = "    ";
            App.mWineBean.wineName = "    ";
            if (BaseUtil.isChineseChar(App.mWineBean.wineName)) {
                App.mWineBean.wineName = "Decanting";
            }
            // The broadcast carries the decant type under "DecantType", and MainTabActivity is
            // started after it.
            intentChange.setAction("com.calvenex.decant");
            intentChange.putExtra("DecantType", decantType);
            intentChange.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            mContext.sendBroadcast(intentChange);
            // to main acty
            mContext.startActivity(new Intent(mContext, MainTabActivity.class));
        }
    }

    protected void onPause() {
        super.onPause();
        // Stops the dot animation that Search attached to tv_tips.
        jumpingBeans.stopJumping();
    }

    protected void bindViews() {
        iv_photo = (ImageView) findViewById(R.id.winecloud_photo);
        iv_your_photo = (MRoundImageView) findViewById(R.id.iv_winecloud_your_photo);
        ly_no_data = (LinearLayout) findViewById(R.id.ly_no_data);
        ly_find = (LinearLayout) findViewById(R.id.ly_find);
        tv_tips = (TextView) findViewById(R.id.winecloud_tips);
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        ly_retake = (LinearLayout) findViewById(R.id.winecloud_retake);
        ly_continue = (LinearLayout) findViewById(R.id.btn_continue);
        ly_recommendation = (LinearLayout) findViewById(R.id.btn_recommendation);
    }

    protected void bindListener() {
        // The refresh listener is registered here, but the mode is set to DISABLED at the end of
        // this method, so pull gestures do nothing and both callbacks stay empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        ly_recommendation.setOnClickListener(this);
        ly_continue.setOnClickListener(this);
        ly_retake.setOnClickListener(this);

        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    protected void init() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // The adapter is attached before any data exists. mRsphandlerGetWine fills it
                // later through setData.
                adapter = new WineSearchAdapter(mContext, mListView);
                mListView.setAdapter(adapter);
                IMAGE_PATH = intent.getStringExtra("IMAGE_PATH");
                ViewGroup.LayoutParams para;
                para = iv_photo.getLayoutParams();
                // For example, on a 1080 x 1920 screen the photo box becomes 1152 px high and 756
                // px wide.
                para.height = (int) (mScreenHeight * 0.6);
                para.width = (int) (mScreenWidth * 0.7);
                iv_photo.setLayoutParams(para);
                iv_photo.setImageBitmap(ImageUtil.getPathBitmap(IMAGE_PATH));
                iv_your_photo.setImageBitmap(ImageUtil.getPathBitmap(IMAGE_PATH));
                // Stores the photo path under the key "IMAGE_PATH" through SPUtil.
                SPUtil.getInstance().writeString("IMAGE_PATH", IMAGE_PATH);

                Search();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private List<CameraSearchData.Data> dataLists = new ArrayList<>();

    final void Search() {
        // Adds animated dots to tv_tips while the lookup is running.
        jumpingBeans = new JumpingBeans.Builder()
                .appendJumpingDots(tv_tips)
                .build();

        LogHelper.i("aaaaa", "filePath = " + IMAGE_PATH);
        // When the device is offline, only an error alert is shown. No request is made and the
        // retry dialog does not appear.
        if (!NetUtil.isNetConnetced(mContext)) {
            ShowSweetErrorAlertDialog(null, getString(R.string.network_is_disconnected), getString(R.string.ok));
        } else {
            try {
                File file = new File(IMAGE_PATH);
                RequestParams params = new RequestParams();
                // The file parts are added only when the file exists. SUserID and app_version are
                // always sent.
                if (file.exists()) {
                    params.put("filename", file.getName());
                    params.put("imagefile", file);
                }
                // Sends an empty user id when there is no user or the user has no data.
                params.put("SUserID", App.getInstance().getUser_2() == null || App.getInstance().getUser_2().getData() == null ? "" : App.getInstance().getUser_2().getData().getUser_id());
                params.put("app_version", "1");
                doApiRequest("https://api.1000look.com/redWineLabel/redWine?app_version=1", params, "POST", mRsphandlerFile);

            } catch (IOException e) {
                // Adding a File to RequestParams can throw FileNotFoundException, which is an
                // IOException. When that happens the request is not sent and nothing on screen
                // changes.
                e.printStackTrace();
            }
        }
    }

    // search Wine through picture
    h mRsphandlerFile = new h() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            // If decoding fails, result stays null and handlerDataFile is skipped, so the screen
            // keeps showing its searching state.
            String result = null;
            try {
                result = new String(responseBody, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                logMsg("test", "result:Exception");
            }

            logMsg("test", "file result:" + result);

            if (result != null) {
                handlerDataFile(result);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            // Any failure in the upload stage opens the retry dialog.
            retry();
        }
    };

    /**
     * Parses the upload reply as a JSON array of CameraSearchData.Data. If parsing throws,
     * dataLists keeps its earlier value, which starts as an empty list. A non-empty list leads to
     * the second request, and any other outcome shows the not-found layout.
     */
    final void handlerDataFile(String result){
        LogHelper.i("test","SearchPhoto=="+result);
        ViewGroup.LayoutParams para;
        para = iv_photo.getLayoutParams();
        para.height = (int) (mScreenHeight * 0.3);
        para.width = (int) (mScreenWidth * 0.5);
        iv_photo.setLayoutParams(para);
        if (result != null) {
            java.lang.reflect.Type type;
            Gson gson = new Gson();
            type = new TypeToken<List<CameraSearchData.Data>>() {
            }.getType();
            try {
                dataLists = gson.fromJson(result, type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (dataLists != null && dataLists.size() > 0) {
                // For example, ids 12 and 34 build "12,34,". The substring then drops the final
                // comma to give "12,34". The list is known to be non-empty here, so there is
                // always a comma to drop.
                String temp = "";
                for (int i = 0; i < dataLists.size(); i++) {
                    temp += dataLists.get(i).getWine_id() + ",";
                }
                temp = temp.substring(0, temp.length() - 1);

                logMsg("aaaaa", "wineid:" + temp);

                RequestParams params = new RequestParams();
                params.put("wineIds", temp);
                // The language code comes from App.Accept_Language.
                params.put("language_code",App.Accept_Language);
                doApiRequest("http://api.decanter.example/v4/Api/App/searchWine", params, "GET", mRsphandlerGetWine);
                // Returning here skips the not-found display, so mRsphandlerGetWine decides what
                // is shown.
                return;
            }
        }
        // Reached when result is null, or when the parsed list is null or empty.
        ly_no_data.setVisibility(View.VISIBLE);
        ly_find.setVisibility(View.GONE);
        tv_tips.setText(getString(R.string.wine_not_found));
    }

    h mRsphandlerGetWine = new h() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            // Parses the details reply into SearchData. A non-empty data list fills the list view,
            // and an empty list, missing data or a parse exception shows the not-found layout.
            String result = null;
            try {
                result = new String(responseBody, "UTF-8");
                logMsg("aaaaa", "result:" + result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result != null) {
                java.lang.reflect.Type type;
                Gson gson = new Gson();
                type = new TypeToken<SearchData>() {
                }.getType();
                try {
                    SearchData bean = gson.fromJson(result, type);
                    if (bean.getData() != null && bean.getData().size() > 0) {
                        tv_tips.setText(getString(R.string.search_result));
                        ly_no_data.setVisibility(View.GONE);
                        ly_find.setVisibility(View.VISIBLE);
                        adapter.setData(bean.getData());
                        // Runs after setData, so the measuring pass works on the adapter once it
                        // has been given the new rows.
                        setListViewHeightBasedOnChildren(mListView);
                    } else {
                        ly_no_data.setVisibility(View.VISIBLE);
                        ly_find.setVisibility(View.GONE);
                        tv_tips.setText(getString(R.string.wine_not_found));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ly_no_data.setVisibility(View.VISIBLE);
                    ly_find.setVisibility(View.GONE);
                    tv_tips.setText(getString(R.string.wine_not_found));
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            // A failure in the details stage also goes to retry, which restarts from the upload
            // rather than from this request.
            retry();
        }
    };

    /**
     * Offers two choices: cancel, which closes this screen and opens CameraSearchActy, or retry,
     * which runs Search again with the same IMAGE_PATH.
     */
    final void retry() {
        ShowSweetChooseDialog(null, getString(R.string.the_request_to_server_has_failed),
                getString(R.string.cancel),
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        Intent intent = new Intent(mContext, CameraSearchActy.class);
                        startActivity(intent);
                        finish();
                    }
                },
                getString(R.string.retry),
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        Search();
                    }
                });

    }

    /**
     * Sets the list view height to the sum of every row's natural height plus the dividers between
     * rows, so the list shows all rows at once instead of scrolling. measure(0, 0) measures each
     * row with unspecified size on both axes. For example, 3 rows of 100 px with a 2 px divider
     * give 300 + 2 × 2 = 304 px.
     */
    final void setListViewHeightBasedOnChildren(PullToRefreshListView listview) {
        ListAdapter listAdapter = listview.getRefreshableView().getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listview);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listview.getLayoutParams();
        params.height = totalHeight
                + (listview.getRefreshableView().getDividerHeight() * (listAdapter.getCount() - 1));
        listview.setLayoutParams(params);
    }

    /**
     * Replaces any open loading dialog with a new one titled dlgTitle.
     */
    public void showLoadingDialog(String dlgTitle) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogUtil.createLoadingDialog(this, dlgTitle, true);
        progressDialog.show();
    }

    public void closeLoadingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Handles only request code 100, which comes from the retake button. If any permission is
     * denied, the user stays on this screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty result array means the request ended without an answer, so nothing happens.
            if (grantResults.length == 0) {
                return;
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            Intent intent = new Intent(mContext, CameraSearchActy.class);
            startActivity(intent);
            finish();
        }
    }
}
