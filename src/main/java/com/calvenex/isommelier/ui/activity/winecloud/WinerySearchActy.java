/*
 * Searches wineries by name with paged POST requests and shows the results in a list that loads
 * more rows on pull-up. Editing the search text clears the rows and resets paging. The search
 * button, a pull-up, or a tap on the EmptyLayout reads the trimmed text and leads to searchWinery.
 * mRsphandler decodes the reply and passes it to handlerData, which parses the JSON, appends rows
 * and advances pageNum only when rows arrive. pageNum is static, so every instance of this
 * activity shares it, and init resets it to 1.
 */
package com.calvenex.isommelier.ui.activity.winecloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.b.a.a.h;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.adapter.SearchWineryAdapter;
import com.calvenex.isommelier.bean.WineryListData;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.activity.setting.SettingNetWorkActy;
import com.calvenex.isommelier.util.AppStackManager;
import com.calvenex.isommelier.view.EmptyLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

/**
 * 盖亚百科--品牌搜索
 */
public class WinerySearchActy extends BaseNormalActivity {
	PullToRefreshListView mListView;
	SearchWineryAdapter adapter;
	private ImageView iv_winecloud_search_btn;
	EditText winecloud_search_winery;
	EmptyLayout mEmptyLayout;
	private final int PAGE_SIZE = 10; // 每页条数
	/**
	 * Page requested by the next searchWinery call; it is incremented only after a non-empty page
	 * is appended.
	 */
	static int pageNum = 1; // 当前页
	String winery_name;
	/**
	 * Accumulated rows across pages; it is given to the adapter in init, and new rows are added
	 * here before the adapter is notified.
	 */
	List<WineryListData.Winery_data> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_winecloud_winery_search);
		// The list must exist before bindListener and init, because the listeners and the adapter
		// both use it.
		dataList = new ArrayList<WineryListData.Winery_data>();
		initBanner(this,null);
		bindViews();
		bindListener();
		init();
		// Registered under this task id in the Cloud stack and removed with the same id in
		// onDestroy, so the two calls stay paired.
		AppStackManager
				.push(getTaskId(), AppStackManager.mStack.Cloud);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppStackManager
				.remove(getTaskId(), AppStackManager.mStack.Cloud);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.winecloud_search_btn:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			// Clearing the rows and resetting pageNum before setRefreshing makes the next fetch
			// start from page 1 into an empty list.
			dataList.clear();
			pageNum = 1;
			mListView.setRefreshing();
			mEmptyLayout.setErrorType(2);
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_setting_router:
			Intent intent=new Intent(mContext,SettingNetWorkActy.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	protected void bindViews() {
		mListView = (PullToRefreshListView) findViewById(R.id.mListView);
		iv_winecloud_search_btn = (ImageView) findViewById(R.id.winecloud_search_btn);
		winecloud_search_winery = (EditText) findViewById(R.id.winecloud_search_winery);
		mEmptyLayout = (EmptyLayout) findViewById(R.id.error_layout);
	}

	@Override
	protected void bindListener() {
		iv_winecloud_search_btn.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is reduced by one before the adapter lookup, and a null
				// item opens nothing. The original position is passed on as a string.
				WineryListData.Winery_data data = adapter.getItem(position - 1);
				if (null != data) {
					Intent intent = new Intent(WinerySearchActy.this,
							WinerySearchDetailActy.class);
					intent.putExtra("winery_id", data.getWinery_id());
					intent.putExtra("winery_name", data.getWinery_name());
					intent.putExtra("position", position + "");
					intent.putExtra("language_code", data.getLanguage_code());
					startActivity(intent);
				}
			}
		});
		// Only pull-up is enabled, so onPullDownToRefresh stays empty and each pull-up fetches the
		// next page.
		mListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The text is re-read on every pull, so later pages use whatever the field holds
				// at that moment.
				winery_name = winecloud_search_winery.getText().toString().trim();
				searchWinery();
			}
		});
		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEmptyLayout.setErrorType(2);
				winery_name = winecloud_search_winery.getText().toString().trim();
				searchWinery();
			}
		});
		mEmptyLayout.findViewById(R.id.btn_setting_router).setOnClickListener(this);
		winecloud_search_winery.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit restarts paging at page 1 and clears the rows already listed.
				pageNum = 1;
				dataList.clear();
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void init() {
		pageNum = 1; // 每次刷进来修改为第1页
		adapter = new SearchWineryAdapter(this, mListView);
		mListView.setAdapter(adapter);
		adapter.setmList(dataList);
		mListView.setRefreshing();
	}
	
	/**
	 * Sends the name (an empty string when null), the language, pageNum and PAGE_SIZE. For
	 * example, after two non-empty pages pageNum is 3, and the request asks for rows 21–30.
	 */
	final void searchWinery() {
		logMsg("test", "PAGE_NUM:" + pageNum);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair param_name = new BasicNameValuePair("winery_name",
				winery_name == null ? "" : winery_name);
		BasicNameValuePair param_1 = new BasicNameValuePair("language_code",
				App.Accept_Language);
		BasicNameValuePair param_2 = new BasicNameValuePair("page",
				String.valueOf(pageNum));
		BasicNameValuePair param_3 = new BasicNameValuePair("pagesize",
				String.valueOf(PAGE_SIZE));
		params.add(param_name);
		params.add(param_1);
		params.add(param_2);
		params.add(param_3);
		doApiRequest("http://api.winecloud.example/v4/Api/App/searchWinery", params, "POST", mRsphandler);
	}
	
	h mRsphandler = new h() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String result = null;
			// If decoding throws, result stays null and handlerData is skipped, but the refresh
			// indicator is still completed below.
			try {
				result = new String(responseBody,"UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				logMsg("test", "result:Exception");
			}
			logMsg("test", "wine result:" + result);
			if (null != result) {
				handlerData(result);
			}
			mListView.onRefreshComplete();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// A failure swaps the list for the error layout only when nothing is listed yet, so
			// rows from earlier pages stay visible.
			if (dataList.size() <= 0) {
				mListView.setVisibility(View.GONE);
				mEmptyLayout.setVisibility(View.VISIBLE);
				mEmptyLayout.setErrorType(1);	
			}	
			mListView.onRefreshComplete();
		}
	};

	/**
	 * Any exception while parsing or reading the parsed object lands in the catch, which shows
	 * not-found only if the list is empty.
	 */
	final void handlerData(String result) {
		Gson mjson = new Gson();
		Type mtype = new TypeToken<WineryListData>() {
		}.getType();
		try {
			WineryListData wineryData = mjson.fromJson(result, mtype);
			if(wineryData.getWinery_list() != null){
				// An empty page with rows already listed means the end of the results. For
				// example, after 10 rows an empty page 2 shows the toast and leaves pageNum at 2,
				// so the next pull asks for page 2 again.
				if (wineryData.getWinery_list().size() <= 0) {
					if (dataList.size() <= 0) {
						wineryNotFound();
					} else {
						showToast(getString(R.string.no_more_winery));
					}
				} else {
					// 表示已经搜索到品牌了
					mListView.setVisibility(View.VISIBLE);
					mEmptyLayout.setVisibility(View.GONE);
					dataList.addAll(wineryData.getWinery_list());
					adapter.notifyDataSetChanged();
					// Advancing pageNum only here keeps a failed or empty request from skipping a
					// page.
					pageNum++;
				}
			}else{
				if (dataList.size() <= 0) {
					wineryNotFound();
				}
			}

		} catch (Exception e) {
			if(dataList.size() <= 0){
				wineryNotFound();
			}
		}

	}
	
	/**
	 * Hides the list and shows the EmptyLayout with the not-found message. Callers reach it only
	 * when dataList is empty.
	 */
	private void wineryNotFound(){
		mListView.setVisibility(View.GONE);
		mEmptyLayout.setVisibility(View.VISIBLE);
		mEmptyLayout.setErrorType(3);
		mEmptyLayout.setErrorMessage(getString(R.string.winery_not_found));
	}
}
