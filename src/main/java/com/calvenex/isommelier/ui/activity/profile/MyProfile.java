/*
 * Shows the signed-in user's profile (names, email, country, user type and avatar) and lets the
 * user change the first name, last name, country and avatar. Name edits go through EditActivity
 * and the country through LocationActivity. Their results reach onActivityResult, which stores the
 * new value in a field and posts it with changeUesrData; mRsphandler and handlerData then copy it
 * into the App user object and the views. For the avatar, showTakePhoto prepares capturePath,
 * onActivityResult (codes 1 and 2) writes a compressed image there, and upLoadAvatar posts it for
 * mRsphandlerFile and handlerDataFile to apply. The requestCode field, capturePath, cameraBitmap
 * and the one shared dialog carry state between these steps.
 */
package com.calvenex.isommelier.ui.activity.profile;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.b.a.a.h;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.UpdateHeadImgData;
import com.calvenex.isommelier.bean.UserData;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.activity.EditActivity;
import com.calvenex.isommelier.ui.activity.LocationActivity;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.FileUtil;
import com.calvenex.isommelier.util.ImageUtil;
import com.calvenex.isommelier.util.LocationUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.PopupImageUtil;
import com.calvenex.isommelier.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Class description：我的资料
 */
public class MyProfile extends BaseNormalActivity {

    private RelativeLayout layout_changePassword;
    private LinearLayout layout_location, layout_first_name, layout_last_name;
    private RoundImageView iv_avatar;
    //修改后的名字
    private TextView tv_first_name, tv_last_name, tv_email, tv_location, tv_use_type;
    private RelativeLayout rl_avatar;
    /**
     * Shows the upload percentage; onProgress makes it visible, and the upload handler hides it
     * again on success or failure.
     */
    TextView tv_progress_value;
    /**
     * Single loading dialog shared by both requests. showLoadingDialog and upLoadAvatar dismiss
     * any previous one before replacing it, and the response handlers dismiss it.
     */
    Dialog dialog;

    /**
     * These codes serve as startActivityForResult request codes, as the type passed to
     * changeUesrData and as the switch key in setEditResult. They differ from the literal 1 and 2
     * handled for camera and gallery and from the permission code 100.
     */
    private final static int REQ_FIRST_NAME = 10;
    private final static int REQ_LAST_NAME = 20;
    private final static int REQ_LOCATION = 40;
    private App app;

    /**
     * Holds the last edit that was started; handlerData passes it to setEditResult, so it must
     * still name the saved field when the response arrives.
     */
    private int requestCode;
    /**
     * onActivityResult overwrites these with the edited values before posting, and setEditResult
     * reads them back after the server accepts.
     */
    private String firstName, lastName, email, location, country_id, country_name,use_type;

    /**
     * Downsized preview of the chosen image. The upload only starts when it is non-null, and after
     * a successful upload handlerDataFile shows it in iv_avatar.
     */
    private Bitmap cameraBitmap;

    private SharedPreferences imagePreferences;
    /**
     * Temporary file path set by showTakePhoto; after a pick or capture it holds the compressed
     * image that upLoadAvatar sends.
     */
    private String capturePath = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before bindListener and init, since both use the view fields it
        // assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        initBanner(this, getString(R.string.my_profile));
        bindViews();
        bindListener();
        init();

    }

    @Override
    protected void onResume() {

        // With no user in the App, the screen closes; super.onResume still runs afterwards.
        if (mApp.getUser_2() == null) {
            finish();
        }
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.layout_change_password:
                startActivity(new Intent(this, ChangePassword.class));
                break;
            case R.id.layout_location:
                requestCode = REQ_LOCATION;
                startActivityForResult(new Intent(this, LocationActivity.class), requestCode);
                break;

            //名字
            case R.id.layout_first_name:
                requestCode = REQ_FIRST_NAME;
                editHandler(requestCode, getString(R.string.first_name), tv_first_name);
                break;
            case R.id.layout_last_name:
                requestCode = REQ_LAST_NAME;
                editHandler(requestCode, getString(R.string.last_name), tv_last_name);
                break;
            // A default label in the middle is legal Java; the iv_avatar case below still matches
            // normally.
            default:
                break;

            case R.id.iv_avatar:
                // From API 23 on, camera and storage need runtime permission. The answer arrives
                // in onRequestPermissionsResult under code 100, which opens the picker only if
                // every permission was granted; older versions go straight to the picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    EasyPermissions.requestPermissions(this, "Need to apply for permission(access camera and storage).",
                            100, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    showTakePhoto();
                }
                break;
        }
    }

    private void showTakePhoto() {
        // Each opening of the picker gets a fresh temp path; onActivityResult case 1 reads the
        // camera image back from this same path.
        capturePath = FileUtil.getSaveImageTempFile();
        PopupImageUtil popupImageUtil = new PopupImageUtil(this, iv_avatar);
        popupImageUtil.ShowPopPickImageView(capturePath);
    }

    @Override
    protected void bindViews() {
        layout_changePassword = (RelativeLayout) findViewById(R.id.layout_change_password);
        layout_location = (LinearLayout) findViewById(R.id.layout_location);
        layout_first_name = (LinearLayout) findViewById(R.id.layout_first_name);
        layout_last_name = (LinearLayout) findViewById(R.id.layout_last_name);


        iv_avatar = (RoundImageView) findViewById(R.id.iv_avatar);

        tv_first_name = (TextView) findViewById(R.id.tv_first_name);
        tv_last_name = (TextView) findViewById(R.id.tv_last_name);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_use_type = (TextView) findViewById(R.id.tv_use_type);

        rl_avatar = (RelativeLayout) findViewById(R.id.rl_avatar);
        tv_progress_value = (TextView) findViewById(R.id.tv_progress_value);
    }

    @Override
    protected void bindListener() {
        layout_changePassword.setOnClickListener(this);
        layout_location.setOnClickListener(this);

        layout_first_name.setOnClickListener(this);
        layout_last_name.setOnClickListener(this);

        iv_avatar.setOnClickListener(this);

    }

    @Override
    protected void init() {
        app = (App) getApplication();
        // Views are filled only when both the user and its data exist; otherwise they keep their
        // layout defaults.
        if(app.getUser_2()!=null&&app.getUser_2().getData()!=null) {
            firstName = app.getUser_2().getData().getGivenname();
            lastName = app.getUser_2().getData().getFamilyname();
            email = app.getUser_2().getData().getUsername();
            location = app.getUser_2().getData().getCountry();
            use_type = app.getUser_2().getData().getUser_type_name();

            // Null profile fields are shown as empty text.
            tv_first_name.setText(firstName == null ? "" : firstName);
            tv_last_name.setText(lastName == null ? "" : lastName);
            tv_email.setText(email == null ? "" : email);
            tv_location.setText(location == null ? "" : location);

            tv_use_type.setText(BaseUtil.getUserTypeId(app.getUser_2().getData().getUser_type(),mRS));

            //显示头像
            String  imageHead=app.getUser_2().getData().getHead_img();

            // avatar_empty is shown while loading, for an empty URI and on failure; loaded images
            // are cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.avatar_empty).showImageForEmptyUri(R.drawable.avatar_empty)
                    .showImageOnFail(R.drawable.avatar_empty).cacheInMemory(true).cacheOnDisk(true)
                    .build();
            imageLoader.displayImage(imageHead, iv_avatar, options);
        }

    }

    /***
     * 修改用户个人资料
     */
    private void changeUesrData(int type) {
        // The network check comes first, so an offline edit returns before any loading dialog
        // appears.
        if (!NetUtil.isNetConnetced(mContext)) {
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.network_is_disconnected), getString(R.string.ok), null);
            return;
        }

        // Unlike the upload dialog, this loading dialog can be cancelled.
        showLoadingDialog(getString(R.string.loading));
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        App mApp = this.mApp;
        params.add(new BasicNameValuePair("user_id", mApp.getUser_2().getData().getId()));
        params.add(new BasicNameValuePair("token", mApp.getUser_2().getData().getToken()));
        params.add(new BasicNameValuePair("language_code", LocationUtil.getLocationLanguge(getApplicationContext())));
        // Exactly one changed field is added, chosen by type; any other type sends only the
        // credentials and the language.
        switch (type) {

            case REQ_LOCATION:
                params.add(new BasicNameValuePair("country_id", country_id));
                break;
            //名字
            case REQ_FIRST_NAME:
                params.add(new BasicNameValuePair("first_name", firstName));
                break;
            case REQ_LAST_NAME:
                params.add(new BasicNameValuePair("last_name", lastName));
                break;
        }

        doApiRequest("https://api.vendor.example/v4/Api/App/editMember", params, "POST", mRsphandler);
    }

    /**
     * Its onSuccess decodes the body as UTF-8. A null body makes new String throw
     * NullPointerException, which is caught, so result stays null and onFailure runs with a null
     * error; both paths end in dismissing the dialog and showing the generic failure dialog.
     */
    h mRsphandler = new h() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String result = null;
            try {
                result = new String(responseBody, "UTF-8");
            } catch (Exception e) {

                e.printStackTrace();
                logMsg("test", "result:Exception");
            }
            logMsg("test", "wine result:" + result);
            if (result != null) {
                handlerData(result);
            } else {
                onFailure(statusCode, headers, responseBody, null);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            dialog.dismiss();
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_request_to_server_has_failed), getString(R.string.ok), null);
        }
    };

    /**
     * Parses the edit response into UserData; a parse exception shows server_err and stops there.
     */
    final void handlerData(String result) {
        Gson gson = new Gson();
        UserData data_2 = null;
        try {
            data_2 = gson.fromJson(result, UserData.class);

        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getResources().getString(R.string.server_err), getResources().getString(R.string.ok), null);
            return;
        }
        LogHelper.i("test", "editUserData==" + result);
        if (data_2 != null) {
            // Status is compared as the string "200"; a numeric-looking status of any other value
            // goes to the else branch.
            if ("200".equals(data_2.getStatus())) {
                // Without a context or dialog the edit is not applied locally even though the
                // server accepted it.
                if (mContext == null || dialog == null) return;
                // Updates the view and the cached App user for the field named by requestCode,
                // then shows the server's message.
                setEditResult(requestCode);
                dialog.dismiss();
                DialogUtil.showTextToast(data_2.getMsg(),mContext);
            } else {

                // For a non-200 status the server's own message is shown, but only while a dialog
                // exists.
                if (dialog != null) {
                    dialog.dismiss();
                    DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), data_2.getMsg(), getString(R.string.ok), null);
                }
            }
        } else {
            // Gson returns null for empty input, which lands here with the generic failure dialog.
            dialog.dismiss();
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_request_to_server_has_failed), getString(R.string.ok), null);
        }
    }

    /**
     * 上传其它头像
     */
    private void upLoadAvatar() {

        App mApp = this.mApp;
        try {
            // new File throws NullPointerException when capturePath is null, and the outer catch
            // turns that into the failure toast. The check below handles a path BaseUtil.isNull
            // flags or a file that does not exist.
            File avatar = new File(capturePath);
            if (BaseUtil.isNull(capturePath) || !avatar.exists()) {

                if (mContext != null) {
                    DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.please_select_one_image), getString(R.string.ok), null);
                }
            } else {
                if (mContext != null) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The upload dialog cannot be cancelled and replaces any dialog still open.
                    dialog = DialogUtil.createLoadingDialog(mContext, getString(R.string.upload), false);
                    dialog.show();
                }

                RequestParams params = new RequestParams();
                //user_id,token,userfile
                //language_code
                params.put("user_id", mApp.getUser_2().getData().getId());
                params.put("token", mApp.getUser_2().getData().getToken());
                // The file goes as member_avatar with its name as userfile_name. The language
                // comes from App.Accept_Language, whereas changeUesrData uses LocationUtil.
                params.put("userfile_name", avatar.getName());
                params.put("language_code", App.Accept_Language);
                //传图片路径是个参数，可以获取流
                params.put("member_avatar", avatar);

                doApiRequest("https://api.vendor.example/v4/Api/App/updateHeadImg", params, "POST", mRsphandlerFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.image_upload_failure3));
        }
    }

    /**
     * Handles the avatar upload response in the same way as mRsphandler, and also drives the
     * percentage label.
     */
    h mRsphandlerFile = new h() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            tv_progress_value.setVisibility(View.GONE);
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
            } else {
                onFailure(statusCode, headers, responseBody, null);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            dialog.dismiss();
            tv_progress_value.setVisibility(View.GONE);
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_request_to_server_has_failed), getString(R.string.ok), null);

        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            super.onProgress(bytesWritten, totalSize);
            // The 100L multiplier keeps the product in long: 30,000,000 bytes times 100 would
            // overflow int. For example, 512000 of 2048000 bytes gives 51200000 / 2048000 = 25 %.
            // A totalSize of zero or less gives 0 instead of dividing by zero.
            int percent = totalSize > 0 ? (int) (bytesWritten * 100L / totalSize) : 0;
            tv_progress_value.setVisibility(View.VISIBLE);
            tv_progress_value.setText(percent + " %");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.i("test", "requestCode:" + requestCode + "resultCode:" + resultCode);
        switch (requestCode) {

            // taken with the camera
            case 1:
                switch (resultCode) {
                    case RESULT_OK:
                        try {
                            // The preview is decoded from the raw camera file with limits 500 and
                            // 600.
                            cameraBitmap = ImageUtil.getSmallBitmap(capturePath, 500, 600);

                            // The original camera file is kept in tempCapturePath, and capturePath
                            // moves to a fresh temp file that receives the compressed copy, so
                            // upLoadAvatar sends the compressed image.
                            String tempCapturePath = capturePath;
                            LogHelper.i("test", "tempCapturePath:" + tempCapturePath);

                            capturePath = FileUtil.getSaveImageTempFile();
                            ImageUtil.saveCompressBitmap(tempCapturePath, capturePath, 500, 600);

                            // Upload starts only if the preview decoded; any exception in this
                            // block is printed and skips the upload.
                            if (cameraBitmap != null)
                                upLoadAvatar();

                            imagePreferences.edit().putString("ImagePath", capturePath).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;

            // picked from the gallery
            case 2:
                switch (resultCode) {
                    case RESULT_OK:
                        // Resolves the picked content URI to a file path through the MediaStore
                        // DATA column. getColumnIndex returns -1 when the column is missing, hence
                        // the dataIndex check, and the finally block always closes the cursor.
                        Uri uri = Uri.parse(data.getDataString());
                        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                        LogHelper.i("test", "phone MODEL:" + Build.MODEL);

                        String tempCapturePath = null;
                        if (cursor != null) {
                            try {
                                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                if (cursor.moveToFirst() && dataIndex >= 0)
                                    tempCapturePath = cursor.getString(dataIndex);
                            } finally {
                                cursor.close();
                            }
                        }
                        LogHelper.i("test", "tempCapturePath:" + tempCapturePath);

                        // The previous preview is recycled before a new one replaces it.
                        if (cameraBitmap != null) {
                            cameraBitmap.recycle();
                            cameraBitmap = null;
                        }
                        // Set only when the image was copied into a temp file of our own, so only
                        // that copy is deleted, never the user's gallery file.
                        boolean deleteFile = false;
                        // no path, or not on local storage: copy the image into a temporary file first
                        if (tempCapturePath == null || (!tempCapturePath.contains("/storage/") && !tempCapturePath.contains("/mnt/sdcard"))) {
                            try {
                                tempCapturePath = FileUtil.getSaveImageTempFile();
                                cameraBitmap = FileUtil.decodeUriAsBitmap(mContext, uri);
                                LogHelper.i("test", "cameraBitmap:" + cameraBitmap);
                                ImageUtil.saveImageFile(cameraBitmap, tempCapturePath);
                                deleteFile = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(getString(R.string.image_upload_failure3));
                                break;
                            }
                        }

                        // The compressed copy goes to capturePath, the path prepared by
                        // showTakePhoto, while the preview is decoded from the temp source.
                        ImageUtil.saveCompressBitmap(tempCapturePath, capturePath, 500, 600);
                        cameraBitmap = ImageUtil.getSmallBitmap(tempCapturePath, 500, 600);
                        if (deleteFile)
                            new File(tempCapturePath).delete();

                        if (cameraBitmap != null)
                            upLoadAvatar();
                        break;
                }
                break;
            // For each edit, a result other than RESULT_OK leaves the field and the server
            // unchanged.
            case REQ_FIRST_NAME:
                if (resultCode == RESULT_OK) {
                    firstName = data.getStringExtra("edit_value");
                    changeUesrData(REQ_FIRST_NAME);
                }
                break;
            case REQ_LAST_NAME:
                if (resultCode == RESULT_OK) {
                    lastName = data.getStringExtra("edit_value");
                    changeUesrData(REQ_LAST_NAME);
                }
                break;
            case REQ_LOCATION:
                if (resultCode == RESULT_OK) {
                    // The name is kept for display and for the App user; only country_id is sent
                    // to the server.
                    country_name = data.getStringExtra("country_name");
                    country_id = data.getStringExtra("country_id");
                    changeUesrData(REQ_LOCATION);
                }
                break;
        }
    }

    /**
     * Applies the avatar upload response. Nothing runs without a context, and the dialog is
     * dismissed before the status is examined.
     */
    final void handlerDataFile(String result) {
        if (mContext != null) {
            Gson gson = new Gson();
            UpdateHeadImgData avatarData = null;
            LogHelper.i("test", "avatar:" + result);
            try {
                avatarData = gson.fromJson(result, UpdateHeadImgData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dialog != null)
                dialog.dismiss();
            if (avatarData != null) {
                if ("200".equals(avatarData.getStatus())) {

                    // A 200 status with an empty member_avatar still counts as a failure and
                    // leaves the cached user unchanged.
                    String headImg = avatarData.getData().getMember_avatar();
                    if (BaseUtil.isNull(headImg)) {
                        //个人头像上传失败
                        DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.image_uploads_failure), getString(R.string.ok), null);
                        return;
                    }

                    App app = (App) getApplication();
                    // The returned image URL replaces head_img on the cached user, so later
                    // screens load the new avatar.
                    app.getUser_2().getData().setHead_img(headImg);
                    LogHelper.i("test", "headImg:" + app.getUser_2().getData().getHead_img());

                    showToast(getString(R.string.change_the_icon_sucessully));
                    //显示头像
                    iv_avatar.setImageBitmap(cameraBitmap);
                } else {
                    // Any status other than "200" shows the server's message as a toast;
                    // unparseable output shows server_err.
                    showToast(avatarData.getMsg());
                }
            } else {
                showToast(getString(R.string.server_err));
            }
        }
    }

    /**
     * Replaces any open dialog with a new, cancellable one showing the given message.
     */
    protected void showLoadingDialog(String ms) {

        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = DialogUtil.createLoadingDialog(this, ms, true);//true可取消
        dialog.show();
    }

    /**
     * Copies the field named by requestCode into its TextView and into the App user; nothing
     * happens if the user or its data is missing. A location change updates both the country id
     * and the country name.
     */
    private void setEditResult(int requestCode) {
        if (mApp.getUser_2() == null || mApp.getUser_2().getData() == null) return;
        switch (requestCode) {
            case REQ_FIRST_NAME:
                tv_first_name.setText(firstName);
                mApp.getUser_2().getData().setGivenname(firstName);
                break;
            case REQ_LAST_NAME:
                tv_last_name.setText(lastName);
                mApp.getUser_2().getData().setFamilyname(lastName);
                break;
            case REQ_LOCATION:
                tv_location.setText(country_name);
                mApp.getUser_2().getData().setCountry_id(country_id);
                mApp.getUser_2().getData().setCountry(country_name);
                break;
        }
    }

    /**
     * Opens EditActivity with the field label as "edit_name" and the current trimmed text as
     * "edit_value". onActivityResult reads the edited text back from the same "edit_value" extra
     * under this request code.
     */
    private void editHandler(int requestCode, String name, TextView textView) {
        this.requestCode = requestCode;
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("edit_name", name);
        intent.putExtra("edit_value", textView.getText().toString().trim());
        startActivityForResult(intent, this.requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 matches the request in onClick. Empty grantResults, as when the request is
        // interrupted, do nothing, and any single denial returns without opening the picker.
        if (requestCode == 100 && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            showTakePhoto();
        }
    }
}
