/*
 * Shows a growing, paged list of decant records for the vintage whose id arrives in the launching
 * intent. Each pull-up on the list calls getMoreDetail, which posts the current page number with a
 * page size of 20 and locale details. It also sends the user's id and token when a user is
 * present. The response reaches mRsphandler, which decodes it as UTF-8 and hands the text to
 * handleWineDetail. There Gson parses it and appends one date/duration row per record to
 * decantList, the list backing the SimpleAdapter. pageNum is the state shared between the request
 * and the parser.
 */
package com.calvenex.isommelier.ui.activity.winecloud;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.b.a.a.h;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.MoreDecantHistoryData;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.WineUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

/**
 * 更多醒酒记录
 * 
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MoreDecantHistoryActy extends BaseNormalActivity implements
		View.OnClickListener {

	PullToRefreshListView listV_decant;

	private SimpleAdapter adptHistory;
	/**
	 * Next page to request; starts at 1 and is only advanced by handleWineDetail.
	 */
	private int pageNum = 1;
	/**
	 * Backing list of the adapter; each row maps "date" and "duration" to the two TextViews named
	 * in init.
	 */
	ArrayList<Map<String, String>> decantList;
	private String vintage_id;

	Dialog dialog;
	private ImageView iv_cancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_decant_history);
		bindViews();
		bindListener();
		init();
	}

	protected void bindViews() {
		listV_decant = (PullToRefreshListView) findViewById(R.id.pflv_DecantListView);
		iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
	}

	protected void bindListener() {
		// Only pull-up is enabled, so each gesture loads the next page and never reloads from the
		// start.
		listV_decant.setMode(Mode.PULL_UP_TO_REFRESH);
		listV_decant.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 获取更多醒酒记录
				getMoreDetail();
			}
		});
		iv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void init() {
		Intent intent = getIntent();
		if (intent != null){
			this.vintage_id = intent.getStringExtra("vintage_id");
			// Keys "date" and "duration" pair by position with R.id.tv_decant_date and
			// R.id.tv_decant_duration.
			decantList = new ArrayList<Map<String, String>>();
			adptHistory = new SimpleAdapter(mContext,
					decantList, R.layout.item_decant_history, new String[] {
							"date", "duration" }, new int[] {
							R.id.tv_decant_date, R.id.tv_decant_duration });
			listV_decant.setAdapter(adptHistory);
			// Puts the list into its refreshing state so the first page loads without a user
			// gesture.
			listV_decant.setRefreshing();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override public void onClick(View v) {
	}

	@Override public void onResume() {
		super.onResume();
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}

	h mRsphandler = new h() {

		@Override public void onSuccess(int rspCode, Header[] headers, byte[] result) {
			String resultStr = null;
			try {
				// A decoding error is passed on to onFailure, which offers the retry dialog.
				resultStr = new String(result, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				logMsg("test", "result:Exception");
				onFailure(rspCode, headers, result, null);
			}
			logMsg("test", "wine result:" + resultStr);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (resultStr != null) {
				handleWineDetail(resultStr);
			}
			// The refresh indicator is stopped whether or not the body could be decoded or parsed.
			listV_decant.onRefreshComplete();
		}

		@Override public void onFailure(int rspCode, Header[] arg1, byte[] arg2, Throwable arg3) {
			listV_decant.onRefreshComplete();
			// Retry calls getMoreDetail again with the unchanged pageNum, so the same page is
			// asked for.
			ShowSweetChooseDialog(null,
					getString(R.string.the_request_to_server_has_failed),
					getString(R.string.cancel),
					new OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					}, getString(R.string.retry), new OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							getMoreDetail();
						}

					});

		}
	};

	final void getMoreDetail() {
		List<BasicNameValuePair> map = new ArrayList<BasicNameValuePair>();
		// Credentials are sent only when a user is present; every other parameter is always sent.
		if (mApp.getUser_2() != null) {
			BasicNameValuePair user_id = new BasicNameValuePair("user_id", mApp.getUser_2().getData().getId());
			BasicNameValuePair token = new BasicNameValuePair("token", mApp.getUser_2().getData().getToken());
			map.add(user_id);
			map.add(token);
		}
		BasicNameValuePair p = new BasicNameValuePair("page", String.valueOf(pageNum));
		BasicNameValuePair pagesize = new BasicNameValuePair("pagesize", "20");
		BasicNameValuePair lCode = new BasicNameValuePair("language_code", App.Accept_Language);
		BasicNameValuePair vintage_id = new BasicNameValuePair("vintage_id", this.vintage_id);
		BasicNameValuePair time = new BasicNameValuePair("timezone", BaseUtil.getCurrentTimeZone());
		// Country part of the default locale, for example "US" for en_US, or an empty string when
		// the locale has none.
		BasicNameValuePair country = new BasicNameValuePair("country_code", Locale.getDefault().getCountry().toString());
		map.add(p);
		map.add(pagesize);
		map.add(lCode);
		map.add(vintage_id);
		map.add(time);
		map.add(country);
		doApiRequest("https://api.sample-host.example/v4/Api/App/decantHistoryInDetail", map, "POST", mRsphandler);
	}

	final void handleWineDetail(String resultStr) {
		// 获取更多醒酒记录，并加载
		LogHelper.i("test", "getMoreDecantHistory==" + resultStr);
		Gson gson = new Gson();
		Type type = new TypeToken<MoreDecantHistoryData>() {
		}.getType();
		MoreDecantHistoryData data = null;
		try {
			// A parse exception shows the server-error tip; valid JSON without a decant_history
			// array falls to the failed-request tip below.
			data = gson.fromJson(resultStr, type);
		} catch (Exception e) {
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.server_err), getString(R.string.ok), null);
			return;
		}
		if (data == null || data.getDecant_history() == null) {
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_request_to_server_has_failed), getString(R.string.ok), null);
		} else {
			for (MoreDecantHistoryData.Decant_History d : data.getDecant_history()) {
				// 存入醒酒记录_醒酒时间,醒酒日期
				Map<String, String> map = new HashMap<String, String>();
				// Duration text is formatted from the record's wtime by WineUtils.setWineDuration;
				// the date is used as the server sent it.
				map.put("duration", WineUtils.setWineDuration(d.getWtime(), this));
				map.put("date", d.getDecant_time());
				decantList.add(map);
			}
			// pageNum advances only when this page brought rows, so an empty page is asked for
			// again on the next pull.
			if (decantList.size() <= 0) {
				pageNum = 1;
			} else {
				adptHistory.notifyDataSetChanged();
				if (data.getDecant_history().size() > 0) {
					pageNum++;
				}
			}
		}
	}

}
