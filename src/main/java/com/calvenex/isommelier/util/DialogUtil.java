/*
 * Builds and shows the app's dialogs and toasts. The tip and choice dialogs share one static
 * tipDialog slot: each show method calls dismissTipDialog and then stores its new dialog, so a
 * later call closes the earlier one. The View.OnClickListener overloads adapt their listeners
 * through wrap and delegate to the SweetAlert overloads. Loading dialogs are built by
 * createLoadingView, whose text view carries LOADING_TEXT_TAG so the countdown version can find
 * and update it.
 */
package com.calvenex.isommelier.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertCustomImageDialog;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.ui.activity.DevicePairingActy;

/**
 * 各类对话框与提示
 */
public class DialogUtil {

	/** 当前显示的提示（选择）对话框，dismissTipDialog 关闭它 */
	private static Dialog tipDialog;
	/**
	 * Created once with the application context and then reused, so a new message replaces the
	 * text on screen instead of queuing another toast.
	 */
	private static Toast toast;

	/**
	 * 加载中对话框
	 * 
	 * @param cancelable 能否按返回键取消
	 */
	public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable) {
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setContentView(createLoadingView(context, msg));
		loadingDialog.setCancelable(cancelable);
		// Touching outside never closes it; the back key does, and only when cancelable is true.
		loadingDialog.setCanceledOnTouchOutside(false);
		return loadingDialog;
	}

	/**
	 * 倒计时的加载中对话框：显示 "msg (N s)"，N秒后自动关闭，不能取消
	 * 
	 * @param seconds 秒数
	 */
	public static Dialog createLoadingDialog(Context context, final String msg, final int seconds) {
		final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// The first count shows at once, and the runnable below subtracts one each second. With
		// seconds = 3 the text reads 3s, then 2s, then 1s, and the dialog closes at the third
		// tick.
		View view = createLoadingView(context, msg + " (" + seconds + "s)");
		final TextView tipText = (TextView) view.findViewWithTag(LOADING_TEXT_TAG);
		loadingDialog.setContentView(view);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		// The countdown starts when the dialog is created, not when it is shown, so callers should
		// show it right away. A dialog that is not showing at the last tick is left alone.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			int left = seconds;

			@Override
			public void run() {
				left--;
				// A seconds value of 1 or less closes the dialog at the first tick, one second
				// after creation.
				if (left <= 0) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					return;
				}
				tipText.setText(msg + " (" + left + "s)");
				// Reposting the same runnable keeps its left counter across ticks.
				handler.postDelayed(this, 1000);
			}
		}, 1000);
		return loadingDialog;
	}

	/**
	 * Links the text view made in createLoadingView to the countdown dialog, which finds it by
	 * this tag.
	 */
	private static final String LOADING_TEXT_TAG = "loading_text";

	private static View createLoadingView(Context context, String msg) {
		// Puts 16 dp of padding around the content and half of that between the spinner and the
		// text.
		int pad = BaseUtil.Dp2Px(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		TextView tipText = new TextView(context);
		tipText.setTag(LOADING_TEXT_TAG);
		tipText.setGravity(Gravity.CENTER);
		tipText.setPadding(0, pad / 2, 0, 0);
		tipText.setText(msg);
		layout.addView(tipText);
		return layout;
	}

	/**
	 * 错误提示
	 */
	public static void showTipErrorDialog(Context context, String title, String content, String btnText,
			SweetAlertDialog.OnSweetClickListener listener) {
		showTipDialog(context, SweetAlertDialog.ERROR_TYPE, title, content, btnText, listener);
	}

	/**
	 * 成功提示
	 */
	public static void showTipSuccessDialog(Context context, String title, String content, String btnText,
			SweetAlertDialog.OnSweetClickListener listener) {
		showTipDialog(context, SweetAlertDialog.SUCCESS_TYPE, title, content, btnText, listener);
	}

	/**
	 * 警告提示
	 */
	public static void showWarnDialog(Context context, String title, String content, String btnText) {
		showTipDialog(context, SweetAlertDialog.WARNING_TYPE, title, content, btnText, null);
	}

	private static void showTipDialog(Context context, int type, String title, String content, String btnText,
			SweetAlertDialog.OnSweetClickListener listener) {
		// Closing and clearing the previous tracked dialog first keeps tipDialog pointing at the
		// one now on screen.
		dismissTipDialog();
		// A null title becomes an empty string; content and button text are passed as given.
		tipDialog = new SweetAlertDialog(context, type).setTitleText(title == null ? "" : title)
				.setContentText(content).setConfirmText(btnText).setConfirmClickListener(listener);
		tipDialog.show();
	}

	/**
	 * 关闭当前的提示对话框
	 */
	public static void dismissTipDialog() {
		if (tipDialog != null) {
			// Errors while dismissing are only printed, and the slot is cleared either way.
			try {
				if (tipDialog.isShowing()) {
					tipDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			tipDialog = null;
		}
	}

	/**
	 * Toast，连续调用时只更新文字
	 */
	public static void showTextToast(String msg, Context context) {
		// Only the first caller's context is used, and only for its application context.
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	/**
	 * 未连接设备：确定后打开设备配对
	 */
	public static void showConnectMachineDialog(final Context context) {
		ShowSweetChooseDialog(context, context.getString(R.string.connect_machine), null,
				context.getString(R.string.cancel), null, context.getString(R.string.confirm),
				new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						// The listener closes the dialog itself before opening device pairing; the
						// cancel button gets a null listener.
						context.startActivity(new Intent(context, DevicePairingActy.class));
					}
				});
	}

	/**
	 * 与设备的连接已断开：重新连接打开系统的WIFI选择
	 */
	public static void showMachineConnectionDialog(final Context context) {
		ShowSweetChooseDialog(context, context.getString(R.string.Notice),
				context.getString(R.string.the_machine_has_disconnected), context.getString(R.string.cancel),
				null, context.getString(R.string.reconnect), new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						// Reconnect opens the system Wi-Fi picker.
						context.startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
					}
				});
	}

	/**
	 * 选择对话框（取消/确定），listener 为null时按钮只关闭对话框
	 */
	public static Dialog ShowSweetChooseDialog(Context context, String title, String content, String cancelText,
			SweetAlertDialog.OnSweetClickListener cancelListener, String confirmText,
			SweetAlertDialog.OnSweetClickListener confirmListener) {
		SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
				.setTitleText(title == null ? "" : title).setContentText(content).setCancelText(cancelText)
				.setConfirmText(confirmText).showCancelButton(true).setCancelClickListener(cancelListener)
				.setConfirmClickListener(confirmListener);
		// The dialog is built before the old one is closed. It is then registered so
		// dismissTipDialog can close it later.
		dismissTipDialog();
		tipDialog = dialog;
		dialog.show();
		return dialog;
	}

	/**
	 * 选择对话框（取消/确定）：按钮调用 listener 后关闭对话框
	 */
	public static Dialog ShowSweetChooseDialog(Context context, String title, String content, String cancelText,
			View.OnClickListener cancelListener, String confirmText, View.OnClickListener confirmListener) {
		// wrap makes each button call its listener and then close the dialog.
		return ShowSweetChooseDialog(context, title, content, cancelText, wrap(cancelListener), confirmText,
				wrap(confirmListener));
	}

	/**
	 * 带图片的选择对话框
	 */
	public static Dialog ShowSweetImageDialog(Context context, String title, String content, String cancelText,
			SweetAlertDialog.OnSweetClickListener cancelListener, String confirmText,
			SweetAlertDialog.OnSweetClickListener confirmListener, int imageRes) {
		SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
				.setTitleText(title == null ? "" : title).setContentText(content).setCancelText(cancelText)
				.setConfirmText(confirmText).showCancelButton(true).setCancelClickListener(cancelListener)
				.setCustomImage(imageRes).setConfirmClickListener(confirmListener);
		dismissTipDialog();
		tipDialog = dialog;
		dialog.show();
		return dialog;
	}

	/**
	 * 带图片的选择对话框：按钮调用 listener 后关闭对话框
	 */
	public static Dialog ShowSweetImageDialog(Context context, String title, String content, String cancelText,
			View.OnClickListener cancelListener, String confirmText, View.OnClickListener confirmListener,
			int imageRes) {
		return ShowSweetImageDialog(context, title, content, cancelText, wrap(cancelListener), confirmText,
				wrap(confirmListener), imageRes);
	}

	/**
	 * 带自定义图片的选择对话框
	 */
	public static void ShowSweetCustomImageDialog(Context context, String title, String content, String cancelText,
			SweetAlertCustomImageDialog.OnSweetClickListener cancelListener, String confirmText,
			SweetAlertCustomImageDialog.OnSweetClickListener confirmListener, int imageRes) {
		dismissTipDialog();
		// Registered in tipDialog like the other builders, but nothing is returned, so a caller
		// can close it only through dismissTipDialog.
		tipDialog = new SweetAlertCustomImageDialog(context, SweetAlertDialog.CUSTOM_IMAGE_TYPE).setTitleText(title)
				.setContentText(content).setCancelText(cancelText).setConfirmText(confirmText)
				.showCancelButton(true).setCancelClickListener(cancelListener).setCustomImage(imageRes)
				.setConfirmClickListener(confirmListener);
		tipDialog.show();
	}

	/**
	 * 醒酒确认对话框（布局 dialog_decant_confirm）：取消按钮 listener 为null时只关闭对话框
	 */
	public static Dialog showDecantConfirmDialog(Context context, String title, String content, String cancelText,
			final View.OnClickListener cancelListener, String confirmText, final View.OnClickListener confirmListener) {
		// This dialog is not stored in tipDialog, so dismissTipDialog does not close it. When a
		// listener is given, its button does not close the dialog, and the caller must dismiss the
		// returned Dialog.
		final Dialog dialog = new Dialog(context, R.style.sweet_alert_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_decant_confirm, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.dialog_title);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_context);
		// A null title or content keeps the layout's own text.
		if (tvTitle != null && title != null) {
			tvTitle.setText(title);
		}
		if (tvContent != null && content != null) {
			tvContent.setText(content);
		}
		Button yes = (Button) view.findViewById(R.id.btn_yes);
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		if (confirmText != null) {
			yes.setText(confirmText);
		}
		if (cancelText != null) {
			cancel.setText(cancelText);
		}
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					confirmListener.onClick(v);
				} else {
					dialog.dismiss();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onClick(v);
				} else {
					dialog.dismiss();
				}
			}
		});
		// The back key closes it.
		dialog.setCancelable(true);
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}

	/**
	 * 建议自定义醒酒的提示：确定调用 listener，取消关闭对话框
	 */
	public static Dialog showDecantCustomDialog(Context context, String tips, View.OnClickListener listener) {
		// The cast picks the View.OnClickListener overload, since a bare null fits both. wrap then
		// turns it into a null cancel listener.
		return ShowSweetChooseDialog(context, context.getString(R.string.tips), tips,
				context.getString(R.string.cancel), (View.OnClickListener) null,
				context.getString(R.string.confirm), listener);
	}

	/**
	 * View.OnClickListener 转为 SweetAlertDialog 的按钮监听：调用后关闭对话框
	 */
	private static SweetAlertDialog.OnSweetClickListener wrap(final View.OnClickListener listener) {
		if (listener == null) {
			return null;
		}
		return new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				// The listener receives the dialog's decor view, or null when the dialog has no
				// window.
				listener.onClick(sweetAlertDialog.getWindow() == null ? null
						: sweetAlertDialog.getWindow().getDecorView());
				// The listener may have closed the dialog already, so dismiss runs only while it
				// is still showing.
				if (sweetAlertDialog.isShowing()) {
					sweetAlertDialog.dismiss();
				}
			}
		};
	}
}
