/*
 * Hosts a WebView that loads a news page, passing the app's language as a query parameter through
 * HostSetting.cloudUrl. The view is inflated once and cached across view re-creation, so the
 * loaded page persists. initSetting turns on JavaScript, DOM storage, a database and an app cache.
 * initEvents wires a loading indicator, an error overlay and a reload-on-tap, and it needs
 * mEmptyLayout and mLoadingView assigned first. The WebViewClient callbacks share IS_LOAD_ERROR to
 * decide whether the overlay stays visible after a page finishes.
 */
package com.calvenex.isommelier.ui.fragment.tab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.activity.setting.SettingNetWorkActy;
import com.calvenex.isommelier.view.EmptyLayout;
import com.telbevan.telbevan.common.HostSetting;

public class CalveNexWebSite extends Fragment implements View.OnClickListener
{
    protected WebView mWebView;//webview控件
    EmptyLayout mEmptyLayout;
    private View rootView;

    /**
     * Set in onReceivedError and cleared in onPageStarted, then read in onPageFinished; a failed
     * load arrives as start, error, finish, so the flag survives to the finish check.
     */
    boolean IS_LOAD_ERROR = false;

    View mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.base_webview, null);
            mLoadingView = rootView.findViewById(R.id.baseweb_loading_indicator);
            mWebView = (WebView) rootView.findViewById(R.id.baseweb_webview);
            initSetting();
            mEmptyLayout = (EmptyLayout) rootView.findViewById(R.id.error_layout);

            initEvents();//初始化各种事件
        }
        // The cached root may still sit in a previous container; detaching it avoids the
        // IllegalStateException thrown when a view with a parent is added again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }
    protected void initSetting()
    {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptEnabled(true);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //enable web page cache
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // One directory under the app's internal files dir serves as both the database path and
        // the app cache path.
        String dbPath = getActivity().getFilesDir().getAbsolutePath() + "/WineSite/web/cache";
        settings.setDatabasePath(dbPath);
        settings.setAppCachePath(dbPath);
        settings.setAppCacheEnabled(true);
    }

    protected void initEvents()
    {
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
            }
        });


        mWebView.setWebViewClient(new WebViewClient()
        {
            // Every navigated URL is loaded in this same WebView, and returning true stops the
            // system from handing the link to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();// Android默认的处理方式
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mEmptyLayout.setErrorType(1);
                IS_LOAD_ERROR = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress();
                // The flag is reset at every start, so an error from an earlier load cannot keep
                // the overlay up for a later successful one.
                IS_LOAD_ERROR = false;
            }

            private void showProgress() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            private void dismissProgress() {
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgress();
                // The overlay is hidden only on a clean load; after an error it stays visible with
                // the state set in onReceivedError.
                if (!IS_LOAD_ERROR) {
                    mEmptyLayout.setVisibility(View.GONE);
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert is confirmed at once without showing a dialog, so page script resumes
                // as if OK was pressed; returning true tells WebView the alert was handled.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        String url = "http://www.winesite.example/news.html";
        // For example, a language of "en" makes the string passed to cloudUrl end in
        // "news.html?lang=en".
        String Lang = "?lang="+ App.Accept_Language;
        mWebView.loadUrl(HostSetting.cloudUrl(url+Lang));

        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The reload fires onPageStarted again, which shows the loading indicator and
                // clears the error flag before the new attempt.
                mWebView.reload();
                mEmptyLayout.setErrorType(2);
            }
        });


        // The button inside the overlay is routed to this fragment's onClick, which opens the
        // network settings screen.
        mEmptyLayout.findViewById(R.id.btn_setting_router).setOnClickListener(this);

    }

    @Override
    public void onClick(View view)
    {
        // Only the settings button id is handled; any other view id falls to the default case and
        // does nothing.
        switch (view.getId())
        {
            case R.id.btn_setting_router:
            {
                startActivity(new Intent(this.getActivity(), SettingNetWorkActy.class));
                break;
            }
            default:
                break;
        }
    }
}
