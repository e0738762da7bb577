/*
 * Shows the signed-in user's avatar, name, type and country on a screen that closes by itself.
 * onCreate inflates the layout, fills it in init from mApp.getUser_2(), then runs a two-second
 * fade from half to full opacity whose end callback calls finish. When no user data is present, it
 * shows a sign-in prompt and the default avatar instead.
 */
package com.calvenex.isommelier.ui.activity.profile;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.view.RoundImageView;

import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShowHeadImageActivity extends BaseNormalActivity implements View.OnClickListener {

    private RoundImageView iv_avatar;
    private TextView tv_user_name, tv_user_type_name, tv_location;
    private ImageLoader imageLoader = ImageLoader
            .getInstance();
    private Handler handler;
    private App app;
    private LinearLayout ll_location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated by hand so the root view can be kept for the animation.
        View view = View.inflate(this, R.layout.activity_show_head_image,
                null);
        setContentView(view);
        bindViews();
        bindListener();
        init();

        AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
        aa.setDuration(2000);
        view.startAnimation(aa);
        // Attached after startAnimation, but the animation only advances on later frames, so its
        // end is still caught and the activity finishes after 2000 ms.
        aa.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation arg0) {
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationEnd(Animation arg0) {
                finish();
            }
        });

    }

    /**
     * No view here registers this listener, so the method stays empty.
     */
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void bindViews() {
        iv_avatar = (RoundImageView) findViewById(R.id.iv_icon);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_type_name = (TextView) findViewById(R.id.tv_user_type_name);
        tv_location = (TextView) findViewById(R.id.tv_location);
        ll_location = (LinearLayout) findViewById(R.id.ll_location);
    }

    @Override
    protected void bindListener() {
    }

    @Override
    protected void init() {
        // A user counts as signed in only when both getUser_2() and its data are non-null. An
        // exception during this check is logged and treated as signed out.
        boolean islogin = false;
        try {
            if (mApp.getUser_2() != null && mApp.getUser_2().getData() != null) {
                islogin = true;
            }
        } catch (Exception e) {
            LogHelper.i("test", "user error:" + e);
        }
        if (islogin) {
            String givenName = "" + mApp.getUser_2().getData().getGivenname();
            String familyName = "" + mApp.getUser_2().getData().getFamilyname();
            String type = mApp.getUser_2().getData().getUser_type_name();
            String working = givenName + " " + familyName;
            // In a Chinese locale the family name comes first. For a given name G and family name
            // F, the text is "F G" there and "G F" everywhere else.
            Locale locale = Locale.getDefault();
            // 中文下姓在前
            if (locale.getLanguage().toString().trim()
                    .equals("zh")) {
                working = familyName + " " + givenName;
            }
            String live = mApp.getUser_2().getData().getCountry();
            // 若Location 为空隐藏
            if (live.equals("")) {
                ll_location.setVisibility(View.GONE);
            } else {
                ll_location.setVisibility(View.VISIBLE);
                tv_location.setText(live);
            }
            tv_user_name.setText(working);
            // An empty type hides the row; a null type takes the else branch and shows empty text.
            if ("".equals(type)) {
                tv_user_type_name.setVisibility(View.GONE);
            } else {
                tv_user_type_name.setVisibility(View.VISIBLE);
                if (type == null)
                    type = "";
                tv_user_type_name.setText(type);
            }
            String url = mApp.getUser_2().getData().getHead_img();
            // The same empty avatar is used while loading, for a missing URL and on failure.
            // Memory and disk caching let later openings skip the download.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.avatar_empty).showImageForEmptyUri(R.drawable.avatar_empty)
                    .showImageOnFail(R.drawable.avatar_empty).cacheInMemory(true)
                    .cacheOnDisk(true).build();
            imageLoader.displayImage(url, iv_avatar, options);
        } else {
            tv_user_name.setText(getString(R.string.click_sign_in));
            tv_user_type_name.setVisibility(View.GONE);
            iv_avatar.setImageResource(R.drawable.avatar_empty);
        }

    }
}
