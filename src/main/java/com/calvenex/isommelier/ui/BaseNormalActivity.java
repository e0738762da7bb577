/*
 * Abstract base activity. onCreate applies the language setting, registers the activity with
 * AppManager, opens the Constant.ISOMMELIER shared preferences, locks portrait orientation,
 * records screen metrics and makes the status bar translucent. onDestroy removes the registration
 * and cancels the AsyncTasks started through putAsyncTask. The class also offers header-bar setup,
 * action-based startActivity helpers, GET/POST requests through ApiHttpClient, and SweetAlert
 * dialogs, all but one of which are skipped once isDestroyed is set. Subclasses supply init,
 * bindViews and bindListener.
 */
package com.calvenex.isommelier.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertCustomImageDialog;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.RequestParams;
import com.b.a.a.h;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.common.Constant;
import com.calvenex.isommelier.http.ApiHttpClient;
import com.calvenex.isommelier.util.AppManager;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi")
public abstract class BaseNormalActivity extends FragmentActivity implements
		View.OnClickListener {

	protected float mDensity;
	protected int mScreenHeight;
	protected int mScreenWidth;
	protected SharedPreferences mConfig = null;
	protected LayoutInflater mInflater;
	public Context mContext;
	/**
	 * The field is static, so it holds the Resources of whichever activity was created last and is
	 * shared by all subclasses.
	 */
	protected static Resources mRS;
	protected List<AsyncTask<Void, Void, String>> mAsyncTasks = new ArrayList<AsyncTask<Void, Void, String>>();
	public App mApp;

	/**
	 * Starts as false, so unlike BaseFragment the dialog guards let dialogs through before the
	 * first onResume; onDestroy sets it to true.
	 */
	boolean isDestroyed = false;

	protected abstract void init();

	protected abstract void bindViews();

	protected abstract void bindListener();

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Toast
	 * 
	 * @param text
	 */
	public void showToast(String text) {
		// Skips the toast while mContext is null, which only happens before onCreate assigns it.
		if (mContext != null)
			DialogUtil.showTextToast(text, mContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (App) getApplication();
		// The language is set before resources are fetched below.
		mApp.settingLanguage();
		// Paired with AppManager.remove in onDestroy.
		AppManager.add(this);
		mRS = getResources();

		mContext = this;
		mConfig = getSharedPreferences(Constant.ISOMMELIER,
				Context.MODE_PRIVATE);
		// Forces every subclass into portrait orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mInflater = getLayoutInflater();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mDensity = dm.density;
		// 高版本引入沉浸式模式
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		logMsg("bbbbb", "mScreenWidth:" + mScreenWidth);
		logMsg("bbbbb", "mScreenHeight:" + mScreenHeight);
	}

	/**
	 * Expects the current content view to contain iv_head_sub_back and tv_head_sub_title, so call
	 * it after setContentView. The back icon finishes the given activity, and a null title leaves
	 * the existing text unchanged.
	 */
	protected void initBanner(final Activity activity, String title) {
		activity.findViewById(R.id.iv_head_sub_back)
				.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.iv_head_sub_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						activity.finish();
					}
				});
		if (null != title) {
			((TextView) activity.findViewById(R.id.tv_head_sub_title))
					.setText(title);
		}
	}

	protected void setTitleName(String title) {
		if (null != title) {
			((TextView) findViewById(R.id.tv_head_sub_title)).setText(title);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// From here on, the guarded dialog helpers return without showing anything. Tasks from
		// putAsyncTask are then cancelled, and the activity is removed from AppManager.
		isDestroyed = true;
		System.gc();
		clearAsyncTask();
		AppManager.remove(this);
	}

	public void logMsg(String tagName, String message) {
		// Concatenating with "" turns a null message into the text "null" before it reaches
		// LogHelper.
		LogHelper.i(tagName, "" + message);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isDestroyed = false;
	}

	protected void showLogDebug(String tagName, String message) {
		LogHelper.i(tagName, message);
	}

	/**
	 * Copies each name/value pair into RequestParams, and a null list sends no parameters. Only
	 * the exact string "POST" posts; any other value, including null or "post", sends a GET.
	 */
	protected void doApiRequest(String url, List<? extends NameValuePair> params,
			String method, h handler) {
		RequestParams pParams = new RequestParams();
		if (params != null)
			for (NameValuePair item : params) {
				pParams.put(item.getName(), item.getValue());
			}

		if ("POST".equals(method))
			ApiHttpClient.post(url, pParams, handler);
		else
			ApiHttpClient.get(url, pParams, handler);
	}

	public void doApiRequest(String url, RequestParams pParams,
			String method, h handler) {
		if ("POST".equals(method))
			ApiHttpClient.post(url, pParams, handler);
		else
			ApiHttpClient.get(url, pParams, handler);

	}

	protected void doApiRequest(String url, String method,
			h handler) {
		if ("POST".equals(method))
			ApiHttpClient.post(url, handler);
		else
			ApiHttpClient.get(url, handler);
	}

	protected void putAsyncTask(AsyncTask<Void, Void, String> task) {
		// execute() starts the task at once and returns it, so onDestroy can cancel it later. A
		// task executed twice throws IllegalStateException.
		mAsyncTasks.add(task.execute(new Void[0]));
	}

	/**
	 * Runs from onDestroy; it cancels, with interruption, each task not already cancelled and then
	 * empties the list.
	 */
	protected void clearAsyncTask() {
		Iterator<AsyncTask<Void, Void, String>> iterator = mAsyncTasks
				.iterator();
		while (iterator.hasNext()) {
			AsyncTask<Void, Void, String> task = iterator.next();
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
			}
		}
		mAsyncTasks.clear();
	}

	protected void startActivity(String action) {
		// Builds an implicit intent from the action alone; Android throws
		// ActivityNotFoundException if no activity handles it.
		startActivity(action, null);
	}

	protected void startActivity(String action, Bundle bundle) {
		Intent intent = new Intent();
		intent.setAction(action);
		// A null bundle starts the activity without extras.
		if (null != bundle)
			intent.putExtras(bundle);
		startActivity(intent);
	}

	// sweetDialog
	public void ShowSweetErrorAlertDialog(String titleName,
			String alertContent, String btnInfo) {
		// Returns without showing anything before onCreate sets mContext or after onDestroy.
		if (mContext == null || isDestroyed)
			return;
		new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
				.setTitleText(titleName).setConfirmText(btnInfo)
				.setContentText(alertContent).show();

	}

	// sweetDialog
	public void ShowSweetSuccessAlertDialog(String titleName,
			String alertContent, String btnInfo,
			SweetAlertDialog.OnSweetClickListener clickListener) {
		if (mContext == null || isDestroyed)
			return;
		new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
				.setTitleText(titleName).setConfirmText(btnInfo)
				.setContentText(alertContent)
				.setConfirmClickListener(clickListener).show();
	}

	// sweetDialog
	public void ShowSweetChooseDialog(String titleName, String contentName,
			String cancelBtnName, SweetAlertDialog.OnSweetClickListener cancelBtnCLickListener,
			String confirmBtnName, SweetAlertDialog.OnSweetClickListener confirmBtnCLickListener) {
		if (mContext == null || isDestroyed)
			return;
		new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText(titleName).setContentText(contentName)
				.setCancelText(cancelBtnName).setConfirmText(confirmBtnName)
				.showCancelButton(true)
				.setCancelClickListener(cancelBtnCLickListener)
				.setConfirmClickListener(confirmBtnCLickListener).show();

	}

	protected void ShowSweetCustomerImageChooseDialog1(String titleName,
			String alertContent, String cancelBtnName,
			SweetAlertDialog.OnSweetClickListener cancelBtnCLickListener,
			String confirmBtnName, SweetAlertDialog.OnSweetClickListener confirmBtnCLickListener,
			int resId) {
		if (mContext == null || isDestroyed)
			return;
		// mContext is this activity, so the dialog is bound to the same context as the helpers
		// above.
		new SweetAlertDialog(mContext, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
				.setTitleText(titleName).setContentText(alertContent)
				.setCancelText(cancelBtnName).setConfirmText(confirmBtnName)
				.showCancelButton(true)
				.setCancelClickListener(cancelBtnCLickListener)
				.setCustomImage(resId)
				.setConfirmClickListener(confirmBtnCLickListener).show();

	}

	// sweetDialog
	public void ShowSweetCustomerImageChooseDialog(String titleName,
			String alertContent, String cancelBtnName,
			SweetAlertCustomImageDialog.OnSweetClickListener cancelBtnCLickListener,
			String confirmBtnName, SweetAlertCustomImageDialog.OnSweetClickListener confirmBtnCLickListener,
			int resId) {
		// This helper has no mContext or isDestroyed check, unlike
		// ShowSweetCustomerImageChooseDialog1.
		new SweetAlertCustomImageDialog(mContext, 4)
				.setTitleText(titleName).setContentText(alertContent)
				.setCancelText(cancelBtnName).setConfirmText(confirmBtnName)
				.showCancelButton(true)
				.setCancelClickListener(cancelBtnCLickListener)
				.setCustomImage(resId)
				.setConfirmClickListener(confirmBtnCLickListener).show();

	}
}
