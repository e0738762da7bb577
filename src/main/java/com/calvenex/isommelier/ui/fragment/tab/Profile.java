/*
 * Profile tab that shows the signed-in user's name, type, country and avatar from App's user_2
 * data, or a sign-in prompt when none can be read. The view is inflated once and cached. initUI
 * re-reads the user data on onCreateView's first pass, onResume, onActivityResult and after
 * logout. Every click goes through onClick, which sends the user to Login when no user is set.
 * Otherwise onClick opens the matching screen. Logout runs as a chain: a confirm dialog, then
 * goLogout (network check, loading dialog, POST of user_id and token), then mRsphandlerLogout,
 * then handlerDataLogout. The shared dialog field carries the loading dialog along that chain.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.a.h;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.UserData;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseFragment;
import com.calvenex.isommelier.ui.activity.profile.DecantHistoryTab;
import com.calvenex.isommelier.ui.activity.profile.LabelStatusActy;
import com.calvenex.isommelier.ui.activity.profile.Login;
import com.calvenex.isommelier.ui.activity.profile.MyFavoriteTab;
import com.calvenex.isommelier.ui.activity.profile.MyProfile;
import com.calvenex.isommelier.ui.activity.winery.WineryList;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.ObjectUtil;
import com.calvenex.isommelier.view.RoundImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

public class Profile extends BaseFragment {
    LinearLayout layout_MyWinery;
    private Button btn_logout;
    private LinearLayout layout_MyProfile, layout_decant_history, layout_my_favorite, ll_location;
    private RoundImageView iv_icon;
    private ImageView iv_icon_bg;
    private TextView tv_user_name, tv_user_type_name,tv_location;
    /**
     * Holds the loading dialog opened by goLogout; the response paths dismiss it through this
     * field.
     */
    Dialog dialog;
    /**
     * User type string copied by initUI and read by onClick; only the value "2" shows the winery
     * row and opens WineryList.
     */
    private String type_id;
    private View v;

    private ImageLoader imageLoader  = ImageLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is built and bound only once; later calls detach the cached view from its
        // previous parent, since a view with a parent cannot be added again.
        if (v == null) {
            v = inflater.inflate(R.layout.activity_profile, null);
            bindViews(v);
            initUI();
        }
        if (v != null) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }

        return v;
    }

    @Override
    public void onResume() {
        // Refreshing before super.onResume keeps the header in step after returning from Login or
        // any other screen.
        initUI();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // This guard comes before the switch, so without a user every tap, the logout button
        // included, opens Login instead.
        if (getApplication().getUser_2()==null) {
            startActivity(new Intent(mContext, Login.class));
        } else {
            switch (v.getId()) {
                case R.id.layout_my_profile:
                    // The result comes back through onActivityResult, which refreshes the header
                    // whatever the request or result code.
                    startActivityForResult(new Intent(mContext, MyProfile.class), 11);
                    break;
                case R.id.layout_decanting_history:
                    startActivity(new Intent(mContext, DecantHistoryTab.class));
                    break;
                case R.id.layout_my_favorite:
                    startActivity(new Intent(mContext, MyFavoriteTab.class));
                    break;
                case R.id.layout_my_label:
                    startActivity(new Intent(mContext, LabelStatusActy.class));
                    break;
                case R.id.layout_my_winery:
                    // If type_id is still null, the equals call throws; the catch prints the trace
                    // and nothing opens.
                    try {
                        if (type_id.equals("2"))
                            startActivity(new Intent(mContext, WineryList.class));
                        else
                            DialogUtil.showTextToast(getString(R.string.you_are_not_an_winery_user),mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_log_out:
                    logout();
                    break;
            }
        }
    }

    private void logout(){
        // Nothing happens on cancel; confirm dismisses the dialog first and then starts goLogout.
        ShowSweetChooseDialog(getString(R.string.Notice), getString(R.string.go_sign_out),getString(R.string.cancel),null, getString(R.string.confirm), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                goLogout();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initUI();
    }

    protected void bindViews(View v) {
        ((TextView) v.findViewById(R.id.tv_head_sub_title)).setText(R.string.Profile);

        layout_MyProfile = (LinearLayout) v.findViewById(R.id.layout_my_profile);
        layout_MyWinery = (LinearLayout) v.findViewById(R.id.layout_my_winery);
        layout_decant_history = (LinearLayout) v.findViewById(R.id.layout_decanting_history);
        layout_my_favorite = (LinearLayout) v.findViewById(R.id.layout_my_favorite);
        ll_location = (LinearLayout) v.findViewById(R.id.ll_location);
        iv_icon = (RoundImageView) v.findViewById(R.id.iv_icon);
        iv_icon_bg = (ImageView) v.findViewById(R.id.iv_icon_bg);
        tv_user_name = (TextView) v.findViewById(R.id.tv_user_name);
        tv_user_type_name = (TextView) v.findViewById(R.id.tv_user_type_name);
        tv_location = (TextView) v.findViewById(R.id.tv_location);
        btn_logout = (Button) v.findViewById(R.id.btn_log_out);

        layout_MyProfile.setOnClickListener(this);
        layout_MyWinery.setOnClickListener(this);
        layout_decant_history.setOnClickListener(this);
        layout_my_favorite.setOnClickListener(this);
        v.findViewById(R.id.layout_my_label).setOnClickListener(this);
        iv_icon.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
    }

    final void initUI() {
        // The flag stays false when user_2 or its data is null. In that case the getData() chain
        // on the type_id line throws, the exception is logged, and type_id keeps its earlier
        // value.
        boolean userIsLogin = false;
        try {
            if (mApp.getUser_2()==null||mApp.getUser_2().getData()==null) {
                userIsLogin = false;
            } else {
                userIsLogin = true;
            }
            type_id=mApp.getUser_2().getData().getUser_type();
        }catch(Exception e){
            LogHelper.i("test","user error:"+e);
        }

        //判断用户是否已经登录
        if (userIsLogin) {
            LogHelper.i("test","user type id:"+type_id);
            if (!type_id.equals("2"))
                layout_MyWinery.setVisibility(View.GONE);
            else
                layout_MyWinery.setVisibility(View.VISIBLE);
            // String concatenation turns a null name into the text "null" rather than throwing.
            String first_name = "" + mApp.getUser_2().getData().getGivenname();
            String family_name = "" + mApp.getUser_2().getData().getFamilyname();
            String user_type = mApp.getUser_2().getData().getUser_type();

            // For a "zh" locale the family name comes first: given "A" and family "B" give "B A",
            // and any other language gives "A B".
            String user_name=Locale.getDefault().getLanguage().toString().trim().equals("zh")
                        ?family_name+" "+first_name
                        :first_name+" "+family_name;
            String location=mApp.getUser_2().getData().getCountry();

            // An empty country hides the location row; otherwise the row is shown with the country
            // text.
            if (location.equals("")){
                ll_location.setVisibility(View.GONE);
            }else{
                ll_location.setVisibility(View.VISIBLE);
                tv_location.setText(location);
            }

            tv_user_name.setText(user_name);
            // An empty type hides the label; otherwise BaseUtil turns the type code into display
            // text using the app resources.
            if (user_type.equals(""))
                tv_user_type_name.setVisibility(View.GONE);
            else{
                tv_user_type_name.setVisibility(View.VISIBLE);
                tv_user_type_name.setText(BaseUtil.getUserTypeId(user_type, getResources()));
            }

            String imgUrl = mApp.getUser_2().getData().getHead_img();
            // The same URL feeds both images. The round avatar falls back to avatar_empty and the
            // background to login_background2, while loading, for an empty URL or on failure. Both
            // are cached in memory and on disk.
            DisplayImageOptions option=new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.avatar_empty)
                    .showImageForEmptyUri(R.drawable.avatar_empty)
                    .showImageOnFail(R.drawable.avatar_empty).cacheInMemory(true).cacheOnDisk(true)
                    .build();

            DisplayImageOptions optionFullScr=new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.login_background2)
                    .showImageForEmptyUri(R.drawable.login_background2)
                    .showImageOnFail(R.drawable.login_background2).cacheInMemory(true).cacheOnDisk(true)
                    .build();

            imageLoader.displayImage(imgUrl, iv_icon, option);
            imageLoader.displayImage(imgUrl, iv_icon_bg, optionFullScr);
            iv_icon_bg.setAlpha(0.5f);

            btn_logout.setVisibility(View.VISIBLE);
        } else {
            // Signed-out state: the location and type rows are hidden, a sign-in prompt replaces
            // the name, and the avatar is reset to its placeholder.
            ll_location.setVisibility(View.GONE);
            tv_user_name.setText(getString(R.string.click_sign_in));
            tv_user_type_name.setVisibility(View.GONE);
            iv_icon.setImageResource(R.drawable.avatar_empty);

            btn_logout.setVisibility(View.GONE);
        }
    }

    final App mApp = App.getInstance();
    /**
     * 登出
     */
    final void goLogout() {
        // When offline, an error dialog is shown and any earlier dialog is dismissed; no request
        // is sent.
        if (!NetUtil.isNetConnetced(mContext)) {
            DialogUtil.showTipErrorDialog(mContext, this.getString(R.string.Notice), this.getResources().getString(R.string.network_is_disconnected), this.getResources().getString(R.string.ok), null);
            if (this.dialog != null)
                this.dialog.dismiss();
            return;
        }

        // This loading dialog stays open until one of the response paths dismisses it.
        this.dialog = DialogUtil.createLoadingDialog(mContext, getResources().getString(R.string.logout), false);
        this.dialog.show();

        ArrayList<BasicNameValuePair> list = null;

        list = new ArrayList<BasicNameValuePair>();
        if (mApp != null) {
            list.add(new BasicNameValuePair("user_id", mApp.getUser_2().getData().getUser_id()));
            list.add(new BasicNameValuePair("token", mApp.getUser_2().getData().getToken()));

            // mRsphandlerLogout is passed as the handler for the response to this POST.
            this.doApiRequest("https://api.winesite.example/v4/Api/App/logout", list, "POST", mRsphandlerLogout);
        }
    }

    /**
     * 登出回调
     */
    h mRsphandlerLogout = new h() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The body is decoded as UTF-8; if decoding throws, result stays null, the error is
            // logged, and handlerDataLogout is not called.
            String result = null;
            try {
                result = new String(responseBody, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                Profile.this.logMsg("test", "result:Exception");
            }
            Profile.this.logMsg("test", "wine result:" + result);
            if (result != null) {
                Profile.this.handlerDataLogout(result);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // On a transport failure the loading dialog closes and a connection error is shown.
            dialog.dismiss();
            DialogUtil.showTipErrorDialog(mContext, Profile.this.getString(R.string.Notice), Profile.this.getResources().getString(R.string.conection_fail), Profile.this.getResources().getString(R.string.ok), null);
        }


    };

    /**
     * 登出接口数据类型处理及显示提示
     */
    final void handlerDataLogout(String result) {
        // Dismissing first means every branch below ends with the loading dialog closed.
        this.dialog.dismiss();
        UserData data;
        LogHelper.i("test", "logoutRunnable==" + result);
        Gson gson = new Gson();
        try {
            // Malformed JSON shows a server error dialog and returns before any session change.
            data = gson.fromJson(result, UserData.class);
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
            DialogUtil.showTipErrorDialog(mContext, Profile.this.getString(R.string.Notice), Profile.this.getResources().getString(R.string.server_err), Profile.this.getResources()
                    .getString(R.string.ok), null);
            return;
        }

        if (data != null) {
            // On status "200", the password is blanked, then the session is saved, then App's user
            // is cleared. Because of that order, the saved session keeps the user record without
            // its password.
            if ("200".equals(data.getStatus())) {
                mApp.getUser_2().getData().setPassword("");
                ObjectUtil.userDataSaveSession(mApp.getUser_2(), mContext);
                mApp.setUser(null);

                ShowSweetSuccessAlertDialog(null, getString(R.string.logout_successfully), getString(R.string.ok), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        initUI();
                        // Runs after initUI, so the winery row ends up hidden whatever initUI
                        // chose.
                        layout_MyWinery.setVisibility(View.GONE);
                    }
                });

            } else {
                // Any status other than "200" shows the server's own message and leaves the user
                // data untouched.
                DialogUtil.showTipErrorDialog(mContext, Profile.this.getString(R.string.Notice), data.getMsg(), Profile.this.getResources().getString(R.string.ok), null);
            }
        } else {
            // A null result, as Gson returns for an empty body, shows a generic request failure.
            DialogUtil.showTipErrorDialog(mContext, Profile.this.getString(R.string.Notice), Profile.this.getString(R.string.the_request_to_server_has_failed), Profile.this.getString(R.string.ok), null);
        }
    }

    /**
     * Any dialog already held in the field is dismissed before it is replaced, so at most one
     * dialog is tracked at a time.
     */
    protected void showLoadingDialog(String title) {
        if (dialog != null)
            dialog.dismiss();
        dialog = DialogUtil.createLoadingDialog(getActivity(), title, true);
        dialog.show();
    }

}
