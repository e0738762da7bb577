/*
 * Shows a paged list of the user's label recognition records, filtered by a status chosen from a
 * popup. getJSSearchHistory, mRsphandler and handlerData share the paging state PAGE_NUM,
 * recognition_status and datas: a request posts page, size, user, token, filter and language, the
 * handler decodes the reply, and handlerData appends the parsed rows to datas, hands them to the
 * adapter and advances PAGE_NUM. Pulling up fetches the next page, while choosing a filter clears
 * everything and starts again from page 1. The empty layout replaces the list whenever datas is
 * empty; once rows exist, a failed or empty page leaves them in place.
 */
package com.calvenex.isommelier.ui.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.b.a.a.h;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.adapter.WineLabelStatusListAdapter;
import com.calvenex.isommelier.bean.LabelStatusData;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.util.PopupLabelStatusUtil;
import com.calvenex.isommelier.view.EmptyLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

public class LabelStatusActy extends BaseNormalActivity {
    WineLabelStatusListAdapter adapter;
    EmptyLayout mEmptyLayout;
    PullToRefreshListView mListView;
    private LinearLayout ly_status;
    TextView tv_status;
    /**
     * Index 0 of these names means no filter and sends an empty recognition_status; index n sends
     * the text of n.
     */
    String[] label_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_status);
        // bindViews must come first, since bindListener and init use ly_status, mEmptyLayout and
        // mListView, which it looks up.
        bindViews();
        bindListener();
        init();
        initBanner(this, getString(R.string.profile_my_label));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_status:
                // Each tap builds a new popup; the chosen position comes back through callBack.
                new PopupLabelStatusUtil(mContext, label_status, callBack, tv_status).showPopupLabelStatusView();
                break;
        }
    }

    @Override
    protected void bindViews() {
        tv_status = (TextView) findViewById(R.id.tv_status);
        ly_status = (LinearLayout) findViewById(R.id.ly_status);
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.error_layout);
        // Only the pull-up gesture is enabled, and it loads the next page; the pull-down callback
        // is left empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getJSSearchHistory();
            }
        });
    }

    @Override
    protected void bindListener() {

        ly_status.setOnClickListener(this);
        mEmptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the empty layout keeps the current PAGE_NUM and filter, so it asks
                // again for the page that last failed.
                mEmptyLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mEmptyLayout.setErrorType(2);
                getJSSearchHistory();
            }
        });
    }

    @Override
    protected void init() {
        // 取出标签状态名称，供筛选弹窗和列表使用
        label_status = this.getResources().getStringArray(R.array.label_status);
        adapter = new WineLabelStatusListAdapter(LabelStatusActy.this, mListView, label_status);
        mListView.setAdapter(adapter);

        // Before the first reply the list is hidden and the empty layout is given error type 2,
        // the same state set before every reload.
        mEmptyLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mEmptyLayout.setErrorType(2);
        getJSSearchHistory();
    }

    String recognition_status = "";
    /**
     * PAGE_NUM is the next page to request; it rises only after a page with rows is appended, so
     * an empty or failed fetch asks for the same page again.
     */
    int PAGE_NUM = 1;
    private int PAGE_SIZE = 20;
    List<LabelStatusData.LabelData> datas = new ArrayList<>();

    PopupLabelStatusUtil.DataCallBack callBack = new PopupLabelStatusUtil.DataCallBack() {
        @Override
        public void call(int position) {
            // PAGE_NUM is reset and datas cleared before the fetch, so rows from the old filter
            // cannot mix with the new ones. For example, position 0 sends "" and position 2 sends
            // "2".
            PAGE_NUM = 1;
            tv_status.setText(label_status[position]);
            datas.clear();
            if (position == 0) {
                recognition_status = "";
            } else {
                recognition_status = String.valueOf(position);
            }
            adapter.notifyDataSetChanged();
            mEmptyLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mEmptyLayout.setErrorType(2);
            getJSSearchHistory();
        }
    };

    final void getJSSearchHistory() {
        logMsg("test", "PAGE_NUM:" + PAGE_NUM);
        ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("page", "" + PAGE_NUM));
        list.add(new BasicNameValuePair("pagesize", "" + PAGE_SIZE));
        // Each fetch reads the id and token from App's stored user through getUser_2().getData(),
        // so a user with data must be loaded before any request.
        list.add(new BasicNameValuePair("user_id", App.getInstance().getUser_2().getData().getUser_id()));
        list.add(new BasicNameValuePair("token", App.getInstance().getUser_2().getData().getToken()));
        list.add(new BasicNameValuePair("recognition_status", recognition_status));
        list.add(new BasicNameValuePair("language_code", App.Accept_Language));
        doApiRequest("https://api.cellarapp.example/v4/Api/App/getJSSearchHistory", list, "POST", mRsphandler);
    }

    h mRsphandler = new h() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] rspData) {
            String result = null;
            try {
                result = new String(rspData, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            logMsg("test", "getJSSearchHistory:" + result);
            // A null or blank body, or one of these literal texts, counts as a failed fetch: an
            // empty list gets error type 1, and a list that already has rows gets a no-more toast.
            if (result == null || result.trim().equals("") || result.equals("Read Data Exception") || result.equals("Request Timeout") || result.equals("Exception")) {
                if (datas.size() <= 0) {
                    mListView.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mEmptyLayout.setErrorType(1);
                } else {
                    showToast(getString(R.string.no_more_wine));
                }
            } else {
                handlerData(result);
            }
            // onRefreshComplete is called on both success paths, and on failure below, so the
            // pull-up indicator always stops.
            mListView.onRefreshComplete();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // The failure body is only logged; a null body makes the String constructor throw,
            // which is caught here.
            try {
                String result = new String(responseBody, "UTF-8");
                logMsg("test", "getJSSearchHistory:" + result);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // When rows are already shown, a failed page leaves them visible with no message.
            if (datas.size() <= 0) {
                mListView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.setErrorType(1);
            }
            mListView.onRefreshComplete();
        }
    };

    final void handlerData(String rspData) {
        Gson gson = new Gson();
        Type type = new TypeToken<LabelStatusData>() {
        }.getType();
        try {
            LabelStatusData label_status_data = gson.fromJson(rspData, type);
            // Three outcomes follow: a data list with rows, an empty data list, and a missing data
            // field.
            if (label_status_data.getData() != null) {
                if (label_status_data.getData().size() <= 0) {
                    if (datas.size() <= 0) {
                        mListView.setVisibility(View.GONE);
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        mEmptyLayout.setErrorType(3);
                        mEmptyLayout.setErrorMessage(getString(R.string.wine_not_found));
                        setTitleName(mRS.getString(R.string.profile_my_label));
                    } else {
                        showToast(getString(R.string.no_more_wine));
                    }
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                    // Rows are appended, not replaced. For example, if page 1 returns 20 rows,
                    // datas holds 20, PAGE_NUM becomes 2 and the title shows the adapter count in
                    // parentheses, and the next pull-up requests page 2.
                    datas.addAll(label_status_data.getData());
                    adapter.setData(datas);
                    PAGE_NUM++;
                    setTitleName(mRS.getString(R.string.profile_my_label) + "(" + adapter.getCount() + ")");
                }
            } else {
                // A missing data field is handled like an empty page, but the title is not reset.
                if (datas.size() <= 0) {
                    mListView.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mEmptyLayout.setErrorType(3);
                    mEmptyLayout.setErrorMessage(getString(R.string.wine_not_found));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (datas.size() <= 0) {
                mListView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.setErrorType(3);
                mEmptyLayout.setErrorMessage(getString(R.string.wine_not_found));
                setTitleName(mRS.getString(R.string.profile_my_label));
            }
        }
    }

}
