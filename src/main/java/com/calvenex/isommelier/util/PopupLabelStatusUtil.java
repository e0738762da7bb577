/*
 * Shows a dropdown under tv_position with four text options taken from label_status and reports
 * the position of the tapped option to a DataCallBack. The class acts as the click listener for
 * all four options.
 */
package com.calvenex.isommelier.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvenex.isommelier.R;

/**
 * 点击时弹出popupwhindow,设置标签状态
 *
 */
public class PopupLabelStatusUtil implements View.OnClickListener{

	private PopupWindow popupWindow;	
	private Context mContext;
	private DataCallBack callBack;
	private String[] label_status;
	private TextView tv_position;
	/**
	 * label_status must hold at least four strings, or showPopupLabelStatusView throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public PopupLabelStatusUtil(Context context,String[] label_status,DataCallBack callBack,TextView tv_position){
		mContext = context;
		this.tv_position = tv_position;
		this.label_status = label_status;
		this.callBack = callBack;
	}

	@SuppressLint("InflateParams")
	public void showPopupLabelStatusView() {
		closePopupWindow();
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_label_status, null);
		TextView tv_status1 = (TextView) contentView.findViewById(R.id.tv_status1);
		TextView tv_status2 = (TextView) contentView.findViewById(R.id.tv_status2);
		TextView tv_status3 = (TextView) contentView.findViewById(R.id.tv_status3);
		TextView tv_status4 = (TextView) contentView.findViewById(R.id.tv_status4);
		tv_status1.setOnClickListener(this);
		tv_status2.setOnClickListener(this);
		tv_status3.setOnClickListener(this);
		tv_status4.setOnClickListener(this);
		tv_status1.setText(label_status[0]);
		tv_status2.setText(label_status[1]);
		tv_status3.setText(label_status[2]);
		tv_status4.setText(label_status[3]);
		// 在tv_position下方显示弹窗
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.showAsDropDown(tv_position);
	}

	public void closePopupWindow() {

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	public interface DataCallBack{
		
		public void call(int datum);
		
	}

	@Override
	public void onClick(View v) {
		// popupWindow is non-null here, because only the four views inside the shown popup use
		// this listener.
		popupWindow.dismiss();
		// The value sent is the index into label_status of the tapped view: tv_status3, for
		// example, sends 2, which matches label_status[2].
		switch (v.getId()) {
		case R.id.tv_status1:
			callBack.call(0);
			break;
		case R.id.tv_status2:
			callBack.call(1);
			break;
		case R.id.tv_status3:
			callBack.call(2);
			break;
		case R.id.tv_status4:
			callBack.call(3);
			break;

		default:
			break;
		}
	}
}
