/*
 * Shows a photo passed in by file path and lets the user search wines by name, listing the results
 * page by page in a pull-up list. A search button click or any edit to the text resets paging to
 * page 1 and clears the shared list Datas. Each pull-up or tap on the empty layout then calls
 * searchWine, which posts the current name, page and filters through doApiRequest with mRsphandler
 * as the callback. mRsphandler decodes the reply and hands usable text to handlerData, which
 * appends the parsed wines and advances PAGE_NUM only when a page holds items. Whether Datas is
 * still empty decides which of the list, the empty layout or the no-data panel is shown.
 */
package com.calvenex.isommelier.ui.activity.winecloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.b.a.a.h;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.adapter.WineSearchAdapter;
import com.calvenex.isommelier.bean.SearchData;
import com.calvenex.isommelier.bean.WineInfo;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.activity.setting.SettingNetWorkActy;
import com.calvenex.isommelier.util.AppStackManager;
import com.calvenex.isommelier.util.ImageUtil;
import com.calvenex.isommelier.view.EmptyLayout;
import com.calvenex.isommelier.view.MRoundImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 酒云——扫描登记——拍照识别——搜搜酒信息
 */
public class WinePhotoSearchActy extends BaseNormalActivity {

    EditText et_search;
    PullToRefreshListView mListView;
    private ImageView btn_search;
    EmptyLayout mEmptyLayout;
    private MRoundImageView iv_photo;
    /**
     * Sent as the pagesize parameter of every request.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Static, so one value is shared by every instance of this activity; it holds the next page to
     * request and is reset to 1 in init, on a search click and on each text edit.
     */
    static int PAGE_NUM = 1;
    private WineSearchAdapter adapter;
    /**
     * Re-read from the search box before each request: untrimmed on a button click, trimmed on a
     * pull-up or retry.
     */
    String wineName = "";
    /**
     * Never reassigned here, so every request sends it empty; vintage, wineColor and wineType are
     * set back to empty on each search click.
     */
    private String wineryName = "";
    private String wineType = "";
    private String vintage = "";
    private String wineColor = "";
    private LinearLayout ly_no_data;
    /**
     * Holds every page loaded since the last reset; its emptiness decides whether an empty or
     * failed reply hides the list or only shows a toast.
     */
    List<WineInfo> Datas = new ArrayList<WineInfo>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winecloud_wine_photo_search);
        initBanner(this, null);
        // bindViews must run first, because bindListener and init both use the views it assigns.
        bindViews();
        bindListener();
        init();
        // Paired with the remove in onDestroy, so the entry lives only while this screen exists.
        AppStackManager.push(getTaskId(), AppStackManager.mStack.Cloud);//将当前activity加进栈
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppStackManager.remove(getTaskId(), AppStackManager.mStack.Cloud);//将当前activity移除栈
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.winecloud_search_btn:

                // 切换软键盘显示状态
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                // Restarts the search from page 1 with no filters; no request is sent directly
                // here, because searchWine runs from the pull-up listener.
                vintage = "";
                wineColor = "";
                wineType = "";
                PAGE_NUM = 1;
                wineName = et_search.getText().toString();
                mListView.setRefreshing();
                Datas.clear();
                mEmptyLayout.setErrorType(2);
                ly_no_data.setVisibility(View.GONE);
                adapter.setData(Datas);
                break;
            case R.id.btn_setting_router:
                // Also reached from the button inside mEmptyLayout, which is bound to this same
                // handler.
                startActivity(new Intent(mContext, SettingNetWorkActy.class));
                break;
        }
    }

    @Override
    protected void bindViews() {
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        btn_search = (ImageView) findViewById(R.id.winecloud_search_btn);
        et_search = (EditText) findViewById(R.id.winecloud_search_wine);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.error_layout);
        iv_photo = (MRoundImageView) findViewById(R.id.winecloud_photo);
        ly_no_data = (LinearLayout) findViewById(R.id.ly_no_data);
    }

    @Override
    protected void bindListener() {
        btn_search.setOnClickListener(this);

        // Only pull-up refresh is enabled, which is why the pull-down callback is left empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                wineName = et_search.getText().toString().trim();
                searchWine();
            }
        });

        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A retry keeps PAGE_NUM unchanged, so it asks again for the page that failed
                // rather than restarting.
                mEmptyLayout.setErrorType(2);
                wineName = et_search.getText().toString().trim();
                searchWine();
            }
        });

        // Sends the empty layout's network-settings button to this activity's onClick.
        mEmptyLayout.findViewById(R.id.btn_setting_router).setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit restarts paging at page 1 for the next pull and clears the items
                // already listed.
                PAGE_NUM = 1;
                Datas.clear();
                adapter.setData(Datas);
            }
        });

    }

    @Override
    protected void init() {
        PAGE_NUM = 1;
        adapter = new WineSearchAdapter(this, mListView);
        mListView.setAdapter(adapter);
        // If the path is missing or the decode throws, the error is only printed and the photo
        // stays blank while searching still works.
        String IMAGE_PATH = getIntent().getStringExtra("IMAGE_PATH");
        try {
            iv_photo.setImageBitmap(ImageUtil.getPathBitmap(IMAGE_PATH));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Focuses the search box and toggles the keyboard so typing can start at once.
        et_search.requestFocus();
        InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * 搜索酒信息
     */
    final void searchWine() {

        logMsg("test", "PAGE_NUM:" + PAGE_NUM);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Numbers become strings by concatenation; with PAGE_NUM 3 this sends page "3" and
        // pagesize "20".
        params.add(new BasicNameValuePair("page", PAGE_NUM + ""));
        params.add(new BasicNameValuePair("pagesize", PAGE_SIZE + ""));
        params.add(new BasicNameValuePair("wine_name", wineName));
        params.add(new BasicNameValuePair("winery_name", wineryName));
        params.add(new BasicNameValuePair("vintage", vintage));
        params.add(new BasicNameValuePair("color", wineColor));
        params.add(new BasicNameValuePair("wine_type", wineType));
        // The language code comes from App.Accept_Language, so results follow the app's language
        // setting.
        params.add(new BasicNameValuePair("language_code", App.Accept_Language));

        logMsg("test", "params:" + params.toString());
        // The reply arrives in mRsphandler, which ends the refresh state in both its success and
        // failure paths.
        doApiRequest("http://api.sample-host.example/v4/Api/App/searchWine", params,
                "POST", mRsphandler);
    }

    h mRsphandler = new h() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            String result = null;
            try {
                // A null body makes this constructor throw; the catch leaves result null, which
                // the check below treats as no data.
                result = new String(responseBody, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                logMsg("test", "result:Exception");
            }
            logMsg("test", "wine result:" + result);
            // These literal strings are handled like an empty body: with nothing loaded the
            // no-data panel replaces the list, otherwise only a "no more" toast appears.
            if (result == null || result.trim().equals("")
                    || result.equals("Read Data Exception")
                    || result.equals("Request Timeout")
                    || result.equals("Exception")) {
                // 在数据为空的情况下使用
                if (Datas.size() <= 0) {
                    mListView.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.GONE);
                    ly_no_data.setVisibility(View.VISIBLE);
                } else {
                    showToast(getString(R.string.no_more_wine));
                }

            } else {
                handlerData(result);
            }

            // Runs on every branch so the pull-up indicator never stays spinning.
            mListView.onRefreshComplete();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {

            logMsg("test", "onFailure:" + statusCode);

            String result = null;
            try {
                result = new String(responseBody, "UTF-8");
                logMsg("test", "result:Exception" + result);
            } catch (Exception e) {
                e.printStackTrace();
                logMsg("test", "result:Exception");
            }

            // Only when nothing is loaded does the error layout replace the list; pages already
            // shown stay visible, and PAGE_NUM is unchanged, so the next pull retries the same
            // page.
            if (Datas.size() <= 0) {
                mListView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.setErrorType(1);
            }

            mListView.onRefreshComplete();
        }
    };

    /**
     * 处理返回数据
     */
    final void handlerData(String result) {
        Gson gson = new Gson();
        // TypeToken gives Gson the target type for the reply.
        Type type = new TypeToken<SearchData>() {
        }.getType();

        try {
            SearchData wineData = gson.fromJson(result, type);

            // 判断是否有登记的数据
            if (wineData.getData() != null) {

                // An empty page never advances PAGE_NUM; it shows the no-data panel on a first
                // load, otherwise a toast.
                if (wineData.getData().size() <= 0) {
                    if (Datas.size() <= 0) {
                        mListView.setVisibility(View.GONE);
                        mEmptyLayout.setVisibility(View.GONE);
                        ly_no_data.setVisibility(View.VISIBLE);
                        mEmptyLayout.setVisibility(View.GONE);
                    } else {
                        showToast(getString(R.string.no_more_wine));
                    }
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                    ly_no_data.setVisibility(View.GONE);
                    // Appends rather than replaces, then moves to the next page: a first reply of
                    // 20 wines leaves Datas at 20 and PAGE_NUM at 2.
                    Datas.addAll(wineData.getData());
                    adapter.setData(Datas);
                    PAGE_NUM++;
                }

            } else {
                // A reply without a data field changes nothing once items are listed.
                if (Datas.size() <= 0) {
                    mListView.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.GONE);
                    ly_no_data.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Any exception, such as malformed JSON or a null parsed object, is handled like a
            // reply with no data.
            if (Datas.size() <= 0) {
                mListView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.GONE);
                ly_no_data.setVisibility(View.VISIBLE);
            }
        }
    }
}
