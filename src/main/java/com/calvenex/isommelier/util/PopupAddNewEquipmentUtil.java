/*
 * Shows a full-screen popup built from popwindow_add_new_equipment over the window that holds
 * iv_back, and both of its buttons just close it. Each call to showPopupDurationView first
 * dismisses any popup this instance is already showing, so at most one is open at a time.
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

public class PopupAddNewEquipmentUtil {

	private PopupWindow popupWindow;	
	public static final int OK = -7829503;
	public static final int CANCEL = -7829502;
	private Context mContext;
	private ImageView iv_back;
	private Button btn_cancel;
	private Button btn_ok;
	public PopupAddNewEquipmentUtil(Context mContext,ImageView iv_back){
		this.mContext = mContext;
		this.iv_back = iv_back;
	}

	@SuppressLint("InflateParams")
	public void showPopupDurationView() {
		closePopupWindow();
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_add_new_equipment, null);
		btn_ok = (Button) contentView.findViewById(R.id.btn_ok);
		btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closePopupWindow();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closePopupWindow();
			}
		});
		
		// 全屏显示弹窗
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.showAtLocation(iv_back, Gravity.TOP, 0, 0);
	}
	
	/**
	 * Does nothing if no popup has been created yet or the popup is already hidden.
	 */
	final void closePopupWindow() {

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
