/*
 * Shows the user's decanting history as a paged list that loads more on pull-up, and lets the user
 * delete a record after confirming in a popup. onCreateView builds the view once and starts a
 * refresh. Each pull-up calls requestDecentHistoryCalvenexNetwork, whose reply goes through
 * mRsphandler to handlerData; handlerData adds records to the shared datalist and advances
 * pageNum. Deletion runs from showDeleteDecantingRecord to deleDecentHistoryRecord, then
 * mRsphandlerDelete, then handlerDataDelete, which clears the list and reloads from page 1 on
 * success. Empty or failed loads hide the list behind mEmptyLayout, and one loading dialog is
 * shared by showLoadingDialog and dialogClose.
 */
package com.calvenex.isommelier.ui.fragment.decantinghistory;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.b.a.a.h;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.adapter.CalvenexWorkDecantingAdapter;
import com.calvenex.isommelier.bean.DecantList;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseFragment;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.view.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

public class CalvenexNetwork extends BaseFragment {

    /**
     * Cached so that later onCreateView calls reuse the same inflated layout and its listeners
     * instead of building them again.
     */
    private View view;
    private CalvenexWorkDecantingAdapter adapter;
    private PopupWindow popupWindow;
    private Dialog dialog;
    private final int PAGE_SIZE = 20;
    /**
     * 1-based number of the next page to request. It advances only when a page returns records,
     * and resets to 1 when the list stays empty or after a successful delete. For example, after
     * two pages with records it is 3.
     */
    private int pageNum = 1;
    private Button btn_ok, btn_cancel;
    boolean IS_SEARCH_UDP_HAVE = true;
    EmptyLayout mEmptyLayout;
    /**
     * The same list instance is handed to the adapter, so adding to it or clearing it here changes
     * what the adapter shows once it is notified.
     */
    List<DecantList.Record> datalist;
    PullToRefreshListView mListView;
    int deletePosition = 0;

    private final AdapterView.OnItemClickListener lvItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        }
    };

    public static CalvenexNetwork newInstance() {
        CalvenexNetwork fragment = new CalvenexNetwork();
        return fragment;
    }

    public CalvenexNetwork() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreateView passes this list to the adapter, and that needs a
        // non-null list.
        datalist = new ArrayList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Null only on the first call for this fragment instance, so inflating and wiring happen
        // once.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_wine_decanting_history, container, false);
            mEmptyLayout = (EmptyLayout) view.findViewById(R.id.error_layout);
            // Tapping the empty or error layout brings the list back and starts a new load of the
            // current page.
            mEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEmptyLayout.setErrorType(2);
                    mEmptyLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mListView.setRefreshing();
                }
            });
            mListView = (PullToRefreshListView) view.findViewById(R.id.lv_wine);
            mListView.setOnItemClickListener(lvItemClick);
            // Only pull-up is enabled, so loading the next page is the only refresh action the
            // list offers.
            mListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    requestDecentHistoryCalvenexNetwork();
                }
            });
            adapter = new CalvenexWorkDecantingAdapter(this, mListView);
            mListView.setAdapter(adapter);
            adapter.setDecant_list(datalist);
            // Starts the first load. In this pull-up mode the refresh runs through
            // onPullUpToRefresh.
            mListView.setRefreshing();
        }
        // A cached view may still be attached to the previous container. Android refuses to add a
        // view that already has a parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * When offline, this stops the refresh spinner and shows a dialog without sending anything.
     * Otherwise it posts the user id, token, language, page number and page size 20, and the reply
     * goes to mRsphandler.
     */
    final void requestDecentHistoryCalvenexNetwork() {
        if (!NetUtil.isNetConnetced(getActivity())) {
            mListView.onRefreshComplete();
            DialogUtil.showTipErrorDialog(mContext,
                    getString(R.string.Notice),
                    getString(R.string.network_is_disconnected),
                    getString(R.string.ok), null);
        } else {
            App app = ((App) getActivity().getApplication());
            List<BasicNameValuePair> parameters = new ArrayList();
            // Needs a logged-in user; the id and token come from the application's current user
            // data.
            parameters.add(new BasicNameValuePair("user_id", app.getUser_2().getData().getId()));
            parameters.add(new BasicNameValuePair("token", app.getUser_2().getData().getToken()));
            parameters.add(new BasicNameValuePair("language_code", App.Accept_Language));
            parameters.add(new BasicNameValuePair("page", String.valueOf(pageNum)));
            parameters.add(new BasicNameValuePair("pagesize", String.valueOf(PAGE_SIZE)));
            doApiRequest("https://api.vendor.example/v4/Api/App/decantHistory?type=winecloud", parameters, "POST", mRsphandler);
        }
    }

    final void handlerData(String result) {

        LogHelper.i("test", "getWineListRunnable==" + result);
        LogHelper.i("test", "getPageNum==" + pageNum);
        try {
            Gson gson = new Gson();
            DecantList data = null;
            try {
                // Parses the whole reply into DecantList. A null result returns early, and
                // mRsphandler still ends the refresh afterwards.
                data = gson.fromJson(result,
                        new TypeToken<DecantList>() {
                        }.getType());
                if (data == null)
                    return;
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtil.showTipErrorDialog(mContext,
                        getString(R.string.Notice),
                        getResources().getString(R.string.server_err),
                        getResources().getString(R.string.ok), null);
                return;
            }
            // The status is compared as the string "200", not as a number.
            if ("200".equals(data.getStatus())) {
                // Stops if the fragment has been detached, since the steps below need resources
                // and an activity.
                if (getActivity() == null)
                    return;
                if (data.getRecords() != null) {
                    List<DecantList.Record> wine_data_list = data.getRecords();
                    LogHelper.i("test", "wine_data_list==" + wine_data_list.size());
                    int wine_size = wine_data_list.size();
                    // pageNum advances whenever the page has records, even if all of them are
                    // filtered out. For example, 20 records with 3 lacking wine info add 17 rows
                    // and move pageNum from 1 to 2.
                    if (wine_size > 0) {
                        // Only records that carry wine info are shown
                        for (int i = 0; i < wine_size; i++) {
                            if (wine_data_list.get(i).getWine_info() != null) {
                                datalist.add(wine_data_list.get(i));
                            }
                        }
                        adapter.notifyDataSetChanged();
                        pageNum++;
                    }

                    // Still empty after this page means nothing is displayable. The paging resets
                    // and the list is replaced by the empty layout.
                    if (datalist.size() == 0) {
                        pageNum = 1;
                        dialogClose();
                        mListView.setVisibility(View.GONE);
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        mEmptyLayout.setErrorType(11);
                    }
                }
                mListView.onRefreshComplete();
            } else {
                mListView.onRefreshComplete();
                dialogClose();
                mListView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.setErrorType(11);
            }
        } catch (RuntimeException re) {
            mListView.onRefreshComplete();
        }
    }

    /**
     * Does nothing when no loading dialog has been created yet.
     */
    final void dialogClose() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * The loading dialog is shown before the request. It is closed by handlerDataDelete or by the
     * failure paths of mRsphandlerDelete.
     */
    final void deleDecentHistoryRecord(String id) {
        if (!NetUtil.isNetConnetced(getActivity())) {
            DialogUtil.showTipErrorDialog(mContext,
                    getString(R.string.Notice),
                    getString(R.string.network_is_disconnected),
                    getString(R.string.ok), null);
        } else {
            showLoadingDialog(getString(R.string.loading));
            App app = ((App) getActivity().getApplication());
            List<BasicNameValuePair> parameters = new ArrayList();
            parameters.add(new BasicNameValuePair("user_id", app.getUser_2().getData().getId()));
            parameters.add(new BasicNameValuePair("token", app.getUser_2().getData().getToken()));
            parameters.add(new BasicNameValuePair("id", id));
            doApiRequest("https://api.vendor.example/v4/Api/App/deleteRecord", parameters, "POST", mRsphandlerDelete);
        }
    }

    /**
     * Reuses DecantList only to read the status and message of the delete reply.
     */
    final void handlerDataDelete(String result) {
        LogHelper.i("test", "deleDecantHistoryRunnable==" + result);
        try {
            Gson gson = new Gson();
            DecantList data = null;
            try {
                data = gson.fromJson(result,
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
            // A null parse result skips both outcomes and only closes the loading dialog below.
            if (data != null) {
                if ("200".equals(data.getStatus())) {
                    if (getActivity() == null)
                        return;

                    // Server pages have shifted, so the list is reloaded from page 1.
                    datalist.clear();
                    pageNum = 1;
                    // Reattaches the now-empty list, then the refresh reloads page 1 through
                    // onPullUpToRefresh.
                    adapter.setDecant_list(datalist);
                    mListView.setRefreshing();

                } else {
                    // On a non-200 reply the server's own message is shown as a toast, and the
                    // list is left as it is.
                    DialogUtil.showTextToast(data.getMsg(), getActivity());
                }
            }
            dialogClose();
        } catch (RuntimeException re) {
            dialogClose();
            // The exception text itself is shown to the user in the error dialog.
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), re.toString(), getString(R.string.ok), null);
        }
    }

    /**
     * Decodes the reply as UTF-8. A null or blank body, or one of the three literal marker
     * strings, counts as no data rather than being parsed.
     */
    h mRsphandler = new h() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            String result = null;
            try {
                result = new String(bytes, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                logMsg("test", "result:Exception");
            }
            logMsg("test", "wine result:" + result);

            if (result != null && !result.trim().equals("") && !result.equals("Read Data Exception") && !result.equals("Request Timeout") && !result.equals("Exception")) {
                handlerData(result);
            } else {
                // With no data and nothing loaded, the empty layout is shown. With rows already
                // loaded, it is treated as the end of the list.
                if (datalist.size() <= 0) {
                    mListView.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mEmptyLayout.setErrorType(11);
                } else {
                    DialogUtil.showTextToast(getString(R.string.no_more_wine), getActivity());
                }
            }
            // Ends the refresh on every success path, including after handlerData, which may
            // already have ended it.
            mListView.onRefreshComplete();
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            logMsg("test", "onFailure:" + i);

            // A failure with nothing loaded shows the empty layout with a different error type.
            // Otherwise a toast is shown, but only while the fragment is attached.
            if (datalist.size() == 0) {
                mListView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.setErrorType(1);
            } else if (getActivity() != null) {
                DialogUtil.showTextToast(getString(R.string.the_request_to_server_has_failed), getActivity());
            }

            mListView.onRefreshComplete();
        }

    };

    /**
     * Reply handler for delete requests. It uses the same body checks as mRsphandler but sends
     * valid bodies to handlerDataDelete.
     */
    h mRsphandlerDelete = new h() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            String result = null;
            try {
                result = new String(bytes, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                logMsg("test", "result:Exception");
            }
            logMsg("test", "wine result:" + result);

            if (result != null && !result.trim().equals("") && !result.equals("Read Data Exception") && !result.equals("Request Timeout") && !result.equals("Exception")) {
                handlerDataDelete(result);
            } else {
                // The loading dialog is closed here because handlerDataDelete, which would close
                // it, is not called on this path.
                dialogClose();
                if (datalist.size() <= 0) {
                    mListView.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mEmptyLayout.setErrorType(11);
                } else {
                    DialogUtil.showTextToast(getString(R.string.server_err), getActivity());
                }
            }
            mListView.onRefreshComplete();

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            logMsg("test", "onFailure:" + i);

            dialogClose();
        }

    };

    /**
     * Dismisses the popup only when it exists and is showing, so it can be called before any popup
     * was created.
     */
    final void closePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Dismisses any earlier dialog first, so the field always refers to the one on screen and
     * dialogClose can close it.
     */
    protected void showLoadingDialog(String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogUtil.createLoadingDialog(getActivity(), msg, true);
        dialog.show();
    }


    /**
     * Closes any open popup and inflates a fresh confirm layout each time. Confirm records the row
     * position, sends the delete for id and closes the popup; cancel only closes it.
     */
    public void showDeleteDecantingRecord(final String id,final int position) {

        closePopupWindow();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_delete_decanting_record, null);

        this.btn_ok = (Button) view.findViewById(R.id.btn_ok);
        this.btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePosition = position;
                deleDecentHistoryRecord(id);
                closePopupWindow();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePopupWindow();
            }
        });
        // Full-screen and focusable, so the popup takes touches and the back key while it is
        // shown.
        popupWindow = new PopupWindow(view, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, true);

        // Anchored to the list view only to find the window; Gravity.TOP with zero offsets places
        // it at the top of the screen.
        popupWindow.showAtLocation(mListView, Gravity.TOP, 0, 0);

    }
}
