package com.calvenex.isommelier.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.ui.BaseNormalActivity;

/**
 * Shows the page in the "uri" extra (a web address or a file:///android_asset/ page) in a
 * WebView; links open in the same WebView and the banner shows the page title.
 */
public class ActivityWebSite extends BaseNormalActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_site);
		bindViews();
		init();
		initBanner(this, null);
	}

	@Override
	protected void bindViews() {
		webView = (WebView) findViewById(R.id.wv_web_site);
	}

	@Override
	protected void bindListener() {
	}

	@Override
	protected void init() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				setTitleName(view.getTitle());
			}
		});
		webView.loadUrl(getIntent().getStringExtra("uri"));
	}

	@Override
	public void onClick(View v) {
	}
}
