/*
 * Shows one winery's detail screen. onCreate reads winery_id and language_code from the launching
 * intent, and init builds the image options and posts the detail request. The reply callback
 * parses the JSON with Gson into wineryDetailData and passes it to initUI, which fills the labels,
 * banner image, flag and wine-list fragment. The favorite button runs a chain of requests: a
 * status query, then an add or a delete, each with its own callback pair whose handler updates
 * favorite_status and repaints the icon through setFavorite. All requests share the single dialog
 * field for their loading spinner, and every parsed reply overwrites wineryDetailData.
 */
package com.calvenex.isommelier.ui.activity.winecloud;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.RequestParams;
import com.b.a.a.h;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.WineInfo;
import com.calvenex.isommelier.bean.WineryDetailData;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.profile.Login;
import com.calvenex.isommelier.ui.fragment.FragmentWineryWineList;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.share.ShareMenuBoard;
import com.calvenex.isommelier.view.EmptyWineTextView;
import com.calvenex.isommelier.view.ExpandableTextView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

/**
 * Uses mApp, mContext, doApiRequest, showToast and initBanner from BaseNormalActivity. onCreate
 * calls bindViews before bindListener because the listeners are set on the fields that bindViews
 * fills.
 */
public class WinerySearchDetailActy extends BaseNormalActivity {
	private TextView tv_winery_name, tv_location, tv_wine_list;
	private EmptyWineTextView tv_hectares,tv_address,tv_website,tv_rating;
    private ExpandableTextView tv_winery_info;
	private LinearLayout layout_hectares,layout_address, layout_website;
	private String winery_id = null;
	private String str_winery_name = null;
	private String str_winery_info = null;

	private ImageView iv_winery_bg,iv_flag,iv_favorite, iv_share;

	/**
	 * FAVORITE_STATUS_OK (1) marks the winery as a favorite. Any other value, including the 0 set
	 * after a delete, means not a favorite and makes setFavorite show the plain icon.
	 */
	private int favorite_status;
	private static final int FAVORITE_STATUS_OK = 1;
	/**
	 * The default is replaced in onCreate by the intent extra. getStringExtra returns null when
	 * that extra is missing, and the null is then sent as the language_code parameter.
	 */
	private String language_code = "en";

	private Bundle bundle;
	/**
	 * Filled by initUI from the detail reply before the wine-list fragment is created, and exposed
	 * through getWinelist.
	 */
	private List<WineInfo> winelist;
	/**
	 * One loading dialog shared by every request. showLoadingDialog dismisses the previous one
	 * before replacing it, and the callbacks dismiss it when a reply arrives.
	 */
	Dialog dialog;
	private ImageLoader imageLoader = ImageLoader.getInstance(); 
	private DisplayImageOptions options1, options2; 
	/**
	 * Banner image address taken from the detail reply. share looks it up in the disk cache, so
	 * the lookup has nothing to find until initUI has set it.
	 */
	private String image_url;
	ShareMenuBoard shareBoard;
	/**
	 * Holds the last parsed reply of any request, detail or favorite, because every handler
	 * reassigns it.
	 */
	WineryDetailData wineryDetailData;
	public WinerySearchDetailActy() {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_winecloud_winery_search_detail);
		final Intent intent = getIntent();
		winery_id = intent.getStringExtra("winery_id");
		language_code = intent.getStringExtra("language_code");
		// Sets the banner title to the winery string first. initUI may change it to the company
		// string once the reply's type is known.
		initBanner(this, getString(R.string.winery));
		bindViews();
		bindListener();
		// init must come after bindViews, because the reply that reaches initUI writes into the
		// views found there.
		init();
		image_url = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the id and name so that onRestoreInstanceState can put them back into the fields
		// after the activity is recreated.
		outState.putString("winery_id", winery_id);
		outState.putString("winery_name", str_winery_name);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		winery_id = savedInstanceState.getString("winery_id");
		str_winery_name = savedInstanceState.getString("winery_name");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			share();
			break;
		case R.id.btn_favorite:
		{
			// Without a logged-in user (getUser_2 returns null), the click opens Login instead of
			// sending a request, so the user must tap again after logging in.
			if (mApp.getUser_2() == null)
			{
				MainTabActivity.isPressedHomeKey = true;
				Intent intent = new Intent(mContext, Login.class);
				startActivity(intent);
			} else {
				// Favorite toggling starts with a status query, and that query's handler then
				// chooses between add and delete.
				getWineryFavoriteStatus();
			}
		}
		break;
		default:
			break;
		}
	}

	@Override
	protected void bindViews() {
		tv_winery_info = (ExpandableTextView) findViewById(R.id.tv_winery_info);
		tv_winery_name = (TextView) findViewById(R.id.tv_winery_name);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_hectares = (EmptyWineTextView) findViewById(R.id.tv_hectares);
		tv_address = (EmptyWineTextView) findViewById(R.id.tv_address);
		tv_website = (EmptyWineTextView) findViewById(R.id.tv_website);
		tv_rating = (EmptyWineTextView) findViewById(R.id.tv_rating);
		layout_hectares = (LinearLayout) findViewById(R.id.layout_hectares);
		layout_address = (LinearLayout) findViewById(R.id.layout_address);
		layout_website = (LinearLayout) findViewById(R.id.layout_website);
		iv_share = (ImageView) findViewById(R.id.btn_share);
		iv_winery_bg =  (ImageView) findViewById(R.id.iv_winery_profile_bg);
		iv_flag =  (ImageView) findViewById(R.id.iv_flag);
		iv_favorite = (ImageView) findViewById(R.id.btn_favorite);
		tv_wine_list = (TextView) findViewById(R.id.tv_wine_list);
	}

	@Override
	protected void bindListener() {
		layout_hectares.setOnClickListener(this);
		layout_address.setOnClickListener(this);
		layout_website.setOnClickListener(this);
		iv_favorite.setOnClickListener(this);
		iv_share.setOnClickListener(this);
	}

	@Override
	protected void init() {
		initOptions();
		requestWineryDetail();
	}

	protected void showLoadingDialog(String msg) {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = DialogUtil.createLoadingDialog(this, msg, true);
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// shareBoard exists only after share has run, so results that arrive before the first
		// share are not forwarded.
		if (shareBoard != null) {
			shareBoard.onActivityResult(requestCode, resultCode, data);
		}
	}

	@SuppressLint("NewApi")
	final void initUI() {
		// A reply without winery_detail leaves every view unchanged. The getters chained on
		// getAddress, getImages and getWine_list are not null-checked. A NullPointerException here
		// reaches the RuntimeException catch in the detail callback and is shown as an error
		// dialog.
		if (wineryDetailData.getWinery_detail() != null)
		{
			WineryDetailData.Winery_detail winery = wineryDetailData.getWinery_detail();
			// Type "1" titles the screen as a winery; any other value, including null, titles it
			// as a company.
			if ("1".equals(winery.getType()))
			{
				initBanner(this, getString(R.string.winery));
			} else {
				initBanner(this, getString(R.string.company));
			}


			str_winery_name = winery.getWinery_name();
			tv_winery_name.setText(str_winery_name);

			str_winery_info = winery.getWinery_info();
			if (BaseUtil.isNull(str_winery_info))
			{
				tv_winery_info.setVisibility(View.GONE);
			} else {
				tv_winery_info.setText(str_winery_info);
			}

			String city = winery.getAddress().getCity(), country = winery.getAddress().getCountry();
			String city_country = "";
			// Joins the parts with a comma, so city "Bordeaux" and country "France" give
			// "Bordeaux,France". With only one part present, that part is shown, and with neither
			// the label is set to the empty string.
			if (!BaseUtil.isNull(city) && !BaseUtil.isNull(country))
			{
				city_country = city + "," + country;
			}
			else if (BaseUtil.isNull(city))
			{
				if (!BaseUtil.isNull(country))
				{
					city_country = country;
				}
			} else { city_country = city;	}
			tv_location.setText(city_country);

			String hectares = winery.getVineyard_area();
			tv_hectares.setText(hectares);

			String address = winery.getAddress().getWinery_address();
			tv_address.setText(address);

			String website = winery.getWebsite();
			tv_website.setText(website);

			String rating = winery.getRatings();
			// A null rating leaves the label's existing text in place.
			if (rating != null) {
				rating = rating == null?"":rating;
				tv_rating.setText(rating);
			}

			// The detail reply carries the user's current favorite state, so the icon matches it
			// as soon as the screen loads.
			favorite_status = winery.getFavorites_status();
			setFavorite();

			image_url = winery.getImages().getImage().getImage();
			LogHelper.i("test", "img_winery_bg===" + image_url);
			// A null address skips the loader call. An empty one would reach the loader, and
			// options1 would then show default_winery.
			if (image_url != null) {
				imageLoader.displayImage(image_url, iv_winery_bg, options1);
			}
			String flag_url = winery.getAddress().getFlag();
			LogHelper.i("test", "img_flag===" + flag_url);
			// The flag is loaded only when BaseUtil.isNull rejects its address. options2 shows
			// icon_def_flag while loading, for an empty address and on failure.
			if (!BaseUtil.isNull(flag_url)) {
				imageLoader.displayImage(flag_url, iv_flag, options2);
			}

			// The list is stored before the fragment is created. The fragment is kept off the back
			// stack, so a back press leaves the activity directly.
			if (winery.getWine_list().size() > 0) {
				setWinelist(winery.getWine_list());
				tv_wine_list.setVisibility(View.VISIBLE);
				final FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				FragmentWineryWineList fragment = new FragmentWineryWineList();
				ft.replace(R.id.fl_wine_list, fragment);
				ft.disallowAddToBackStack();
				ft.commit();
			} else {
				// An empty list hides the heading and adds no fragment.
				tv_wine_list.setVisibility(View.GONE);
			}
		}



	}

	public List<WineInfo> getWinelist() {
		return winelist;
	}
	public void setWinelist(List<WineInfo> winelist) {
		this.winelist = winelist;
	}
	final void requestWineryDetail() {
		// With no connection, only an error dialog appears and no loading dialog is shown, so
		// nothing needs dismissing.
		if (!NetUtil.isNetConnetced(mContext)) {
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.network_is_disconnected),
					getString(R.string.ok), null);
		} else {
			showLoadingDialog(getString(R.string.loading));
			ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			// user_id and token are added only for a logged-in user, so anonymous requests send
			// just winery_id and language_code.
			if (mApp.getUser_2() != null) {
				nameValuePairs.add(new BasicNameValuePair("user_id", mApp.getUser_2().getData().getId()));
				nameValuePairs.add(new BasicNameValuePair("token", mApp.getUser_2().getData().getToken()));
			}
			nameValuePairs.add(new BasicNameValuePair("winery_id", winery_id));
			nameValuePairs.add(new BasicNameValuePair("language_code", language_code));
			// mRsphandler is passed along here, and its callbacks below parse the reply.
			doApiRequest("https://api.cellar-app.example/v4/Api/App/getWineryDetail", nameValuePairs, "POST", mRsphandler);
		}
	}

	h mRsphandler = new h() {
		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			// The loading dialog is dismissed first so it closes whichever branch follows.
			if (dialog != null) {
				dialog.dismiss();
			}
			String result = null;
			try {
				// If decoding fails, the callback returns without touching the views.
				result = new String(bytes, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				logMsg("test", "result:Exception");
				dialog.dismiss();
				return;
			}
			LogHelper.i("test", "WineryDetailRunnable==" + result);
			try {
				Gson gson = new Gson();

				Type type = new TypeToken<WineryDetailData>() {
				}.getType();
				wineryDetailData = null;
				// Gson returns null for an empty body, which leads to the generic failure dialog
				// below. Malformed JSON throws JsonSyntaxException, a RuntimeException caught at
				// the end.
				wineryDetailData = gson.fromJson(result, type);
				if (wineryDetailData != null) {
					// The status is compared as the string "200". Any other value shows the
					// server's msg as a toast and leaves the views as they were bound.
					if ("200".equals(wineryDetailData.getStatus())) {
						initUI();
					} else {
						showToast(wineryDetailData.getMsg());
					}
				} else {
					DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_request_to_server_has_failed),
							getString(R.string.ok), null);
				}
			} catch (RuntimeException e) {
				// The e.toString() text of any runtime failure, in parsing or inside initUI,
				// becomes the dialog message.
				DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), e.toString(), getString(R.string.ok), null);
			}
		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Cancel closes the activity. Retry calls requestWineryDetail again, which shows a
			// fresh loading dialog and reuses this same handler.
			ShowSweetChooseDialog(null, getString(R.string.the_request_to_server_has_failed),
					getString(R.string.cancel),
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							finish();
						}
					}, getString(R.string.retry), new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							requestWineryDetail();
						}
					});
		}
	};
	public void share() {
		// A null image_url is looked up as the empty string. When no cached file is found,
		// filePath stays null and ShareMenuBoard gets no local image.
		File file = imageLoader.getDiskCache().get(image_url == null? "":image_url);
		String filePath = null;
		if (file != null) {
			filePath = file.getPath();
		}
		// The share text is the name and the description joined by two spaces, both read from the
		// views, so it matches what initUI displayed.
		String text = tv_winery_name.getText().toString() + "  " + tv_winery_info.getTextView().getText().toString();
		// Keeping the board in shareBoard lets onActivityResult forward results to it.
		shareBoard = new ShareMenuBoard(this, filePath, text , getString(R.string.share_wine), image_url, winery_id);
	}

	private void initOptions()
	{
		// Both option sets cache in memory and on disk, and the disk copy of the banner is the
		// file that share reads.
		options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_winery)
				.showImageForEmptyUri(R.drawable.default_winery).showImageOnFail(R.drawable.default_winery)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_def_flag)
				.showImageForEmptyUri(R.drawable.icon_def_flag).showImageOnFail(R.drawable.icon_def_flag)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

	}

	private void addWineryToFavorite() {
		if (!NetUtil.isNetConnetced(mContext)) {
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.network_is_disconnected),
					getString(R.string.ok), null);
		} else {
			showLoadingDialog(getString(R.string.loading));
			RequestParams am_params = new RequestParams();
			// Uses the same optional user fields as the detail request; only winery_id is always
			// sent.
			if (mApp.getUser_2() != null) {
				am_params.put("user_id", mApp.getUser_2().getData().getId());
				am_params.put("token", mApp.getUser_2().getData().getToken());
			}
			am_params.put("winery_id", winery_id);
			doApiRequest("https://api.cellar-app.example/v4/Api/App/addSommelierFavoritesWinery",  am_params, "POST", mRsphandlerFavoriteAdd);
		}
	}
	h mRsphandlerFavoriteAdd  = new h() {
		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			String result = null;
			try {
				result = new String(bytes, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				logMsg("test", "result:Exception");
			}
			logMsg("test", "file result:" + result);
			// Only a decoded body is passed on. handlerDataFavoriteAdd is where the loading dialog
			// is dismissed on this path.
			if (result != null) {
				handlerDataFavoriteAdd(result);
			}
		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// The message is the numeric status i turned into text by concatenation, for example
			// "500".
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), "" + i,
					getString(R.string.ok), null);
		}
	};


	final void handlerDataFavoriteAdd(String result) {
		LogHelper.i("test", "WineryDetailRunnable==" + result);
		try {
			Gson gson = new Gson();

			Type type = new TypeToken<WineryDetailData>() {
			}.getType();
			wineryDetailData = null;
			// The add reply is parsed into the same WineryDetailData type and replaces whatever
			// reply wineryDetailData held.
			wineryDetailData = gson.fromJson(result, type);
			if (dialog != null) {
				dialog.dismiss();
			}
			// A reply with no status_code leads to the generic failure dialog; otherwise the
			// status field decides whether the add succeeded.
			if (wineryDetailData.getStatus_code() != null) {
				if ("200".equals(wineryDetailData.getStatus())) {
					if (mContext != null) {
						// On success, setFavorite turns the icon yellow without the detail being
						// fetched again.
						favorite_status = FAVORITE_STATUS_OK;
						setFavorite();
						showToast(wineryDetailData.getMsg());
					}
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					showToast(wineryDetailData.getMsg());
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
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), e.toString(), getString(R.string.ok), null);
		}
	}

	private void getWineryFavoriteStatus() {
		if (!NetUtil.isNetConnetced(mContext)) {
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.network_is_disconnected),
					getString(R.string.ok), null);
		} else {
			showLoadingDialog(getString(R.string.loading));
			ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			if (mApp.getUser_2() != null) {
				nameValuePairs.add(new BasicNameValuePair("user_id", mApp.getUser_2().getData().getId()));
				nameValuePairs.add(new BasicNameValuePair("token", mApp.getUser_2().getData().getToken()));
			}
			nameValuePairs.add(new BasicNameValuePair("winery_id", winery_id));
			// The reply goes to mRsphandlerFavoriteStatusGet, whose handler then sends the add or
			// the delete request.
			doApiRequest("https://api.cellar-app.example/v4/Api/App/getWineryFavoStatus", nameValuePairs, "POST", mRsphandlerFavoriteStatusGet);
		}
	}
	h mRsphandlerFavoriteStatusGet  = new h() {
		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			String result = null;
			try {
				result = new String(bytes, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				logMsg("test", "result:Exception");
			}
			logMsg("test", "file result:" + result);
			if (result != null) {
				handlerDataFavoriteStatusGet(result);
			}
		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			if (dialog != null) {
				dialog.dismiss();
			}
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_request_to_server_has_failed),
					getString(R.string.ok), null);
		}
	};
	final void handlerDataFavoriteStatusGet(String result) {
		LogHelper.i("test", "WineryDetailRunnable==" + result);
		try {
			Gson gson = new Gson();

			Type type = new TypeToken<WineryDetailData>() {
			}.getType();
			wineryDetailData = null;
			wineryDetailData = gson.fromJson(result, type);
			if (dialog != null) {
				dialog.dismiss();
			}
			// A reply with no status ends the toggle with the failure dialog, and neither add nor
			// delete is sent.
			if (wineryDetailData.getStatus() != null) {
				// a "200" status means the winery is already a favorite, so the click removes it
				if ("200".equals(wineryDetailData.getStatus())) {
					if (mContext != null) {
						favorite_status = FAVORITE_STATUS_OK;
						if (favorite_status != FAVORITE_STATUS_OK)
							addWineryToFavorite();
						else
							delWineryFavoriteStatus();
						// This toast shows the status reply's msg after the delete request has
						// been started.
						showToast(wineryDetailData.getMsg());
					}
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					// Any status other than "200" is taken as not yet a favorite, so the click
					// sends the add request.
					favorite_status = 0;
					if (favorite_status != FAVORITE_STATUS_OK)
						addWineryToFavorite();
					else
						delWineryFavoriteStatus();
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
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), e.toString(), getString(R.string.ok), null);
		}
	}
	private void delWineryFavoriteStatus() {
		if (!NetUtil.isNetConnetced(mContext)) {
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.network_is_disconnected),
					getString(R.string.ok), null);
		} else {
			showLoadingDialog(getString(R.string.loading));
			RequestParams am_params = new RequestParams();
			if (mApp.getUser_2() != null) {
				am_params.put("user_id", mApp.getUser_2().getData().getId());
				am_params.put("token", mApp.getUser_2().getData().getToken());
			}
			am_params.put("winery_id", winery_id);

			// mRsphandlerFavoriteStatusDelete handles the reply.
			doApiRequest("https://api.cellar-app.example/v4/Api/App/delSommelierFavoritesWinery",  am_params, "POST", mRsphandlerFavoriteStatusDelete);
		}
	}
	h mRsphandlerFavoriteStatusDelete  = new h() {
		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			String result = null;
			try {
				result = new String(bytes, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				logMsg("test", "result:Exception");
			}
			logMsg("test", "file result:" + result);
			if (result != null) {
				handlerDataFavoriteStatusDelete(result);
			}
		}
		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			if (dialog != null) {
				dialog.dismiss();
			}
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getString(R.string.the_request_to_server_has_failed),
					getString(R.string.ok), null);
		}
	};
	final void handlerDataFavoriteStatusDelete(String result) {
		LogHelper.i("test", "WineryDetailRunnable==" + result);
		try {
			Gson gson = new Gson();

			Type type = new TypeToken<WineryDetailData>() {
			}.getType();
			wineryDetailData = null;
			wineryDetailData = gson.fromJson(result, type);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (wineryDetailData.getStatus() != null) {
				if ("200".equals(wineryDetailData.getStatus())) {
					if (mContext != null) {
						// Zero is the not-favorite value, so setFavorite switches the icon back to
						// icon_collection.
						favorite_status = 0;
						setFavorite();
						showToast(wineryDetailData.getMsg());
					}
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					showToast(wineryDetailData.getMsg());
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
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), e.toString(), getString(R.string.ok), null);
		}
	}

	private void setFavorite()
	{

		// Only the exact value FAVORITE_STATUS_OK gives the yellow icon; any other number gives
		// icon_collection.
		if (favorite_status == FAVORITE_STATUS_OK)
		{
			iv_favorite.setImageResource(R.drawable.icon_favorite_yellow);
		} else {
			iv_favorite.setImageResource(R.drawable.icon_collection);
		}
	}

	public void mActivityResult(int requestCode, int resultCode, Intent data) {

	}
}
