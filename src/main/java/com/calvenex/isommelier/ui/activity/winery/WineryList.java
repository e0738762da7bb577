/*
 * Shows the signed-in user's wineries in a pull-up-to-load list, fetched 20 per page by POST and
 * merged into dataList, which the adapter renders. Adding goes through a type dialog to WineryAdd,
 * and editing goes through WineryProfile. Both return with result code 10, and onActivityResult
 * patches dataList locally instead of fetching again. Deleting opens a confirm popup whose
 * listener calls deleteWinery, which remembers the row index so handlerDataDelete can remove it
 * once the server answers with status 200. When nothing has loaded, EmptyLayout replaces the list,
 * and a tap on it retries.
 */
package com.calvenex.isommelier.ui.activity.winery;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.b.a.a.h;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.adapter.WineryListAdapter;
import com.calvenex.isommelier.bean.WineryListData;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.WineDialogUtils;
import com.calvenex.isommelier.view.EmptyLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的酒庄
 */
public class WineryList extends BaseNormalActivity {

	private Button btn_add_winery;

	/**
	 * Request code shared by winery and company creation; onActivityResult appends the returned
	 * row.
	 */
	private static final int REQ_WINERY_ADD = 100;

	/**
	 * Request code for opening a row's profile; its result updates that row in place.
	 */
	private static final int REQ_WINERY_EDIT = 200;

	private ImageView iv_add;

	private Button btn_ok, btn_cancel;

	PullToRefreshListView mListView;

	WineryListAdapter adapter;

	private String winery_country, winery_address, winery_name, winery_id;

	/**
	 * Rows shown by the adapter, in load order; onActivityResult and handlerDataDelete index into
	 * it by adapter position.
	 */
	List<WineryListData.Winery_data> dataList;

	EmptyLayout mEmptyLayout;

	/**
	 * The loading dialog currently tracked; showLoadingDialog replaces it and the delete handlers
	 * dismiss it.
	 */
	Dialog dialog;

	private PopupWindow popupWindow;

	boolean IS_SEARCH_UDP_HAVE = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_winery);
		// Created before init so the adapter receives this same list object, which later loads
		// append to.
		dataList = new ArrayList<WineryListData.Winery_data>();
		initBanner(this, getString(R.string.my_winery));
		bindViews();
		bindListener();
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_plus_sign:
			openAdd();
			break;
		}
	}

	/**
	 * 找到元素
	 */
	@Override
	protected void bindViews() {
		iv_add = (ImageView) findViewById(R.id.iv_plus_sign);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_winery);
		mEmptyLayout = (EmptyLayout) findViewById(R.id.error_layout);
		btn_add_winery = (Button) mEmptyLayout.findViewById(R.id.btn_add);
	}

	/**
	 * 注册事件
	 */
	@Override
	protected void bindListener() {
		iv_add.setOnClickListener(this);
		mListView.setOnItemClickListener(lvItemClick);
		// Only pull-up is enabled, so each pull appends the next page; the pull-down callback is
		// left empty.
		mListView.setMode(Mode.PULL_UP_TO_REFRESH);
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestWineryList();
			}
		});
		// Tapping the empty view retries: it swaps back to the list and restarts the refresh,
		// which requests the current pageNum again.
		mEmptyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.setVisibility(View.VISIBLE);
				mEmptyLayout.setVisibility(View.GONE);
				mListView.setRefreshing();
			}
		});
		btn_add_winery.setOnClickListener(listener);
	}

	/**
	 * 初始化视图
	 */
	@Override
	protected void init() {
		iv_add.setVisibility(View.VISIBLE);
		adapter = new WineryListAdapter(this, mListView);
		mListView.setAdapter(adapter);
		adapter.setWinery_list(dataList);
		// Putting the list into its refreshing state here is what loads page 1, since the pull-up
		// listener is the only caller of requestWineryList.
		mListView.setRefreshing();
	}

	/**
	 * Adapter index of the row last returned from WineryProfile.
	 */
	private int position = 0;

	/**
	 * Next page to request; it starts at 1 and advances only after a page that contained rows.
	 */
	private int pageNum = 1;

	/**
	 * Posts the session's user id and token, the language and the current page, 20 rows per page;
	 * the response goes to mRsphandler.
	 */
	final void requestWineryList() {
		App mApplication = (App) getApplication();
		ArrayList<BasicNameValuePair> listNameValue = new ArrayList<BasicNameValuePair>();
		listNameValue.add(new BasicNameValuePair("user_id", mApplication
				.getUser_2().getData().getId()));
		listNameValue.add(new BasicNameValuePair("token", mApplication
				.getUser_2().getData().getToken()));
		listNameValue.add(new BasicNameValuePair("language_code",
				App.Accept_Language));
		listNameValue.add(new BasicNameValuePair("page", String
				.valueOf(pageNum)));
		listNameValue.add(new BasicNameValuePair("pagesize", "20"));
		doApiRequest("https://api.cellar-service.example/v4/Api/App/wineryList",
				listNameValue, "POST", mRsphandler);
	}

	/**
	 * 处理请求
	 * 
	 * @param result
	 */
	final void handlerData(String result) {
		Gson gson = new Gson();
		Type type = new TypeToken<WineryListData>() {
		}.getType();
		// A null parse result throws at the first getter and lands in the catch, just like
		// malformed JSON.
		try {
			WineryListData data = gson.fromJson(result, type);
			if (data.getWinery_list() != null) {
				if (data.getWinery_list().size() > 0) {
					mListView.setVisibility(View.VISIBLE);
					mEmptyLayout.setVisibility(View.GONE);
					// A winery added here is already shown, and the server's pages have shifted by it.
					for (WineryListData.Winery_data row : data.getWinery_list()) {
						boolean shown = false;
						for (WineryListData.Winery_data old : dataList) {
							shown |= old.getWinery_id() != null && old.getWinery_id().equals(row.getWinery_id());
						}
						if (!shown) {
							dataList.add(row);
						}
					}
					adapter.notifyDataSetChanged();
					// Advanced even when every row was a duplicate, so the next pull asks for the
					// following page.
					pageNum++;
				} else {
					// An empty page means the end: the empty view appears if nothing is shown yet,
					// otherwise a toast.
					if (dataList.size() <= 0) {
						wineryNotFound();
					} else {
						showToast(getString(R.string.no_more_winery));
					}
				}
			} else {
				// A missing list changes the screen only when nothing is loaded; loaded rows stay
				// as they are.
				if (dataList.size() <= 0) {
					wineryNotFound();
				}
			}
		} catch (Exception e) {
			if (dataList.size() <= 0) {
				wineryNotFound();
			}
		}
	}

	/**
	 * Swaps the list for the empty view; onFailure does the same swap with type 1 instead of 7.
	 */
	private void wineryNotFound() {
		mListView.setVisibility(View.GONE);
		mEmptyLayout.setVisibility(View.VISIBLE);
		mEmptyLayout.setErrorType(7);
	}

	/**
	 * ListVIew的Item点击事件
	 */
	private final OnItemClickListener lvItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The list reports positions one past the adapter index, so tapping position 3 opens
			// item 2.
			WineryListData.Winery_data data = adapter.getItem(position - 1);
			if (data != null) {
				Intent intent = new Intent(WineryList.this, WineryProfile.class);
				intent.putExtra("winery_id", data.getWinery_id());
				intent.putExtra("winery_name", data.getWinery_name());
				// The raw list position is sent as a string and comes back in the edit result,
				// where one is subtracted again.
				intent.putExtra("position", position + "");
				startActivityForResult(intent, REQ_WINERY_EDIT);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 is applied; any other result leaves the list untouched.
		if (requestCode == REQ_WINERY_ADD && resultCode == 10) {
			String country = data.getStringExtra("country");
			String address = data.getStringExtra("address");
			String winery_name = data.getStringExtra("winery_name");
			String cover_url = data.getStringExtra("winery_image");
			String winery_id = data.getStringExtra("winery_id");
			String flag = data.getStringExtra("flag");
			// The new row is built from the extras and appended at the end, so a later page that
			// also holds it is skipped by the winery_id check in handlerData.
			WineryListData.Winery_data winery_data = new WineryListData.Winery_data();
			winery_data.setCountry(country);
			winery_data.setWinery_address(address);
			winery_data.setWinery_name(winery_name);
			winery_data.setThumbnail(cover_url);
			winery_data.setWinery_id(winery_id);
			winery_data.setFlag(flag);
			if (winery_data != null) {
				mListView.setVisibility(View.VISIBLE);
				mEmptyLayout.setVisibility(View.GONE);
				dataList.add(winery_data);
				adapter.notifyDataSetChanged();
			}
		}
		if (requestCode == REQ_WINERY_EDIT && resultCode == 10) {
			String country = data.getStringExtra("country");
			String address = data.getStringExtra("address");
			String winery_name = data.getStringExtra("winery_name");
			// The edit result carries the image under cover_url, while the add result uses
			// winery_image.
			String cover_url = data.getStringExtra("cover_url");
			String winery_id = data.getStringExtra("winery_id");
			String position = data.getStringExtra("position");
			String flag = data.getStringExtra("flag");
			// Without a position the edited row can't be located, so nothing changes.
			if (!BaseUtil.isNull(position)) {
				int Pos_int = Integer.parseInt(position);
				// Example: position "3" updates dataList index 2.
				this.position = Pos_int - 1;
				// Only non-empty extras overwrite a field, so the profile screen can return just
				// the changed values.
				if (country != null && !country.equals("")) {
					dataList.get(this.position).setCountry(country);
				}
				if (address != null && !address.equals("")) {
					dataList.get(this.position).setWinery_address(address);
				}
				if (cover_url != null && !cover_url.equals("")) {
					dataList.get(this.position).setThumbnail(cover_url);
				}
				if (winery_name != null && !winery_name.equals("")) {
					dataList.get(this.position).setWinery_name(winery_name);
				}
				if (winery_id != null && !winery_id.equals("")) {
					dataList.get(this.position).setWinery_id(winery_id);
				}
				if (flag != null && !flag.equals("")) {
					dataList.get(this.position).setFlag(flag);
				}
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Used by the add button inside the empty view, which opens the same type dialog as the plus
	 * icon.
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			openAdd();
		}
	};

	/**
	 * Index of the row being deleted, read back when the delete response arrives.
	 */
	int delete_index;

	/**
	 * @param winery_id
	 * @param index
	 * @param mApplication
	 */
	public void deleteWinery(String winery_id, int index, App mApplication) {
		// Stored before the request because the response handler receives only the body, not the
		// index.
		delete_index = index;
		// Dismissed by handlerDataDelete on success or by mRsphandlerDelete on failure.
		showLoadingDialog(getString(R.string.loading));
		ArrayList<BasicNameValuePair> listNameValue = new ArrayList<BasicNameValuePair>();
		listNameValue.add(new BasicNameValuePair("user_id", mApplication
				.getUser_2().getData().getId()));
		listNameValue.add(new BasicNameValuePair("token", mApplication
				.getUser_2().getData().getToken()));
		listNameValue.add(new BasicNameValuePair("winery_id", winery_id));
		doApiRequest("https://api.cellar-service.example/v4/Api/App/deleteWinery",
				listNameValue, "POST", mRsphandlerDelete);
	}

	final void handlerDataDelete(String result) {
		if (dialog != null) {
			dialog.dismiss();
		}
		Gson gson = new Gson();
		Type type = new TypeToken<WineryListData>() {
		}.getType();
		try {
			WineryListData data = gson.fromJson(result, type);
			if (data != null) {
				// Only the string status "200" removes the row; any other status shows the
				// server's message.
				if ("200".equals(data.getStatus())) {
					dataList.remove(delete_index);
					// Hands the shortened list back to the adapter.
					adapter.setWinery_list(dataList);
				} else {
					showToast(data.getMsg());
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Decodes the page body as UTF-8 and passes it to handlerData; the refresh indicator stops
	 * whether or not decoding worked.
	 */
	h mRsphandler = new h() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = null;
			try {
				result = new String(responseBody, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				logMsg("test", "result:Exception");
			}
			logMsg("test", "winery result:" + result);
			if (result != null) {
				handlerData(result);
			}
			mListView.onRefreshComplete();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Failure shows the empty view only when nothing is loaded, so rows already shown stay
			// on screen.
			if (dataList.size() <= 0) {
				mListView.setVisibility(View.GONE);
				mEmptyLayout.setVisibility(View.VISIBLE);
				mEmptyLayout.setErrorType(1);
			}
			mListView.onRefreshComplete();
		}
	};

	/**
	 * Decodes like mRsphandler but sends the body to handlerDataDelete; failure only dismisses the
	 * loading dialog and shows no message.
	 */
	h mRsphandlerDelete = new h() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = null;
			try {
				result = new String(responseBody, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				logMsg("test", "result:Exception");
			}
			logMsg("test", "winery result:" + result);
			if (result != null) {
				handlerDataDelete(result);
			}
			mListView.onRefreshComplete();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if (dialog != null) {
				dialog.dismiss();
			}
			mListView.onRefreshComplete();
		}
	};

	/**
	 * Dismisses any dialog still showing before creating the new one, so dialog always refers to
	 * the latest one.
	 */
	protected void showLoadingDialog(String msg) {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = DialogUtil.createLoadingDialog(this, msg, true);
		dialog.show();
	}

	final void closePopupWindow() {
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
	}

	public void showDeleteWinery(int index, String winery_id, final App mApplication) {

		// Closing first keeps popupWindow pointing at the single popup that is open.
		closePopupWindow();
		View view = LayoutInflater.from(WineryList.this)
				.inflate(R.layout.popwindow_delete_decanting_record, null);
		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		// The confirm listener carries this row's id, index and session to deleteWinery; both
		// buttons close the popup.
		btn_ok.setOnClickListener(new ConfirmDeleteClickListener (this,winery_id,index,mApplication));
		btn_cancel.setOnClickListener(new CancelDeleteClickListener (this));

		// The popup fills the screen and takes focus, so the list behind it can't be touched while
		// it is open.
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		popupWindow.showAtLocation(mListView, Gravity.TOP,
				 0,  0);
	}
	
	
	
	/**
	 * Both the plus icon and the empty view's add button come here; GroupTypeCallBack then picks
	 * the form.
	 */
	final void openAdd(){
		WineDialogUtils.showGroupTypeDialog(mContext, new GroupTypeCallBack (this));
	}
	
	/**
	 * 添加酒庄
	 */
	final void openAddWinery() {
		// Winery and company creation share WineryAdd and REQ_WINERY_ADD; only the Type extra
		// differs.
		Intent intent = new Intent();
		intent.setClass(mContext, WineryAdd.class);
		intent.putExtra("Type", "Winery");
		startActivityForResult(intent, REQ_WINERY_ADD);
	}

	/**
	 * 添加公司
	 */
	final void openAddCompany() {
		Intent intent = new Intent();
		intent.setClass(mContext, WineryAdd.class);
		intent.putExtra("Type", "Company");
		startActivityForResult(intent, REQ_WINERY_ADD);
	}
}
