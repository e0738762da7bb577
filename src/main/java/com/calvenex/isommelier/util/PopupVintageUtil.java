/*
 * Shows a full-screen popup with one wheel of years, running from the current calendar year down
 * to 1900. The year list and its adapter are built on the first show and reused afterwards. Both
 * show methods close any open popup, inflate a fresh layout, hide the second wheel and a third
 * view, and attach the shared adapter to the year wheel. The first method sets a title and copies
 * the chosen year into the supplied TextView on confirm. The second hands the confirm button to a
 * caller listener, which can read the selection through getWheel.
 */
package com.calvenex.isommelier.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.view.wheel.ArrayWheelAdapter;
import com.calvenex.isommelier.view.wheel.OnWheelNormalScrollListener;
import com.calvenex.isommelier.view.wheel.WheelViewNormal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PopupVintageUtil {

    private Context mContext;
    private PopupWindow popupWindow;
    /**
     * Target of the first show method's confirm button; the listener variant never writes to it.
     */
    TextView tv_vintage;

    public static final int OK = -7829503;
    public static final int CANCEL = -7829502;
    private View iv_back;

    public PopupVintageUtil(Context context, TextView v, View view) {
        this.mContext = context;
        this.iv_back = view;
        this.tv_vintage = v;
    }

    private ArrayWheelAdapter<String> adapterYear;
    /**
     * Taken when the object is constructed, so the year list reflects the date of construction,
     * not the date of the first show.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * Null until the first show; the null check makes later shows reuse the same list and adapter.
     */
    List<String> items3year;

    /**
     * Points at the year wheel of the most recently inflated popup; every show replaces it.
     */
    WheelViewNormal wheel;

    @SuppressLint("InflateParams")
    public void showPopupVintageView() {

        if (items3year == null) {
            int year = cal.get(Calendar.YEAR);
            items3year = new ArrayList<String>();
            // Counting down from year Y to 1900 gives Y minus 1899 entries, newest first.
            while (year >= 1900) {
                items3year.add(String.valueOf(year));
                year--;
            }
            adapterYear = new ArrayWheelAdapter<String>(items3year);
        }

        // Dismisses any earlier popup before popupWindow is replaced, so no window is left showing
        // without a reference.
        closePopupWindow();

        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.wheeel_view, null);

        TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        tv_title.setText(mContext.getString(R.string.vintage));

        wheel = (WheelViewNormal) contentView.findViewById(R.id.wheelView1);
        WheelViewNormal wheel2 = (WheelViewNormal) contentView
                .findViewById(R.id.wheelView2);
        // Only the first wheel stays visible; the second wheel is also hidden further down.
        contentView.findViewById(R.id.wheelView_view).setVisibility(View.GONE);

        // Text size is converted from dp to pixels; this variant uses 22 dp, and the listener
        // variant uses 25 dp.
        wheel.setTextSize(BaseUtil.Dp2Px(mContext, 22.0F));
        wheel2.setTextSize(BaseUtil.Dp2Px(mContext, 22.0F));

        wheel.setAdapter(adapterYear);

        Button btn_yes = (Button) contentView.findViewById(R.id.btn_yes);
        Button btn_no = (Button) contentView.findViewById(R.id.btn_no);

        wheel.setVisibility(View.VISIBLE);
        wheel2.setVisibility(View.GONE);

        btn_yes.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Copies the wheel's current item text unchanged, so the TextView receives a year
                // string such as one of those built above.
                tv_vintage.setText(wheel.getCurrentText());
                closePopupWindow();
            }
        });
        btn_no.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                closePopupWindow();
            }
        });

        // Every callback is empty, so registering this listener does not change how the wheel
        // behaves.
        OnWheelNormalScrollListener scrollListener = new OnWheelNormalScrollListener() {
            public void onScrollingStarted(WheelViewNormal wheel) {
            }

            public void onScrollingFinished(WheelViewNormal wheel) {
            }

            public void onScrolling(WheelViewNormal wheel) {
            }
        };

        wheel.addScrollingListener(scrollListener);

        // The last argument makes the popup focusable, so it takes input while shown.
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(iv_back, Gravity.TOP, 0, 0);
    }

    /**
     * Unlike the other variant, this one leaves the inflated title unchanged and draws the wheel
     * text larger.
     */
    @SuppressLint("InflateParams")
    public void showPopupVintageView(OnClickListener listener) {

        if (items3year == null) {
            int year = cal.get(Calendar.YEAR);
            items3year = new ArrayList<String>();
            while (year >= 1900) {
                items3year.add(String.valueOf(year));
                year--;
            }
            adapterYear = new ArrayWheelAdapter<String>(items3year);
        }

        closePopupWindow();

        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.wheeel_view, null);

        wheel = (WheelViewNormal) contentView.findViewById(R.id.wheelView1);
        WheelViewNormal wheel2 = (WheelViewNormal) contentView
                .findViewById(R.id.wheelView2);
        contentView.findViewById(R.id.wheelView_view).setVisibility(View.GONE);

        wheel.setTextSize(BaseUtil.Dp2Px(mContext, 25.0F));
        wheel2.setTextSize(BaseUtil.Dp2Px(mContext, 25.0F));

        wheel.setAdapter(adapterYear);

        Button btn_yes = (Button) contentView.findViewById(R.id.btn_yes);
        Button btn_no = (Button) contentView.findViewById(R.id.btn_no);

        wheel.setVisibility(View.VISIBLE);
        wheel2.setVisibility(View.GONE);

        // The caller's listener replaces the built-in confirm action. This class neither reads the
        // wheel nor closes the popup here, so the listener can use getWheel and closePopupWindow.
        btn_yes.setOnClickListener(listener);
        btn_no.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                closePopupWindow();
            }
        });

        OnWheelNormalScrollListener scrollListener = new OnWheelNormalScrollListener() {
            public void onScrollingStarted(WheelViewNormal wheel) {
            }

            public void onScrollingFinished(WheelViewNormal wheel) {
            }

            public void onScrolling(WheelViewNormal wheel) {
            }
        };

        wheel.addScrollingListener(scrollListener);

        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(iv_back, Gravity.TOP, 0, 0);
    }

    /**
     * Dismisses only a window that is currently showing, so calling it twice or before any show
     * does nothing.
     */
    public void closePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public WheelViewNormal getWheel() {
        return wheel;
    }

    /**
     * A wheel set here is replaced by the next show call.
     */
    public void setWheel(WheelViewNormal wheel) {
        this.wheel = wheel;
    }

}
