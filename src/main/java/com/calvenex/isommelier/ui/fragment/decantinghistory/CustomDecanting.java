/*
 * Shows a paged list of the user's custom decanting records in a pull-up-to-load list and lets the
 * user delete a record from a confirm popup. Pulling up calls requestCustomDecanting, which posts
 * the current page number; mRsphandler passes the body to handlerData, which appends the records
 * to datalist and advances pageNum. The adapter holds that same datalist, so appending and then
 * notifying redraws the rows. A confirmed delete posts the record id; mRsphandlerDelete passes the
 * reply to handlerDataDelete, which on success clears datalist, resets pageNum to 1 and triggers a
 * refresh to reload the list from the first page.
 */
package com.calvenex.isommelier.ui.fragment.decantinghistory;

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
import com.calvenex.isommelier.adapter.CustomDecantingAdapter;
import com.calvenex.isommelier.bean.DecantList;
import com.calvenex.isommelier.bean.DecantListCustom;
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

public class CustomDecanting extends BaseFragment {

	/**
	 * Rows asked for per request; sent as the pagesize parameter.
	 */
	private final int PAGE_SIZE = 20;
	/**
	 * Next page to request, starting at 1; it only advances after a page that returned at least
	 * one record.
	 */
	private int pageNum = 1;
	/**
	 * Inflated once and kept, so recreating the view keeps the list and its data.
	 */
	private View view;
	/**
	 * Loading dialog shown during a delete; the delete callbacks close it through dialogClose.
	 */
	private Dialog dialog;
	EmptyLayout mEmptyLayout;
	private PopupWindow popupWindow;
	PullToRefreshListView mListView;
	List<DecantListCustom.Record> datalist;
	private CustomDecantingAdapter adapter;
	private Button btn_cancel, btn_ok;
	/**
	 * Set only when the user confirms a delete (a successful delete reloads the list and does not
	 * read it); only one pending delete is tracked.
	 */
	int delete_position = 0;
	/**
	 * Callback for page loads: a body that is blank, fails UTF-8 decoding, or equals one of the
	 * listed error strings is treated as no data. The empty layout shows only when nothing has
	 * been loaded yet; otherwise a toast shows and the rows stay.
	 */
	h mRsphandler = new h() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String result = null;
			try {
				result = new String(responseBody, "UTF-8");

			} catch (Exception e) {
				e.printStackTrace();
				logMsg("test", "result:" + "Exception");
			}
			logMsg("test", "wine result:" + result);

			if (result !=null && (!result.trim().equals(""))
					&& (!result.equals("Read Data Exception"))
					&& (!result.equals("Request Timeout"))
					&& (!result.equals("Exception"))) {
				handlerData(result);
			} else {
				if (datalist.size() <= 0) {
					mListView.setVisibility(View.GONE);
					mEmptyLayout.setVisibility(View.VISIBLE);
					mEmptyLayout.setErrorType(11);
				} else {
					DialogUtil.showTextToast(
							getString(R.string.no_more_wine), getActivity());
				}
			}
			// Runs on both branches so the list's loading indicator always stops.
			mListView.onRefreshComplete();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			logMsg("test", "onFailure:" + statusCode);
			// A failed first load swaps the list for the empty layout with error type 1. A failed
			// later page keeps the rows and shows a toast, but only while attached to an activity.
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
	 * Callback for deletes; it reuses the load callback's body checks, but a bad body here shows
	 * the request-failed toast instead of the no-more toast.
	 */
	h mRsphandlerDelete = new h() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String result = null;
			try {
				result = new String(responseBody, "UTF-8");

			} catch (Exception e) {
				e.printStackTrace();
				logMsg("test", "result:" + "Exception");
			}
			logMsg("test", "wine result:" + result);

			if (result != null && (!result.trim().equals(""))
					&& (!result.equals("Read Data Exception"))
					&& (!result.equals("Request Timeout"))
					&& (!result.equals("Exception"))) {
				handlerDataDelete(result);
			} else {
				dialogClose();
				if (datalist.size() <= 0) {
					mListView.setVisibility(View.GONE);
					mEmptyLayout.setVisibility(View.VISIBLE);
					mEmptyLayout.setErrorType(11);
				} else {
					DialogUtil.showTextToast(
							getString(R.string.the_request_to_server_has_failed), getActivity());
				}
			}
			mListView.onRefreshComplete();

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			logMsg("test", "onFailure:" + statusCode);
			// Only the loading dialog is closed on failure; the list is left as it was.
			dialogClose();
		}
	};

	public static CustomDecanting newInstance() {
		CustomDecanting af = new CustomDecanting();
		return af;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here rather than in onCreateView, so it outlives view recreation and the adapter
		// keeps pointing at the same list.
		datalist = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_wine_decanting_history,
					container, false);
			mEmptyLayout = (EmptyLayout) view.findViewById(R.id.error_layout);
			// Tapping the empty layout hides it, shows the list again and starts a refresh,
			// retrying the first page load.
			mEmptyLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mEmptyLayout.setErrorType(2);
					mEmptyLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mListView.setRefreshing();
				}
			});
			mListView = (PullToRefreshListView) view
					.findViewById(R.id.lv_wine);
			// Only pull-up loading is enabled, so the empty onPullDownToRefresh is not triggered
			// by a pull.
			mListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
			// Set a listener to be loaded when the list reaches the end
			mListView.setOnRefreshListener(
					new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {

						}
						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							requestCustomDecanting();
						}
					});
			// The adapter receives this fragment, which lets showDeleteDecantingRecord be reached
			// from a row.
			adapter = new CustomDecantingAdapter(this,
					mListView);
			mListView.setAdapter(adapter);
			adapter.setDecant_list(datalist);
			// Starts the refresh indicator for the first page load; handlerDataDelete uses the
			// same call to reload after a delete.
			mListView.setRefreshing();
		}

		if (view != null) {
			// Remove fragmentView from parent
			ViewGroup parent = (ViewGroup) view.getParent();
			// The kept view may still be attached to its previous container; Android throws if a
			// view with a parent is added again, so it is detached first.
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
	final void requestCustomDecanting() {
		if (!NetUtil.isNetConnetced(getActivity())) {
			// Stops the pull indicator, because no response callback will arrive to stop it.
			mListView.onRefreshComplete();
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice),
					getString(R.string.network_is_disconnected),
					getString(R.string.ok), null);
		} else {
			App application = (App) getActivity().getApplication();
			ArrayList<BasicNameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("user_id", application
					.getUser_2().getData().getId()));
			params.add(new BasicNameValuePair("token", application .getUser_2()
					.getData().getToken()));
			params.add(new BasicNameValuePair("language_code", LocationUtil
					.getLocationLanguge(getActivity().getApplicationContext())));
			// Example: the first request sends page=1 and pagesize=20; after it returns records,
			// the next pull sends page=2.
			params.add(new BasicNameValuePair("page", String.valueOf(pageNum)));
			params.add(new BasicNameValuePair("pagesize", String.valueOf(PAGE_SIZE)));
			doApiRequest("https://api.service.example/v4/Api/App/decantHistory?type=custom", params, "POST", mRsphandler);

		}
	}

	/**
	 * Parses the page reply and merges it into datalist. A parse failure shows a server-error
	 * dialog and leaves the list unchanged, and the outer catch turns any other runtime error into
	 * the empty layout.
	 */
	final void handlerData(String result) {
		LogHelper.i("test", "getWineListRunnable==" + result);
		LogHelper.i("test", "getPageNum==" + pageNum);
		try {
			Gson gson = new Gson();
			DecantListCustom wineListRet = null;
			try {
				wineListRet = gson.fromJson(result,
						new TypeToken<DecantListCustom>() {
						}.getType());
			} catch (Exception e) {
				e.printStackTrace();
				DialogUtil.showTipErrorDialog(mContext,
						getString(R.string.Notice),
						getResources().getString(R.string.server_err),
						getResources().getString(R.string.ok), null);
				return;
			}
			if (wineListRet != null) {
				if ("200".equals(wineListRet.getStatus())) {
					// Returns before touching any views once the fragment is detached, which also
					// skips onRefreshComplete.
					if (getActivity() == null) {
						return;
					}
					if (wineListRet.getRecords() != null) {
						List<DecantListCustom.Record> wineLists = wineListRet.getRecords();
						// Example: with 20 rows loaded and 5 returned, datalist grows to 25 and
						// pageNum goes from 2 to 3. An empty page leaves pageNum as it was, so the
						// next pull asks for the same page again.
						if (wineLists.size() > 0) {
							for (int i = 0; i < wineLists.size(); i++) {
								datalist.add(wineLists.get(i));
							}
							adapter.notifyDataSetChanged();
							pageNum++;
						}
						// Reached only when the first page is empty; pageNum is set back to 1 and
						// the empty layout is shown.
						if (datalist.size() == 0) {
							pageNum = 1;
							mListView.setVisibility(View.GONE);
							mEmptyLayout.setVisibility(View.VISIBLE);
							mEmptyLayout
									.setErrorType(11);
						}
					}
					mListView.onRefreshComplete();
				} else {
					// A non-200 status hides the list even when rows were loaded, and shows the
					// server's message as a toast.
					mListView.onRefreshComplete();
					mListView.setVisibility(View.GONE);
					mEmptyLayout.setVisibility(View.VISIBLE);
					mEmptyLayout
							.setErrorType(11);
					DialogUtil.showTextToast(wineListRet.getMsg(),
							getActivity());
				}
			}
		} catch (RuntimeException e) {
			mListView.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
			mEmptyLayout.setErrorType(11);
			mListView.onRefreshComplete();
		}
	}

	final void dialogClose() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Sends the delete for one record id, with the same user id and token that page loads send;
	 * the loading dialog stays up until the delete callbacks close it.
	 */
	final void deleDecentHistoryRecord(String historyID) {
		if (!NetUtil.isNetConnetced(getActivity())) {
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice),
					getString(R.string.network_is_disconnected),
					getString(R.string.ok), null);
		} else {
			showLoadingDialog(getString(R.string.loading));
			App application = (App) getActivity().getApplication();
			ArrayList<BasicNameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("user_id", application
					.getUser_2().getData().getId()));
			params.add(new BasicNameValuePair("token", application .getUser_2()
					.getData().getToken()));
			params.add(new BasicNameValuePair("id", historyID));
			doApiRequest("https://api.service.example/v4/Api/App/deleteRecord", params, "POST", mRsphandlerDelete);

		}
	}

	/**
	 * Parses the delete reply. Only a "200" status changes the list; any other status just shows
	 * the server's message.
	 */
	final void handlerDataDelete(String result) {
		LogHelper.i("test", "getdeleDecantHistoryRunnable==" + result);
		try {
			Gson gson = new Gson();
			DecantList wineListRet = null;
			try {
				wineListRet = gson.fromJson(result,
						new TypeToken<DecantList>() {
						}.getType());
			} catch (Exception e) {
				e.printStackTrace();
				dialogClose();
				DialogUtil.showTipErrorDialog(mContext,
						getString(R.string.Notice),
						getResources().getString(R.string.server_err),
						getResources().getString(R.string.ok), null);
				return;
			}
			if (wineListRet != null) {
				if ("200".equals(wineListRet.getStatus())) {
					// When detached it returns early, so dialogClose below is not reached.
					if (getActivity() == null) {
						return;
					} else {
						// Server pages have shifted, so the list is reloaded from page 1.
						datalist.clear();
						pageNum = 1;
						// Hands the adapter the same, now emptied list, so old rows disappear
						// before the reload.
						adapter.setDecant_list(datalist);
						mListView.setRefreshing();
					}
				} else {
					DialogUtil.showTextToast(wineListRet.getMsg(),
							getActivity());
				}
			}
			// Closes the loading dialog after both success and non-200 replies.
			dialogClose();
		} catch (RuntimeException e) {
			dialogClose();
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice),
					getString(R.string.the_request_to_server_has_failed),
					getString(R.string.ok), null);
		}
	}

	/**
	 * Dismisses only a popup that is showing, so calling it again or with no popup does nothing.
	 */
	final void closePopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Any earlier dialog is dismissed first, so the field only ever refers to the one on screen.
	 */
	protected void showLoadingDialog(String message) {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = DialogUtil.createLoadingDialog(getActivity(), message, true);
		dialog.show();
	}

	/**
	 * Opens a confirm popup for deleting one record; OK sends the delete and Cancel only closes
	 * the popup.
	 */
	public void showDeleteDecantingRecord(final String historyID,
			final int position) {
		// Closes any earlier popup so only one confirm popup is shown at a time.
		closePopupWindow();
		View popWindow = LayoutInflater.from(getActivity()).inflate(
				R.layout.popwindow_delete_decanting_record, null);
		btn_ok = (Button) popWindow.findViewById(R.id.btn_ok);
		btn_cancel = (Button) popWindow.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delete_position = position;
				deleDecentHistoryRecord(historyID);
				// The popup closes right after the request is sent; the result comes back through
				// mRsphandlerDelete.
				closePopupWindow();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closePopupWindow();
			}
		});

		// FILL_PARENT is the older name for MATCH_PARENT, so the popup covers the whole window;
		// focusable is true, so it takes touch and key input.
		popupWindow = new PopupWindow(popWindow, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		// The list only supplies the window to attach to; Gravity.TOP with zero offsets places the
		// popup at the top of that window.
		popupWindow.showAtLocation(mListView, Gravity.TOP, 0, 0);
	}
}
