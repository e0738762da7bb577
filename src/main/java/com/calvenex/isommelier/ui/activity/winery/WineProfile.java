/*
 * Shows one wine's profile, lets the user edit its fields and images, and sends each change to a
 * server. The profile is first requested with the identifiers passed in the Intent, parsed into
 * wineDetailData and drawn by initUI. A text edit goes out to EditActivity, comes back through
 * onActivityResult, is posted by editWine, and once the server confirms it, setEditResult updates
 * the screen. Image taps pick or capture a photo, shrink it and upload it through upLoadImgCache,
 * with progress shown per slot. On exit, setResultValue returns changed fields only when isEdit
 * was set.
 */
package com.calvenex.isommelier.ui.activity.winery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.b.a.a.h;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.CreateImageCacheData;
import com.calvenex.isommelier.bean.UserData;
import com.calvenex.isommelier.bean.WineDetailData;
import com.calvenex.isommelier.bean.WineInfo;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.activity.EditActivity;
import com.calvenex.isommelier.ui.activity.LocationActivity;
import com.calvenex.isommelier.util.AsyncImageLoader;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.FileUtil;
import com.calvenex.isommelier.util.ImageUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.PopupImageUtil;
import com.calvenex.isommelier.util.PopupVintageUtil;
import com.calvenex.isommelier.util.WineUtils;
import com.calvenex.isommelier.view.wheel.ArrayWheelAdapter;
import com.calvenex.isommelier.view.wheel.WheelAdapter;
import com.calvenex.isommelier.view.wheel.WheelWhiteView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 酒品资料
 */
public class WineProfile extends BaseNormalActivity {
    /**
     * Codes 0 to 4 (REQ_LABEL and REQ_ALBUM1 to REQ_ALBUM4) serve three purposes: they name the
     * image slot being replaced, they index load_album, and they are the Handler message codes
     * that pick which progress label updates.
     */
    private static final int REQ_ALBUM1 = 1;
    private static final int REQ_ALBUM2 = 2;
    private static final int REQ_ALBUM3 = 3;
    private static final int REQ_ALBUM4 = 4;
    private static final int REQ_LABEL = 0;
    private static final int REQ_EDIT_VINTAGE = 20;
    private static final int REQ_EDIT_WINE_PRICE = 100;
    private static final int REQ_EDIT_TIPS = 110;
    private static final int REQ_EDIT_FOOD_PAIRINGS = 130;
    private static final int REQ_EDIT_INFO = 120;
    private static final int REQ_EDIT_APPELLATION = 40;
    private static final int REQ_EDIT_AVERAGE_YIELD = 90;
    private static final int REQ_EDIT_RATING = 80;
    private static final int REQ_LOCATION = 800;
    /**
     * These picker codes have the same values, 1 and 2, as REQ_ALBUM1 and REQ_ALBUM2, so
     * onActivityResult handles results with those codes as images.
     */
    private static final int REQ_TYPE_PICK = 1;
    private static final int REQ_TYPE_CAMERA = 2;
    private android.widget.LinearLayout layout_color;
    private android.widget.LinearLayout layout_type;
    private android.widget.LinearLayout layout_category;
    private android.widget.LinearLayout layout_grape;
    private TextView tv_type;
    private TextView tv_category;
    private TextView tv_grape;
    private static final int REQ_EDIT_DECANTION=30;
    private static final int REQ_EDIT_COLOR=50;
    private static final int REQ_EDIT_BLENDING=60;
    private static final int REQ_EDIT_TYPE=70;

    private static final int REQ_EDIT_ADVISED_DECANTING_TIME = 140;
    private static final int REQ_EDIT_WINE_NAME = 10;
    /**
     * These are sent as the "type" field of an image upload: WINE_LABEL when the label image is
     * tapped, WINE_ALBUM for any of the four album images.
     */
    private static final String WINE_LABEL = "2";
    private static final String WINE_ALBUM = "1";
    private ImageView iv_label, iv_album1, iv_album2, iv_album3, iv_album4;
    private TextView tv_wineName, tv_alcohol, tv_country, tv_rating, tv_vintage, tv_appellation, tv_color;
    private TextView tv_average_yield, tv_wine_price, tv_tips, tv_info, tv_food_pairings;
    private LinearLayout layout_vintage, layout_appellation, layout_rating, ly_info;
    private LinearLayout layout_average_yield, layout_wine_price,
            ly_tips, layout_food_pairings;
    private LinearLayout layout_advised_decating_time;
    ImageView iv_back;
    private ImageView iv_head_sub_back;
    private WineDetailData wineDetailData;
    TextView tv_label_tip, tv_album1_tip, tv_album2_tip, tv_album3_tip, tv_album4_tip;
    /**
     * Slot 0 holds the current label URL and slots 1 to 4 the album thumbnail URLs. onCreate fills
     * every slot with an empty string, and initUI overwrites the slots from the server. An upload
     * sends the slot's entry as "image_old".
     */
    private String[] load_album = new String[5];
    private int requestType = REQ_LABEL;
    /**
     * Holds the most recent action: an image slot, an edit code or an activity request code.
     * upLoadImgCache reads it to choose the load_album slot, and handleWineEdit reads it to choose
     * which view setEditResult refreshes.
     */
    private int requestCode;
    private String winery_id;
    /**
     * Overwritten with WINE_LABEL or WINE_ALBUM on each image tap before any upload reads it.
     */
    private String wineImageType = "100";
    private String wine_id;
    private String vintage_id;
    /**
     * Set only by a confirmed label upload or a confirmed edit of the wine name, vintage or color.
     * While it stays false, setResultValue finishes without setting a result.
     */
    private Boolean isEdit = false;
    private String language_code;
    private String upload_label, upload_album1, upload_album2, upload_album3, upload_album4;
    private String food_pairings;
    private String info;
    private String tips;
    private String rating;
    private String average_yield;
    private String wine_price;
    String vintage;
    private String appellation;


    private String color;
    private String blending;
    private String type;
    /**
     * editWine sends the English name at these positions in color_array_en and type_array_en, not
     * the color or type strings themselves.
     */
    private int color_array_position = 0;
    private int type_array_position = 0;
    private final String[] color_array_en = {"Red", "Rose", "White"};
    private final String[] type_array_en = {"Still", "Sweet", "Sparkling", "Fortified"};


    private String category;
    private String grape;



    /**
     * These result_ fields are returned to the caller by setResultValue. Each is filled only when
     * the matching change is confirmed, so untouched fields go back as null extras.
     */
    private String result_wine_name;
    private String result_vintage;
    private String result_cover_url;
    private String result_wine_id;
    private String result_color;
    private String result_position;
    private String wine_name;
    /**
     * Path of the temp file for the current image pick. A camera result is read from it, and an
     * album pick is compressed into it before upload.
     */
    private String capturePath;
    private TextView tv_advised_decanting_time;
    /**
     * Both are derived from the server's duration string (quotient and remainder by 60) and double
     * as the selected positions of the two decanting wheels. Example: "150" gives duration_m 2 and
     * duration_s 30.
     */
    int duration_m;
    int duration_s;
    PopupVintageUtil popupVintageUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The local wine_name only titles the banner; the wine_name field is assigned only from an
        // EditActivity result.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wine_profile);
        Intent intent = getIntent();
        String wine_name = intent.getStringExtra("wine_name");
        winery_id = intent.getStringExtra("winery_id");
        wine_id = intent.getStringExtra("wine_id");
        vintage_id = intent.getStringExtra("vintage_id");
        language_code = intent.getStringExtra("language_code");
        result_position = intent.getStringExtra("position");

        initBanner(this, wine_name);
        // Empty strings, not nulls, so that an upload before the detail arrives still sends a
        // string as image_old.
        load_album = new String[]{"", "", "", "", ""};
        bindViews();
        bindListener();
        // init must run after bindViews and bindListener, because initUI writes to the views they
        // look up.
        init();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only these three identifiers are restored; vintage_id and language_code come from the
        // Intent again in onCreate, which runs before this method.
        winery_id = savedInstanceState.getString("winery_id");
        wine_id = savedInstanceState.getString("wine_id");
        result_position = savedInstanceState.getString("result_position");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("winery_id", winery_id);
        outState.putString("wine_id", wine_id);
        outState.putString("result_position", result_position);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Each branch records requestCode before launching anything, because the result and upload
        // paths read that field and not the launch parameters.
        switch (v.getId()) {
            case R.id.iv_head_sub_back:
                // The header back button returns the same result as the hardware back key, via
                // setResultValue, which also finishes.
                setResultValue();
                break;
            case R.id.layout_location://点击跳转位置选择
                requestCode = REQ_LOCATION;
                Intent intent = new Intent(WineProfile.this, LocationActivity.class);
                startActivityForResult(intent, requestCode);
                break;
            case R.id.iv_wine_label://点击 更换label
                // Each image tap sets the upload type and target slot, and gets a new temp path
                // that the picker popup writes to or later compresses into.
                wineImageType = WINE_LABEL;
                requestCode = REQ_LABEL;
                capturePath = FileUtil.getSaveImageTempFile();
                PopupImageUtil label = new PopupImageUtil(WineProfile.this, iv_label);
                label.ShowPopPickImageView(capturePath);
                break;
            case R.id.layout_appellation:
                editHandler(REQ_EDIT_APPELLATION, getString(R.string.appellation), tv_appellation);
                break;
            case R.id.layout_vintage://点击弹出年份选择
                requestCode = REQ_EDIT_VINTAGE;
                // The vintage wheel popup confirms through the listener field, which posts the
                // edit directly rather than through onActivityResult.
                popupVintageUtil = new PopupVintageUtil(WineProfile.this, tv_vintage,iv_head_sub_back);
                popupVintageUtil.showPopupVintageView(listener);
                break;
            case R.id.layout_wine_rating://点击跳转wine rating
                editHandler(REQ_EDIT_RATING, getString(R.string.wine_rating), tv_rating);
                break;
            case R.id.layout_price://点击跳转wine price
                editHandler(REQ_EDIT_WINE_PRICE, getString(R.string.wine_price), tv_wine_price);//价格
                break;
            case R.id.layout_average_yield://点击跳转wine average yield
                editHandler(REQ_EDIT_AVERAGE_YIELD, getString(R.string.average_yield), tv_average_yield);
                break;
            case R.id.layout_advised_decating_time://点击弹出醒酒时间选择
                requestCode=REQ_EDIT_ADVISED_DECANTING_TIME;
                showPopupDecantTime();
                break;
            case R.id.iv_album1://点击跳转wine album
                wineImageType = WINE_ALBUM;
                requestCode = REQ_ALBUM1;
                capturePath = FileUtil.getSaveImageTempFile();
                PopupImageUtil label1 = new PopupImageUtil(WineProfile.this, iv_album1);
                label1.ShowPopPickImageView(capturePath);
                break;
            case R.id.iv_album2://点击跳转wine album
                wineImageType = WINE_ALBUM;
                requestCode = REQ_ALBUM2;
                capturePath = FileUtil.getSaveImageTempFile();
                PopupImageUtil label2 = new PopupImageUtil(WineProfile.this, iv_album2);
                label2.ShowPopPickImageView(capturePath);
                break;
            case R.id.iv_album3://点击跳转wine album
                wineImageType = WINE_ALBUM;
                requestCode = REQ_ALBUM3;
                capturePath = FileUtil.getSaveImageTempFile();
                PopupImageUtil label3 = new PopupImageUtil(WineProfile.this, iv_album3);
                label3.ShowPopPickImageView(capturePath);
                break;
            case R.id.iv_album4://点击跳转wine album
                wineImageType = WINE_ALBUM;
                requestCode = REQ_ALBUM4;
                capturePath = FileUtil.getSaveImageTempFile();
                PopupImageUtil label4 = new PopupImageUtil(WineProfile.this, iv_album4);
                label4.ShowPopPickImageView(capturePath);
                break;
            case R.id.ly_tips://点击跳转tips
                editHandler(REQ_EDIT_TIPS, getString(R.string.tips), tv_tips);
                break;
            case R.id.ly_info://点击跳转wine brief introduction
                editHandler(REQ_EDIT_INFO, getString(R.string.wine_brief_introduction), tv_info);
                break;
            case R.id.layout_food_pairings://点击跳转food pairings
                editHandler(REQ_EDIT_FOOD_PAIRINGS, getString(R.string.food_pairings), tv_food_pairings);
                break;
        }
    }

    @Override
    protected void bindViews() {
        tv_vintage = (TextView) findViewById(R.id.tv_vintage);
        tv_appellation = (TextView) findViewById(R.id.tv_appellation);
        tv_color = (TextView) findViewById(R.id.tv_wine_color);
        tv_type=(TextView) findViewById(R.id.tv_wine_type);
        tv_category=(TextView) findViewById(R.id.tv_wine_category);
        tv_grape=(TextView) findViewById(R.id.tv_wine_grape);
        tv_rating = (TextView) findViewById(R.id.tv_wine_rating);
        tv_alcohol = (TextView) findViewById(R.id.tv_alcohol);
        tv_country = (TextView) findViewById(R.id.tv_country);
        tv_wineName = (TextView) findViewById(R.id.tv_wineName);
        tv_average_yield = (TextView) findViewById(R.id.tv_average_yield);
        tv_wine_price = (TextView) findViewById(R.id.tv_price);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_food_pairings = (TextView) findViewById(R.id.tv_food_pairings);
        // The same view is looked up twice; the second assignment has no further effect.
        tv_food_pairings = (TextView) findViewById(R.id.tv_food_pairings);
        tv_advised_decanting_time=(TextView) findViewById(R.id.tv_advised_decating_time);
        iv_label = (ImageView) findViewById(R.id.iv_wine_label);
        iv_album1 = (ImageView) findViewById(R.id.iv_album1);
        iv_album2 = (ImageView) findViewById(R.id.iv_album2);
        iv_album3 = (ImageView) findViewById(R.id.iv_album3);
        iv_album4 = (ImageView) findViewById(R.id.iv_album4);
        layout_vintage = (LinearLayout) findViewById(R.id.layout_vintage);
        layout_advised_decating_time=(LinearLayout) findViewById(R.id.layout_advised_decating_time);
        layout_appellation = (LinearLayout) findViewById(R.id.layout_appellation);
        layout_rating = (LinearLayout) findViewById(R.id.layout_wine_rating);
        layout_average_yield = (LinearLayout) findViewById(R.id.layout_average_yield);
        layout_wine_price = (LinearLayout) findViewById(R.id.layout_price);
        ly_tips = (LinearLayout) findViewById(R.id.ly_tips);
        ly_info = (LinearLayout) findViewById(R.id.ly_info);
        layout_food_pairings = (LinearLayout) findViewById(R.id.layout_food_pairings);
        iv_back = (ImageView) findViewById(R.id.iv_head_sub_back);
        tv_label_tip = (TextView) findViewById(R.id.tv_label_tip);
        tv_album1_tip = (TextView) findViewById(R.id.tv_album1_tip);
        tv_album2_tip = (TextView) findViewById(R.id.tv_album2_tip);
        tv_album3_tip = (TextView) findViewById(R.id.tv_album3_tip);
        tv_album4_tip = (TextView) findViewById(R.id.tv_album4_tip);
        // iv_back and iv_head_sub_back refer to the same view: iv_back anchors the decanting
        // popup, iv_head_sub_back receives clicks.
        iv_head_sub_back = (ImageView) findViewById(R.id.iv_head_sub_back);
        layout_color = (LinearLayout) findViewById(R.id.ly_wine_color);
        layout_type= (LinearLayout) findViewById(R.id.ly_wine_type);
        layout_category=(LinearLayout) findViewById(R.id.ly_wine_category);
        layout_grape= (LinearLayout) findViewById(R.id.ly_wine_grape);
    }

    @Override
    protected void bindListener() {
        iv_label.setOnClickListener(this);
        iv_album1.setOnClickListener(this);
        iv_album2.setOnClickListener(this);
        iv_album3.setOnClickListener(this);
        iv_album4.setOnClickListener(this);
        layout_vintage.setOnClickListener(this);
        layout_advised_decating_time.setOnClickListener(this);
        layout_appellation.setOnClickListener(this);
        layout_rating.setOnClickListener(this);
        layout_average_yield.setOnClickListener(this);
        layout_wine_price.setOnClickListener(this);
        ly_tips.setOnClickListener(this);
        ly_info.setOnClickListener(this);
        layout_food_pairings.setOnClickListener(this);
        iv_head_sub_back.setOnClickListener(this);

    }

    @Override
    protected void init() {
        // Adapters are built before the detail request so the decanting wheels have data. The
        // initUI call below draws only if wineDetailData is already set; handleWineDetail calls it
        // again after parsing a response.
        initDecanting();
        requestWineDetail();
        initUI();
    }

    protected void showLoadingDialog(String message) {
        // Dismissing first keeps a single loading dialog in the shared dialog field, which every
        // response handler later closes.
        if (dialog != null)
            dialog.dismiss();
        dialog = DialogUtil.createLoadingDialog(this, message, true);
        dialog.show();
    }

    final void requestWineDetail() {
        // With no connection, nothing is requested and no loading dialog is shown, so the screen
        // keeps its empty views.
        if (!NetUtil.isNetConnetced(mContext)) {
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.wifi_is_disconnected), getString(R.string.ok), null);
            return;
        }
        showLoadingDialog(getString(R.string.loading));
        App mApp = this.mApp;
        ArrayList<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
        // Every request carries the logged-in user's id and token from the App's user data; that
        // data must exist before this screen opens.
        paramsList.add(new BasicNameValuePair("user_id",mApp.getUser_2().getData().getId()));
        paramsList.add(new BasicNameValuePair("token",mApp.getUser_2().getData().getToken()));
        paramsList.add(new BasicNameValuePair("winery_id", winery_id));
        paramsList.add(new BasicNameValuePair("wine_id", wine_id));
        paramsList.add(new BasicNameValuePair("vintage_id", vintage_id));
        paramsList.add(new BasicNameValuePair("language_code", language_code));
        doApiRequest("https://api.winery-app.example/v4/Api/App/getWine", paramsList, "POST", mRsphandler);
    }

    h mRsphandler = new h() {
        @Override
        public void onSuccess(int i, org.apache.http.Header[] headers, byte[] bytes) {
            // If the body cannot be decoded, for example when bytes is null, onFailure shows the
            // retry dialog and result stays null, so handleWineDetail is skipped.
            String result = null;
            try {
                result = new String(bytes, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                logMsg("test", "result:Exception");
                onFailure(i, headers, bytes, null);
            }

            logMsg("test", "wine profile result:" + result);
            //判断是否是事件请求，如果是，则关闭Dialog
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result != null) {
                handleWineDetail(result);
            }
        }

        @Override
        public void onFailure(int i, org.apache.http.Header[] headers, byte[] bytes, Throwable throwable) {
            //判断是否是事件请求，如果是，则关闭Dialog
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The failure dialog's cancel button closes the whole screen, and retry calls
            // requestWineDetail again with the same identifiers.
            ShowSweetChooseDialog(null, getString(R.string.the_request_to_server_has_failed), getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    finish();
                }
            },getString(R.string.retry), new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    requestWineDetail();
                }
            });
        }
    };

    final void handleWineDetail(String str) {
        LogHelper.i("test", "getWineDetail==" + str);
        Gson gson = new Gson();
        // The TypeToken gives Gson the full target type; a plain WineDetailData.class would parse
        // the same way here.
        Type type = new TypeToken<WineDetailData>() {
        }.getType();
        try {
            // A malformed body throws and shows the server error dialog; a null parse result takes
            // the else branch below instead.
            wineDetailData = gson.fromJson(str, type);
        } catch (Exception e) {
            if (dialog != null) {
                dialog.dismiss();
            }
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.server_err), getString(R.string.ok), null);
            return;
        }
        if (wineDetailData != null) {
            initUI();
        } else {
            dialog.dismiss();
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_request_to_server_has_failed), getString(R.string.ok), null);
        }
    }

    protected void getPhoto(int source, int code) {
        // Source 1 picks from the gallery and source 2 captures with the camera. For source 2, the
        // camera writes straight into a new capturePath file, so its result may carry no data
        // Intent.
        if (source == 1) {
            //相册
            capturePath = FileUtil.getSaveImageTempFile();
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, code);
        }
        if (source == 2) {
            //相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String cameraPath = FileUtil.getCacheImageTempPath()
                    .getAbsolutePath();
            File folder = new File(cameraPath);
            // The temp image folder is created first, because the camera cannot save to a path
            // whose parent directory is missing.
            if (!folder.exists()) {
                folder.mkdirs();
            }
            capturePath = FileUtil.getSaveImageTempFile();
            File cameraFile = new File(capturePath);
            Uri uri = Uri.fromFile(cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra("android.intent.extra.videoQuality", 1);
            startActivityForResult(intent, code);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without an Intent is ignored, except the camera's, which writes to its output
        // file and may return none.
        if (data != null || requestCode == REQ_TYPE_PICK) {
            super.onActivityResult(requestCode, resultCode, data);
            LogHelper.i("test", "requestType==" + requestType);
            LogHelper.i("test", "requestCode==" + requestCode);
            // This switch and the next cover different code ranges: codes 1 and 2 are image
            // results, and codes 10 to 130 are EditActivity results that return "edit_value".
            // Cancelled edits are ignored.
            switch (requestCode) {
                case REQ_TYPE_PICK:
                    LogHelper.i("test", "requestCode2==" + requestCode);
                    // Code 1 is read from the file at capturePath rather than from the Intent, and
                    // code 2 is resolved from the Intent's content URI. The upload slot still
                    // comes from the requestCode field set at tap time.
                    callbackImageFormCamera();
                    break;
                case REQ_TYPE_CAMERA:
                    LogHelper.i("test", "requestCode2==" + requestCode);
                    try {
                        callbackImageFormAlbum(data);
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                    break;
            }
            switch (requestCode) {
                case REQ_EDIT_WINE_NAME:
                    if (resultCode == Activity.RESULT_OK) {
                        wine_name = data.getStringExtra("edit_value");
                        editWine(REQ_EDIT_WINE_NAME);
                    }
                    break;
                case REQ_EDIT_VINTAGE://edit vintage
                    if (resultCode == Activity.RESULT_OK) {
                        vintage = data.getStringExtra("edit_value");
                        editWine(REQ_EDIT_VINTAGE);
                    }
                    break;
                case REQ_EDIT_APPELLATION://edit appellation
                    if (resultCode == Activity.RESULT_OK) {
                        appellation = data.getStringExtra("edit_value");
                        editWine(REQ_EDIT_APPELLATION);
                    }
                    break;

                case REQ_EDIT_COLOR://edit color
                    if (resultCode == Activity.RESULT_OK) {
                        color = data.getStringExtra("edit_value");
                        editWine(REQ_EDIT_COLOR);
                    }
                    break;
                case REQ_EDIT_BLENDING://edit blending
                    if (resultCode == Activity.RESULT_OK) {
                        blending= data.getStringExtra("edit_value");
                        editWine(REQ_EDIT_BLENDING);
                    }
                    break;
                case REQ_EDIT_TYPE://edit type
                    if (resultCode == Activity.RESULT_OK) {
                        type= data.getStringExtra("edit_value");
                        editWine(REQ_EDIT_TYPE);
                    }
                    break;


                case REQ_EDIT_RATING://edit rating
                    if (resultCode == Activity.RESULT_OK) {
                        rating = data.getStringExtra("edit_value");
                        editWine(REQ_EDIT_RATING);
                    }
                    break;
                case REQ_EDIT_AVERAGE_YIELD://edit average yield
                    if (resultCode == Activity.RESULT_OK) {
                        average_yield = data.getStringExtra("edit_value");
                        editWine(REQ_EDIT_AVERAGE_YIELD);
                    }
                    break;
                case REQ_EDIT_WINE_PRICE://edit wine price
                    if (resultCode == Activity.RESULT_OK) {
                        wine_price = data.getStringExtra("edit_value");
                        editWine(REQ_EDIT_WINE_PRICE);
                    }
                    break;
                case REQ_EDIT_TIPS://edit wine tip
                    if (resultCode == Activity.RESULT_OK) {
                        tips = data.getStringExtra("edit_value");
                        editWine(REQ_EDIT_TIPS);
                    }
                    break;
                case REQ_EDIT_INFO://edit brief introduction
                    if (resultCode == Activity.RESULT_OK) {
                        info = data.getStringExtra("edit_value");
                        editWine(REQ_EDIT_INFO);
                    }
                    break;
                case REQ_EDIT_FOOD_PAIRINGS://edit food pairings
                    if (resultCode == Activity.RESULT_OK) {
                        food_pairings = data.getStringExtra("edit_value");
                        editWine(REQ_EDIT_FOOD_PAIRINGS);
                    }
                    break;
            }

        }
    }


    /**
     * These are captured when an upload starts, so progress and completion still target the right
     * slot if the requestCode field changes while the upload runs.
     */
    int async_requestCode;
    String old_image;
    Bitmap bitmap;

    /**
     * 上传选中的酒标或相册图片
     */
    private void upLoadImgCache(int requestCode, String file_path, Bitmap bitmap) throws IOException {
        File file = new File(file_path);
        // A missing or empty file shows a prompt and stops only while mContext is set; with no
        // context the second check below also skips the upload.
        if (BaseUtil.isNull(file_path)
                || !file.exists()) {
            if (mContext != null) {
                DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.please_select_one_image), getString(R.string.ok), null);
                return;
            }
        }
        if (mContext != null) {
            this.async_requestCode = requestCode;
            this.bitmap = bitmap;
            App mApp = this.mApp;
            RequestParams params = new RequestParams();
            params.put("user_id", mApp.getUser_2().getData().getId());
            params.put("winery_id",winery_id);
            params.put("token",mApp.getUser_2().getData().getToken());
            params.put("userfile_name",file.getName());
            params.put("type", wineImageType);
            params.put("wine_id", wine_id);
            params.put("vintage_id", vintage_id);
            // Uses the field requestCode as the slot. Example: tapping iv_album3 sets it to 3, so
            // the third album thumbnail URL is sent as the image being replaced.
            params.put("image_old", load_album[this.requestCode] + "");
            params.put("language_code", App.Accept_Language);
            params.put("uploadImages", file);
            doApiRequest("https://api.winery-app.example/v4/Api/App/editImage", params, "POST", mRsphandlerFile);
        }
    }

    h mRsphandlerFile = new h() {
        @Override
        public void onSuccess(int i, org.apache.http.Header[] headers, byte[] bytes) {
            String result = null;
            try {
                result = new String(bytes, "UTF-8");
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
        public void onFailure(int i, org.apache.http.Header[] headers, byte[] bytes, Throwable throwable) {
            // Dismisses the shared dialog field directly; a failure before any loading dialog was
            // created would have no dialog to close.
            dialog.dismiss();
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_request_to_server_has_failed), getString(R.string.ok), null);
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            super.onProgress(bytesWritten, totalSize);
            // Integer percentage with a trailing " %". Example: 512 of 2048 bytes gives 0.25 *
            // 100, shown as "25 %".
            String progress = (int) ((float) bytesWritten / totalSize * 100.0F) + " %";
            // The message's what is the upload slot (0 to 4), which is how handleMessage picks the
            // label to update.
            Message msg = handler.obtainMessage(async_requestCode, progress);
            msg.sendToTarget();
            try {
                // Pauses 200 ms after each progress report before returning.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each slot shows its progress label while the upload runs and hides it once the text
            // reaches exactly "100 %".
            switch (msg.what) {
                case REQ_LABEL:
                    tv_label_tip.setVisibility(View.VISIBLE);
                    tv_label_tip.setText((String) msg.obj);
                    if (((String) msg.obj).equals("100 %")) {
                        tv_label_tip.setVisibility(View.GONE);
                    }
                    break;
                case REQ_ALBUM1:
                    tv_album1_tip.setVisibility(View.VISIBLE);
                    tv_album1_tip.setText((String) msg.obj);
                    if (((String) msg.obj).equals("100 %")) {
                        tv_album1_tip.setVisibility(View.GONE);
                    }
                    break;
                case REQ_ALBUM2:
                    tv_album2_tip.setVisibility(View.VISIBLE);
                    tv_album2_tip.setText((String) msg.obj);
                    if (((String) msg.obj).equals("100 %")) {
                        tv_album2_tip.setVisibility(View.GONE);
                    }
                    break;
                case REQ_ALBUM3:
                    tv_album3_tip.setVisibility(View.VISIBLE);
                    tv_album3_tip.setText((String) msg.obj);
                    if (((String) msg.obj).equals("100 %")) {
                        tv_album3_tip.setVisibility(View.GONE);
                    }
                    break;
                case REQ_ALBUM4:
                    tv_album4_tip.setVisibility(View.VISIBLE);
                    tv_album4_tip.setText((String) msg.obj);
                    if (((String) msg.obj).equals("100 %")) {
                        tv_album4_tip.setVisibility(View.GONE);
                    }
                    break;

            }
        }
    };

    final void handlerDataFile(String str) {
        if (mContext != null) {
            Gson gson = new Gson();
            LogHelper.i("test", "imageUpdate:" + str);
            CreateImageCacheData imageUpdate = null;
            try {
                imageUpdate = gson.fromJson(str, CreateImageCacheData.class);
            } catch (Exception e) {
                e.printStackTrace();
                dialog.dismiss();
                DialogUtil.showTipErrorDialog(mContext,getString(R.string.Notice), getResources().getString(R.string.server_err), getResources().getString(
                        R.string.ok), null);
                return;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            if (imageUpdate != null) {
                // Only status "200" records the server's returned image name into the slot's
                // upload_ field and swaps in the new preview; either way the server's msg is shown
                // as a toast.
                if ("200".equals(imageUpdate.getStatus())) {
                    updateLoadOver(imageUpdate.getMsg());//提示上传完成
                    setUploadFileName(imageUpdate.getImage(), async_requestCode, bitmap);
                } else {
                    updateLoadOver(imageUpdate.getMsg());
                }
            } else {
                updateLoadOver("Request to the server failed");
            }
        }
    }

    private void updateLoadOver(String msg) {
        if (mContext != null) {
            showToast(msg);
        }
    }

    private Bitmap cameraBitmap;

    /**
     * Handles a result whose photo is already saved at capturePath. It decodes a preview of at
     * most 500 by 600 and writes a compressed copy to a new temp path. It uploads the copy and
     * then deletes the original file.
     */
    public void callbackImageFormCamera() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            LogHelper.i("TestFile", getString(R.string.sdcard_is_not_avaliable_write_right_now));
        } else {
            try {
                try {
                    cameraBitmap = ImageUtil.getSmallBitmap(capturePath, 500, 600);
                    String oldPath = capturePath;
                    capturePath = FileUtil.getSaveImageTempFile();
                    ImageUtil.saveCompressBitmap(oldPath, capturePath, 500, 600);
                    // A file that fails to decode gives a null bitmap, so nothing is uploaded, but
                    // the original file is still deleted below.
                    if (cameraBitmap != null) {// 图片为空则不上传
                        upLoadImgCache(requestCode, capturePath, cameraBitmap);
                    }
                    File file = new File(oldPath);
                    file.delete();
                    // The compressed file's path is saved under "ImagePath" with a synchronous
                    // commit.
                    imagePreferences.edit().putString("ImagePath", capturePath)
                            .commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
            }

        }
    }

    private SharedPreferences imagePreferences;

    public void callbackImageFormAlbum(Intent data) throws IOException {
        if (data != null) {
            boolean needDeletePath = false;
            // The picked image's local path is read from the MediaStore DATA column; if that
            // column is missing, the path becomes "" and the code below takes the decode-and-copy
            // branch.
            Uri uri = Uri.parse(data.getDataString());
            Cursor cursor = mContext.getContentResolver().query(uri, null, null,
                    null, null);
            cursor.moveToFirst();
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String path = dataIndex >= 0 ? cursor.getString(dataIndex) : "";
            cursor.close();
            if (cameraBitmap != null) {
                cameraBitmap = null;
            }
            // 不在本地存储中的图片先解码并另存为临时文件
            if (path.contains("/storage/")
                    || path.contains("/mnt/sdcard")) {
            } else {
                try {
                    path = FileUtil.getSaveImageTempFile();
                    cameraBitmap = FileUtil.decodeUriAsBitmap(mContext, uri);
                    ImageUtil.saveImageFile(cameraBitmap, path);
                    needDeletePath = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the image cannot be decoded or saved, the method returns and nothing is
                    // uploaded for this pick.
                    return;
                }
            }
            // Compresses into the capturePath chosen at tap time, so that path must be set before
            // this method runs; only that compressed file is uploaded.
            ImageUtil.saveCompressBitmap(path, capturePath, 500, 600);
            cameraBitmap = ImageUtil.getSmallBitmap(path, 500, 600);
            if (needDeletePath) {
                new File(path).delete();
            }
            if (cameraBitmap != null) {// 图片为空则不上传
                upLoadImgCache(requestCode, capturePath, cameraBitmap);
            }
        }
    }

    /**
     * The preview shown is the cameraBitmap field from the latest pick, not the bitmap parameter.
     * Only a label upload sets isEdit and becomes the returned cover_url.
     */
    private void setUploadFileName(String filename, int requestCode, Bitmap bitmap) {
        switch (requestCode) {
            case REQ_LABEL:
                upload_label = filename;
                tv_label_tip.setVisibility(View.GONE);
                iv_label.setImageBitmap(cameraBitmap);
                this.result_cover_url=upload_label;
                isEdit = true;
                break;
            case REQ_ALBUM1:
                upload_album1 = filename;
                tv_album1_tip.setVisibility(View.GONE);
                iv_album1.setImageBitmap(cameraBitmap);
                break;
            case REQ_ALBUM2:
                upload_album2 = filename;
                tv_album2_tip.setVisibility(View.GONE);
                iv_album2.setImageBitmap(cameraBitmap);
                break;
            case REQ_ALBUM3:
                upload_album3 = filename;
                tv_album3_tip.setVisibility(View.GONE);
                iv_album3.setImageBitmap(cameraBitmap);
                break;
            case REQ_ALBUM4:
                upload_album4 = filename;
                tv_album4_tip.setVisibility(View.GONE);
                iv_album4.setImageBitmap(cameraBitmap);
                break;
        }
    }

    private void initUI() {
        // Does nothing until the detail response has been parsed, which makes the early call from
        // init harmless.
        if (wineDetailData != null && wineDetailData.getWine_detail() != null) {
            WineInfo wine_detail = wineDetailData.getWine_detail();
            vintage = wine_detail.getVintage();

            tv_vintage.setText(vintage);
            vintage_id = wine_detail.getVintage_id();

            String duration = wine_detail.getDuration();
            try {
                // A missing or non-numeric duration makes parseInt throw; the exception is caught,
                // and duration_m and duration_s keep their previous values (0 at first).
                duration_m = Integer.parseInt(duration) / 60;
                duration_s = Integer.parseInt(duration) % 60;
            } catch (Exception e) {
                e.printStackTrace();
            }
            String decantingTime = WineUtils.setWineDuration(duration, this);
            tv_advised_decanting_time.setText(decantingTime);
            appellation = wine_detail.getAppellation();
            tv_appellation.setText(appellation);
           type=wine_detail.getWine_type().getType_name();
            // Rows for type, category, grape and color are hidden when their value is null or
            // empty, rather than shown blank.
            setText(tv_type,layout_type,type);
            if(wine_detail.getWine_type_category()!=null){
                category=wine_detail.getWine_type_category().getCategory_name();
            }else{
                category=null;
            }

            setText(tv_category,layout_category,category);
            if(wine_detail.getWine_type_varietal()!=null){
                List<WineInfo.Wine_Varietal> varietalList=wine_detail.getWine_type_varietal();
                grape="";
                for (WineInfo.Wine_Varietal varietal:varietalList
                     ) {
                    // Joins the varietal names with commas and then trims the trailing one.
                    // Example: Merlot and Syrah give "Merlot,Syrah," and then "Merlot,Syrah". An
                    // empty list leaves "", which hides the grape row.
                    grape= grape +varietal.getVarieal_name()+",";
                }
                if(grape.length() > 1) {
                    grape = grape.substring(0,grape.length() -1);
                }
            }else{
                grape=null;
            }

            setText(tv_grape,layout_grape,grape);
            color = wine_detail.getColor();
            setText(tv_color,layout_color,color);
            tv_wineName.setText(wine_detail.getWine_name());
            tv_alcohol.setText(wine_detail.getAlcohol());
            tv_country.setText(wine_detail.getCountry());
            tv_rating.setText(wine_detail.getRatings());
            average_yield = wine_detail.getAverage_yield();
            tv_average_yield.setText(average_yield);
            wine_price = wine_detail.getPrice();
            tv_wine_price.setText(wine_price);
            tips = wine_detail.getTips();
            tv_tips.setText(tips);
            info = wine_detail.getWine_info();
            tv_info.setText(info);
            food_pairings = wine_detail.getFood_pairings();
            tv_food_pairings.setText(food_pairings);
            String url2 = wine_detail.getLabel_img();
            LogHelper.i("test", "url2===" + url2);
            load_album[0] = url2;
            AsyncImageLoader(url2, iv_label);
            List<WineInfo.Data> album = wine_detail.getAlbum();
            // At most four album entries are used, filling slots 1 to 4 of load_album; extra
            // entries are ignored, and slots beyond the list keep their old values.
            for (int i = 0; i < album.size() && i <= 3; i++) {
                String url3 = album.get(i).getThumnail();
                load_album[i + 1] = album.get(i).getThumnail();
                switch (i) {
                    case 0:
                        AsyncImageLoader(url3, iv_album1);
                        break;
                    case 1:
                        AsyncImageLoader(url3, iv_album2);
                        break;
                    case 2:
                        AsyncImageLoader(url3, iv_album3);
                        break;
                    case 3:
                        AsyncImageLoader(url3, iv_album4);
                        break;
                }

            }
        }

    }

    private void setText(TextView textview,LinearLayout linearLayout,String text){
        // A non-empty value both shows its row and sets the text; an empty value only hides the
        // row and leaves the old text in place.
        if(text!=null&& !"".equals(text)){
            linearLayout.setVisibility(View.VISIBLE);
            textview.setText(text);
        }else{
            linearLayout.setVisibility(View.GONE);
        }

    }

    private void AsyncImageLoader(String imgUrl, final ImageView imageView) {
        // An empty URL leaves the view's current image. A loaded bitmap replaces it and is
        // stretched with FIT_XY; a null bitmap changes nothing.
        if (!imgUrl.equals("")) {
            AsyncImageLoader.getInstance().loadImage(imgUrl,
                    new AsyncImageLoader.ImageCallback() {

                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl, boolean isCache) {
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                                imageView
                                        .setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                        }
                    });
        }
    }

    final void editWine(int reqEditType) {
        App mApp = this.mApp;
        showLoadingDialog(getString(R.string.loading));
        ArrayList<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
        // Every edit sends the same identifying fields, with the language code sent as both
        // "language_code" and "lang", plus exactly one changed field chosen by reqEditType.
        paramsList.add(new BasicNameValuePair("user_id",mApp.getUser_2().getData().getId()));
        paramsList.add(new BasicNameValuePair("token",mApp.getUser_2().getData().getToken()));
        paramsList.add(new BasicNameValuePair("wine_id",wine_id));
        paramsList.add(new BasicNameValuePair("winery_id",winery_id));
        paramsList.add(new BasicNameValuePair("language_code",language_code));
        paramsList.add(new BasicNameValuePair("lang", language_code));
        paramsList.add(new BasicNameValuePair("vintage_id",vintage_id));
        // The edit type is stored in requestCode so that handleWineEdit can tell setEditResult
        // which view to refresh after the server confirms.
        requestCode = reqEditType;
        switch (reqEditType) {
            case REQ_EDIT_WINE_NAME:
                paramsList.add(new BasicNameValuePair("wine_name",wine_name));
                break;
            case REQ_EDIT_VINTAGE:
                paramsList.add(new BasicNameValuePair("vintage", vintage));
                break;
            case REQ_EDIT_APPELLATION:
                paramsList.add(new BasicNameValuePair("appellation",appellation));
                break;
            case REQ_EDIT_COLOR:
                // The value sent comes from color_array_en at color_array_position, not from the
                // color string EditActivity returned.
                paramsList.add(new BasicNameValuePair("color",color_array_en[color_array_position]));
                break;
            case REQ_EDIT_BLENDING:
                paramsList.add(new BasicNameValuePair("blending",blending));
                break;
            case REQ_EDIT_TYPE:
                paramsList.add(new BasicNameValuePair("wine_type", type_array_en[type_array_position]));
                break;
            case REQ_EDIT_RATING:
                paramsList.add(new BasicNameValuePair("ratings",rating));
                break;
            case REQ_EDIT_AVERAGE_YIELD:
                paramsList.add(new BasicNameValuePair("average_yield",average_yield));
                break;
            case REQ_EDIT_WINE_PRICE:
                paramsList.add(new BasicNameValuePair("wine_price",wine_price));
                break;
            case REQ_EDIT_TIPS:
                paramsList.add(new BasicNameValuePair("tips",tips));
                break;
            case REQ_EDIT_INFO:
                paramsList.add(new BasicNameValuePair("wine_info",info))
                ;
                break;
            case REQ_EDIT_FOOD_PAIRINGS:
                paramsList.add(new BasicNameValuePair("food_pairings",food_pairings));
                break;
            case REQ_EDIT_ADVISED_DECANTING_TIME:
                // Both wheel positions are sent as separate fields. Example: wheels at "1" and
                // "05" send duration_m 1 and duration_s 5.
                paramsList.add(new BasicNameValuePair("duration_s", String.valueOf(duration_s)));
                paramsList.add(new BasicNameValuePair("duration_m", String.valueOf(duration_m)));
                LogHelper.i("test","出传醒酒时间----"+duration_s);
                break;
        }
        doApiRequest("https://api.winery-app.example/v4/Api/App/editWine", paramsList, "POST", mRsphandlerEdit);
    }

    h mRsphandlerEdit = new h() {
        @Override
        public void onSuccess(int i, org.apache.http.Header[] headers, byte[] bytes) {
            String result = null;
            // As in mRsphandler, a body that cannot be decoded goes to onFailure and result stays
            // null, so handleWineEdit is skipped.
            try {
                result = new String(bytes, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                logMsg("test", "result:Exception");
                onFailure(i, headers, bytes, null);
            }
            logMsg("test", "wine Profile result:" + result);
            //判断是否是事件请求，如果是，则关闭Dialog
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result != null) {
                handleWineEdit(result);
            }
        }

        @Override
        public void onFailure(int i, org.apache.http.Header[] headers, byte[] bytes, Throwable throwable) {
            //判断是否是事件请求，如果是，则关闭Dialog
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Unlike the detail request, a failed edit offers no retry; the screen keeps its old
            // values, because setEditResult runs only on success.
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_request_to_server_has_failed), getString(R.string.ok), null);
        }
    };


    final void handleWineEdit(String str) {
        LogHelper.i("test", "getWineDetail==" + str);
        Gson gson = new Gson();
        UserData userData = null;
        try {
            userData = gson.fromJson(str, UserData.class);
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getResources().getString(R.string.server_err), getResources().getString(R.string.ok), null);
            return;
        }
        LogHelper.i("test", "editUserData==" + str);
        if (userData != null) {
            // Only status "200" applies the change locally; any other status shows the server's
            // msg and leaves the screen unchanged.
            if ("200".equals(userData.getStatus())) {
                if (mContext != null) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    setEditResult(requestCode);
                    dialog.dismiss();
                    DialogUtil.showTextToast(userData.getMsg(), mContext);
                }

            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog.dismiss();
                DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), userData.getMsg(), getString(R.string.ok), null);
            }
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_request_to_server_has_failed), getString(R.string.ok), null);
        }
    }

    /**
     * 更新展示的信息
     */
    private void setEditResult(int code) {
        // Only wine name, vintage and color write result_ fields and set isEdit; the other cases
        // refresh their view only. A blending edit has no case, so nothing changes on screen.
        switch (code) {
            case REQ_EDIT_WINE_NAME://wine name
                result_wine_name = wine_name;
                isEdit = true;
                break;
            case REQ_EDIT_VINTAGE://vintage
                tv_vintage.setText(vintage);
                result_vintage = vintage;
                isEdit = true;
                break;
            case REQ_EDIT_APPELLATION://appellation
                tv_appellation.setText(appellation);
                break;
            case REQ_EDIT_COLOR://color
                tv_color.setText(color);
                result_color=color;
                isEdit = true;
                break;
            case REQ_EDIT_TYPE://type
                tv_type.setText(type);
                break;
            case REQ_EDIT_RATING://rating
                tv_rating.setText(rating);
                break;
            case REQ_EDIT_AVERAGE_YIELD://average yield
                tv_average_yield.setText(average_yield);
                break;
            case REQ_EDIT_WINE_PRICE://wine price
                tv_wine_price.setText(wine_price);
                break;
            case REQ_EDIT_TIPS://edit wine tip
                tv_tips.setText(tips);
                break;
            case REQ_EDIT_INFO://edit brief introduction
                tv_info.setText(info);
                break;
            case REQ_EDIT_FOOD_PAIRINGS://edit food pairings
                tv_food_pairings.setText(food_pairings);
                break;
            case REQ_EDIT_ADVISED_DECANTING_TIME:
                // The two wheel values are recombined into one number for
                // WineUtils.setWineDuration. Example: duration_m 1 and duration_s 5 give 65.
                int i=duration_m*60+duration_s;
                String decantingTime = WineUtils.setWineDuration(String.valueOf(i),this);
                tv_advised_decanting_time.setText(decantingTime);
                break;
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The vintage is taken from the wheel's visible text and posted at once; the popup
            // closes before the server replies.
            vintage = popupVintageUtil.getWheel().getCurrentText();
            editWine(REQ_EDIT_VINTAGE);

            popupVintageUtil.closePopupWindow();
        }
    };


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // setResultValue finishes the activity, and super.onKeyUp still runs afterwards.
                setResultValue();
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void setResultValue() {
        if (isEdit) {//false没操作足酒品资料
            Intent intent = new Intent();
            result_wine_id = wine_id;
            intent.putExtra("position", result_position);
            intent.putExtra("vintage", result_vintage);
            intent.putExtra("wine_name", result_wine_name);
            intent.putExtra("cover_url", result_cover_url);
            intent.putExtra("wine_id", result_wine_id);
            intent.putExtra("color", result_color);
            // Result code 10 is set only when isEdit is true; otherwise the caller gets no result
            // from this method.
            setResult(10, intent);
        }
        this.finish();
    }

    private void editHandler(int edit_info, String edit_name, TextView view) {
        requestCode = edit_info;
        Intent intent = new Intent(WineProfile.this, EditActivity.class);
        intent.putExtra("edit_name", edit_name);//edit internal设置展示的标题
        // The current text is passed trimmed so that EditActivity opens prefilled; its reply
        // returns under the same request code as "edit_value".
        intent.putExtra("edit_value", view.getText().toString().trim());//EditActivity可以通过getStringExtra("edit_value")获取上一任务传过来的字符串值
        startActivityForResult(intent, requestCode);
    }


    //醒酒时间
    private List<String> timeHour,timeMin;
    private TextView tv_Hour, tv_Min;
    private PopupWindow popupWindow;
    private Button btn_ok,btn_cancel;
    WheelAdapter hourAdapter,minAdapter;
    /**
     * A single loading dialog shared by every request; showLoadingDialog replaces it, and the
     * response handlers dismiss it.
     */
    Dialog dialog;

    /**
     * 展示时间选择控件
     */
    public void showPopupDecantTime() {
        // Closing any open popup first means repeated taps do not stack windows. The adapters are
        // rebuilt on each open.
        closePopupWindow();
        //醒酒弹出器
        initLoadData();
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.popwindow_duration, null);
        btn_ok = (Button) view.findViewById(R.id.btn_yes);
        btn_cancel = (Button) view.findViewById(R.id.btn_no);
        final WheelWhiteView wheelView_hour = (WheelWhiteView) view.findViewById(R.id.wheelView3);
        final WheelWhiteView wheelView_min = (WheelWhiteView) view.findViewById(R.id.wheelView4);
        wheelView_hour.setADDITIONAL_ITEM_HEIGHT(mContext.getResources().getInteger(R.integer.ADDITIONAL_ITEM_HEIGHT_nor));
        wheelView_hour.setADDITIONAL_ITEMS_SPACE(mContext.getResources().getInteger(R.integer.ADDITIONAL_ITEMS_SPACE_nor));
        wheelView_hour.setTEXT_SIZE(mContext.getResources().getInteger(R.integer.textSize_nor));
        wheelView_hour.setPADDING(mContext.getResources().getInteger(R.integer.padding_nor));
        wheelView_hour.setVALUE_TEXT_COLOR(0xffA62A72);
        wheelView_hour.setITEMS_TEXT_COLOR(0xff888888);
        wheelView_min.setADDITIONAL_ITEM_HEIGHT(mContext.getResources().getInteger(R.integer.ADDITIONAL_ITEM_HEIGHT_nor));
        wheelView_min.setADDITIONAL_ITEMS_SPACE(mContext.getResources().getInteger(R.integer.ADDITIONAL_ITEMS_SPACE_nor));
        wheelView_min.setTEXT_SIZE(mContext.getResources().getInteger(R.integer.textSize_nor));
        wheelView_min.setPADDING(mContext.getResources().getInteger(R.integer.padding_nor));
        wheelView_min.setVALUE_TEXT_COLOR(0xff000000);
        wheelView_min.setITEMS_TEXT_COLOR(0xff888888);
        wheelView_hour.setAdapter(hourAdapter);
        wheelView_min.setAdapter(minAdapter);
        wheelView_hour.setVisibility(View.VISIBLE);
        wheelView_min.setVisibility(View.VISIBLE);
        // Cyclic wheels wrap from 23 back to 0 and from 59 back to 00.
        wheelView_hour.setCyclic(true);
        wheelView_min.setCyclic(true);
        // The wheels start at the advised decanting time shown on the profile.
        try {
            wheelView_hour.setCurrentItem(duration_m);
            wheelView_min.setCurrentItem(duration_s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                duration_m= Integer.valueOf(wheelView_hour.getCurrentText());
                duration_s= Integer.valueOf(wheelView_min.getCurrentText());
                // A choice of 0 and 0 leaves the popup open and sends nothing.
                if(duration_m==0&&duration_s==0){
                    return;
                }
                editWine(REQ_EDIT_ADVISED_DECANTING_TIME);
                closePopupWindow();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });
        // A focusable popup covering the whole window, anchored at the top of the header back
        // view.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(iv_back, Gravity.TOP, 0, 0);
    }
    private void initLoadData() {
        timeHour = new ArrayList<String>();
        // The hour labels are "0" to "23" and the minute labels "00" to "59", so each label's
        // number equals its index. Example: index 5 shows "05", which Integer.valueOf reads back
        // as 5.
        for (int i = 0; i < 24; i++) {
            timeHour.add(i + "");
        }
        timeMin = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            if (i <= 9) {
                timeMin.add("0" + i);
            } else {
                timeMin.add(i + "");
            }
        }
        hourAdapter = new ArrayWheelAdapter<String>(timeHour);
        minAdapter = new ArrayWheelAdapter<String>(timeMin);
    }

    final void closePopupWindow() {
        // Closes only the decanting popup; the vintage popup is closed through popupVintageUtil.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();//关闭PopupWindow
        }
    }

    private void initDecanting() {
        // Builds the same hour and minute adapters as initLoadData, so the wheels have data before
        // the first popup opens.
        timeHour = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            timeHour.add(i + "");
        }
        timeMin = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            if (i <= 9) {
                timeMin.add("0" + i);
            } else {
                timeMin.add(i + "");
            }
        }
        hourAdapter = new ArrayWheelAdapter<String>(timeHour);
        minAdapter = new ArrayWheelAdapter<String>(timeMin);
    }
}
