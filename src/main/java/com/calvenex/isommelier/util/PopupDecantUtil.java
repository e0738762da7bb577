/*
 * Lets the user pick a decanting time as hours and minutes on two scroll wheels in a full-screen
 * popup, starting from the H and M passed to the constructor. showPopupDurationView rebuilds the
 * hour and minute lists, styles both wheels, selects the starting values and wires up the buttons.
 * The yes button closes the popup and hands the selected texts to the DecantTimeCallBack, while
 * the no button only closes it.
 */
package com.calvenex.isommelier.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.view.wheel.ArrayWheelAdapter;
import com.calvenex.isommelier.view.wheel.OnWheelWhiteScrollListener;
import com.calvenex.isommelier.view.wheel.WheelAdapter;
import com.calvenex.isommelier.view.wheel.WheelWhiteView;

import java.util.ArrayList;
import java.util.List;

public class PopupDecantUtil {

	private PopupWindow popupWindow;	
	public static final int OK = -7829503;
	public static final int CANCEL = -7829502;
	private Context mContext;
	private WheelAdapter hourAdapter;
	private WheelAdapter minAdapter;
	private List<String> timeHour;
	private List<String> timeMin;
	private Button btn_yes;
	private Button btn_no;
	private String H;
	private String M;
	private ImageView iv_back;
	DecantTimeCallBack callBack;
	/**
	 * H and M are numeric strings that also serve as wheel indexes; callBack must be non-null by
	 * the time the yes button is pressed.
	 */
	public PopupDecantUtil(Context mContext,String H,String M,ImageView iv_back,DecantTimeCallBack callBack){
		this.mContext = mContext;
		this.H = H;
		this.M = M;
		this.iv_back = iv_back;
		this.callBack = callBack;
	}

	@SuppressLint("InflateParams")
	public void showPopupDurationView() {
		closePopupWindow();// 去掉之前的pop框
		// The lists and adapters are rebuilt on every show, so each popup starts with fresh
		// adapters.
		initDecanting();
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_duration, null);

		final WheelWhiteView wv_decant_time1 = (WheelWhiteView) contentView.findViewById(R.id.wheelView3);
		final WheelWhiteView wv_decant_time2 = (WheelWhiteView) contentView.findViewById(R.id.wheelView4);

		wv_decant_time1.setADDITIONAL_ITEM_HEIGHT(mContext.getResources().getInteger(R.integer.ADDITIONAL_ITEM_HEIGHT_nor));
		wv_decant_time1.setADDITIONAL_ITEMS_SPACE(mContext.getResources().getInteger(R.integer.ADDITIONAL_ITEMS_SPACE_nor));
		// 22 dp is converted to pixels through BaseUtil.Dp2Px before it is handed to the wheel.
		wv_decant_time1.setTEXT_SIZE(BaseUtil.Dp2Px(mContext, 22));
		wv_decant_time1.setPADDING(mContext.getResources().getInteger(R.integer.padding_nor));
		// The hour wheel shows its selected value in 0xffA62A72, while the minute wheel uses
		// black; unselected items on both wheels are grey.
		wv_decant_time1.setVALUE_TEXT_COLOR(0xffA62A72);
		wv_decant_time1.setITEMS_TEXT_COLOR(0xff888888); 
		
		wv_decant_time2.setADDITIONAL_ITEM_HEIGHT(mContext.getResources().getInteger(R.integer.ADDITIONAL_ITEM_HEIGHT_nor));
		wv_decant_time2.setADDITIONAL_ITEMS_SPACE(mContext.getResources().getInteger(R.integer.ADDITIONAL_ITEMS_SPACE_nor));
		wv_decant_time2.setTEXT_SIZE(BaseUtil.Dp2Px(mContext, 22));
		wv_decant_time2.setPADDING(mContext.getResources().getInteger(R.integer.padding_nor));
		wv_decant_time2.setVALUE_TEXT_COLOR(0xff000000);
		wv_decant_time2.setITEMS_TEXT_COLOR(0xff888888);
		
		
		wv_decant_time1.setAdapter(hourAdapter);
		wv_decant_time2.setAdapter(minAdapter);
		btn_yes = (Button) contentView.findViewById(R.id.btn_yes);
		btn_no = (Button) contentView.findViewById(R.id.btn_no);

		wv_decant_time1.setVisibility(View.VISIBLE);
		wv_decant_time2.setVisibility(View.VISIBLE);
		try {
			// Here an item's index equals its value: H "7" selects item 7, which reads "7", and M
			// "5" selects item 5, which reads "05". A null or non-numeric H throws
			// NumberFormatException, which is caught below, so M is then not applied either and
			// both wheels keep their default item.
			wv_decant_time1.setCurrentItem(Integer.valueOf(H));
			wv_decant_time2.setCurrentItem(Integer.valueOf(M));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		wv_decant_time1.addScrollingListener(new OnWheelWhiteScrollListener() {

			@Override
			public void onScrollingStarted(WheelWhiteView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelWhiteView wheel) {

			}

			@Override
			public void onScrolling(WheelWhiteView wheel) {

			}
		});
		
		wv_decant_time2.addScrollingListener(new OnWheelWhiteScrollListener(){

			@Override
			public void onScrollingStarted(WheelWhiteView wheel) {
				
			}

			@Override
			public void onScrolling(WheelWhiteView wheel) {
				
			}

			@Override
			public void onScrollingFinished(WheelWhiteView wheel) {
				wv_decant_time1.getCurrentItem();
			}
			
		});
		
		btn_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed before the callback runs, and the callback receives the
				// wheel labels as strings, for example "7" and "05", not as numbers.
				closePopupWindow();
				callBack.call(wv_decant_time1.getCurrentText(),wv_decant_time2.getCurrentText());
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closePopupWindow();
			}
		});
		
		// 全屏显示弹窗
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.showAtLocation(iv_back, Gravity.TOP, 0, 0);
		
	}
	
	final void closePopupWindow() {

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	/**
	 * Hours run 0..23 without padding and minutes run 0..59 padded to two digits ("00" to "59"),
	 * so each item's position in its list equals its numeric value.
	 */
	private void initDecanting() {
		timeHour = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			timeHour.add(i + "");
		}

		timeMin = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			if(i <= 9){
				timeMin.add("0" + i);
			}else{
				timeMin.add(i + "");
			}
		}
		hourAdapter = new ArrayWheelAdapter<String>(timeHour); 
		minAdapter = new ArrayWheelAdapter<String>(timeMin);
	}
	
	/**
	 * Receives the chosen hour and minute exactly as the texts shown on the wheels.
	 */
	public interface DecantTimeCallBack{
		
		public void call(String h , String m);
		
	}
}
