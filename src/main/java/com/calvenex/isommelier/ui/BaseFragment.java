/*
 * Base fragment that records screen size and density, applies the app's language setting, and
 * keeps a list of started AsyncTasks that can be cancelled together. It also shows SweetAlert
 * dialogs and sends HTTP requests through ApiHttpClient. Subclasses override the empty initData,
 * initView, onClick and onBackPressed hooks. The isDestroyed flag is cleared in onResume and set
 * in onDestroyView; it gates the success and choose dialogs so they appear only while the view is
 * alive.
 */
package com.calvenex.isommelier.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialogSmall;

import com.loopj.android.http.RequestParams;
import com.b.a.a.h;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.http.ApiHttpClient;
import com.calvenex.isommelier.interf.BaseFragmentInterface;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.view.EmptyLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BaseFragment extends Fragment implements View.OnClickListener,
		BaseFragmentInterface {

	public static final int STATE_NONE = 0;

	public static final int STATE_REFRESH = 1;

	public static final int STATE_LOADMORE = 2;

	public static final int STATE_NOMORE = 3;

	public static final int STATE_PRESSNONE = 4;

	/**
	 * The field is static, so one value is shared by every instance of this fragment and its
	 * subclasses rather than kept per fragment.
	 */
	public static int mState = STATE_NONE;
	
	public Context mContext;
	
	protected float mDensity;

	protected int mScreenHeight;

	protected int mScreenWidth;

	protected EmptyLayout mErrorLayout;

	protected LayoutInflater mInflater;

	/**
	 * Holds each task started through putAsyncTask until clearAsyncTask cancels them and empties
	 * the list.
	 */
	protected List<AsyncTask<Void, Void, String>> mAsyncTasks = new ArrayList<AsyncTask<Void, Void, String>>();



	/**
	 * Casts the host activity's Application to App. This only works while the fragment is
	 * attached, since getActivity() returns null otherwise.
	 */
	public App getApplication() {
		return (App) getActivity().getApplication();
	}

	/**
	 * Starts as true, so the guarded dialogs are skipped until the first onResume.
	 */
	protected boolean isDestroyed = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The language is applied in onCreate, which runs before onCreateView builds any subclass
		// view.
		getApplication().settingLanguage();
		mContext = getActivity();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mDensity = dm.density;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for inflateView; calling that method before onCreateView runs would use a null
		// inflater.
		this.mInflater = inflater;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		isDestroyed = false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isDestroyed = true;
	}

	protected int getLayoutId() {
		return 0;
	}

	protected View inflateView(int resId) {
		// With a null parent, the layout's root layout_* attributes are not applied until the view
		// is added to a container.
		return mInflater.inflate(resId, null);
	}

	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView(View view) {
	}

	@Override
	public void onClick(View v) {
	}

	protected void putAsyncTask(AsyncTask<Void, Void, String> task) {
		// execute() returns the same task, so the list holds the running task. A task that has
		// already been executed throws IllegalStateException here and is not added.
		mAsyncTasks.add(task.execute(new Void[0]));
	}

	/**
	 * Cancels, with interruption, every task not yet cancelled, then empties the list. None of
	 * this class's lifecycle methods call it, so it runs only when a subclass calls it.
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

	/**
	 * @param tagName
	 *            Log输出的标记名
	 * @param message
	 *            用于LogCat的消息
	 */
	public void logMsg(String tagName, String message) {
		LogHelper.i(tagName, message);
	}

	/**
	 * Unlike the two dialogs below, this one is shown without checking isDestroyed.
	 */
	protected void ShowSweetErrorAlertDialog(String titleName,
			String alertContent, String btnInfo) {
		new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE)
				.setTitleText(titleName).setConfirmText(btnInfo)
				.setContentText(alertContent).show();

	}

	@SuppressLint("NewApi")
	protected void ShowSweetSuccessAlertDialog(String titleName,
			String alertContent, String btnInfo,
			SweetAlertDialog.OnSweetClickListener clickListener) {
		if (!isDestroyed)
			new SweetAlertDialog(mContext, SweetAlertDialog.SUCCESS_TYPE)
					.setTitleText(titleName).setConfirmText(btnInfo)
					.setContentText(alertContent)
					.setConfirmClickListener(clickListener).show();
	}

	@SuppressLint("NewApi")
	public void ShowSweetChooseDialog(String titleName, String contentName,
			String cancelBtnName, SweetAlertDialog.OnSweetClickListener cancelBtnCLickListener,
			String confirmBtnName, SweetAlertDialog.OnSweetClickListener confirmBtnCLickListener) {
		if (!isDestroyed)
			new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
					.setTitleText(titleName).setContentText(contentName)
					.setCancelText(cancelBtnName).setConfirmText(
							confirmBtnName).showCancelButton(true)
					.setCancelClickListener(cancelBtnCLickListener)
					.setConfirmClickListener(confirmBtnCLickListener).show();

	}

	/**
	 * The dialog is built but not shown; flag decides whether the back key can dismiss it.
	 */
	protected SweetAlertDialogSmall getLoadingDialog(boolean flag, String msg) {
		SweetAlertDialogSmall dia = new SweetAlertDialogSmall(mContext,
				SweetAlertDialog.PROGRESS_TYPE).setContentText(msg);
		dia.setCancelable(flag);
		return dia;
	}

	/**
	 * Copies each name/value pair into RequestParams, and a null list sends no parameters. Only
	 * the exact string "POST" posts; any other value, including null or "post", sends a GET.
	 */
	protected void doApiRequest(String url,
			List<? extends NameValuePair> params, String method,
			h handler) {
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

	protected void doApiRequest(String url, RequestParams pParams, String method,
			h handler) {
		if ("POST".equals(method))
			ApiHttpClient.post(url, pParams, handler);
		else
			ApiHttpClient.get(url, pParams, handler);

	}

	/**
	 * Makes the same POST-or-GET choice for requests that carry no parameters.
	 */
	protected void doApiRequest(String url, String method,
			h handler) {
		if ("POST".equals(method))
			ApiHttpClient.post(url, handler);
		else
			ApiHttpClient.get(url, handler);
	}
}
