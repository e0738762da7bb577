/*
 * Shows the signed-in user's favorite wineries in a list that loads more rows when pulled up, and
 * lets the user remove a winery after confirming in a popup. Loading runs from setRefreshing to
 * the pull-up listener, then requestUserWineryList, the mRsphandler callbacks, and handlerData,
 * which appends to datalist and advances pageNum. Deleting runs from showDeleteWineryFavorite to
 * delWineryFavoriteStatus, then mRsphandlerDelete and handlerDataDelete. A successful delete
 * empties datalist, resets pageNum to 1 and refreshes, so the list reloads from the first page.
 * datalist is the same list object the adapter renders, so additions and clears show up after
 * notifyDataSetChanged.
 */
package com.calvenex.isommelier.ui.fragment.myfavorite;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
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
import com.calvenex.isommelier.adapter.MyFavoriteWineryAdapter;
import com.calvenex.isommelier.bean.WineryDetailData;
import com.calvenex.isommelier.bean.WineryListData;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseFragment;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LocationUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.view.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

/**
 * One instance holds one growing list, one page counter, one popup and one loading dialog in its
 * fields.
 */
public class Winery extends BaseFragment {

	/**
	 * Inflated only once and returned again by later onCreateView calls, so loaded rows and
	 * listeners outlive view recreation.
	 */
	View view;
	PullToRefreshListView mListView;
	/**
	 * Created in onCreate, before onCreateView hands it to the adapter; the adapter gets a
	 * reference, so in-place appends and clears reach it.
	 */
	List<WineryListData.Winery_data> datalist;
	EmptyLayout mEmptyLayout;
	private MyFavoriteWineryAdapter adapter;
	private final int PAGE_SIZE = 20;
	/**
	 * 1-based page requested next; it moves only when a page comes back with rows.
	 */
	private int pageNum = 1;
	private WineryDetailData wineryDetailData;
	/**
	 * Loading dialog shown during a delete; the delete handlers dismiss it on every outcome they
	 * handle.
	 */
	Dialog dialog;
	private Button btn_ok, btn_cancel;
	private PopupWindow popupWindow;

	public static Winery newInstance() {
		Winery fragment = new Winery();
		return fragment;
	}

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public Winery() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		datalist = new ArrayList<WineryListData.Winery_data>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When the view is cached, this whole block is skipped and no second load is started.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_my_favorite_winery,
					container, false);
			mListView = (PullToRefreshListView) view
					.findViewById(R.id.lv_winery);
			mEmptyLayout = (EmptyLayout) view.findViewById(R.id.error_layout);
			// Tapping the empty or error layout swaps the list back in and starts a new load of
			// the current pageNum.
			mEmptyLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mListView.setVisibility(View.VISIBLE);
					mEmptyLayout.setVisibility(View.GONE);
					mListView.setRefreshing();
				}
			});
			// Only pull-up is enabled, so the pull-down callback below stays empty.
			mListView.setMode(Mode.PULL_UP_TO_REFRESH);
			mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					requestUserWineryList();
				}
			});
			// The adapter gets this fragment, presumably so its rows can call
			// showDeleteWineryFavorite.
			adapter = new MyFavoriteWineryAdapter(this, mListView);
			mListView.setAdapter(adapter);
			adapter.setMy_favorite_list(datalist);
			// Starts the first load through the pull-up listener instead of calling the request
			// directly.
			mListView.setRefreshing();
		}
		// cache the view
		if (view != null) {
			// A view can have only one parent; a cached view still attached to its old container
			// must be detached before the framework adds it again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取我的酒庄列表
	 */
	final void requestUserWineryList() {
		// When offline, the spinner must be stopped here, because no response callback will run to
		// stop it.
		if (!NetUtil.isNetConnetced(getActivity())) {
			mListView.onRefreshComplete();
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice),
					getString(R.string.network_is_disconnected),
					getString(R.string.ok), null);
		} else {
			App myApp = (App) getActivity().getApplication(); // 获取Application实例
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("user_id", myApp.getUser_2()
					.getData().getId()));
			params.add(new BasicNameValuePair("token", myApp.getUser_2()
					.getData().getToken()));
			params.add(new BasicNameValuePair("language_code", LocationUtil
					.getLocationLanguge(getActivity().getApplicationContext())));
			// After two full pages of 20, pageNum is 3, so the server is asked for rows 41 to 60.
			params.add(new BasicNameValuePair("page", String.valueOf(pageNum)));
			params.add(new BasicNameValuePair("pageSize", String
					.valueOf(PAGE_SIZE)));

			String api = "https://api.appservice.example/v4/Api/App/getUserFavoWineryList";
			doApiRequest(api, params, "POST", mRsphandler);
		}
	}

	/**
	 * Decodes the list response as UTF-8 and sends real payloads to handlerData.
	 */
	h mRsphandler = new h() {

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

			String result = null;
			try {
				result = new String(arg2, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				logMsg("test", "result:Exception");
			}

			logMsg("test", "wine result:" + result);

			// These fixed strings and a blank body count as failure, not JSON.
			if (result == null || result.trim().equals("")
					|| result.equals("Read Data Exception")
					|| result.equals("Request Timeout")
					|| result.equals("Exception")) {
				// With nothing shown yet, error type 10 fills the screen; with rows already shown,
				// a toast keeps them visible.
				if (datalist.size() <= 0) {
					mListView.setVisibility(View.GONE);
					mEmptyLayout.setVisibility(View.VISIBLE);
					mEmptyLayout.setErrorType(10);
				} else {
					DialogUtil.showTextToast(getString(R.string.no_more_wine),
							getActivity());
				}
			} else {
				handlerData(result);
			}
			// Runs on every path, including after handlerData, so the spinner stops even when
			// parsing bails out early.
			mListView.onRefreshComplete();
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			logMsg("test", "onFailure:" + arg0);
			// A network failure uses error type 1, unlike the type 10 used for empty or unusable
			// replies.
			if (datalist.size() == 0) {
				mListView.setVisibility(View.GONE);
				mEmptyLayout.setVisibility(View.VISIBLE);
				mEmptyLayout.setErrorType(1);
			} else if (getActivity() != null) {
				DialogUtil.showTextToast(
						getString(R.string.the_request_to_server_has_failed),
						getActivity());
			}
			mListView.onRefreshComplete();
		}

	};

	/**
	 * 处理服务器返回的查找酒庄json
	 */
	final void handlerData(String result) {
		LogHelper.i("test", "getWineryListRunnable==" + result);
		LogHelper.i("test", "getPageNum==" + pageNum);
		try {
			Gson gson = new Gson();
			WineryListData wineryListData = null;
			// On malformed JSON the method shows a server-error dialog and returns; the caller's
			// onRefreshComplete still stops the spinner.
			try {
				wineryListData = gson.fromJson(result,
						new TypeToken<WineryListData>() {
						}.getType());
			} catch (Exception e) {
				e.printStackTrace();
				DialogUtil.showTipErrorDialog(mContext,
						getString(R.string.Notice),
						getResources().getString(R.string.server_err),
						getResources().getString(R.string.ok), null);
				return;
			}

			if (wineryListData != null) {
				// Status is compared as a string, so "200" must arrive as text or as a number Gson
				// can convert to the status field's type.
				if ("200".equals(wineryListData.getStatus())) {
					if (getActivity() == null) {
						return;
					}
					if (wineryListData.getWinery_list() != null) {
						List<WineryListData.Winery_data> winery_data = wineryListData
								.getWinery_list();
						// pageNum advances only when rows arrive. If page 3 comes back empty,
						// pageNum stays 3 and the next pull asks for page 3 again.
						if (winery_data.size() > 0) {
							for (int i = 0; i < winery_data.size(); i++) {
								datalist.add(winery_data.get(i));
							}
							adapter.notifyDataSetChanged();
							pageNum++;
						}
						// An empty first page shows the empty layout and leaves pageNum at 1.
						if (datalist.size() == 0) {
							mListView.setVisibility(View.GONE);
							mEmptyLayout.setVisibility(View.VISIBLE);
							mEmptyLayout.setErrorType(10);
							pageNum = 1;
						}
					} else {
						if (datalist.size() == 0) {
							mListView.setVisibility(View.GONE);
							mEmptyLayout.setVisibility(View.VISIBLE);
							mEmptyLayout.setErrorType(10);
							pageNum = 1;
						}
					}
				} else {
					// A non-200 status with rows already listed changes nothing and shows no
					// message.
					if (datalist.size() == 0) {
						mListView.setVisibility(View.GONE);
						mEmptyLayout.setVisibility(View.VISIBLE);
						mEmptyLayout.setErrorType(10);
						pageNum = 1;
					}
				}
			}

			mListView.onRefreshComplete();

		} catch (RuntimeException e) {
			mListView.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
			mEmptyLayout.setErrorType(10);
			mListView.onRefreshComplete();
		}

	}

	/**
	 * Does nothing when no popup exists or it is already dismissed.
	 */
	final void closePopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 显示删除收藏酒庄确认框
	 */
	public void showDeleteWineryFavorite(final int position,
			final String wineryId) {
		// Dismisses any earlier popup first, because popupWindow holds only one reference.
		closePopupWindow();
		// 利用layoutInflater获得View
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View view = layoutInflater.inflate(
				R.layout.popwindow_delete_decanting_record, null);

		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set only on confirm, so cancelling leaves the previous value.
				deletePosition = position;
				delWineryFavoriteStatus(wineryId);
				closePopupWindow();
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopupWindow();
			}
		});
		// The popup is full-screen and focusable, so it takes touches until one of its buttons
		// closes it.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.showAtLocation(mListView, Gravity.TOP, 0, 0);
	}

	/**
	 * 删除我的酒庄
	 */
	public void delWineryFavoriteStatus(String favorite_id) {
		if (!NetUtil.isNetConnetced(getActivity())) {
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice),
					getString(R.string.network_is_disconnected),
					getString(R.string.ok), null);
		} else {
			// Shown before the request is sent; mRsphandlerDelete or handlerDataDelete dismisses
			// it.
			showLoadingDialog(getString(R.string.loading));

			App myApp = (App) getActivity().getApplication(); // 获取Application实例
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// Without a stored user, only winery_id is sent.
			if (myApp.getUser_2() != null) {
				params.add(new BasicNameValuePair("user_id", myApp.getUser_2()
						.getData().getId()));
				params.add(new BasicNameValuePair("token", myApp.getUser_2()
						.getData().getToken()));
			}
			params.add(new BasicNameValuePair("winery_id", favorite_id));

			String api = "https://api.appservice.example/v4/Api/App/delSommelierFavoritesWinery";
			doApiRequest(api, params, "POST", mRsphandlerDelete);
		}
	}

	/**
	 * Index into datalist captured when the user confirms a delete (a successful delete reloads
	 * the list and does not read it); only one pending position is held.
	 */
	int deletePosition = 0;
	/**
	 * Handles the delete response like mRsphandler, but with error type 11 and a failure message
	 * instead of "no more".
	 */
	h mRsphandlerDelete = new h() {

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

			String result = null;
			try {
				result = new String(arg2, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				logMsg("test", "result:Exception");
			}

			logMsg("test", "wine result:" + result);

			if (result == null || result.trim().equals("")
					|| result.equals("Read Data Exception")
					|| result.equals("Request Timeout")
					|| result.equals("Exception")) {
				// The loading dialog must be closed on this path too, or it would stay up over the
				// list.
				if (dialog != null) {
					dialog.dismiss();
				}
				if (datalist.size() <= 0) {
					mListView.setVisibility(View.GONE);
					mEmptyLayout.setVisibility(View.VISIBLE);
					mEmptyLayout.setErrorType(11);
				} else {
					DialogUtil.showTextToast(getString(R.string.the_request_to_server_has_failed),
							getActivity());
				}
			} else {
				handlerDataDelete(result);
			}
			mListView.onRefreshComplete();
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			logMsg("test", "onFailure:" + arg0);
			// Network failure only dismisses the dialog and shows a notice; the list is left
			// untouched.
			if (dialog != null) {
				dialog.dismiss();
			}
			if (getActivity() != null) {
				DialogUtil.showTipErrorDialog(getActivity(),
						getString(R.string.Notice),
						getString(R.string.the_request_to_server_has_failed),
						getString(R.string.ok), null);
			}
		}

	};

	/**
	 * Parses the delete reply, and on status "200" resets paging and reloads.
	 */
	final void handlerDataDelete(String result) {
		LogHelper.i("test", "WineryDetailRunnable==" + result);
		try {
			Gson gson = new Gson();
			wineryDetailData = null;
			wineryDetailData = gson.fromJson(result,
					new TypeToken<WineryDetailData>() {
					}.getType());
			// Dismissed as soon as parsing succeeds, before the status is checked.
			if (dialog != null) {
				dialog.dismiss();
			}
			// A reply without a status shows the failure dialog; if the parsed object is null, the
			// call throws and the catch below handles it.
			if (wineryDetailData.getStatus() != null) {
				if ("200".equals(wineryDetailData.getStatus())) {
					if (getActivity() == null) {
						return;
					}
					// Server pages have shifted, so the list is reloaded from page 1.
					datalist.clear();
					// The reload must restart at page 1, or pages after the removed row would be
					// skipped or repeated.
					pageNum = 1;
					adapter.notifyDataSetChanged();
					// Triggers the pull-up listener, which requests page 1 into the now-empty
					// datalist.
					mListView.setRefreshing();
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
				DialogUtil.showTipErrorDialog(
						mContext,
						getString(R.string.Notice),
						getString(R.string.the_request_to_server_has_failed),
						getString(R.string.ok), null);
			}
		} catch (RuntimeException e) {
			if (dialog != null) {
				dialog.dismiss();
			}
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice),
					e.toString(), getString(R.string.ok), null);
		}
	}

	/**
	 * Dismisses any existing dialog first, so only the newest one is referenced by dialog and
	 * later dismissed.
	 */
	protected void showLoadingDialog(String text) {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = DialogUtil.createLoadingDialog(getActivity(), text, true);
		dialog.show();
	}

}
