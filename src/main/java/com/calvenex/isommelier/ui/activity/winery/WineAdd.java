/*
 * Lets the user create a wine under a winery and returns the new wine to the screen that opened
 * it. The form's pickers are filled from server lists: getWineTypes runs at start and enables the
 * type picker, and choosing a type requests its categories and, for type id "1", its grapes. Each
 * list handler enables its control only once its data has arrived. A label photo goes from the
 * picker popup through onActivityResult, compression, upLoadImgCache and handlerDataFile, which
 * stores the server's image name in upload_label. addWine then checks the form and posts it,
 * handleWineDetail copies the reply into the result fields, and setResultValue hands them back and
 * closes the screen.
 */
package com.calvenex.isommelier.ui.activity.winery;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.b.a.a.h;
import com.google.gson.Gson;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.CreateImageCacheData;
import com.calvenex.isommelier.bean.WineDetailData;
import com.calvenex.isommelier.bean.WineTypes;
import com.calvenex.isommelier.bean.WineTypesCategory;
import com.calvenex.isommelier.bean.WineTypesCategoryGrapes;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.activity.LocationActivity;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.FileUtil;
import com.calvenex.isommelier.util.ImageUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.PopupDecantUtil;
import com.calvenex.isommelier.util.PopupImageUtil;
import com.calvenex.isommelier.util.PopupVintageUtil;
import com.calvenex.isommelier.util.WineDialogUtils;
import com.calvenex.isommelier.view.MultiChooseMenuDialog;
import com.calvenex.isommelier.view.ProcessImageView;
import com.calvenex.isommelier.view.SingleChooseMenuDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

public class WineAdd extends BaseNormalActivity {
    /**
     * Taken from the launching Intent and kept across recreation through the saved-state bundle;
     * winery_name, country and city are passed back unchanged in the result Intent.
     */
    private String winery_id, winery_name, country, city;
    private TextView tv_country, tv_duration, tv_type, tv_grapes,
            tv_color_hint, tv_type_hint, tv_grapes_hint, tv_alcohol;
    /**
     * Set to REQ_LABEL just before the photo popup opens and to REQ_COUNTRY before the country
     * picker starts; the image callbacks pass it on to upLoadImgCache, and setUploadFileName only
     * acts when it equals REQ_LABEL.
     */
    private int requestCode;
    private int requestType = 0;
    private static final int REQ_LABEL = 12, REQ_COUNTRY = 112;
    private Button btn_save;
    private ImageView iv_plus_sign, iv_head_sub_back;
    private LinearLayout ll_wine_photo_tips, ll_wine_photo;
    TextView tv_category_hint, tv_category;
    /**
     * str_type holds the chosen type id and str_category the chosen category id; both stay null
     * until picked, and validData rejects either one while it is empty.
     */
    String str_type, str_category;
    /**
     * Comma-joined ids of the checked grapes, for example "3,7"; sent only when the type id is
     * "1".
     */
    String str_grapes;
    String str_alcohol;
    /**
     * One map per grape with the keys "name", "id" and a Boolean "checked"; grapesHandler rebuilds
     * it on every successful reply, and the grape dialog's callback reads the checked flags from
     * it.
     */
    List<HashMap<String, Object>> grapesDatas;
    /**
     * Temp image path: the camera writes here, callbackImageFormCamera then points it at a
     * compressed copy, and the album path compresses into it.
     */
    private String capturePath;
    private PopupVintageUtil popupVintageUtil;
    private String country_name, country_id;
    private SharedPreferences imagePreferences;
    private EditText et_wine_name, et_appellation;
    private TextView tv_vintage, tv_color;
    /**
     * Starts empty so that validData asks for a label photo; only setUploadFileName fills it, with
     * the image name returned by a successful upload.
     */
    private String upload_label = "";
    /**
     * Filled from the add reply in handleWineDetail and read only by setResultValue.
     */
    private String result_wine_name, result_wine_id, result_cover_url,
            result_vintage, winery_image, result_vintage_id,
            result_language_code;
    /**
     * Becomes true only after the server accepts the wine; until then setResultValue closes the
     * screen without setting a result.
     */
    private Boolean isAdd = false;
    private ProcessImageView piv_wine_photo_pragress;
    /**
     * Downsampled label preview; handlerDataFile accepts an uploaded image name only while this is
     * non-null.
     */
    private Bitmap cameraBitmap;
    /**
     * The loading dialog opened by showLoadingDialog; the response handlers dismiss it.
     */
    Dialog dialog;
    /**
     * async_requestCode and bitmap keep the arguments of the last upload so that handlerDataFile
     * can pass them on when the reply arrives.
     */
    int async_requestCode;
    Bitmap bitmap;
    /**
     * Decant time as strings from the duration popup; addWine turns them into minutes.
     */
    String hour;
    String min;
    /**
     * Parallel arrays: a display name and its server id share the same index, so a picked position
     * selects both.
     */
    String[] type_category_array;
    String[] type_category_id_array;
    String[] type_array;
    String[] type_id_array;
    private String str_wine_name, str_appellation, str_vintage, str_color;
    String[] color_array;
    /**
     * Index of the last choice in each dialog, shown preselected when the dialog opens again;
     * color_array_position also indexes color_array_en.
     */
    int color_array_position = 0, type_array_position = 0,
            type_category_array_position = 0;
    /**
     * English color value sent to the server. Its order must match the displayed wine_color_array
     * resource, because one position indexes both arrays.
     */
    private final String[] color_array_en = { "Red", "Rose", "White" };
    private WineDetailData wineDetailData;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads back only the four winery values written in onSaveInstanceState; fields such as
        // str_type, country_id and upload_label are not in the bundle and start empty after
        // recreation.
        winery_id = savedInstanceState.getString("winery_id");
        winery_name = savedInstanceState.getString("winery_name");
        country = savedInstanceState.getString("country");
        city = savedInstanceState.getString("city");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the winery values from the Intent are saved, mirroring onRestoreInstanceState.
        outState.putString("winery_id", winery_id);
        outState.putString("winery_name", winery_name);
        outState.putString("country", country);
        outState.putString("city", city);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wine);
        initBanner(this, getString(R.string.ADD_WINE));
        // Views must be bound before bindListener and init run, because both of them use the view
        // fields.
        Intent intent = getIntent();
        winery_id = intent.getStringExtra("winery_id");
        winery_name = intent.getStringExtra("winery_name");
        country = intent.getStringExtra("country");
        city = intent.getStringExtra("city");
        bindViews();
        bindListener();
        init();
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before any picker opens, then dispatches on the clicked view's
        // id.
        BaseUtil.hideKey(tv_vintage, this);
        switch (v.getId()) {
        case R.id.tv_wine_category:
            SingleChooseMenuDialog dialog = new SingleChooseMenuDialog(mContext);
            dialog.setTitle(getString(R.string.select));

            dialog.setItems(type_array, type_array_position,
                    new SingleChooseMenuDialog.SelectCallBack() {
                        @Override
                        public void call(int position) {
                            // Picking a type resets everything that depends on it: the category
                            // and grape controls are dimmed, disabled and emptied, and
                            // str_category is cleared so a new category is required. The category
                            // request is started, and its handler re-enables the category control.
                            str_type = type_id_array[position];
                            tv_category.setText(type_array[position]);
                            type_array_position = position;
                            getWineTypesCategory(type_id_array[position]);
                            tv_type_hint.setAlpha(0.5f);
                            tv_grapes_hint.setAlpha(0.5f);
                            tv_type.setAlpha(0.5f);
                            tv_grapes.setAlpha(0.5f);
                            tv_grapes.setEnabled(false);
                            tv_type.setEnabled(false);
                            tv_type.setText("");
                            tv_grapes.setText("");
                            type_category_array = null;
                            str_category = null;
                            tv_grapes.setAlpha(0.5f);
                            tv_grapes.setEnabled(false);
                            tv_grapes.setText("");
                            // Only type id "1" loads the grape list and shows the color picker.
                            // Any other type hides and clears color and hides grapes, which
                            // matches loadInput and addWine sending color and grapes only for "1".
                            if ("1".equals(type_id_array[position])) {
                                getWineTypesVarietal(type_id_array[position]);
                                tv_color.setEnabled(true);
                                tv_color_hint.setAlpha(1.0f);
                                tv_color.setAlpha(1.0f);
                                tv_color.setVisibility(View.VISIBLE);
                                tv_color_hint.setVisibility(View.VISIBLE);
                            } else {
                                tv_color.setEnabled(false);
                                tv_color_hint.setAlpha(0.5f);
                                tv_color.setAlpha(0.5f);
                                tv_color.setText(null);
                                tv_color.setVisibility(View.GONE);
                                tv_color_hint.setVisibility(View.GONE);
                                tv_grapes.setVisibility(View.GONE);
                                tv_grapes_hint.setVisibility(View.GONE);
                            }
                        }
                    });

            dialog.show();

            break;
        case R.id.tv_wine_type:
            SingleChooseMenuDialog dialog1 = new SingleChooseMenuDialog(mContext);
            dialog1.setTitle(getString(R.string.select));
            // The category list comes from categoryHandler, and tv_type is enabled only after that
            // handler has filled it.
            dialog1.setItems(type_category_array, type_category_array_position,
                    new SingleChooseMenuDialog.SelectCallBack() {
                        @Override
                        public void call(int position) {
                            tv_type.setText(type_category_array[position]);
                            type_category_array_position = position;
                            str_category = type_category_id_array[position];
                        }
                    });
            dialog1.show();

            break;
        case R.id.ll_wine_photo:
            // A fresh temp path is handed to the image popup; camera output lands there, and album
            // images are compressed into it.
            requestCode = REQ_LABEL;
            capturePath = FileUtil.getSaveImageTempFile();
            new PopupImageUtil(this, ll_wine_photo)
                    .ShowPopPickImageView(capturePath);
            break;
        case R.id.tv_wine_grapes:

            MultiChooseMenuDialog dialog2 = new MultiChooseMenuDialog(mContext);
            dialog2.setTitle(getString(R.string.select));
            dialog2.setItems(grapesDatas,
                    new MultiChooseMenuDialog.MultiDataCallBack() {
                        @Override
                        public void call() {
                            // Builds names and ids in step. For example, with items A (id 3) and B
                            // (id 7) checked, the text is "A,B" and str_grapes is "3,7"; with
                            // nothing checked both are empty.
                            StringBuilder sBuilder = new StringBuilder();
                            StringBuilder sBuilder_id = new StringBuilder();
                            for (int i = 0; i < grapesDatas.size(); i++) {
                                // The cast holds because grapesHandler stores a Boolean under
                                // "checked" in every map.
                                if ((Boolean) grapesDatas.get(i).get("checked")) {
                                    sBuilder.append(grapesDatas.get(i).get("name")
                                            + ",");
                                    sBuilder_id.append(grapesDatas.get(i).get("id")
                                            + ",");
                                }
                            }
                            // Drop the trailing comma, if anything was checked
                            if (sBuilder.length() > 0) {
                                sBuilder.delete(sBuilder.length() - 1,
                                        sBuilder.length());
                            }
                            if (sBuilder_id.length() > 0) {
                                sBuilder_id.delete(sBuilder_id.length() - 1,
                                        sBuilder_id.length());
                            }
                            tv_grapes.setText(sBuilder.toString());
                            str_grapes = sBuilder_id.toString();
                        }
                    });
            dialog2.show();
            break;
        case R.id.tv_wine_color:
            SingleChooseMenuDialog dialog3 = new SingleChooseMenuDialog(mContext);
            dialog3.setTitle(getString(R.string.select));
            dialog3.setItems(color_array, color_array_position,
                    new SingleChooseMenuDialog.SelectCallBack() {
                        @Override
                        public void call(int position) {
                            tv_color.setText(color_array[position]);
                            color_array_position = position;
                        }
                    });
            dialog3.show();
            break;
        case R.id.tv_country:
            // The chosen country comes back in the REQ_COUNTRY branch of onActivityResult.
            requestCode = REQ_COUNTRY;
            Intent intent2 = new Intent(mContext, LocationActivity.class);
            startActivityForResult(intent2, requestCode);
            break;
        case R.id.tv_vintage:
            // The popup is given tv_vintage; loadInput later reads the vintage from that view's
            // text.
            popupVintageUtil = new PopupVintageUtil(this, tv_vintage,
                    iv_head_sub_back);
            popupVintageUtil.showPopupVintageView();
            break;
        case R.id.tv_alcohol:
            // The dialog gets the current type and alcohol value; the callback stores the new
            // value both for display and for the add request.
            WineDialogUtils.showWineAlcoholDialog(mContext, str_type,
                    str_alcohol, new WineDialogUtils.DataCallBack() {
                        @Override
                        public void callBack(String str_type,
                                String str_data) {
                            str_alcohol = str_data;
                            tv_alcohol.setText(str_data);
                        }
                    });
            break;
        case R.id.tv_duration:
            // The previous hour and minute are passed in so the popup can start from them. For
            // example, a callback of "2" and "30" shows 2, the Hr string, 30 and the min string,
            // and addWine later sends 150.
            PopupDecantUtil decantUtil = new PopupDecantUtil(mContext, hour,
                    min, iv_head_sub_back,
                    new PopupDecantUtil.DecantTimeCallBack() {
                        @Override
                        public void call(String hour_data, String min_data) {
                            hour = hour_data;
                            min = min_data;
                            tv_duration.setText(hour
                                    + getString(R.string.Hr) + min
                                    + getString(R.string.min));
                        }
                    });
            decantUtil.showPopupDurationView();
            break;
        case R.id.btn_save:
            addWine();
            break;
        case R.id.iv_head_sub_back:
            // The header back icon behaves like the hardware back key.
            setResultValue();
            break;
        }
    }

    private void loadInput() {
        // Copies the form into the str_ fields that validData checks and addWine sends; it must
        // run before both.
        str_wine_name = et_wine_name.getText().toString().trim();
        str_vintage = tv_vintage.getText().toString().trim();
        str_appellation = et_appellation.getText().toString().trim();
        // Color applies only to type "1" and uses the English value at the last picked position;
        // if no color was ever picked, position 0 gives "Red".
        if ("1".equals(str_type)) {
            str_color = color_array_en[color_array_position];
        } else {
            str_color = "";
        }
    }

    @Override
    protected void bindViews() {
        et_wine_name = (EditText) findViewById(R.id.et_wine_name);
        et_wine_name = (EditText) findViewById(R.id.et_wine_name);
        tv_vintage = (TextView) findViewById(R.id.tv_vintage);
        et_appellation = (EditText) findViewById(R.id.et_appellation);
        tv_color = (TextView) findViewById(R.id.tv_wine_color);
        tv_type = (TextView) findViewById(R.id.tv_wine_type);
        tv_alcohol = (TextView) findViewById(R.id.tv_alcohol);
        tv_category = (TextView) findViewById(R.id.tv_wine_category);
        tv_type = (TextView) findViewById(R.id.tv_wine_type);
        tv_grapes = (TextView) findViewById(R.id.tv_wine_grapes);
        tv_country = (TextView) findViewById(R.id.tv_country);
        tv_color_hint = (TextView) findViewById(R.id.tv_color_hint);
        tv_duration = (TextView) findViewById(R.id.tv_duration);
        tv_type_hint = (TextView) findViewById(R.id.tv_wine_type_hint);
        tv_grapes_hint = (TextView) findViewById(R.id.tv_wine_grapes_hint);
        tv_category_hint = (TextView) findViewById(R.id.tv_wine_category_hint);

        btn_save = (Button) findViewById(R.id.btn_save);
        iv_head_sub_back = (ImageView) findViewById(R.id.iv_head_sub_back);
        iv_plus_sign = (ImageView) findViewById(R.id.iv_plus_sign_wine);
        ll_wine_photo_tips = (LinearLayout) findViewById(R.id.ll_wine_photo_tips);
        ll_wine_photo = (LinearLayout) findViewById(R.id.ll_wine_photo);
        piv_wine_photo_pragress = (ProcessImageView) findViewById(R.id.piv_wine_photo_pragress);

    }

    @Override
    protected void bindListener() {
        // The activity itself handles every click in onClick.
        ll_wine_photo.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        iv_head_sub_back.setOnClickListener(this);
        tv_color.setOnClickListener(this);
        tv_type.setOnClickListener(this);
        tv_vintage.setOnClickListener(this);
        tv_alcohol.setOnClickListener(this);
        tv_category.setOnClickListener(this);
        tv_type.setOnClickListener(this);
        tv_grapes.setOnClickListener(this);
        tv_country.setOnClickListener(this);
        tv_duration.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // Loads the color names and starts the type request. The category, type, grape and color
        // controls start dimmed and disabled, and the list handlers enable them as their data
        // arrives.
        color_array = mRS.getStringArray(R.array.wine_color_array);
        getWineTypes();
        tv_category_hint.setAlpha(0.5f);
        tv_category.setEnabled(false);
        tv_category.setAlpha(0.5f);
        tv_type_hint.setAlpha(0.5f);
        tv_grapes_hint.setAlpha(0.5f);
        tv_type.setAlpha(0.5f);
        tv_grapes.setAlpha(0.5f);
        tv_grapes.setEnabled(false);
        tv_type.setEnabled(false);
        tv_color.setEnabled(false);
        tv_color_hint.setAlpha(0.5f);
        tv_color.setAlpha(0.5f);
    }

    /**
     * Handles picked images (camera or album) and the selected country.
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first switch dispatches image results, code 1 to callbackImageFormCamera and 2 to
        // callbackImageFormAlbum, without looking at resultCode; the second switch handles the
        // country result only on RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);

        LogHelper.i("test", "requestType==" + requestType);
        LogHelper.i("test", "requestCode==" + requestCode);
        switch (requestCode) {
        case 1:
            LogHelper.i("test", "requestCode2==" + requestCode);
            callbackImageFormCamera();
            break;
        case 2:
            LogHelper.i("test", "requestCode2==" + requestCode);
            callbackImageFormAlbum(data);
            break;
        default:
            break;
        }
        switch (requestCode) {

        case REQ_COUNTRY:
            if (resultCode == RESULT_OK) {
                // The name is shown to the user, while country_id is what addWine sends and
                // validData requires.
                country_name = data.getStringExtra("country_name");
                country_id = data.getStringExtra("country_id");
                tv_country.setText(country_name);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Uploads the picked image to the server image cache
     */
    private void upLoadImgCache(int async_requestCode, String capturePath,
            Bitmap bitmap) throws IOException {
        // Uploads the compressed label file as a multipart request with user id, token, file name
        // and language.
        File f = new File(capturePath);
        // The error is shown when the path is empty or no file exists at it. Any other case
        // goes on to upload.
        if (BaseUtil.isNull(capturePath) || !f.exists()) {
            // An empty path or a missing file only shows the select-an-image notice, and no
            // request is made.
            if (mContext != null) {
                DialogUtil.showTipErrorDialog(mContext,
                        getString(R.string.Notice),
                        getString(R.string.please_select_one_image),
                        getString(R.string.ok), null);
            }
            return;
        } else {
            if (mContext != null) {
                // Stores the code and preview bitmap for handlerDataFile, which passes them to
                // setUploadFileName once the server returns an image name.
                this.async_requestCode = async_requestCode;
                this.bitmap = bitmap;
                App mApp = this.mApp;
                RequestParams params = new RequestParams();
                params.put("user_id", mApp.getUser_2().getData().getId());
                params.put("token", mApp.getUser_2().getData().getToken());
                params.put("userfile_name", f.getName());
                params.put("uploadImages", f);
                params.put("lang", App.Accept_Language);
                // The progress view replaces the photo placeholder while the upload runs;
                // handlerDataFile or onFailure restores the placeholder when the upload does not
                // succeed.
                piv_wine_photo_pragress.setVisibility(View.VISIBLE);
                ll_wine_photo_tips.setVisibility(View.GONE);
                iv_plus_sign.setVisibility(View.GONE);
                doApiRequest("https://api.cellar.example/v4/Api/App/createImageCache", params, "POST",
                        mRsphandlerFile);
            }
        }
    }

    /**
     * Callback for the label upload: onSuccess decodes the body as UTF-8 and passes it to
     * handlerDataFile, and onProgress drives the progress view.
     */
    h mRsphandlerFile = new h() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            String result = null;
            try {
                result = new String(responseBody, "UTF-8");
            } catch (Exception e1) {
                e1.printStackTrace();
                logMsg("test", "result:" + "Exception");
            }
            logMsg("test", "file result:" + result);
            if (result != null) {
                handlerDataFile(result);
            }

        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            super.onProgress(bytesWritten, totalSize);
            // Percentage of bytes sent, for example 51200 of 204800 gives 0.25 and shows 25.
            final float downProcess = bytesWritten / (float) totalSize;
            piv_wine_photo_pragress.setProgress((int) (downProcess * 100));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
            // Restores the photo placeholder and reports the failure; upload_label keeps its
            // earlier value.
            piv_wine_photo_pragress.setVisibility(View.GONE);
            ll_wine_photo_tips.setVisibility(View.VISIBLE);
            iv_plus_sign.setVisibility(View.VISIBLE);
            DialogUtil.showTipErrorDialog(mContext,
                    getString(R.string.Notice),
                    getString(R.string.the_request_to_server_has_failed),
                    getString(R.string.ok), null);
        }
    };

    /**
     * Parses the upload reply. When the status is "200" and a preview bitmap and image name are
     * both present, it passes the name on to setUploadFileName; otherwise it restores the
     * placeholder. The server message is shown as a toast in either status case.
     */
    final void handlerDataFile(String result) {
        if (mContext != null) {
            if (dialog != null) {
                dialog.dismiss();
            }
            Gson gson = new Gson();
            LogHelper.i("test", "imageUpdate:" + result);
            CreateImageCacheData data = null;
            try {
                // A reply that is not valid JSON for CreateImageCacheData shows a server error and
                // stops here.
                data = gson.fromJson(result, CreateImageCacheData.class);
            } catch (Exception e) {
                e.printStackTrace();
                if (dialog != null) {
                    dialog.dismiss();
                }
                DialogUtil.showTipErrorDialog(mContext,
                        getString(R.string.Notice),
                        getResources().getString(R.string.server_err),
                        getResources().getString(R.string.ok), null);
                return;
            }
            if (data != null) {
                if ("200".equals(data.getStatus())) {
                    updateLoadOver(data.getMsg());
                    if (cameraBitmap != null
                            && !BaseUtil.isNull(data.getImage())) {
                        String image = data.getImage();
                        LogHelper.i("test", "upLoadImg==" + requestCode + ":"
                                + image);
                        setUploadFileName(image, async_requestCode,
                                bitmap);
                    } else {
                        piv_wine_photo_pragress.setVisibility(View.GONE);
                        ll_wine_photo_tips.setVisibility(View.VISIBLE);
                        iv_plus_sign.setVisibility(View.VISIBLE);
                    }
                } else {
                    updateLoadOver(data.getMsg());
                    piv_wine_photo_pragress.setVisibility(View.GONE);
                    ll_wine_photo_tips.setVisibility(View.VISIBLE);
                    iv_plus_sign.setVisibility(View.VISIBLE);
                }
            } else {
                // A null parse result only shows the failure toast.
                updateLoadOver(getString(R.string.the_request_to_server_has_failed));
            }
        }

    }

    /**
     * Callback for the add request; each outcome dismisses the loading dialog before showing its
     * result.
     */
    h mRsphandler = new h() {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            String result = null;
            try {
                result = new String(responseBody, "UTF-8");
            } catch (Exception e1) {
                e1.printStackTrace();
                logMsg("test", "result:" + "Exception");
                // A decode failure is routed to onFailure, so the user gets the retry dialog;
                // result stays null, so handleWineDetail is skipped.
                this.onFailure(statusCode, headers, responseBody, null);
            }
            logMsg("test", "wine add result:" + result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result != null) {
                handleWineDetail(result);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cancel closes the screen without a result, and retry runs addWine again, which
            // rereads the form.
            ShowSweetChooseDialog(null,
                    getString(R.string.the_request_to_server_has_failed),
                    getString(R.string.cancel),
                    new SweetAlertDialog.OnSweetClickListener() {

                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            finish();
                        }
                    }, getString(R.string.retry),
                    new SweetAlertDialog.OnSweetClickListener() {

                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            addWine();
                        }
                    });

        }
    };

    /**
     * Back key returns the result
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back sets the result (when a wine was added) and finishes before the key is passed on to
        // the base class.
        case KeyEvent.KEYCODE_BACK:
            setResultValue();
            break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns the added wine to the calling page and closes this one
     */
    private void setResultValue() {
        // The result Intent is built only after a successful add; either way the screen finishes.
        if (isAdd) {
            Intent intent = new Intent();
            intent.putExtra("wine_name", result_wine_name);
            intent.putExtra("wine_id", result_wine_id);
            intent.putExtra("vintage", result_vintage);
            intent.putExtra("wine_image", result_cover_url);
            intent.putExtra("winery_name", winery_name);
            intent.putExtra("color", str_color);
            intent.putExtra("country", country);
            intent.putExtra("winery_image", winery_image);
            intent.putExtra("city", city);
            intent.putExtra("vintage_id", result_vintage_id);
            intent.putExtra("language_code", result_language_code);
            LogHelper.i("test", "vintage_id==" + result_vintage_id);
            // The caller receives ADD_SUCCESS together with the new wine's fields and the winery
            // values from the launching Intent.
            setResult(ADD_SUCCESS, intent);
        }
        finish();
    }

    final private int ADD_SUCCESS = 10;

    /**
     * Checks the network first, then loads and validates the form, and only then posts the add
     * request.
     */
    final void addWine() {
        if (!NetUtil.isNetConnetced(mContext)) {
            DialogUtil.showTipErrorDialog(mContext,
                    getString(R.string.Notice),
                    getString(R.string.network_is_disconnected),
                    getString(R.string.ok), null);
        } else {
            loadInput();
            if (validData()) {
                App mApp = this.mApp;
                ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("user_id", mApp.getUser_2()
                        .getData().getId()));
                params.add(new BasicNameValuePair("token", mApp.getUser_2()
                        .getData().getToken()));
                params.add(new BasicNameValuePair("winery_id", winery_id));
                params.add(new BasicNameValuePair("user_type", mApp
                        .getUser_2().getData().getUser_type()));
                params.add(new BasicNameValuePair("language_code",
                        App.Accept_Language));
                params.add(new BasicNameValuePair("lang", App.Accept_Language));
                params.add(new BasicNameValuePair("wine_name", str_wine_name));
                params.add(new BasicNameValuePair("vintage", str_vintage));
                params.add(new BasicNameValuePair("appellation", str_appellation));
                params.add(new BasicNameValuePair("alcohol", str_alcohol));
                params.add(new BasicNameValuePair("country_id", country_id));

                int duration;
                // Duration in minutes is hour × 60 + min; for example, "1" and "45" give 105.
                duration = Integer.parseInt(hour) * 60
                        + Integer.parseInt(min);
                params.add(new BasicNameValuePair("duration", String
                        .valueOf(duration)));
                // Color and grape ids are added only for type "1", matching the pickers that
                // onClick enables for that type.
                if ("1".equals(str_type)) {
                    params.add(new BasicNameValuePair("color", str_color));
                    params.add(new BasicNameValuePair("wine_varietal_ids",
                            str_grapes));
                }
                params.add(new BasicNameValuePair("type_id", str_type));
                params.add(new BasicNameValuePair("category_id", str_category));
                params.add(new BasicNameValuePair("label_img_input",
                        upload_label));
                // Save stays unclickable while the request runs so it cannot be sent twice;
                // handleWineDetail makes it clickable again on its error paths.
                btn_save.setClickable(false);
                showLoadingDialog(getString(R.string.loading));
                doApiRequest("https://api.cellar.example/v4/Api/App/addWine", params, "POST", mRsphandler);
            }
        }
    }

    /**
     * Parses the add reply. On status "200" it copies the returned wine detail into the result
     * fields, sets isAdd, then returns them through setResultValue and shows the server message.
     * Any other status re-enables save and shows the server message, and any exception while
     * parsing or reading the detail is caught and re-enables save.
     */
    final void handleWineDetail(String result) {
        LogHelper.i("test", "getWineDetail==" + result);
        try {
            Gson gson = new Gson();
            wineDetailData = null;
            wineDetailData = gson.fromJson(result, WineDetailData.class);
            if (dialog != null) {
                dialog.dismiss();
            }
            if (wineDetailData != null) {
                if ("200".equals(wineDetailData.getStatus())) {
                    if (mContext != null) {
                        result_cover_url = wineDetailData.getWine_detail()
                                .getLabel_img();
                        result_wine_id = wineDetailData.getWine_detail()
                                .getWine_id();
                        result_wine_name = wineDetailData.getWine_detail()
                                .getWine_name();
                        result_vintage = wineDetailData.getWine_detail()
                                .getVintage();
                        winery_image = wineDetailData.getWine_detail()
                                .getWineryImage();
                        result_vintage_id = wineDetailData.getWine_detail()
                                .getVintage_id();
                        result_language_code = wineDetailData.getWine_detail()
                                .getLanguage_code();
                        isAdd = true;
                        setResultValue();
                        showToast(wineDetailData.getMsg());
                    }
                } else {
                    btn_save.setClickable(true);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    DialogUtil.showTipErrorDialog(mContext,
                            getString(R.string.Notice), wineDetailData.getMsg(),
                            getString(R.string.ok), null);
                }
            } else {
                btn_save.setClickable(true);
                dialog.dismiss();
                DialogUtil.showTipErrorDialog(mContext,
                        getString(R.string.Notice),
                        getString(R.string.the_request_to_server_has_failed),
                        getString(R.string.ok), null);

            }

        } catch (Exception e) {
            e.printStackTrace();
            if (dialog != null) {
                dialog.dismiss();
            }
            btn_save.setClickable(true);
        }
    }

    private boolean validData() {
        // Checks run in a fixed order (name, country, type, category, hour, label) and stop at the
        // first missing one; only the label check has its own message.
        if (BaseUtil.isNull(str_wine_name)) {
            DialogUtil.showTipErrorDialog(mContext,
                    getString(R.string.Notice),
                    getString(R.string.please_enter_the_required_information),
                    getString(R.string.ok), null);
            return false;
        } else if (BaseUtil.isNull(country_id)) {
            DialogUtil.showTipErrorDialog(mContext,
                    getString(R.string.Notice),
                    getString(R.string.please_enter_the_required_information),
                    getString(R.string.ok), null);
            return false;
        } else if (BaseUtil.isNull(str_type)) {
            DialogUtil.showTipErrorDialog(mContext,
                    getString(R.string.Notice),
                    getString(R.string.please_enter_the_required_information),
                    getString(R.string.ok), null);
            return false;
        } else if (BaseUtil.isNull(str_category)) {
            DialogUtil.showTipErrorDialog(mContext,
                    getString(R.string.Notice),
                    getString(R.string.please_enter_the_required_information),
                    getString(R.string.ok), null);
            return false;
        } else if (BaseUtil.isNull(hour)) {
            DialogUtil.showTipErrorDialog(mContext,
                    getString(R.string.Notice),
                    getString(R.string.please_enter_the_required_information),
                    getString(R.string.ok), null);
            return false;
        } else if (BaseUtil.isNull(upload_label)) {
            DialogUtil.showTipErrorDialog(mContext,
                    getString(R.string.Notice),
                    getString(R.string.please_select_label_photo),
                    getString(R.string.ok), null);
            return false;
        }
        return true;
    }

    /**
     * Acts only for REQ_LABEL: it stores the server image name for addWine, hides the progress and
     * placeholder views and shows the bitmap as the photo area's background. Other codes are
     * ignored.
     */
    private void setUploadFileName(String upload_label, int async_requestCode,
            Bitmap bitmap) {
        LogHelper.i("test", "setBackImage==" + requestCode + ":" + upload_label);
        BitmapDrawable d;
        switch (async_requestCode) {
        case REQ_LABEL:
            this.upload_label = upload_label;
            piv_wine_photo_pragress.setVisibility(View.GONE);
            ll_wine_photo_tips.setVisibility(View.GONE);
            iv_plus_sign.setVisibility(View.GONE);
            d = new BitmapDrawable(bitmap);
            ll_wine_photo.setBackgroundDrawable(d);
            break;
        }
    }

    public void callbackImageFormCamera() {
        // Without mounted external storage it only logs; the camera file is not read.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String msg1 = getString(R.string.sdcard_is_not_avaliable_write_right_now);
            LogHelper.i("TestFile", msg1);
        } else {
            try {
                // Decodes a preview within 500×600 from the camera file, then writes a compressed
                // copy to a new temp path; that copy, not the original, is uploaded.
                cameraBitmap = ImageUtil.getSmallBitmap(capturePath,
                        500, 600);
                String oldPath = capturePath;
                capturePath = FileUtil.getSaveImageTempFile();
                ImageUtil.saveCompressBitmap(oldPath, capturePath, 500, 600);
                if (cameraBitmap != null) {
                    // upload image
                    upLoadImgCache(requestCode, capturePath, cameraBitmap);
                }
                if (imagePreferences != null) {
                    imagePreferences.edit().putString("ImagePath", capturePath).commit();
                }
                // The original camera file is deleted after the compressed copy is made.
                File file = new File(oldPath);
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves the picked image's Uri to a file path, compresses it into capturePath and uploads
     * it; a null Intent does nothing.
     */
    public void callbackImageFormAlbum(Intent data) {
        String path = null, oldStr = null;
        if (data != null) {
            Uri uri = Uri.parse(data.getDataString());
            Cursor cursor = mContext.getContentResolver().query(uri, null, null,
                    null, null);
            cursor.moveToFirst();
            // The path is taken from the data column of the first row of the query.
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // The path comes from the data column of the first row; if that column is missing, an
            // empty path is used and it falls through to the copy branch below.
            oldStr = dataIndex >= 0 ? cursor.getString(dataIndex) : "";
            cursor.close();
            path = oldStr;
            if (cameraBitmap != null) {
                cameraBitmap = null;
            }
            // Images outside external storage are copied to a temp file first
            boolean isDeleteFile = false;
            // Paths under neither "/storage/" nor "/mnt/sdcard" are decoded from the Uri and
            // written to a temp file, which is deleted once it has been compressed.
            if (!oldStr.contains("/storage/")
                    && !oldStr.contains("/mnt/sdcard")) {
                try {
                    path = FileUtil.getSaveImageTempFile();
                    cameraBitmap = FileUtil.decodeUriAsBitmap(mContext, uri);
                    ImageUtil.saveImageFile(cameraBitmap, path);
                    isDeleteFile = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the copy fails, nothing is uploaded.
                    return;
                }
            }
            ImageUtil
                    .saveCompressBitmap(path, capturePath, 500, 600);
            cameraBitmap = ImageUtil.getSmallBitmap(path, 500, 600);
            if (isDeleteFile) {
                File f = new File(path);
                f.delete();
            }
            // Upload happens only when a preview could be decoded.
            if (cameraBitmap != null) {
                // upload image
                try {
                    upLoadImgCache(requestCode, capturePath, cameraBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void showLoadingDialog(String msg) {
        // Dismisses any previous loading dialog, so the dialog field always refers to the one
        // showing.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogUtil.createLoadingDialog(this, msg, false);
        dialog.show();
    }

    private void updateLoadOver(String msg) {
        // Shows a toast only while the context is still set.
        if (mContext != null) {
            showToast(msg);
        }
    }

    // --------------------- Wine type, category and grape lists
    // -----------------------------
    private void getWineTypes() {
        // Requests the type list; wineTypeHandler fills the type arrays and enables the type
        // picker.
        RequestParams params = new RequestParams();
        params.put("user_id", mApp.getUser_2().getData().getId());
        params.put("token", mApp.getUser_2().getData().getToken());
        params.put("language_code", App.Accept_Language);
        doApiRequest("https://api.cellar.example/v4/Api/App/getWineTypes", params, "POST",
                wineTypeHandler);
    }

    /**
     * Builds the parallel type name and id arrays and enables the type picker. A parse error or a
     * failed request leaves the picker disabled and shows nothing.
     */
    h wineTypeHandler = new h() {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            String result = null;
            try {
                result = new String(responseBody, "UTF-8");
                logMsg("test", result);
                Gson gson = new Gson();
                WineTypes wineTypes = gson.fromJson(result, WineTypes.class);
                type_array = new String[wineTypes.getData().size()];
                type_id_array = new String[wineTypes.getData().size()];
                List<WineTypes.Data> datas = wineTypes.getData();
                for (int i = 0; i < datas.size(); i++) {
                    type_array[i] = datas.get(i).getType_name();
                    type_id_array[i] = datas.get(i).getType_id();
                }
                tv_category_hint.setAlpha(1f);
                tv_category.setAlpha(1f);
                tv_category.setEnabled(true);

            } catch (Exception e1) {
                e1.printStackTrace();

            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
        }
    };

    /**
     * Requests the categories for the chosen type id; categoryHandler fills the category arrays.
     */
    final void getWineTypesCategory(String type_id) {
        RequestParams params = new RequestParams();
        params.put("user_id", mApp.getUser_2().getData().getId());
        params.put("token", mApp.getUser_2().getData().getToken());
        params.put("language_code", App.Accept_Language);
        params.put("type_id", type_id);
        doApiRequest("https://api.cellar.example/v4/Api/App/getWineTypesCategory", params, "POST",
                categoryHandler);
    }

    h categoryHandler = new h() {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            String result = null;
            try {
                result = new String(responseBody, "UTF-8");
                logMsg("test", result);
                Gson gson = new Gson();
                WineTypesCategory wineTypesData = gson.fromJson(result,
                        WineTypesCategory.class);
                // Replaces the category arrays with the new type's list and only then enables
                // tv_type; errors leave it disabled.
                type_category_array = new String[wineTypesData.getData().size()];
                type_category_id_array = new String[wineTypesData.getData()
                        .size()];
                List<WineTypesCategory.Data> datas = wineTypesData.getData();
                for (int i = 0; i < datas.size(); i++) {
                    type_category_array[i] = datas.get(i).getCategory_name();
                    type_category_id_array[i] = datas.get(i).getCategory_id();
                }
                tv_type_hint.setAlpha(1f);
                tv_type.setAlpha(1f);
                tv_type.setEnabled(true);

            } catch (Exception e1) {
                e1.printStackTrace();
                logMsg("test", "result:" + "Exception");

            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
        }
    };

    h grapesHandler = new h() {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            String result = null;
            try {
                result = new String(responseBody, "UTF-8");
                logMsg("test", result);
                Gson gson = new Gson();
                WineTypesCategoryGrapes wineTypesVarietals = gson.fromJson(
                        result, WineTypesCategoryGrapes.class);
                HashMap<String, Object> map;
                // Builds a fresh list with every grape unchecked, so any earlier selection is
                // dropped. It also makes the grape views visible again after a non-"1" type hid
                // them.
                grapesDatas = new ArrayList<HashMap<String, Object>>();
                List<WineTypesCategoryGrapes.Data> datas = wineTypesVarietals
                        .getData();
                for (int i = 0; i < datas.size(); i++) {
                    map = new HashMap<String, Object>();
                    map.put("name", datas.get(i).getVarieal_name());
                    map.put("id", datas.get(i).getVarietal_id());
                    map.put("checked", false);
                    grapesDatas.add(map);
                }
                tv_grapes_hint.setAlpha(1f);
                tv_grapes.setAlpha(1f);
                tv_grapes.setEnabled(true);
                tv_grapes.setVisibility(View.VISIBLE);
                tv_grapes_hint.setVisibility(View.VISIBLE);

            } catch (Exception e1) {
                e1.printStackTrace();
                logMsg("test", "result:" + "Exception");

            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
        }
    };

    /**
     * Called only when the chosen type id is "1"; grapesHandler builds the grape list.
     */
    final void getWineTypesVarietal(String type_id) {
        RequestParams params = new RequestParams();
        params.put("user_id", mApp.getUser_2().getData().getId());
        params.put("token", mApp.getUser_2().getData().getToken());
        params.put("language_code", App.Accept_Language);
        params.put("type_id", type_id);
        doApiRequest("https://api.cellar.example/v4/Api/App/getWineTypesVarietal", params, "POST",
                grapesHandler);
    }
}
