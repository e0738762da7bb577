/*
 * Collects sign-up details, checks them and posts them as form pairs through doApiRequest, with
 * mRsphandler receiving the reply. A tap on btn_sign makes it unclickable and shows a loading
 * dialog. The error branches shown dismiss that dialog and make the button clickable again, so the
 * shared dialog and btn_sign fields link the tap to the later response. The user-type picker
 * stores both the chosen list index and the server id that Regist sends. A reply with status "200"
 * is parsed into UserData, then stored on the app and in the session, a broadcast is sent, and
 * MainTabActivity replaces this screen.
 */
package com.calvenex.isommelier.ui.activity.profile;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.a.h;
import com.google.gson.Gson;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.UserData;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.ActivityWebSite;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.ObjectUtil;
import com.calvenex.isommelier.view.SingleChooseMenuDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 注册界面
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Register extends BaseNormalActivity {

    /**
     * Its clickable state stops repeated submits while a request is open; onResume and the error
     * branches turn it back on.
     */
    Button btn_sign;
    TextView tv_user_type;
    private TextView tv_trems, tv_login;
    EditText et_passwd;
    private CheckBox iv_terms_cb;
    private CheckBox iv_newsletter_cb;
    private LinearLayout ll_trems, ll_newsletter;
    /**
     * Stays null until a type is picked in the dialog; Regist sends it as it stands under
     * user_type.
     */
    String userTypeId = null;
    /**
     * Passed to the dialog so it opens on the last chosen entry; starts at 0.
     */
    int userTypePosition = 0;

    private EditText et_confirm;
    private EditText et_first_name;
    private EditText et_last_name;
    private EditText et_email;
    /**
     * Loaded in init; the position of each label must match the switch in getUserTypeId, because
     * the index is what gets turned into the server id.
     */
    String[] userTypes;

    private Resources res;
    /**
     * A new loading dialog is made on each sign tap, and the response handlers dismiss whichever
     * one this field holds.
     */
    Dialog dialog;
    /**
     * Local asset page that ActivityWebSite opens when the terms row is tapped.
     */
    private final String terms = "file:///android_asset/html/sign_up_agreement_en.htm";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_register);

        // bindViews must run first because bindListener and init use the views it finds.
        bindViews();
        bindListener();
        initBanner(this, "");
        init();
    }

    /**
     * One handler for every view registered with this; it matches by identity. ll_newsletter,
     * iv_terms_cb and iv_newsletter_cb are registered but match no branch here, so tapping a
     * checkbox only toggles its own state.
     */
    public void onClick(View view) {
        if (btn_sign == view) {
            // Turned off before checking input so a second tap cannot start a second request; it
            // is turned back on below if the check fails.
            btn_sign.setClickable(false);
            dialog = DialogUtil.createLoadingDialog(mContext, getResources().getString(R.string.register), false);
            dialog.show();
            // checkInput shows its own error dialog when it returns false.
            if (checkInput()) {
                Regist();
            } else {
                dialog.dismiss();
                btn_sign.setClickable(true);
            }
        }
        if (tv_user_type == view) {
            SingleChooseMenuDialog smDialog = new SingleChooseMenuDialog(mContext);
            smDialog.setTitle(getString(R.string.select));
            // The callback gets the tapped index. For example, index 3 sets userTypeId to "5",
            // shows userTypes[3] and remembers 3 for the next opening.
            smDialog.setItems(userTypes, userTypePosition, new SingleChooseMenuDialog.SelectCallBack() {
                public void call(int index) {
                    userTypeId = getUserTypeId(index);
                    tv_user_type.setText(userTypes[index]);
                    userTypePosition = index;
                }
            });
            smDialog.show();
        }


        if (tv_login == view) {
            startActivity(new Intent(mContext, Login.class));
        } else if (ll_trems == view) {
            Intent intent3 = new Intent(this, ActivityWebSite.class);
            intent3.putExtra("uri", terms);
            startActivity(intent3);
        }
    }

    /**
     * Checks connectivity before anything else, then runs the input check again and builds the
     * pairs. Values are trimmed before sending. agreement is always "1" because checkInput passes
     * only when the terms box is checked. The request is asynchronous, and its result reaches
     * mRsphandler.
     */
    private void Regist() {
        if (!NetUtil.isNetConnetced(mContext)) {
            if (dialog != null) {
                dialog.dismiss();
            }
            btn_sign.setClickable(true);
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.network_is_disconnected),
                    getString(R.string.ok), null);
        } else {
            if (checkInput()) {

                List<BasicNameValuePair> pair = new ArrayList<BasicNameValuePair>();
                // These keys are the field names the signup request carries; the email box is sent
                // as username.
                pair.add(new BasicNameValuePair("first_name", et_first_name.getText().toString().trim()));
                pair.add(new BasicNameValuePair("last_name", et_last_name.getText().toString().trim()));
                pair.add(new BasicNameValuePair("username", et_email.getText().toString().trim()));
                pair.add(new BasicNameValuePair("password", et_passwd.getText().toString().trim()));
                pair.add(new BasicNameValuePair("repassword", et_confirm.getText().toString().trim()));
                pair.add(new BasicNameValuePair("agreement", "1"));
                pair.add(new BasicNameValuePair("user_type", userTypeId));
                pair.add(new BasicNameValuePair("Language_code", App.Accept_Language));
                doApiRequest("https://api.vinoapp.example/v4/Api/App/signup", pair, "POST", mRsphandler);
            }
        }
    }

    /**
     * 服务器回复数据
     */
    h mRsphandler = new h() {
        // Decodes the body as UTF-8. If decoding throws, result stays null and control goes to
        // onFailure with a null throwable, so the user sees the same generic failure dialog as a
        // failed request.
        public void onSuccess(int i, Header[] hs, byte[] bytes) {
            String result = null;
            try {
                result = new String(bytes, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
                logMsg("test", "result:Exception");
            }
            logMsg("test", "wine result:" + result);

            if (result != null)
                handlerData(result);
            else
                onFailure(i, hs, bytes, null);

        }

        @Override
        public void onFailure(int i, Header[] hs, byte[] bytes, Throwable throwable) {
            // Closing the dialog and making the button clickable again lets the user retry.
            dialog.dismiss();
            btn_sign.setClickable(true);
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_request_to_server_has_failed), getString(R.string.ok), null);
        }
    };

    /**
     * Parses the reply into UserData and picks one of four outcomes. A parse exception shows
     * server_err. A status of "200" shows a success alert. Any other status shows the server's own
     * msg. A null result shows the generic request-failed dialog.
     */
    final void handlerData(String s) {
        LogHelper.i("test", "RegistRunnable==" + s);
        Gson gson = new Gson();
        UserData data;
        try {
            data = gson.fromJson(s, UserData.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            dialog.dismiss();
            btn_sign.setClickable(true);
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getResources().getString(R.string.server_err),
                    getResources().getString(R.string.ok), null);
            return;
        }
        dialog.dismiss();
        if (data != null) {
            // The status is compared as the string "200"; any other value, null included, takes
            // the else branch.
            if (("200").equals(data.getStatus())) {
                ShowSweetSuccessAlertDialog(null, getResources().getString(R.string.register_successfully),
                        getString(R.string.ok), new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                DialogUtil.dismissTipDialog();
                                mApp.setUser(data);
                                ObjectUtil.userDataSaveSession(data, mContext);
                                Intent intent = new Intent("com.calvenex.Regist_Success");
                                sendBroadcast(intent);
                                finish();
                                startActivity(new Intent(mContext, MainTabActivity.class));
                            }
                        });
            } else {
                dialog.dismiss();
                btn_sign.setClickable(true);
                DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), data.getMsg(), getResources().getString(R.string.ok), null);
            }
        } else {
            dialog.dismiss();
            btn_sign.setClickable(true);
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getResources().getString(R.string.the_request_to_server_has_failed),
                    getString(R.string.ok), null);
        }
    }

    /**
     * Makes the button clickable again when returning from Login or the terms page. The null check
     * covers a resume before bindViews has found the button.
     */
    @Override
    public void onResume() {
        if (btn_sign != null)
            btn_sign.setClickable(true);
        super.onResume();
    }

    /**
     * 校验输入，有误时弹出提示
     *
     * @return 输入是否有效
     */
    private boolean checkInput() {
        // Checks run in a fixed order and stop at the first failure, so only one dialog appears.
        // For example, an empty last name together with a bad email reports only the last name,
        // since last name is checked before first name.
        boolean _return = false;

        if (BaseUtil.isNull(et_last_name.getText().toString())) {
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.please_enter_last_name),
                    getString(R.string.ok), null);
            et_last_name.setFocusable(true);
        } else if (BaseUtil.isNull(et_first_name.getText().toString())) {
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.please_enter_first_name),
                    getString(R.string.ok), null);
            et_first_name.setFocusable(true);
        } else if (!BaseUtil.isEmail(et_email.getText().toString().trim())) {
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.please_enter_email),
                    getString(R.string.ok), null);
            et_email.setFocusable(true);
        } else if (BaseUtil.isNull(et_passwd.getText().toString())) {
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getResources().getString(R.string.please_enter_password),
                    getString(R.string.ok), null);
            et_passwd.setFocusable(true);
        } else if (et_passwd.getText().toString().trim().length() < 6) {
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.password_length_6),
                    getString(R.string.ok), null);
            et_passwd.setFocusable(true);
        } else if (BaseUtil.isNull(et_confirm.getText().toString())) {
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getResources().getString(R.string.please_enter_confirm_password),
                    getString(R.string.ok), null);
            et_confirm.setFocusable(true);
        } else if (et_confirm.getText().toString().length() < 6 || et_confirm.getText().toString().length() > 20) {
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.confirm_password_length),
                    getString(R.string.ok), null);
            et_confirm.setFocusable(true);
        } else if (!et_passwd.getText().toString().equals(et_confirm.getText().toString())) {
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_two_passwords_differs),
                    getString(R.string.ok), null);
        } else if (!iv_terms_cb.isChecked()) {
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.accept_terms),
                    getString(R.string.ok), null);
        } else
            _return = true;

        return _return;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void bindViews() {
        et_first_name = (EditText) findViewById(R.id.et_first_name);
        et_last_name = (EditText) findViewById(R.id.et_last_name);
        et_email = (EditText) findViewById(R.id.et_email);
        et_passwd = (EditText) findViewById(R.id.et_passwd);
        et_confirm = (EditText) findViewById(R.id.et_Confirm);
        btn_sign = (Button) findViewById(R.id.btn_sign);
        tv_user_type = (TextView) findViewById(R.id.tv_user_type);
        tv_trems = (TextView) findViewById(R.id.tv_trems);
        tv_login = (TextView) findViewById(R.id.tv_login);
        // The login link is made visible and given its listener here rather than in bindListener.
        tv_login.setVisibility(View.VISIBLE);
        tv_login.setOnClickListener(this);
        iv_terms_cb = (CheckBox) findViewById(R.id.iv_terms_cb);
        ll_trems = (LinearLayout) findViewById(R.id.ll_trems);
        ll_trems.setOnClickListener(this);
        iv_newsletter_cb = (CheckBox) findViewById(R.id.iv_newsletter_cb);
        ll_newsletter = (LinearLayout) findViewById(R.id.ll_newsletter);
        ll_newsletter.setOnClickListener(this);
        iv_terms_cb.setOnClickListener(this);
    }

    @Override
    protected void bindListener() {
        btn_sign.setOnClickListener(this);
        tv_user_type.setOnClickListener(this);

        iv_newsletter_cb.setOnClickListener(this);

        // Every edit runs stringFilter. If it changed the text, the filtered text replaces it and
        // the cursor moves to the end. setText fires this callback again, and that repeat stops
        // once the filter leaves the text as it is.
        et_passwd.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editable = et_passwd.getText().toString();
                String str = BaseUtil.stringFilter(editable.toString());
                if (!editable.equals(str)) {
                    et_passwd.setText(str);
                    et_passwd.setSelection(str.length());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void init() {
        res = getResources();
        userTypes = res.getStringArray(R.array.user_type_array);

        // Wraps the label in <u> and renders it with Html.fromHtml so the terms link appears
        // underlined.
        String TextToReplace = "<u>" + getText(R.string.terms_and_conditions).toString() + "</u>";
        tv_trems.setText(Html.fromHtml(TextToReplace));


    }


    /**
     * Maps a list position to the server's user-type id, which is not in numeric order: 0→"3",
     * 1→"4", 2→"6", 3→"5", 4→"2", 5→"1". Any other position returns "".
     */
    final String getUserTypeId(int position) {
        String userTypeId = "";
        switch (position) {
            case 0:
                userTypeId = "3";
                break;
            case 1:
                userTypeId = "4";
                break;
            case 2:
                userTypeId = "6";
                break;
            case 3:
                userTypeId = "5";
                break;
            case 4:
                userTypeId = "2";
                break;
            case 5:
                userTypeId = "1";
                break;
        }
        return userTypeId;
    }

}
