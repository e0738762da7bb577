/*
 * Shows the current user's favorite wines as a paged list that loads more on pull-up, and lets the
 * user remove an entry through a confirmation popup. Each pull-up calls requestUserWineList, which
 * posts pageNum and PAGE_SIZE; mRsphandler decodes the reply and handlerData appends the parsed
 * WineInfo items to datalist, the list the adapter shows, then advances pageNum. A confirmed
 * delete goes through delWineFavoriteStatus and mRsphandlerDelete to handlerDataDelete, which on
 * success clears datalist, resets pageNum to 1 and reloads from the first page. When nothing is
 * loaded, failures swap the list for the EmptyLayout, whose click starts a new load.
 */
package com.calvenex.isommelier.ui.fragment.myfavorite;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.b.a.a.h;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.adapter.MyFavoriteWineAdapter;
import com.calvenex.isommelier.bean.WineDetailData;
import com.calvenex.isommelier.bean.WineInfo;
import com.calvenex.isommelier.bean.WineListData;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseFragment;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.view.EmptyLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的收藏 - 葡萄酒列表
 * 
 */
public class Wine extends BaseFragment {

	/**
	 * Sent as pageSize with every list request.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Next page to request, starting at 1; it grows only after a page returns at least one item,
	 * and returns to 1 when the list ends up empty or after a delete.
	 */
	private int pageNum = 1;

	PullToRefreshListView mListView;
	private MyFavoriteWineAdapter adapter;
	EmptyLayout mEmptyLayout;
	Dialog dialog;
	private WineDetailData wineDetailData;
	private PopupWindow popupWindow;
	private Button btn_ok;
	private Button btn_cancel;

	private View view;
	boolean IS_SEARCH_UDP_HAVE = true;
	/**
	 * Created once in onCreate, before onCreateView hands the same instance to the adapter; its
	 * size decides whether a failed load shows a toast (rows present) or the empty layout (nothing
	 * loaded).
	 */
	List<WineInfo> datalist;

	public static Wine newInstance() {
		Wine fragment = new Wine();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		datalist = new ArrayList<WineInfo>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept in the field, so listeners, the adapter and the first
		// setRefreshing are set up only on the first call; later calls reuse it.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_my_favorite_wine,
					container, false);
			mEmptyLayout = (EmptyLayout) view.findViewById(R.id.error_layout);
			mEmptyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListView.setVisibility(View.VISIBLE);
					mEmptyLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// The code relies on setRefreshing to start a load, which in pull-up-only mode
					// goes through onPullUpToRefresh and requests the page at the current pageNum.
					mListView.setRefreshing();
				}
			});

			mListView = (PullToRefreshListView) view
					.findViewById(R.id.lv_wine);
			// 设置只可上拉刷新
			mListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
			mListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

						// Left empty because the mode set above allows only pull-up, so this path
						// is not used to load data.
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// 加载下一页
							requestUserWineList();
						}

					});
			adapter = new MyFavoriteWineAdapter(this, mListView);
			mListView.setAdapter(adapter);
			// The adapter shares this datalist instance, so later appends need only
			// notifyDataSetChanged.
			adapter.setDecant_list(datalist);
			// Starts the first load, page 1, as soon as the view is built.
			mListView.setRefreshing();
		}
		/* 复用已创建的view前，先将其从原父容器中移除 */
		if (view != null) {
			// A reused view may still be attached to the previous container, and Android rejects
			// adding a view that already has a parent, so it is detached before being returned.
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

	final void requestUserWineList() {
		// Offline, the refresh spinner is ended at once so the list does not stay stuck
		// refreshing, and an error dialog is shown instead of a request.
		if (!NetUtil.isNetConnetced(getActivity())) {
			mListView.onRefreshComplete();
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.network_is_disconnected),
					getString(R.string.ok), null);

		} else {

			App app = (App) getActivity().getApplication();
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", app.getUser_2()
					.getData().getId()));
			nameValuePairs.add(new BasicNameValuePair("token", app.getUser_2()
					.getData().getToken()));
			nameValuePairs.add(new BasicNameValuePair("language_code",
					App.Accept_Language));
			// page carries pageNum as text, for example "3" after two non-empty pages have been
			// appended.
			nameValuePairs
					.add(new BasicNameValuePair("page", String.valueOf(pageNum)));
			nameValuePairs.add(new BasicNameValuePair("pageSize", String
					.valueOf(PAGE_SIZE)));
			doApiRequest("https://api.service.example/v4/Api/App/getUserFavoWineList", nameValuePairs,
					"POST", mRsphandler);
		}
	}

	/**
	 * Callbacks for the list request: the body is decoded as UTF-8, and empty text or one of the
	 * literal marker strings is treated as no data rather than parsed.
	 */
	h mRsphandler = new h() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			String result = null;
			try {
				result = new String(binaryData, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				logMsg("test", "result:" + "Exception");
			}
			logMsg("test", "wine result:" + result);
			if (result != null && !result.trim().equals("")
					&& !result.equals("Read Data Exception")
					&& !result.equals("Request Timeout")
					&& !result.equals("Exception")) {
				handlerData(result);
			} else {
				// With rows already shown, an unusable reply is reported as no more wines; with
				// nothing loaded the empty layout replaces the list.
				if (datalist.size() > 0) {
					DialogUtil.showTextToast(
							getString(R.string.no_more_wine), getActivity());
				} else {
					mListView.setVisibility(View.GONE);
					mEmptyLayout.setVisibility(View.VISIBLE);
					mEmptyLayout
							.setErrorType(9);
				}
			}
			// Runs on every success path, including when handlerData returned early, so the
			// pull-up spinner always stops.
			mListView.onRefreshComplete();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] binaryData, Throwable error) {
			logMsg("test", "onFailure:" + statusCode);
			// With nothing loaded the empty layout shows a different error type than for an empty
			// reply; with rows loaded only a toast appears, and only while the fragment is
			// attached.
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
	 * 处理酒列表的消息
	 * 
	 */
	final void handlerData(String result) {
		WineListData dataList;
		LogHelper.i("test", "getWineListRunnable==" + result);
		LogHelper.i("test", "getPageNum==" + pageNum);
		try {
			Gson gson = new Gson();
			try {
				// A parse failure shows a server-error dialog and returns; the caller still ends
				// the refresh afterwards.
				dataList = gson.fromJson(result,
						new TypeToken<WineListData>() {
						}.getType());
			} catch (Exception e) {
				e.printStackTrace();
				DialogUtil.showTipErrorDialog(mContext,
						getString(R.string.Notice),
						getResources().getString(R.string.server_err),
						getResources().getString(R.string.ok), null);
				return;
			}
			if (dataList != null) {
				if ("200".equals(dataList.getStatus())) {
					// A reply that arrives after the fragment has detached is dropped without
					// touching the list.
					if (getActivity() == null) {
						return;
					}

					if (dataList.getList() != null) {
						List<WineInfo> nlist = dataList.getList();
						// Pages accumulate because items are appended, not replaced, and pageNum
						// advances only for a non-empty page. Example: with 20 rows shown and 20
						// more returned, the list holds 40 and pageNum becomes 3.
						if (nlist.size() > 0) {
							for (int i = 0; i < nlist.size(); i++) {
								datalist.add(nlist.get(i));
							}
							adapter.notifyDataSetChanged();
							pageNum++;
						}
						// Reached when nothing was ever loaded and this page added nothing: show
						// the empty layout and restart from page 1.
						if (datalist.size() == 0) {
							mListView.setVisibility(View.GONE);
							mEmptyLayout.setVisibility(View.VISIBLE);
							mEmptyLayout
									.setErrorType(9);
							pageNum = 1;
						}
					} else {
						if (datalist.size() == 0) {
							mListView.setVisibility(View.GONE);
							mEmptyLayout.setVisibility(View.VISIBLE);
							mEmptyLayout
									.setErrorType(9);
							pageNum = 1;
						}
					}
					mListView.onRefreshComplete();
				} else {
					// A status other than "200" is handled like an empty result: only a list with
					// no rows switches to the empty layout.
					if (datalist.size() == 0) {
						mListView.setVisibility(View.GONE);
						mEmptyLayout.setVisibility(View.VISIBLE);
						mEmptyLayout
								.setErrorType(9);
						pageNum = 1;
					}
				}
			} else {
				if (datalist.size() == 0) {
					mListView.setVisibility(View.GONE);
					mEmptyLayout.setVisibility(View.VISIBLE);
					mEmptyLayout
							.setErrorType(9);
					pageNum = 1;
				}
			}
		} catch (RuntimeException e) {
			// A runtime error while handling the parsed reply hides the list even if rows were
			// already loaded.
			mListView.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
			mEmptyLayout.setErrorType(9);
			mListView.onRefreshComplete();
		}

	}

	/**
	 * Keeps at most one loading dialog: an earlier one is dismissed before the field is replaced,
	 * so the reply handlers can close it through dialog.
	 */
	protected void showLoadingDialog(String msg) {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = DialogUtil.createLoadingDialog(getActivity(), msg, true);
		dialog.show();
	}

	final void closePopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Called with a row's position and ids; each call builds a new full-screen, focusable popup
	 * and closes any open one first, so only one is shown.
	 */
	public void showDeleteFavorite(final int position, final String wine_id,
			final String vintage_id) {
		closePopupWindow();
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popwindow_delete_decanting_record, null);

		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deletePosition = position;
				delWineFavoriteStatus(wine_id, vintage_id);
				closePopupWindow();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closePopupWindow();
			}
		});

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		// With match-parent size and zero offsets from the top, the popup covers the window that
		// the list view belongs to.
		popupWindow.showAtLocation(mListView, Gravity.TOP, 0, 0);
	}

	int deletePosition = 0;

	final void delWineFavoriteStatus(String wine_id, String vintage_id) {
		if (!NetUtil.isNetConnetced(getActivity())) {

			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.network_is_disconnected),
					getString(R.string.ok), null);

		} else {
			// The loading dialog opened here is closed by whichever reply path runs in
			// mRsphandlerDelete or handlerDataDelete.
			showLoadingDialog(getString(R.string.loading));
			App app = (App) getActivity().getApplication();
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			// user_id and token are added only when a user object exists; the wine and vintage ids
			// are always sent.
			if (app.getUser_2() != null) {
				nameValuePairs.add(new BasicNameValuePair("user_id", app
						.getUser_2().getData().getId()));
				nameValuePairs.add(new BasicNameValuePair("token", app
						.getUser_2().getData().getToken()));
			}
			nameValuePairs.add(new BasicNameValuePair("wine_id", wine_id));
			nameValuePairs.add(new BasicNameValuePair("vintage_id", vintage_id));
			doApiRequest("https://api.service.example/v4/Api/App/delSommelierFavoritesWine", nameValuePairs, "POST",
					mRsphandlerDelete);
		}
	}

	/**
	 * Callbacks for the delete request; they use the same decoding and marker-string checks as the
	 * list callbacks, and every path closes the loading dialog.
	 */
	h mRsphandlerDelete = new h() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			String result = null;
			try {
				result = new String(binaryData, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				logMsg("test", "result:" + "Exception");
			}
			logMsg("test", "wine result:" + result);
			if (result != null && !result.trim().equals("")
					&& !result.equals("Read Data Exception")
					&& !result.equals("Request Timeout")
					&& !result.equals("Exception")) {
				handlerDataDelete(result);
			} else {
				if (null != dialog) {
					dialog.dismiss();
				}
				if (datalist.size() > 0) {
					DialogUtil.showTipErrorDialog(mContext,
							getString(R.string.Notice),
							getString(R.string.the_request_to_server_has_failed),
							getString(R.string.ok), null);
				} else {
					mListView.setVisibility(View.GONE);
					mEmptyLayout.setVisibility(View.VISIBLE);
					mEmptyLayout
							.setErrorType(11);
				}
			}
			// Stops any list spinner that may still be running when the delete reply arrives.
			mListView.onRefreshComplete();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] binaryData, Throwable error) {
			logMsg("test", "onFailure:" + statusCode);
			if (dialog != null) {
				dialog.dismiss();
			}
			// getString needs an attached fragment, so the error dialog is skipped once
			// getActivity() is null.
			if (getActivity() != null) {
				DialogUtil.showTipErrorDialog(getActivity(),
						getString(R.string.Notice),
						getString(R.string.the_request_to_server_has_failed),
						getString(R.string.ok), null);
			}
		}
	};

	/**
	 * 处理删除收藏的返回消息
	 * 
	 */
	final void handlerDataDelete(String result) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<WineDetailData>() {
			}.getType();
			wineDetailData = null;
			// The field is cleared first so a parse that throws never leaves the previous reply's
			// data in place.
			wineDetailData = (WineDetailData) gson.fromJson(result, type);
			if (null != dialog) {
				dialog.dismiss();
			}

			if (wineDetailData.getStatus() != null) {
				// 请求成功
				if ("200".equals(wineDetailData.getStatus())) {

					if (getActivity() == null) {
						return;
					}

					// 删除后服务器分页已变化，从第一页重新加载
					datalist.clear();
					// setRefreshing then fires the pull-up listener, which requests page 1 into
					// the emptied list.
					pageNum = 1;
					adapter.setDecant_list(datalist);
					mListView.setRefreshing();
				} else {
					if (null != dialog) {
						dialog.dismiss();
					}
					// A status other than "200" shows the server's own message text.
					DialogUtil.showTipErrorDialog(mContext,
							getString(R.string.Notice), wineDetailData
									.getMsg(), getString(R.string.ok), null);
				}
			} else {
				if (null != dialog) {
					dialog.dismiss();
				}
				DialogUtil.showTipErrorDialog(mContext,
						getString(R.string.Notice),
						getString(R.string.the_request_to_server_has_failed),
						getString(R.string.ok), null);
			}
		} catch (RuntimeException e) {
			if (null != dialog) {
				dialog.dismiss();
			}
			// Parsing or handling errors show the exception's text itself in the dialog.
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice), e.toString(),
					getString(R.string.ok), null);
		}
	}
}
