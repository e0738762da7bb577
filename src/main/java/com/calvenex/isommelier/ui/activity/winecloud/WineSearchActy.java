/*
 * Runs a paged wine search against a remote API and shows the hits in a list that loads more when
 * pulled up. The filter fields (name, winery, vintage, colour, type) are set either from the
 * search bar or from an options popup. Each new search resets PAGE_NUM to 1 and empties Datas
 * before searchWine posts the filters. mRsphandler then passes the body to handlerData, which
 * appends the page and advances PAGE_NUM. When nothing has been loaded yet, an empty or failed
 * response swaps the list for EmptyLayout; otherwise a toast is shown or the list is left as it
 * is.
 */
package com.calvenex.isommelier.ui.activity.winecloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.calvenex.isommelier.util.PopupVintageUtil;
import com.calvenex.isommelier.view.EmptyLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

/**
 * onCreate must run bindViews before bindListener and init, because both of those use the views it
 * looks up.
 */
public class WineSearchActy extends BaseNormalActivity {
    
    ImageView btn_options;
    PullToRefreshListView mListView;
    private ImageView btn_search;
    WineSearchAdapter adapter;
    private static final int PAGE_SIZE=20;
    /**
     * Next page to request, starting at 1 and raised only after a non-empty page arrives. Being
     * static, it is shared by every instance of this activity.
     */
    static int PAGE_NUM=1;
    
    EmptyLayout mEmptyLayout;
    
    EditText et_search;
    /**
     * Unset filters stay as empty strings and are still sent as empty parameters by searchWine.
     */
    String wineName="",wineryName="",wineType="",vintage="",wineColor="";
    /**
     * All rows loaded so far across pages. Its size decides whether an error replaces the list or
     * only produces a toast.
     */
    List<WineInfo> Datas=new ArrayList<WineInfo>();
    
    /**
     * The popup's view is inflated once and kept, so its inputs keep their values between
     * openings.
     */
    private View options;
    PopupWindow popupWindow;
    
    private String[] Color={"Red","Rose","White"};
    private String[] Type={"Still","Sweet","Sparkling","Fortified"};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winecloud_wine_search);
        initBanner(this, null);
        bindViews();
        bindListener();
        init();
        
        // Paired with the remove call in onDestroy under the same task id and stack.
        AppStackManager.push(this.getTaskId(), AppStackManager.mStack.Cloud);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppStackManager.remove(this.getTaskId(), AppStackManager.mStack.Cloud);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.winecloud_option:
            showOptionsSearch();
            break;
            
        case R.id.winecloud_search_btn:
            ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            // A bar search clears the colour, type and vintage filters from any earlier options
            // search, so only the typed name applies.
            vintage="";
            wineColor="";
            wineType="";
            PAGE_NUM=1;
            wineName=et_search.getText().toString().trim();
            if(wineName!=null&&!"".equals(wineName)){
                adapter.setIsSerach(true);
            }else{
            	adapter.setIsSerach(false);
            }
            // Starting a refresh calls onPullUpToRefresh, which requests page 1 through
            // searchWine. Because PAGE_NUM was just reset to 1, that handler also clears Datas
            // again.
            mListView.setRefreshing();
            
            Datas.clear();
            mEmptyLayout.setErrorType(2);
            adapter.setData(Datas);
            break;
            
        case R.id.btn_setting_router:
            startActivity(new Intent(mContext, SettingNetWorkActy.class));
            break;

        default:
            break;
        }
    }
    
    /**
     * Builds the options popup on first use, then dims the window and drops the popup below the
     * header back button. Dismissing it restores full opacity.
     */
    private void showOptionsSearch() {
        if (options == null) {
            options = mInflater.inflate(R.layout.popwindow_wine_search_options, null);
            final EditText etWineName = (EditText) options.findViewById(R.id.et_wine_name);
            final EditText etWineryName = (EditText) options.findViewById(R.id.et_winery_name);
            final CheckBox typeCb1 = (CheckBox) options.findViewById(R.id.wine_winetype_cb1);
            final CheckBox typeCb2 = (CheckBox) options.findViewById(R.id.wine_winetype_cb2);
            final CheckBox typeCb3 = (CheckBox) options.findViewById(R.id.wine_winetype_cb3);
            final CheckBox typeCb4 = (CheckBox) options.findViewById(R.id.wine_winetype_cb4);
            final CheckBox colorCb1 = (CheckBox) options.findViewById(R.id.wine_winecolor_cb1);
            final CheckBox colorCb2 = (CheckBox) options.findViewById(R.id.wine_winecolor_cb2);
            final CheckBox colorCb3 = (CheckBox) options.findViewById(R.id.wine_winecolor_cb3);
            final TextView edYear = (TextView) options.findViewById(R.id.ed_wine_vintage);
            edYear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupVintageUtil util = new PopupVintageUtil(mContext, edYear, btn_options);
                    util.showPopupVintageView();
                }
            });
            options.findViewById(R.id.iv_clear_year).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edYear.setText("");
                }
            });
            options.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting over at page 1 lets the results of the new filters replace the
                    // earlier ones rather than extend them.
                    PAGE_NUM = 1;
                    wineName = etWineName.getText().toString();
                    wineryName = etWineryName.getText().toString();
                    vintage = edYear.getText().toString();
                    wineColor = "";
                    wineType = "";
                    // Each checked type box adds its index and a comma. For example, boxes 1 and 3
                    // give "1,3,", which the trim below cuts to "1,3". With no box checked the
                    // value stays "".
                    if (typeCb1.isChecked()) {
                        wineType = wineType + "1,";
                    }
                    if (typeCb2.isChecked()) {
                        wineType = wineType + "2,";
                    }
                    if (typeCb3.isChecked()) {
                        wineType = wineType + "3,";
                    }
                    if (typeCb4.isChecked()) {
                        wineType = wineType + "4,";
                    }
                    // drop the trailing comma
                    if(wineType.length()>1){
                    	wineType=wineType.substring(0,(wineType.length()-1));
                    }
                    
                    if (colorCb1.isChecked()) {
                        wineColor = wineColor + "1,";
                    }
                    if (colorCb2.isChecked()) {
                        wineColor = wineColor + "2,";
                    }
                    if (colorCb3.isChecked()) {
                        wineColor = wineColor + "3,";
                    }
                    // Same trim as for types: a lone "2," becomes "2", and an empty string is left
                    // alone because its length is 0.
                    if(wineColor.length()>1){
                    	wineColor=wineColor.substring(0,(wineColor.length()-1));
                    }
                    
                    // Datas is emptied before the request, so handlerData treats an empty answer
                    // as "not found" and not as "no more".
                    Datas.clear();
                    adapter.setData(Datas);
                    mEmptyLayout.setErrorType(2);
                    
                    searchWine();
                    popupWindow.dismiss();
                }
            });
            
            // The last argument makes the popup focusable at creation, so its text fields can take
            // keyboard input.
            popupWindow = new PopupWindow(options, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(true);
            // A background drawable is set, here fully transparent, so the popup can be dismissed
            // by touch and the back key.
            ColorDrawable dw = new ColorDrawable(0x00000000);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                }
            });
        }
        // Dims the activity behind the popup to 40% opacity. The dismiss listener above sets it
        // back to 1.0.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        popupWindow.update();
        popupWindow.showAsDropDown(findViewById(R.id.iv_head_sub_back));
    }
    
    @Override
    protected void bindViews() {
        btn_options=(ImageView)findViewById(R.id.winecloud_option);
        mListView=(PullToRefreshListView)findViewById(R.id.mListView);
        btn_search=(ImageView)findViewById(R.id.winecloud_search_btn);
        et_search=(EditText)findViewById(R.id.winecloud_search_wine);
        mEmptyLayout = (EmptyLayout)findViewById(R.id.error_layout);
    }

    @Override
    protected void bindListener() {
        btn_options.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        // Only pulling up from the list end triggers a load, so onPullDownToRefresh is left empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
           @Override
           public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
           }
           
           @Override
           public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
               // A pull-up on page 1 means a fresh search, so stale rows are dropped before they
               // can be mixed with the new results.
               if(PAGE_NUM==1){
                   Datas.clear();
                   adapter.setData(Datas);
               }
               searchWine();
           }
       });
        
        // Tapping the empty layout retries the same page with the current filters.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmptyLayout.setErrorType(2);
                searchWine();
            }

        });
        
        mEmptyLayout.findViewById(R.id.btn_setting_router).setOnClickListener(this);
        
        et_search.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Typing alone does not search. It stores the trimmed name and resets to page 1,
                // so the next pull-up or refresh starts a fresh search with it.
                PAGE_NUM=1;
                wineName=s.toString().trim();
            }
        });
    }

    @Override
    protected void init() {
        // Creates the adapter before setRefreshing, because the refresh leads to searchWine, whose
        // response handling calls adapter.setData.
        PAGE_NUM=1;
        adapter=new WineSearchAdapter(this,mListView);
        adapter.setIsSerach(false);
        mListView.setAdapter(adapter);
        mListView.setRefreshing();
    }
    
    /**
     * Sends every filter plus the page, the fixed page size of 20 and the app language as POST
     * parameters. The reply is handled by mRsphandler.
     */
    final void searchWine(){
        logMsg("test", "PAGE_NUM:"+PAGE_NUM);
        List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("page", PAGE_NUM+""));
        params.add(new BasicNameValuePair("pagesize", PAGE_SIZE+""));
        params.add(new BasicNameValuePair("wine_name",wineName));
        params.add(new BasicNameValuePair("winery_name",wineryName));
        params.add(new BasicNameValuePair("vintage",vintage));
        params.add(new BasicNameValuePair("color",wineColor));
        params.add(new BasicNameValuePair("wine_type",wineType));
        params.add(new BasicNameValuePair("language_code", App.Accept_Language));
        logMsg("test", "params:"+params.toString());
        doApiRequest("http://api.winecloud.example/v4/Api/App/searchWine", params, "POST", mRsphandler);
    }
    
    /**
     * Parses the JSON body as SearchData and chooses among appending, a "no more" toast and the
     * not-found layout, depending on whether rows came back and whether any were already shown.
     */
    final void handlerData(String result){
        Gson gson=new Gson();
        Type type=new TypeToken<SearchData>(){}.getType();
        try {
            SearchData searchData=gson.fromJson(result, type);
            if(searchData.getData()!=null){
                if(searchData.getData().size()>0){
                    mListView.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                    // Example: the first page returns 20 rows, so Datas holds 20 and PAGE_NUM
                    // becomes 2; the next pull-up asks for page 2.
                    Datas.addAll(searchData.getData());
                    adapter.setData(Datas);
                    PAGE_NUM++;
                }else{
                    // An empty page after earlier pages means the end was reached. PAGE_NUM is not
                    // advanced, so a further pull-up asks for the same page again.
                    if(Datas.size()>0){
                        showToast(getString(R.string.no_more_wine));
                    }else{
                        mListView.setVisibility(View.GONE);
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        mEmptyLayout.setErrorType(3);
                        mEmptyLayout.setErrorMessage(getString(R.string.wine_not_found));
                    }
                }
            }else{
                // A missing data list is shown as "not found" only when nothing is on screen;
                // otherwise the rows already loaded stay.
                if(Datas.size()<=0){
                    mListView.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mEmptyLayout.setErrorType(3);
                    mEmptyLayout.setErrorMessage(getString(R.string.wine_not_found));
                }
            }
        } catch (Exception e) {
        	// Malformed JSON lands here and is handled like a missing result. When rows are
        	// already shown it is ignored.
        	if(Datas.size()<=0){
                mListView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.setErrorType(3);
                mEmptyLayout.setErrorMessage(getString(R.string.wine_not_found));
            }
        }
    }
    
    /**
     * Response callbacks for searchWine. Both of them end the pull-to-refresh indicator.
     */
    h mRsphandler=new h() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String result = null;
            try {
                result = new String(responseBody, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                logMsg("test", "result:" + "Exception");
            }
            logMsg("test", "wine result:" + result);
            // Besides an empty or undecodable body, these exact strings are treated as a failed
            // request rather than as JSON.
            if (result == null || result.trim().equals("") || result.equals("Read Data Exception")
                || result.equals("Request Timeout") || result.equals("Exception")) {
                if(Datas.size()<=0){
                    mListView.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mEmptyLayout.setErrorType(1);
                }else{
                    showToast(getString(R.string.no_more_wine));
                }
            } else {
                handlerData(result);
            }
            // Runs on every success path, including after handlerData, so the loading footer never
            // stays visible.
            mListView.onRefreshComplete();
        }
        
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            String result = null;
            logMsg("test", "onFailure:" + statusCode);
            try {
                // The body is decoded only for logging. A null body throws inside this try and is
                // only logged.
                result = new String(responseBody, "UTF-8");
                logMsg("test", "result:" + "Exception"+result);
            } catch (Exception e) {
                e.printStackTrace();
                logMsg("test", "result:" + "Exception");
            }
            // An error layout appears only when the list is empty, so a failed next-page load
            // keeps the rows already shown.
            if(Datas.size()<=0){
                mListView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.setErrorType(1);
            }
            mListView.onRefreshComplete();
        }
    };
}
