/*
 * Lists three outside wine price sites. Tapping a row opens that site's fixed address inside
 * ActivityWebSite.
 */
package com.calvenex.isommelier.ui.activity.winecloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.activity.ActivityWebSite;

public class QueryWinePriceActy extends BaseNormalActivity {

    /**
     * Each address is tied to one row id in onClick, and the third constant belongs to the
     * R.id.ll_celler row.
     */
    private static final String URL_SNOOTH = "http://www.snooth.com/";
    private static final String URL_WINE_SEARCHER = "http://www.wine-searcher.com/";
    private static final String URL_CELLARTACKER = "http://www.cellartracker.com/";

    private LinearLayout ll_snooth, ll_wine_searcher, ll_cellartacker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_wineprice);
        bindViews();
        bindListener();
        init();
        // The banner is set last, after views, listeners and the empty init have run.
        initBanner(this, getString(R.string.price_inquiry));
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
            case R.id.ll_snooth:
                openUrl(URL_SNOOTH);
                break;
            case R.id.ll_wine_searcher:
                openUrl(URL_WINE_SEARCHER);
                break;
            case R.id.ll_celler:
                openUrl(URL_CELLARTACKER);
                break;
            default:
                break;
        }
    }

    @Override
    protected void bindViews() {
        ll_snooth = (LinearLayout) findViewById(R.id.ll_snooth);
        ll_wine_searcher = (LinearLayout) findViewById(R.id.ll_wine_searcher);
        ll_cellartacker = (LinearLayout) findViewById(R.id.ll_celler);
    }

    @Override
    protected void bindListener() {
        ll_snooth.setOnClickListener(this);
        ll_wine_searcher.setOnClickListener(this);
        ll_cellartacker.setOnClickListener(this);
    }

    @Override
    protected void init() {

    }

    /**
     * Passes the address under the "uri" extra and leaves this screen open, so going back returns
     * to the list.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(this, ActivityWebSite.class);
        intent.putExtra("uri", url);
        startActivity(intent);
    }
}
