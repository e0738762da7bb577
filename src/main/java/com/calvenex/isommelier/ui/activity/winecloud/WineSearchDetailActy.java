/*
 * Shows one wine vintage's details in a pull-to-zoom screen and lets the user decant it, share it,
 * mark it a favourite, open its winery, price inquiry or decant history, and switch to another
 * vintage. onCreate builds the zoom header and the scrolling body, finds the widgets and wires the
 * listeners. init then reads the intent extras and posts the detail request, whose reply handler
 * fills every field through handleWineDetail. The favourite button chains requests: a status query
 * decides whether an add or a delete request follows, and each reply updates favorite_status and
 * the heart icon. All requests share the one dialog field for their loading dialog, and the two
 * popups share closePopupWindow and dim the window while open.
 */
package com.calvenex.isommelier.ui.activity.winecloud;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.b.a.a.h;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.WineDetailData;
import com.calvenex.isommelier.bean.WineInfo;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.profile.Login;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DecantHandle;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.WidgetUtils;
import com.calvenex.isommelier.util.WineUtils;
import com.calvenex.isommelier.util.share.ShareMenuBoard;
import com.calvenex.isommelier.view.EmptyWineTextView;
import com.calvenex.isommelier.view.ReadMoreTextView;
import com.calvenex.isommelier.view.RoundImageView;
import com.calvenex.isommelier.view.record.AudioRecorder;
import com.calvenex.isommelier.view.record.RecordButton;
import com.calvenex.isommelier.view.zoom.PullToZoomScrollViewEx;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WineSearchDetailActy extends BaseNormalActivity implements OnClickListener {
    /**
     * Value of favorite_status that means the wine is in the user's favourites; setFavorite shows
     * the filled heart only for this value and the empty heart for any other.
     */
    private static final int FAVORITE_STATUS_OK = 1;

    private ShareMenuBoard shareBoard;
    private ImageView iv_wine_image;
    private RoundImageView iv_country;
    private ImageView iv_close, iv_favorite, iv_share;
    private LinearLayout ly_decant;
    private LinearLayout ly_food_pairing;
    private LinearLayout ly_brewing;
    private LinearLayout ly_decant_history;
    private LinearLayout ly_winery;
    private LinearLayout ly_wine_Grape;
    TextView tv_year, tv_name;
    private TextView tv_name2;
    private TextView tv_winery2, tv_wine_country;
    private EmptyWineTextView tv_wine_price;
    private EmptyWineTextView tv_wine_alcohol;
    EmptyWineTextView tv_wine_brewing;
    private EmptyWineTextView tv_classification;
    private EmptyWineTextView tv_color;
    private EmptyWineTextView tv_appellation;
    private EmptyWineTextView tv_type;
    private ImageView iv_wine_color;
    private EmptyWineTextView tv_winery;
    private Bundle bundle;

    private ListView lv_decant_history;
    /**
     * Created during construction on the main thread, so the delayed re-check posted from the
     * touch listener runs on the UI thread, where view visibility may be changed.
     */
    Handler handler = new Handler() {

    };
    private TextView tv_choose_vintage;
    private ImageView iv_choose_vintage;
    private TextView tv_wine_grape_type;

    EmptyWineTextView tv_food_pairing;

    private LinearLayout ly_decant2;
    private LinearLayout ly_wineInfo;
    private TextView tv_vintage;
    private TextView tv_wineName;

    /**
     * Each popup is created on its first show and then reused; closePopupWindow dismisses
     * whichever of the two is showing.
     */
    private PopupWindow popupwindowVintage,popupwindowDetail;
    private LinearLayout ll_price_inquiry;

    private ListView lv_vintage;

    /**
     * Content root of whichever popup was created most recently, since both popup builders assign
     * it.
     */
    private View popContentView;

    private TextView tv_tag;

    private TextView tv_context;

    /**
     * Holds the server's favourite flag from the detail reply, then 1 after a successful add and 0
     * after a successful delete; setFavorite reads it to pick the icon.
     */
    private int favorite_status;
    ReadMoreTextView tv_description;

    /**
     * Stays null until a detail reply has been parsed; a decant click does nothing while it is
     * null.
     */
    private WineInfo wineDetail;

    private PullToZoomScrollViewEx scrollView;

    private View contentView;

    private View zoomView;

    private DisplayImageOptions options1, options2;
    private RecordButton recordButton;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private String image_url;
    /**
     * Result of the most recent favourite reply; each handler resets it to null before parsing.
     */
    private WineDetailData wineDetailData;
    /**
     * One loading dialog shared by all requests; getWineDetail and showLoadingDialog replace it,
     * and each reply handler dismisses whichever one is current.
     */
    Dialog dialog;
    private String wine_id = "";
    String api_url = "";
    String vintage_id = "";
    String winery_id = "";
    private String winery_name = "";
    String language_code = "";

    /**
     * One map per vintage, with keys wine_id, vintage, vintage_id and winery_id; null until the
     * first detail reply, and rebuilt on every reply.
     */
    ArrayList<Map<String, String>> vintageList;

    TextView tv_wine_grape;

    /**
     * Rows for the decant-history list, keyed date and duration to match the adapter's from/to
     * arrays.
     */
    ArrayList<Map<String, String>> decantList;
    /**
     * Starts at "24" and is overwritten by the detail reply; it is passed on in the intent when
     * the user switches vintage.
     */
    String duration = "24";
    private TextView tv_winery_type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: loadViewForCode must run before bindViews, because bindViews looks
        // widgets up through the contentView and zoomView it sets, and init must run after
        // bindViews because it uses recordButton.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_winecloud_detail_zoom_scroll_view);
        bundle = savedInstanceState;

        initBanner(this, null);

        Intent it = getIntent();
        winery_id = it.getStringExtra("winery_id");
        loadViewForCode();

        bindViews();
        bindListener();
        init();
    }

    @Override
    protected void bindViews() {


        // The record button and header views come from the activity layout; the label image, heart
        // and share icons come from the zoom header; everything else is looked up inside
        // contentView.
        recordButton = (RecordButton) findViewById(R.id.btn_record);

        // Each screen gets its own recorder; init later gives the button the machine ssid, wine
        // and vintage it records for.
        AudioRecorder audioRecorder = new AudioRecorder();
        recordButton.setAudioRecord(audioRecorder);
        recordButton.setBackgroundColor(Color.WHITE);



        tv_year = (TextView) contentView.findViewById(R.id.tv_wine_year);
        tv_name = (TextView) contentView.findViewById(R.id.tv_wine_name);
        tv_name2 = (TextView) contentView.findViewById(R.id.tv_wine_name2);
        tv_winery = (EmptyWineTextView) contentView.findViewById(R.id.tv_wine_winery);
        tv_winery2 = (TextView) contentView.findViewById(R.id.tv_wine_winery2);
        tv_wine_grape = (TextView) contentView.findViewById(R.id.tv_wine_grape);
        tv_wine_grape_type = (TextView) contentView.findViewById(R.id.tv_grape_type);
        tv_description = (ReadMoreTextView) contentView.findViewById(R.id.tv_wine_description);

        tv_appellation = (EmptyWineTextView) contentView.findViewById(R.id.tv_wine_appellation);
        tv_color = (EmptyWineTextView) contentView.findViewById(R.id.tv_wine_color);
        tv_classification = (EmptyWineTextView) contentView.findViewById(R.id.tv_wine_classification);
        tv_type = (EmptyWineTextView) contentView.findViewById(R.id.tv_wine_type);
        iv_wine_image = (ImageView) zoomView.findViewById(R.id.iv_zoom);
        iv_country = (RoundImageView) contentView.findViewById(R.id.iv_country_image);
        ly_decant = (LinearLayout) contentView.findViewById(R.id.ly_wine_decant);
        ly_winery = (LinearLayout) contentView.findViewById(R.id.winecloud_ly_winery);
        tv_wine_country = (TextView) contentView.findViewById(R.id.tv_wine_country);
        tv_wine_price = (EmptyWineTextView) contentView.findViewById(R.id.tv_wine_price);
        tv_wine_alcohol = (EmptyWineTextView) contentView.findViewById(R.id.tv_wine_alcohol);
        tv_wine_brewing = (EmptyWineTextView) contentView.findViewById(R.id.tv_wine_brewing);

        iv_wine_color = (ImageView) contentView.findViewById(R.id.iv_wine_color);

        ly_decant_history = (LinearLayout) contentView.findViewById(R.id.ly_decant_history);
        tv_choose_vintage = (TextView) contentView.findViewById(R.id.tv_choose_vintage);
        iv_choose_vintage = (ImageView) contentView.findViewById(R.id.iv_choose_vintage);
        iv_favorite = (ImageView) zoomView.findViewById(R.id.iv_favorite_wine);
        iv_share = (ImageView) zoomView.findViewById(R.id.iv_share);
        ll_price_inquiry = (LinearLayout) contentView.findViewById(R.id.ll_price_inquiry);

        tv_food_pairing = (EmptyWineTextView) contentView.findViewById(R.id.tv_wine_food_pairing);

        ly_wine_Grape = (LinearLayout) contentView.findViewById(R.id.ly_wine_grape);
        ly_food_pairing = (LinearLayout) contentView.findViewById(R.id.ly_food_pairing);
        ly_brewing = (LinearLayout) contentView.findViewById(R.id.ly_brewing);

        lv_decant_history = (ListView) contentView.findViewById(R.id.lv_decant_history);

        tv_winery_type = (TextView) contentView.findViewById(R.id.tv_winery_type);

        // These four views belong to the pinned header; setDecantBtn toggles them against
        // ly_decant while the content scrolls.
        ly_decant2 = (LinearLayout) findViewById(R.id.ly_wine_decant2);

        ly_wineInfo = (LinearLayout) findViewById(R.id.head_ly_wineInfo);

        tv_vintage = (TextView) findViewById(R.id.tv_vintage);
        tv_wineName = (TextView) findViewById(R.id.tv_wineName);
    }

    /**
     * Sets up the pull-to-zoom scroll view: a header sized from the screen height, a zoom header
     * inflated from profile_zoom_view, and a scrolling body inflated from the wine detail layout.
     */
    private void loadViewForCode() {
        scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);


        contentView = scrollView.getPullRootView();


        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        // Reads the current display size in pixels so the header height can be derived from it.
        this.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int mScreenHeight = localDisplayMetrics.heightPixels;
        int mScreenWidth = localDisplayMetrics.widthPixels;

        // The header is full width and three sevenths of the screen tall; on a 1920 px high
        // screen, 1920 / 7.0 * 3.0 = 822.86, which the int cast truncates to 822 px.
        LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(mScreenWidth, (int) (mScreenHeight / 7.0F * 3.0F));
        scrollView.setHeaderLayoutParams(localObject);

        zoomView = LayoutInflater.from(this).inflate(R.layout.profile_zoom_view, null, false);

        View followView = LayoutInflater.from(this).inflate(R.layout.activity_winecloud_wine_search_detail, null, false);

        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(followView);
    }

    // Shows the header decant button and wine info once the inline decant button scrolls near the top
    final void setDecantBtn() {
        // getLocationOnScreen fills the array with the view's top-left corner in screen pixels, x
        // first and y second.
        int[] location = new int[2];
        ly_decant.getLocationOnScreen(location);

        int x = location[0];
        int y = location[1];
        // The swap happens once the inline button's top is inside the top twelfth of the screen.
        // With a 1920 px screen the limit is 160, so y = 150 shows the header button and wine
        // info, and y = 400 shows the inline button.
        if (mScreenHeight / 12 > y) {
            ly_decant.setVisibility(View.INVISIBLE);
            ly_decant2.setVisibility(View.VISIBLE);
            ly_wineInfo.setVisibility(View.VISIBLE);
        } else {
            ly_wineInfo.setVisibility(View.INVISIBLE);

            ly_decant.setVisibility(View.VISIBLE);
            ly_decant2.setVisibility(View.INVISIBLE);
        }

        logMsg("test", "onTouch" + x + "--" + y);

    }

    @Override
    protected void bindListener() {
        iv_favorite.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        ly_decant.setOnClickListener(this);
        ly_decant2.setOnClickListener(this);
        ly_winery.setOnClickListener(this);

        // Opens the price inquiry screen with no extras.
        ll_price_inquiry.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();

                intent.setClass(mContext, QueryWinePriceActy.class);
                mContext.startActivity(intent);
            }
        });



        tv_choose_vintage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the vintage picker only when the last detail reply listed at least one
                // vintage.
                if(vintageList.size()>0){
                    showPopupWindowSelectYear();
                }

            }

        });

        ly_decant_history.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();

                // Tells the history screen which vintage to list.
                intent.putExtra("vintage_id", vintage_id);

                intent.setClass(mContext, MoreDecantHistoryActy.class);
                mContext.startActivity(intent);
            }
        });

        ly_food_pairing.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A field showing "--" opens no popup; otherwise the popup title is the section
                // name and the body is the full field text.
                if(!tv_food_pairing.getText().toString().equals("--")){
                    String tag=getString(R.string.food_pairings);
                    showPopupWindowDetail(tag, tv_food_pairing.getText().toString());
                }

            }
        });

        ly_brewing.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same rule as the food-pairing row, applied to the vinification text.
                if(!tv_wine_brewing.getText().toString().equals("--")){
                    String tag=getString(R.string.brewing);
                    showPopupWindowDetail(tag, tv_wine_brewing.getText().toString());
                }

            }
        });

        ly_wine_Grape.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same rule, applied to the grape list or to the no-grapes text that
                // handleWineDetail puts there when the reply has no grapes.
                if(!tv_wine_grape.getText().toString().equals("--")){
                    String tag=getString(R.string.wine_grapes);
                    showPopupWindowDetail(tag, tv_wine_grape.getText().toString());
                }

            }
        });

        // Every touch on the content re-checks where the inline decant button sits, so the header
        // copy appears while the user scrolls.
        contentView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setDecantBtn();
                // A fling can keep scrolling after the finger lifts, so the check runs once more
                // 200 ms after ACTION_UP to catch the position where the scroll settles.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setDecantBtn();
                        }
                    }, 200);

                }
                // Returning false leaves the event unconsumed, so the view still performs the
                // scroll itself.
                return false;
            }
        });

        tv_description.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a description of three or more lines opens the full-text popup, which is
                // titled with the wine name.
                if(tv_description.getTextView().getLineCount()>=3){
                    String content = tv_description.getTextView().getText().toString();
                    String tag=tv_name.getText().toString();
                    showPopupWindowDetail(tag,content);
                }

            }
        });

    }

    @Override
    protected void init() {
        // All ids come from the intent; a missing extra sets its field to null and replaces the
        // field's initial value.
        Intent it = getIntent();
        if (it != null) {
            wine_id = it.getStringExtra("wine_id");
            api_url = it.getStringExtra("api_url");
            vintage_id = it.getStringExtra("vintage_id");
            winery_id = it.getStringExtra("winery_id");
            winery_name = it.getStringExtra("winery_name");
            language_code = it.getStringExtra("language_code");

            // Sends the detail request; the reply goes to mRsphandler, which fills the screen.
            getWineDetail();

            initOptions();

            // The record button gets the current machine ssid from App along with the wine and
            // vintage ids just read.
            recordButton.setWineInfo(App.getInstance().getSsid(), wine_id, vintage_id);
        }
    }

    /**
     * options1 is used for the label image and caches it on disk, which is what lets the share
     * action find the image file later. options2 is used for the country flag and also shows
     * default_country while loading, for an empty URI and on failure.
     */
    private void initOptions() {
        // 显示图片的配置
        options1 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_country).showImageForEmptyUri(R.drawable.default_country).showImageOnFail(R.drawable.default_country).cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View arg0) {
        // The header copy of the decant button just clicks the inline one, so both run the same
        // checks.
        if (ly_decant2 == arg0) {
            ly_decant.performClick();
        } else if (ly_decant == arg0) {
            // Decanting needs a connected machine: when there is no ssid, or when App.IS_SKIP_IN
            // is set, the connect-machine dialog is shown instead.
            if (BaseUtil.isNull(((App) getApplication()).getSsid()) || App.IS_SKIP_IN) {
                DialogUtil.showConnectMachineDialog(this);
                return;
            }
            // Until the detail reply has been parsed, wineDetail is null and the click is ignored.
            if (wineDetail != null)
                new DecantHandle(mContext, wineDetail).init();
        } else if (arg0 == iv_share) {
            // Looks up the label image in the loader's disk cache, using an empty key when the URL
            // is null; if no file is cached, the share receives a null image path.
            File file = imageLoader.getDiskCache().get(image_url == null ? "" : image_url);
            String imagePath = null;
            if (file != null) {
                imagePath = file.getPath();
            }
            String name = tv_name.getText().toString();
            String description = tv_description.getTextView().getText().toString();
            // The share text is the name, two spaces, then the description; for example "Wine" and
            // "A dry red" give "Wine  A dry red".
            String key_words = name + "  " + description;
            String page_title1 = getString(R.string.share_wine);
            shareBoard = new ShareMenuBoard(this, imagePath, key_words, page_title1, image_url, wine_id);
        } else if (arg0 == ly_winery) {
            // The winery screen opens only when the winery field holds real text, not "--" and not
            // empty, and it receives the winery id from the intent together with that text.
            winery_name = tv_winery.getText().toString();
            if (winery_name != null && !winery_name.equals("--") && !winery_name.equals("")) {
                Intent intent = new Intent();

                intent.putExtra("winery_id", winery_id);
                intent.putExtra("winery_name", winery_name);

                intent.setClass(mContext, WinerySearchDetailActy.class);
                mContext.startActivity(intent);
            }

        } else if (arg0 == iv_favorite) {
            // Without a logged-in user, the login screen opens instead of the favourite flow; with
            // one, the status query decides whether the wine is added or removed.
            if (mApp.getUser_2() == null) {
                MainTabActivity.isPressedHomeKey = true;
                Intent intent = new Intent(mContext, Login.class);
                startActivity(intent);
            } else {
                getWineFavoriteStatus();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reply handler for the detail request: it decodes the body, closes the loading dialog and
     * passes the text on to handleWineDetail.
     */
    h mRsphandler = new h() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // If UTF-8 decoding throws, result stays null, the failure dialog is shown through
            // onFailure, and handleWineDetail is skipped.
            String result = null;
            try {
                result = new String(responseBody, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                logMsg("test", "result:Exception");
                this.onFailure(statusCode, headers, responseBody, null);
            }
            logMsg("test", "wine result:" + result);

            if ((dialog != null) && (dialog.isShowing())) {
                dialog.dismiss();
            }

            if (result != null) {
                handleWineDetail(result);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if ((dialog != null) && (dialog.isShowing())) {
                dialog.dismiss();
            }
            // Cancel dismisses the dialog and closes this screen; retry dismisses it and sends the
            // detail request again with the same ids.
            ShowSweetChooseDialog(null, getString(R.string.the_request_to_server_has_failed), getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {

                                      @Override
                                      public void onClick(SweetAlertDialog sweetAlertDialog) {
                                          sweetAlertDialog.dismiss();
                                          finish();

                                      }
                                  }, getString(R.string.retry), new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog s) {
                    s.dismiss();
                    getWineDetail();
                }
            });
        }

    };

    /**
     * Shows a fresh loading dialog and posts the detail request. user_id and token are added only
     * for a logged-in user, followed by wine_id, api_url, language_code, vintage_id and timezone.
     */
    final void getWineDetail() {
        dialog = DialogUtil.createLoadingDialog(mContext, getResources().getString(R.string.loading), true);
        dialog.show();
        ArrayList<BasicNameValuePair> params = new ArrayList<>();

        if (mApp.getUser_2() != null) {
            BasicNameValuePair paramUserId = new BasicNameValuePair("user_id", mApp.getUser_2().getData().getId());
            BasicNameValuePair paramToken = new BasicNameValuePair("token", mApp.getUser_2().getData().getToken());
            params.add(paramUserId);
            params.add(paramToken);
        }
        BasicNameValuePair paramTermsid = new BasicNameValuePair("wine_id", wine_id);
        BasicNameValuePair paramHttpUrl = new BasicNameValuePair("api_url", api_url);
        BasicNameValuePair paramWineryId = new BasicNameValuePair("language_code", language_code);
        BasicNameValuePair paramTemId = new BasicNameValuePair("vintage_id", vintage_id);

        BasicNameValuePair paramUserTime = new BasicNameValuePair("timezone", "");
        params.add(paramTermsid);
        params.add(paramHttpUrl);
        params.add(paramWineryId);
        params.add(paramTemId);
        params.add(paramUserTime);

        String url = "https://api.winecellar.example/v4/Api/App/getWineDetail";

        doApiRequest(url, params, "POST", mRsphandler);
    }

    /**
     * Parses the reply into WineDetailData and fills the screen from its wine_detail. A parse
     * failure, or a reply without wine_detail, shows an error tip and leaves the fields as they
     * were.
     */
    final void handleWineDetail(String result) {
        LogHelper.i("test", "getWineDetail==" + result);
        WineDetailData data;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<WineDetailData>() {
            }.getType();
            data = gson.fromJson(result, type);

        } catch (Exception e) {
            e.printStackTrace();
            if ((dialog != null)) {
                dialog.dismiss();
            }
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.server_err), getString(R.string.ok),
                    null);
            return;
        }

        // A null parse result or a reply without wine_detail counts as a failed request rather
        // than a server error.
        if (data == null || data.getWine_detail() == null) {
            dialog.dismiss();
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_request_to_server_has_failed),
                    getString(R.string.ok), null);
        } else {
            wineDetail = data.getWine_detail();

            String info = wineDetail.getWine_info();
            // An empty description hides its view, but the text is still set on it.
            if (info == null || "".equals(info)) {
                tv_description.setVisibility(View.GONE);
            }
            tv_description.setText(info);


            tv_name.setText(wineDetail.getWine_name());
            // The second title joins the name and the vintage with a space; for example "Wine" and
            // "2015" give "Wine 2015".
            tv_name2.setText(wineDetail.getWine_name() + " " + wineDetail.getVintage());
            tv_year.setText(wineDetail.getVintage());
            tv_vintage.setText(wineDetail.getVintage());
            tv_wineName.setText(wineDetail.getWine_name());

            List<WineInfo.Decant_History> wineList;
            wineList = wineDetail.getDecant_history();
            decantList = new ArrayList<>();

            // Each history entry becomes one row: its wtime is formatted by
            // WineUtils.setWineDuration, and its decant time is shown as the date.
            for (WineInfo.Decant_History history : wineList) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("duration", WineUtils.setWineDuration(history.getWtime(), this));
                map.put("date", history.getDecant_time());
                decantList.add(map);
            }
            SimpleAdapter adapter = new SimpleAdapter(mContext, decantList, R.layout.item_decant_history, new String[]{"date", "duration"},
                    new int[]{R.id.tv_decant_date, R.id.tv_decant_duration});
            lv_decant_history.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            WidgetUtils.setListViewHeightBasedOnChildren(lv_decant_history);


            // Stored so that a vintage switch can pass it on to the next screen.
            duration = wineDetail.getDuration();
            tv_appellation.setText(wineDetail.getAppellation());

            tv_food_pairing.setText(wineDetail.getFood_pairings());

            String color = wineDetail.getColor();
            tv_color.setText(color);

            if ((color != null && color.toUpperCase().contains("RED"))
                    || (color != null && color.toUpperCase().contains("WHITE"))) {

            } else if (color != null && color.toUpperCase().contains("YELLOW")) {

            }
            String grapes = wineDetail.getGrapes();
            // Null or empty grapes are replaced by the no-grapes text, so the grape row is never
            // blank.
            if (grapes == null || "".equals(grapes)) {
                grapes = getString(R.string.wine_no_grapes);
            }

            // A type_id of "1" labels the row as material; any other value labels it as grape.
            if ("1".equals(wineDetail.getType_id())) {
                tv_wine_grape_type.setText(R.string.wine_material);
            } else {
                tv_wine_grape_type.setText(R.string.wine_Grape);
            }
            tv_wine_grape.setText(grapes);


            tv_classification.setText(wineDetail.getClassification());

            // The type name is read from a nested object in the reply.
            tv_type.setText(wineDetail.getWine_type().getType_name());

            tv_winery.setText(wineDetail.getWinery_name());
            tv_winery2.setText(wineDetail.getWinery_name());

            tv_wine_country.setText(wineDetail.getCountry());
            tv_wine_price.setText(wineDetail.getPrice());
            tv_wine_alcohol.setText(wineDetail.getAlcohol());
            tv_wine_brewing.setText(wineDetail.getVinification());

            // Kept in a field because the share action reads it; a blank URL loads no image.
            image_url = wineDetail.getLabel_img();
            if ((image_url != null) && (!image_url.trim().equals(""))) {
                imageLoader.displayImage(image_url, iv_wine_image, options1);
            }
            String flag_url = wineDetail.getFlag();
            if ((flag_url != null) && (!flag_url.trim().equals(""))) {
                imageLoader.displayImage(flag_url, iv_country, options2);
            }

            List<WineInfo.Vintages> vintageLt;
            vintageLt = wineDetail.getVintages();
            // Rebuilt from the reply: the picker shows each map's vintage value, and the other
            // keys feed the intent for the chosen vintage.
            vintageList = new ArrayList<Map<String, String>>();

            for (WineInfo.Vintages vintades : vintageLt) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("wine_id", vintades.getWine_id());
                map.put("vintage", vintades.getVintage());
                map.put("vintage_id", vintades.getVintage_id());
                map.put("winery_id", vintades.getWinery_id());
                vintageList.add(map);
            }

            // The chooser is hidden with INVISIBLE rather than GONE, so it keeps its place in the
            // layout when there are no vintages.
            if (vintageList.size() > 0) {
                tv_choose_vintage.setVisibility(View.VISIBLE);
                iv_choose_vintage.setVisibility(View.VISIBLE);
            } else {
                tv_choose_vintage.setVisibility(View.INVISIBLE);
                iv_choose_vintage.setVisibility(View.INVISIBLE);
            }
            // A type of "1" labels the producer as a winery; any other value labels it as a
            // company.
            if("1".equals(wineDetail.getType())){
                tv_winery_type.setText(R.string.winery);
            }else{
                tv_winery_type.setText(R.string.company);
            }

            // The server's favourite flag sets the initial heart icon.
            favorite_status = wineDetail.getFavorites_status();

            setFavorite();

            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            tv_name.setFocusable(true);
            tv_name.setFocusableInTouchMode(true);
            tv_name.requestFocus();
            tv_name.requestFocusFromTouch();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only after the share board has been opened, since shareBoard is null until the
        // first share click.
        if (shareBoard != null) {
            shareBoard.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reply handler for the add request; on failure it shows the HTTP status code as the message,
     * for example "500".
     */
    h mRsphandlerFavoriteAdd = new h() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String result = null;
            try {
                result = new String(responseBody, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                logMsg("test", "result:Exception");
            }
            logMsg("test", "file result:" + result);

            if (result != null) {
                handlerDataFavoriteAdd(result);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (dialog!=null) {
                dialog.dismiss();
            }
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), statusCode + "",
                    getString(R.string.ok), null);
        }

    };

    /**
     * Adds the wine to the user's favourites. When offline it stops with a tip; otherwise it shows
     * a loading dialog and posts user_id and token (for a logged-in user), then wine_id and
     * vintage_id.
     */
    private void addWineToFavorite() {
        if (!NetUtil.isNetConnetced(mContext)) {
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.network_is_disconnected),
                    getString(R.string.ok), null);
            return;
        }
        showLoadingDialog(getString(R.string.loading));
        App app = mApp;

        ArrayList<BasicNameValuePair> params = new ArrayList<>();

        if (app.getUser_2() != null) {
            params.add(new BasicNameValuePair("user_id", app.getUser_2().getData().getId()));
            params.add(new BasicNameValuePair("token", app.getUser_2().getData().getToken()));
        }

        params.add(new BasicNameValuePair("wine_id", wine_id));
        params.add(new BasicNameValuePair("vintage_id", vintage_id));


        String url = "https://api.winecellar.example/v4/Api/App/addSommelierFavoritesWine";

        doApiRequest(url, params, "POST", mRsphandlerFavoriteAdd);
    }

    /**
     * A reply that carries a status code counts as an answer: status "200" marks the wine as a
     * favourite and lights the heart, and any other status only shows the server's message.
     */
    final void handlerDataFavoriteAdd(String result) {
        LogHelper.i("test", "WineryDetailRunnable==" + result);
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<WineDetailData>() {
            }.getType();
            wineDetailData = null;
            wineDetailData = gson.fromJson(result, type);
            if (dialog != null) {
                dialog.dismiss();
            }
            if (wineDetailData.getStatus_code() != null) {

                if ("200".equals(wineDetailData.getStatus())) {
                    if (mContext != null) {

                        favorite_status = FAVORITE_STATUS_OK;
                        setFavorite();
                        showToast(wineDetailData.getMsg());
                    }
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    showToast(wineDetailData.getMsg());
                }
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
                DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_request_to_server_has_failed),
                        getString(R.string.ok), null);
            }
        } catch (RuntimeException e) {
            // Any RuntimeException from parsing or reading the reply, including one that parses to
            // null, is shown as its own text.
            if (dialog != null) {
                dialog.dismiss();
            }
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), e.toString(), getString(R.string.ok),
                    null);
        }
    }

    /**
     * First step of the favourite toggle: asks the server whether this wine and vintage are
     * already a favourite, and the reply goes to mRsphandlerFavoriteGet.
     */
    private void getWineFavoriteStatus() {
        if (!NetUtil.isNetConnetced(mContext)) {
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.network_is_disconnected),
                    getString(R.string.ok), null);
            return;
        }
        showLoadingDialog(getString(R.string.loading));
        App app = mApp;
        ArrayList<BasicNameValuePair> params = new ArrayList<>();

        if (app.getUser_2() != null) {
            params.add(new BasicNameValuePair("user_id", app.getUser_2().getData().getId()));
            params.add(new BasicNameValuePair("token", app.getUser_2().getData().getToken()));
        }
        params.add(new BasicNameValuePair("wine_id", wine_id));
        params.add(new BasicNameValuePair("vintage_id", vintage_id));

        String url = "https://api.winecellar.example/v4/Api/App/getWineFavoStatus";
        doApiRequest(url, params, "POST", mRsphandlerFavoriteGet);
    }

    /**
     * Reply handler for the status query; only a body that decodes reaches handlerDataFavoriteGet.
     */
    h mRsphandlerFavoriteGet = new h() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String result = null;
            try {
                result = new String(responseBody, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                logMsg("test", "result:Exception");
            }
            logMsg("test", "file result:" + result);

            if (result != null) {
                handlerDataFavoriteGet(result);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (dialog!=null) {
                dialog.dismiss();
            }
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_request_to_server_has_failed),
                    getString(R.string.ok), null);
        }

    };

    // A wine that is already a favourite gets removed, otherwise it gets added
    final void handlerDataFavoriteGet(String result) {
        LogHelper.i("test", "WineryDetailRunnable==" + result);
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<WineDetailData>() {
            }.getType();
            wineDetailData = null;
            wineDetailData = gson.fromJson(result, type);
            if (dialog != null) {
                dialog.dismiss();
            }
            if (wineDetailData.getStatus() != null) {

                // Status "200" sets favorite_status to 1, so the delete request follows; the toast
                // then shows the status reply's message.
                if ("200".equals(wineDetailData.getStatus())) {
                    if (mContext != null) {

                        favorite_status = FAVORITE_STATUS_OK;
                        if (favorite_status != FAVORITE_STATUS_OK) {
                            addWineToFavorite();
                        } else {
                            delWineFavoriteStatus();
                        }

                        showToast(wineDetailData.getMsg());
                    }
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // Any other status sets favorite_status to 0, so the add request follows.
                    favorite_status = 0;
                    if (favorite_status != FAVORITE_STATUS_OK) {
                        addWineToFavorite();
                    } else {
                        delWineFavoriteStatus();
                    }

                }
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
                DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_request_to_server_has_failed),
                        getString(R.string.ok), null);
            }
        } catch (RuntimeException e) {
            if (dialog != null) {
                dialog.dismiss();
            }
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), e.toString(), getString(R.string.ok),
                    null);
        }
    }

    /**
     * Replaces the shared loading dialog, dismissing any earlier one first so that only one stays
     * visible.
     */
    protected void showLoadingDialog(String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogUtil.createLoadingDialog(this, msg, true);
        dialog.show();
    }

    /**
     * Removes the wine from the favourites, using the same fields as the add request but sent as
     * RequestParams.
     */
    private void delWineFavoriteStatus() {
        if (!NetUtil.isNetConnetced(mContext)) {
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.network_is_disconnected),
                    getString(R.string.ok), null);
            return;
        }
        showLoadingDialog(getString(R.string.loading));
        App app = mApp;
        RequestParams requestParams = new RequestParams();

        if (app.getUser_2() != null) {
            requestParams.put("user_id", app.getUser_2().getData().getId());
            requestParams.put("token", app.getUser_2().getData().getToken());
        }
        requestParams.put("wine_id", wine_id);
        requestParams.put("vintage_id", vintage_id);

        String url = "https://api.winecellar.example/v4/Api/App/delSommelierFavoritesWine";
        doApiRequest(url, requestParams, "POST", mRsphandlerFavoriteDel);
    }

    /**
     * Reply handler for the delete request; only a body that decodes reaches
     * handlerDataFavoriteDel.
     */
    h mRsphandlerFavoriteDel = new h() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String result = null;
            try {
                result = new String(responseBody, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                logMsg("test", "result:Exception");
            }
            logMsg("test", "file result:" + result);

            if (result != null) {
                handlerDataFavoriteDel(result);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (dialog!=null) {
                dialog.dismiss();
            }
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_request_to_server_has_failed),
                    getString(R.string.ok), null);
        }

    };

    /**
     * Status "200" resets favorite_status to 0 and empties the heart; other statuses only show the
     * server's message, and parse errors show their text.
     */
    final void handlerDataFavoriteDel(String result) {
        LogHelper.i("test", "WineryDetailRunnable==" + result);
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<WineDetailData>() {
            }.getType();
            wineDetailData = null;
            wineDetailData = gson.fromJson(result, type);
            if (dialog != null) {
                dialog.dismiss();
            }
            if (wineDetailData.getStatus() != null) {

                if ("200".equals(wineDetailData.getStatus())) {
                    if (mContext != null) {

                        favorite_status = 0;
                        setFavorite();
                        showToast(wineDetailData.getMsg());
                    }
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    showToast(wineDetailData.getMsg());
                }
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
                DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_request_to_server_has_failed),
                        getString(R.string.ok), null);
            }
        } catch (RuntimeException e) {
            if (dialog != null) {
                dialog.dismiss();
            }
            DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), e.toString(), getString(R.string.ok),
                    null);
        }
    }

    /**
     * Filled heart when favorite_status is 1, empty heart for every other value.
     */
    private void setFavorite() {
        if (favorite_status == FAVORITE_STATUS_OK) {
            iv_favorite.setImageResource(R.drawable.winecloud_detail_like_click);
        } else {
            iv_favorite.setImageResource(R.drawable.winecloud_detail_like);
        }
    }

    /**
     * Vintage picker: built on first use, reused afterwards, and shown centred over a dimmed
     * window.
     */
    final void showPopupWindowSelectYear() {
        closePopupWindow();

        if (popupwindowVintage == null) {
            popContentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_select_year, null);

            popupwindowVintage = new PopupWindow(popContentView, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);

            lv_vintage = (ListView) popContentView.findViewById(R.id.prlv_vintage);

            // The adapter wraps the vintageList that exists when the picker is first opened and
            // shows each map's vintage value.
            SimpleAdapter adapter = new SimpleAdapter(mContext, vintageList, R.layout.item_vintage, new String[]{"vintage"},
                    new int[]{R.id.tv_wine_vintage});
            lv_vintage.setAdapter(adapter);

            lv_vintage.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    HashMap<String, String> map = (HashMap<String, String>) vintageList.get(position);
                    closePopupWindow();
                    // Picking the vintage already shown, compared with the year text, only closes
                    // the picker. Any other choice starts a new detail screen for that wine_id and
                    // vintage_id, carrying over winery_id, api_url, duration and language_code.
                    if (!tv_year.getText().toString().equals(map.get("vintage"))) {
                        Intent intent = new Intent();
                        intent.putExtra("winery_id", winery_id);

                        intent.putExtra("wine_id", map.get("wine_id"));
                        intent.putExtra("vintage_id", map.get("vintage_id"));

                        intent.putExtra("api_url", api_url);
                        intent.putExtra("duration", duration);
                        intent.putExtra("language_code", language_code);

                        intent.setClass(mContext, WineSearchDetailActy.class);
                        mContext.startActivity(intent);
                    }
                }
            });

            iv_close = (ImageView) popContentView.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePopupWindow();
                }
            });


        }

//设置popupWindow的背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // Android releases; a fully transparent one keeps the layout's own look.
        popupwindowVintage.setBackgroundDrawable(dw);
        //设置popupWindow之外其他区域透明度，范围0.0f-1.0f,值越小越接近透明
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to 40% while the picker is open; the dismiss listener restores
        // it to 1.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);


        popupwindowVintage.setOutsideTouchable(true);
        // Being focusable lets the back key close the popup, and outside touches close it as well.
        popupwindowVintage.setFocusable(true);


        // tv_name only supplies the window to attach to; the popup itself is centred on the
        // screen.
        popupwindowVintage.showAtLocation(tv_name, Gravity.CENTER, 0, 0);
//更新popupWindow的状态
        popupwindowVintage.update();

//popupWindow消失屏幕变为不透明
        popupwindowVintage.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * Shows a title and a body text in a popup that is reused across calls; the title, body and
     * close listener are set on every call because the content changes.
     */
    final void showPopupWindowDetail(String tag,String context) {
            closePopupWindow();
        if (popupwindowDetail == null) {
            popContentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_detail, null);

            popupwindowDetail = new PopupWindow(popContentView, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);

        }
        // Looked up through the content view on every call, because the popup may have been
        // created on an earlier call.
        tv_tag = (TextView) popupwindowDetail.getContentView().findViewById(R.id.tv_tag);
        tv_tag.setText(tag);

        tv_context = (TextView) popupwindowDetail.getContentView().findViewById(R.id.tv_context);
        tv_context.setText(context);
        iv_close = (ImageView) popupwindowDetail.getContentView().findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });

//设置popupWindow的背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupwindowDetail.setBackgroundDrawable(dw);
        //设置popupWindow之外其他区域透明度，范围0.0f-1.0f,值越小越接近透明
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);


        popupwindowDetail.setOutsideTouchable(true);
        popupwindowDetail.setFocusable(true);


        popupwindowDetail.showAtLocation(tv_name, Gravity.CENTER, 0, 0);
//更新popupWindow的状态
        popupwindowDetail.update();

//popupWindow消失屏幕变为不透明
        popupwindowDetail.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

    }
    /**
     * Dismisses whichever popup is open; each dismissal runs that popup's listener, which restores
     * full window opacity.
     */
    final void closePopupWindow(){
        if (popupwindowVintage != null && popupwindowVintage.isShowing()) {
            popupwindowVintage.dismiss();
        }
        if (popupwindowDetail != null && popupwindowDetail.isShowing()) {
            popupwindowDetail.dismiss();
        }
    }
}
