/*
 * Shows a full-screen popup with two looping wheels, one for hours 0 to 23 and one for minutes 00
 * to 59, and writes the chosen time into a caller-supplied TextView. Each showPopup call first
 * dismisses any popup already open. It then rebuilds the hour and minute lists and their adapters,
 * inflates the layout and styles both wheels from integer resources. Finally it wires the buttons
 * and anchors the window to the supplied ImageView. OK with both wheels at zero does nothing and
 * leaves the popup open; any other value is written as "h:mm" and closes it.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.view.wheel.ArrayWheelAdapter;
import com.calvenex.isommelier.view.wheel.WheelAdapter;
import com.calvenex.isommelier.view.wheel.WheelWhiteView;

import java.util.ArrayList;
import java.util.List;

public class PopupSelectTimeUtil {

    private Context mContext;
    private PopupWindow popupWindow;
    /**
     * Output field: only the OK handler writes to it, and only when the chosen time is not 0:00.
     */
    TextView tv_decant_time;

    private TextView tv_title;
    private String title;

    private Button btn_ok;
    private Button btn_cancel;

    public static final int OK = -7829503;
    public static final int CANCEL = -7829502;
    private ImageView iv_back;

    public PopupSelectTimeUtil(Context context, String title, TextView v, ImageView iv) {
        this.mContext = context;
        this.iv_back = iv;
        this.tv_decant_time = v;
        this.title = title;
    }

    /**
     * Recreated by initLoadData on every showPopup, so each popup gets fresh adapters over fresh
     * lists.
     */
    private WheelAdapter hourAdapter, minAdapter;
    private List<String> timeHour;
    private List<String> timeMin;

    // Never assigned, so the preset below always falls into the catch block
    private TextView tv_Hour;
    private TextView tv_Min;

    /**
     * Overwritten by every OK press before the zero check, so after a rejected 0:00 both stay 0.
     */
    int hour = 0, min = 0;

    @SuppressLint("InflateParams")
    public void showPopup() {
        // Must run before popupWindow is reassigned below, otherwise the old window would lose its
        // only reference while still showing.
        closePopupWindow();
        initLoadData();

        View contentView = LayoutInflater.from(
                mContext).inflate(
                R.layout.popwindow_duration, null);

        btn_ok = (Button) contentView.findViewById(R.id.btn_ok);
        btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
        tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        tv_title.setText(title);

        final WheelWhiteView wheelHour = (WheelWhiteView) contentView.findViewById(R.id.wheelView3);
        final WheelWhiteView wheelMin = (WheelWhiteView) contentView.findViewById(R.id.wheelView4);

        // Both wheels take the same size, spacing and padding resources and differ only in the
        // selected-value text colour.
        wheelHour.setADDITIONAL_ITEM_HEIGHT(mContext.getResources().getInteger(R.integer.ADDITIONAL_ITEM_HEIGHT_nor));
        wheelHour.setADDITIONAL_ITEMS_SPACE(mContext.getResources().getInteger(R.integer.ADDITIONAL_ITEMS_SPACE_nor));
        wheelHour.setTEXT_SIZE(mContext.getResources().getInteger(R.integer.textSize_nor));
        wheelHour.setPADDING(mContext.getResources().getInteger(R.integer.padding_nor));
        wheelHour.setVALUE_TEXT_COLOR(-5887374);
        wheelHour.setITEMS_TEXT_COLOR(0xff888888);

        wheelMin.setADDITIONAL_ITEM_HEIGHT(mContext.getResources().getInteger(R.integer.ADDITIONAL_ITEM_HEIGHT_nor));
        wheelMin.setADDITIONAL_ITEMS_SPACE(mContext.getResources().getInteger(R.integer.ADDITIONAL_ITEMS_SPACE_nor));
        wheelMin.setTEXT_SIZE(mContext.getResources().getInteger(R.integer.textSize_nor));
        wheelMin.setPADDING(mContext.getResources().getInteger(R.integer.padding_nor));
        wheelMin.setVALUE_TEXT_COLOR(0xff000000);
        wheelMin.setITEMS_TEXT_COLOR(0xff888888);

        wheelHour.setAdapter(hourAdapter);
        wheelMin.setAdapter(minAdapter);
        wheelHour.setVisibility(View.VISIBLE);
        wheelMin.setVisibility(View.VISIBLE);

        // Cyclic wheels wrap around, so scrolling past 23 returns to 0 and past 59 returns to 00.
        wheelHour.setCyclic(true);
        wheelMin.setCyclic(true);

        // Any exception from looking up or parsing the preset text is printed and setup continues
        // with the wheels at whatever position the adapters start them.
        try {
            wheelHour.setCurrentItem(Integer.valueOf(tv_Hour.getText()
                    .toString()));
            wheelMin.setCurrentItem(Integer.valueOf(tv_Min.getText()
                    .toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        btn_ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The minute wheel shows padded text such as "05", which Integer.valueOf parses to
                // 5 before it is re-padded below.
                hour = Integer.valueOf(wheelHour.getCurrentText()
                        .toString());
                min = Integer.valueOf(wheelMin.getCurrentText()
                        .toString());

                // 0:00 is treated as no selection: the popup stays open and the TextView is left
                // unchanged.
                if (hour == 0 && min == 0) {

                } else {
                    // The hour is written unpadded and the minute padded to two digits, so hour 7
                    // with minute "05" shows as "7:05".
                    String strTemperature = hour + ":" + (min < 10 ? "0" + min : String.valueOf(min));
                    tv_decant_time.setText(strTemperature);
                    closePopupWindow();
                }
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                closePopupWindow();
            }
        });

        // The last argument makes the window focusable, so it takes touch and key input while
        // shown.
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        // The ImageView only supplies the window token; the popup is placed at the top with zero
        // offset.
        popupWindow.showAtLocation(iv_back, Gravity.TOP, 0, 0);
    }

    /**
     * Checking isShowing makes repeated calls harmless; the reference is kept after dismiss and
     * replaced on the next show.
     */
    final void closePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void initLoadData() {
        timeHour = new ArrayList<String>();
        int i, j;
        // Hours are unpadded: i = 7 adds "7".
        for (i = 0; i < 24; i++) {
            timeHour.add(i + "");
        }
        timeMin = new ArrayList<String>();
        for (j = 0; j < 60; j++) {
            // Minutes below 10 get a leading zero, so j = 7 adds "07" and j = 10 adds "10".
            if (j <= 9) {
                timeMin.add("0" + j + "");
            } else {
                timeMin.add(j + "");
            }
        }
        hourAdapter = new ArrayWheelAdapter<String>(timeHour);
        minAdapter = new ArrayWheelAdapter<String>(timeMin);

    }
}
