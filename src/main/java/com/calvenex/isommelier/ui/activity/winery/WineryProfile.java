/*
 * Shows one winery's profile and saves each field to the server as soon as it is edited. onCreate
 * reads the winery id, name and list position from the launching intent, and init() fetches the
 * detail, which callback() uses to fill the form. Tapping a row opens EditActivity, a
 * single-choice dialog (harvest and agriculture) or LocationActivity (country). The new value is
 * kept in a str_ field and editWinery posts just that field; the label changes only when
 * handleWineEdit sees status "200". The trademark image is picked, compressed and uploaded with
 * progress shown through a Handler, and back returns changed values to the caller.
 */
package com.calvenex.isommelier.ui.activity.winery;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.b.a.a.h;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.CreateImageCacheData;
import com.calvenex.isommelier.bean.UserData;
import com.calvenex.isommelier.bean.WineryDetailData;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.activity.EditActivity;
import com.calvenex.isommelier.ui.activity.LocationActivity;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.CustomMultiPartEntity;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.FileUtil;
import com.calvenex.isommelier.util.ImageUtil;
import com.calvenex.isommelier.util.LocationUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.PopupImageUtil;
import com.calvenex.isommelier.view.SingleChooseMenuDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

/**
 * @名称：WineryProfile.java
 * @描述：Winery 的 Profile 更新界面
 */
public class WineryProfile extends BaseNormalActivity {
	/** 编辑Winery or company name标志 **/
	private static final int REQ_EDIT_WINERY_NAME = 10;
	/** 编辑Wine Area标志 **/
	private static final int REQ_EDIT_WINE_AREA = 20;
	/** 编辑Appellation标志 **/
	private static final int REQ_EDIT_APPELLATION = 30;
	/** 编辑Hectares标志 **/
	private static final int REQ_EDIT_HECTARES = 40;
	/** 编辑Average Age of Vines标志 **/
	private static final int REQ_EDIT_AVERAGE_AGE_OF_VINES = 50;
	/** 编辑Harvest标志 **/
	private static final int REQ_EDIT_HARVEST = 60;
	/** 编辑Agriculture标志 **/
	private static final int REQ_EDIT_AGRICULTURE = 70;
	/** 编辑Grape varieties标志 **/
	private static final int REQ_EDIT_GRAPE_VARIETIES = 80;
	/** 编辑Terroir标志 **/
	private static final int REQ_EDIT_TERROIR = 90;
	/** 编辑Brief Introduction标志 **/
	private static final int REQ_EDIT_HISTORY = 100;
	/** 编辑Address标志 **/
	private static final int REQ_EDIT_ADDRESS = 110;
	/** 编辑Zip Code标志 **/
	private static final int REQ_EDIT_ZIP_CODE = 120;
	/** 编辑City标志 **/
	private static final int REQ_EDIT_CITY = 130;
	/** 编辑Country标志 **/
	private static final int REQ_EDIT_COUNTRY = 140;
	/** 编辑Email Address标志 **/
	private static final int REQ_EDIT_EMAIL_ADDRESS = 150;
	/** 编辑Telephone标志 **/
	private static final int REQ_EDIT_TELEPHONE = 160;
	/** 编辑Website标志 **/
	private static final int REQ_EDIT_WEBSITE = 170;
	/** 编辑Facebook Link标志 **/
	private static final int REQ_EDIT_FACEBOOK_LINK = 180;
	/** 编辑Twitter Link标志 **/
	private static final int REQ_EDIT_TWITTER_LINK = 190;
	/** Winery Trademark 标识 **/
	private static final int REQ_WINERY_PHOTO = 200;
	/** Classification 标识 **/
	private static final int REQ_EDIT_CLASSIFICATION = 200;
	/**
	 * Clickable rows, one per editable field; bindListener registers this activity on each of
	 * them, and onClick dispatches on the view id.
	 */
	private LinearLayout layout_winery_name;
	private LinearLayout layout_wine_area;
	private LinearLayout layout_appellation;
	private LinearLayout layout_hectares;
	private LinearLayout layout_average_age_of_vines;
	private LinearLayout layout_harvest;
	private LinearLayout layout_agriculture;
	private LinearLayout layout_grape_varieties;
	private LinearLayout layout_terroir;
	private LinearLayout layout_history;
	private LinearLayout layout_address;
	private LinearLayout layout_zip_code;
	private LinearLayout layout_city;
	private LinearLayout layout_country;
	private LinearLayout layout_email_address;
	private LinearLayout layout_telephone;
	private LinearLayout layout_website;
	private LinearLayout layout_facebook_link;
	private LinearLayout layout_twitter_link;
	/**
	 * Value labels for the fields; editHandler passes a label's trimmed text to EditActivity as
	 * the starting value, and setEditResult rewrites the label once the server confirms a save.
	 */
	private TextView tv_winery_name;
	private TextView tv_wine_area;
	private TextView tv_appellation;
	private TextView tv_hectares;
	private TextView tv_average_age_of_vines;
	private TextView tv_harvest;
	private TextView tv_agriculture;
	private TextView tv_grape_varieties;
	private TextView tv_terroir;
	private TextView tv_brief;
	private TextView tv_address;
	private TextView tv_zip_code;
	private TextView tv_city;
	private TextView tv_country;
	private TextView tv_email_address;
	private TextView tv_telephone;
	private TextView tv_website;
	private TextView tv_facebook_link;
	private TextView tv_twitter_link;
	private TextView tv_cover_tip;
	/**是Winery Tade或者Company Trade的TextView，判断从LCBO还是非LCBO来的**/
	private TextView tv_name;
	/**是Winery picture或者Company picture的TextView，判断从LCBO还是非LCBO来的**/
	private TextView tv_name_picture;
	/**
	 * Shows the trademark image; tapping it opens the picker popup, and a successful upload puts
	 * the compressed bitmap here.
	 */
	private ImageView iv_winery_trademark;
	private RelativeLayout layout_wine_list;
	/**
	 * Upload progress label: the Handler shows the percent text here and hides it at "100 %"; an
	 * upload failure and setUploadFileName also hide it.
	 */
	TextView tv_trademark_tip;
	private ImageView iv_head_sub_back;
	private Resources res;
	/**
	 * Choice lists loaded from resources in init(); the harvest and agriculture dialogs index into
	 * them, and the chosen string is what gets saved.
	 */
	String[] agriculture_array;
	String[] harvest_array;
	/**requestCode**/
	private int requestCode;
	private int requestType = 0;
	Intent setResult_intent = new Intent();
	/** 写入到服务器的成功后的相对路径的字符串 */
	private String upload_winery_trademark;
	/**
	 * Latest downsized bitmap of the picked image; setUploadFileName displays this field once the
	 * server accepts the upload.
	 */
	private Bitmap cameraBitmap;
	private CustomMultiPartEntity multipart;
	private long totalContentSize = 0;
	/**
	 * Set when the name, wine area, city, country or trademark changes; setResultValue hands data
	 * back to the caller only when this is true.
	 */
	private Boolean isEdit = false;
	String str_agriculture;
	String str_harvest;
	private String str_winery_name;
	private String str_appellation;
	private String str_hectares;
	private String str_average_age_of_vines;
	private String str_wine_area;
	private String str_address;
	private String str_zip_code;
	private String str_city;
	private String str_country;
	private String str_email_address;
	private String str_telephone;
	private String str_website;
	private String str_facebook_link;
	private String str_twitter_link;
	private String str_terroir;
	private String str_grape_varieties;
	private String str_brief;
	/**
	 * Id of the address record from the detail response; editWinery sends it along with wine area,
	 * address, zip code, city, country and telephone edits.
	 */
	private String address_id;
	private String country_id;
	private String winery_id;
	/**
	 * Values returned to the caller by setResultValue; each is set only by its own edit, so the
	 * ones never edited stay null, while result_flag starts as an empty string.
	 */
	private String result_winery_name;
	private String result_winery_id;
	private String result_country;
	private String result_address;
	private String result_position;
	private String country_name;
	private String result_cover_url;
	/**
	 * Indexes of the last harvest and agriculture choices, passed to the dialogs as the
	 * preselected item; both start at 0 and are not taken from the loaded detail.
	 */
	int harvest_array_position = 0;
	int agriculture_array_postion = 0;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String image_url;
	private String result_flag = "";
	private SharedPreferences imagePreferences;
	/**
	 * Temp file path for the picked image: a new path is made when the trademark is tapped, and
	 * the compressed copy that is actually uploaded is written here.
	 */
	private String capturePath;
	/**
	 * Parsed detail response; cleared and refilled on each fetch and read by callback().
	 */
	WineryDetailData wineryDetailData;
	private String classification;
	/**
	 * The one loading dialog; showLoadingDialog replaces it, and every response path dismisses it.
	 */
	Dialog dialog;

	private static final String WINERY_TRADEMARK = "0";

	/**
	 * Reads the launch extras and sets the banner title to the winery name. bindViews must run
	 * before bindListener, because the listener calls use the fields that bindViews fills; init()
	 * then starts the detail request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_winery_profile);
		Intent wineryProfileIntent = getIntent();
		winery_id = wineryProfileIntent.getStringExtra("winery_id");
		str_winery_name = wineryProfileIntent.getStringExtra("winery_name");
		result_position = getIntent().getStringExtra("position");
		initBanner(this, str_winery_name);
		bindViews();
		bindListener();
		init();
	}

	/**
	 * Saves the three launch values under the same keys that onRestoreInstanceState reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("winery_id", winery_id);
		outState.putString("winery_name", str_winery_name);
		outState.putString("position", result_position);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs after onCreate when the activity is recreated, so the detail request that onCreate
	 * already sent used the intent's values, not these.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		winery_id = savedInstanceState.getString("winery_id");
		str_winery_name = savedInstanceState.getString("winery_name");
		result_position = savedInstanceState.getString("position");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * One dispatcher for every view registered in bindListener. Most rows go through editHandler
	 * with their own request code, so onActivityResult can tell which field came back.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_sub_back:
			setResultValue();
			break;
		case R.id.layout_appellation:
			editHandler(REQ_EDIT_APPELLATION, getString(R.string.appellation),
					tv_appellation);
			break;
		case R.id.layout_hectares:
			editHandler(REQ_EDIT_HECTARES, getString(R.string.hectares),
					tv_hectares);
			break;
		case R.id.layout_address:
			editHandler(REQ_EDIT_ADDRESS, getString(R.string.address),
					tv_address);
			break;
		case R.id.layout_website:
			editHandler(REQ_EDIT_WEBSITE, getString(R.string.website),
					tv_website);
			break;
		case R.id.layout_country:
			// Country is picked from LocationActivity instead of typed; its result carries
			// country_name and country_id, which are handled after the edit switch in
			// onActivityResult.
			requestCode = REQ_EDIT_COUNTRY;
			Intent locationIntent= new Intent(this, LocationActivity.class);
			startActivityForResult(locationIntent,requestCode);
			break;
		// 跳转到WineList
		case R.id.layout_wine_list:
			// Opens the wine list with the winery id and name, the country from the loaded detail
			// and the current str_city.
			Intent intent = new Intent(this, WineList.class);
			intent.putExtra("winery_id", winery_id);
			intent.putExtra("winery_name", str_winery_name);
			intent.putExtra("country", str_country);
			intent.putExtra("city", str_city);
			startActivity(intent);
			break;
		case R.id.iv_winery_trademark:
			// Hides the keyboard, records REQ_WINERY_PHOTO as the pending code that the upload
			// later reports under, and makes a fresh temp path for the popup; camera and album
			// returns arrive in onActivityResult as codes 1 and 2.
			BaseUtil.hideKey(tv_winery_name, WineryProfile.this);
			requestCode = REQ_WINERY_PHOTO;
			capturePath = FileUtil.getSaveImageTempFile();
			PopupImageUtil popupImage = new PopupImageUtil(WineryProfile.this,
					iv_winery_trademark);
			popupImage.ShowPopPickImageView(capturePath);
			break;
		case R.id.layout_winery_name:
			editHandler(REQ_EDIT_WINERY_NAME,
					getString(R.string.winery_name), tv_winery_name);
			break;
		case R.id.layout_wine_area:
			editHandler(REQ_EDIT_WINE_AREA, getString(R.string.wine_area),
					tv_wine_area);
			break;
		case R.id.layout_average_age_of_vines:
			editHandler(REQ_EDIT_AVERAGE_AGE_OF_VINES,
					getString(R.string.average_age_of_vines),
					tv_average_age_of_vines);
			break;
		case R.id.layout_harvest:
			// 单选，进行填写
			final SingleChooseMenuDialog harvestDialog = new SingleChooseMenuDialog(
					mContext);
			harvestDialog.setTitle(getString(R.string.select));
			harvestDialog.setItems(harvest_array, harvest_array_position,
					new SingleChooseMenuDialog.SelectCallBack() {

						@Override
						public void call(int harv_array_position) {
							str_harvest = harvest_array[harv_array_position];
							harvest_array_position = harv_array_position;
							editWinery(REQ_EDIT_HARVEST);
						}

					});
			harvestDialog.show();
			break;
		case R.id.layout_agriculture:
			// Same flow as harvest, but against agriculture_array and its own remembered index.
			final SingleChooseMenuDialog agricultureDialog = new SingleChooseMenuDialog(
					mContext);
			agricultureDialog.setTitle(getString(R.string.select));
			agricultureDialog.setItems(agriculture_array,
					agriculture_array_postion, new SingleChooseMenuDialog.SelectCallBack() {

						@Override
						public void call(int agriculture_position) {
							str_agriculture = agriculture_array[agriculture_position];
							agriculture_array_postion = agriculture_position;
							editWinery(REQ_EDIT_AGRICULTURE);
						}

					});
			agricultureDialog.show();

			break;
		case R.id.layout_grape_varieties:
			editHandler(REQ_EDIT_GRAPE_VARIETIES,
					getString(R.string.wine_grapes), tv_grape_varieties);
			break;
		case R.id.layout_terroir:
			editHandler(REQ_EDIT_TERROIR, getString(R.string.terroir),
					tv_terroir);

			break;
		case R.id.layout_history:
			editHandler(REQ_EDIT_HISTORY,
					getString(R.string.wine_brief_introduction), tv_brief);
			break;
		case R.id.layout_city:
			editHandler(REQ_EDIT_CITY, getString(R.string.city), tv_city);
			break;
		case R.id.layout_zip_code:
			editHandler(REQ_EDIT_ZIP_CODE, getString(R.string.zip_code),
					tv_zip_code);
			break;
		case R.id.layout_email_address:
			editHandler(REQ_EDIT_EMAIL_ADDRESS,
					getString(R.string.email_address), tv_email_address);
			break;
		case R.id.layout_telephone:
			editHandler(REQ_EDIT_TELEPHONE, getString(R.string.telephone),
					tv_telephone);

			break;
		case R.id.layout_facebook_link:
			editHandler(REQ_EDIT_FACEBOOK_LINK,
					getString(R.string.facebook_link), tv_facebook_link);
			break;
		case R.id.layout_twitter_link:
			editHandler(REQ_EDIT_TWITTER_LINK,
					getString(R.string.twitter_link), tv_twitter_link);
			break;
		}
	}

	@Override
	protected void bindViews() {
		// Looks up each view by id. The casts must match the widget types in the layout (the wine
		// list row is a RelativeLayout, the field rows are LinearLayouts), or a ClassCastException
		// is thrown here.
		layout_wine_list = (RelativeLayout) findViewById(R.id.layout_wine_list);
		tv_winery_name = (TextView) findViewById(R.id.tv_winery_name);
		tv_wine_area = (TextView) findViewById(R.id.tv_wine_area);
		tv_appellation = (TextView) findViewById(R.id.tv_appellation);
		tv_hectares = (TextView) findViewById(R.id.tv_hectares);
		tv_average_age_of_vines = (TextView) findViewById(R.id.tv_average_age_of_vines);
		tv_harvest = (TextView) findViewById(R.id.tv_harvest);
		tv_agriculture = (TextView) findViewById(R.id.tv_agriculture);
		tv_grape_varieties = (TextView) findViewById(R.id.tv_grape_varieties);
		tv_terroir = (TextView) findViewById(R.id.tv_terroir);
		tv_brief = (TextView) findViewById(R.id.tv_brief);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_zip_code = (TextView) findViewById(R.id.tv_zip_code);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_country = (TextView) findViewById(R.id.tv_country);
		tv_email_address = (TextView) findViewById(R.id.tv_email_address);
		tv_telephone = (TextView) findViewById(R.id.tv_telephone);
		tv_website = (TextView) findViewById(R.id.tv_website);
		tv_facebook_link = (TextView) findViewById(R.id.tv_facebook_link);
		tv_twitter_link = (TextView) findViewById(R.id.tv_twitter_link);
		layout_winery_name = (LinearLayout) findViewById(R.id.layout_winery_name);
		layout_wine_area = (LinearLayout) findViewById(R.id.layout_wine_area);
		layout_appellation = (LinearLayout) findViewById(R.id.layout_appellation);
		layout_hectares = (LinearLayout) findViewById(R.id.layout_hectares);
		layout_average_age_of_vines = (LinearLayout) findViewById(R.id.layout_average_age_of_vines);
		layout_harvest = (LinearLayout) findViewById(R.id.layout_harvest);
		layout_agriculture = (LinearLayout) findViewById(R.id.layout_agriculture);
		layout_grape_varieties = (LinearLayout) findViewById(R.id.layout_grape_varieties);
		layout_terroir = (LinearLayout) findViewById(R.id.layout_terroir);
		layout_history = (LinearLayout) findViewById(R.id.layout_history);
		layout_address = (LinearLayout) findViewById(R.id.layout_address);
		layout_zip_code = (LinearLayout) findViewById(R.id.layout_zip_code);
		layout_city = (LinearLayout) findViewById(R.id.layout_city);
		layout_country = (LinearLayout) findViewById(R.id.layout_country);
		layout_email_address = (LinearLayout) findViewById(R.id.layout_email_address);
		layout_telephone = (LinearLayout) findViewById(R.id.layout_telephone);
		layout_website = (LinearLayout) findViewById(R.id.layout_website);
		layout_facebook_link = (LinearLayout) findViewById(R.id.layout_facebook_link);
		layout_twitter_link = (LinearLayout) findViewById(R.id.layout_twitter_link);
		iv_winery_trademark = (ImageView) findViewById(R.id.iv_winery_trademark);
		tv_trademark_tip = (TextView) findViewById(R.id.tv_trademark_tip);
		iv_head_sub_back = (ImageView) findViewById(R.id.iv_head_sub_back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name_picture = (TextView) findViewById(R.id.tv_name_picture);
	}

	@Override
	protected void bindListener() {
		// Sets this activity as click listener on each row, the trademark image and the back icon;
		// a row added here also needs a case in onClick.
		layout_wine_list.setOnClickListener(this);
		iv_winery_trademark.setOnClickListener(this);
		iv_head_sub_back.setOnClickListener(this);
		layout_winery_name.setOnClickListener(this);
		layout_wine_area.setOnClickListener(this);
		layout_appellation.setOnClickListener(this);
		layout_hectares.setOnClickListener(this);
		layout_average_age_of_vines.setOnClickListener(this);
		layout_harvest.setOnClickListener(this);
		layout_agriculture.setOnClickListener(this);
		layout_grape_varieties.setOnClickListener(this);
		layout_terroir.setOnClickListener(this);
		layout_history.setOnClickListener(this);
		layout_address.setOnClickListener(this);
		layout_zip_code.setOnClickListener(this);
		layout_city.setOnClickListener(this);
		layout_country.setOnClickListener(this);
		layout_email_address.setOnClickListener(this);
		layout_telephone.setOnClickListener(this);
		layout_website.setOnClickListener(this);
		layout_facebook_link.setOnClickListener(this);
		layout_twitter_link.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// Sends the detail request first and then loads the choice arrays. Both finish inside
		// onCreate, before any click can open a dialog that indexes them.
		requestWineryDetail();
		res = getResources();
		harvest_array = res.getStringArray(R.array.harvest_array);
		agriculture_array = res.getStringArray(R.array.agriculture_array);
	}

	/**
	 * 显示加载的Dialog
	 */
	protected void showLoadingDialog(String Msg) {
		// Keeps at most one loading dialog: the old one is dismissed before the field is
		// overwritten, so it is not left on screen without a reference.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = DialogUtil.createLoadingDialog(WineryProfile.this, Msg, true);
		dialog.show();
	}
	/**
	 * @描述：获取当前Winery的详情信息
	 * 
	 */
	final void requestWineryDetail() {
		// The loading dialog shown here is dismissed by mRsphandler on both success and failure.
		showLoadingDialog(getString(R.string.loading));
		App app = mApp;
		// Form body: the logged-in user's id and token, the winery id and App.Accept_Language; the
		// reply goes to mRsphandler.
		List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		nvps.add(new BasicNameValuePair("user_id", app.getUser_2()
				.getData().getId()));
		nvps.add(new BasicNameValuePair("token", app.getUser_2()
				.getData().getToken()));
		nvps.add(new BasicNameValuePair("winery_id", winery_id));
		nvps.add(new BasicNameValuePair("language_code",App.Accept_Language));
		doApiRequest("https://api.winery-profile.example/v4/Api/App/getWinery", nvps, "POST", mRsphandler);
	}

	/**
	 * Handles the detail fetch. On status "200" the form is filled, another status toasts the
	 * server msg, and a null parse shows a failure dialog. A network failure offers cancel, which
	 * closes the screen, or retry, which repeats requestWineryDetail.
	 */
	h mRsphandler = new h() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// The body is decoded as UTF-8; if that throws, the dialog is dismissed and no parsing
			// is tried.
			String result = "";
			try {
				result = new String(binaryData, "UTF-8");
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
				// Cleared first, so a parse that throws leaves it null instead of still holding
				// the previous response.
				wineryDetailData = null;
				wineryDetailData = gson.fromJson(result, type);
				if (wineryDetailData != null) {
					// Status is compared as the string "200" with equals called on the constant,
					// so a missing status takes the else branch and toasts msg.
					if ("200".equals(wineryDetailData
							.getStatus())) {
						callback();
					} else {
						showToast(wineryDetailData.getMsg());
					}
				} else {
					DialogUtil.showTipErrorDialog(mContext,
							getString(R.string.Notice),
							getString(R.string.the_request_to_server_has_failed),
							getString(R.string.ok), null);
				}
			} catch (RuntimeException e) {
				DialogUtil.showTipErrorDialog(mContext,
						getString(R.string.Notice), e.toString(),
						getString(R.string.ok), null);
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
				Throwable error) {
			if (dialog != null) {
				dialog.dismiss();
			}

			// Two-button dialog: cancel dismisses it and finishes the activity; retry dismisses it
			// and sends the detail request again, which shows a new loading dialog.
			ShowSweetChooseDialog(null,
					getString(R.string.the_request_to_server_has_failed),
					getString(R.string.cancel),
					new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							WineryProfile.this.finish();
						}
					}, getString(R.string.retry),
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(
								SweetAlertDialog mdAlertDialogInterface) {
							mdAlertDialogInterface.dismiss();
							requestWineryDetail();
						}
					});
		}
	};

	/**
	 * @描述：处理图片选择和各项编辑的返回结果
	 * @param requestCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Two switches run on each result. The first handles picker returns (codes 1 and 2)
		// whatever resultCode is; the second handles field edits and acts only on RESULT_OK.
		// Country is checked last because it reads two extras.
		super.onActivityResult(requestCode, resultCode, data);
		LogHelper.i("test", "requestCode==" + requestCode);
		switch (requestCode) {
		// 拍照选取图片
		case 1:
			LogHelper.i("test", "requestCode2==" + requestCode);
			// The camera wrote to capturePath, so no Intent data is read here.
			callbackImageFormCamera();
			break;

		// 从相册里面选取图片
		case 2:
			LogHelper.i("test", "requestCode2==" + requestCode);
			// An IOException from the album path is printed and the result is dropped.
			try {
				callbackImageFormAlbum(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		switch (requestCode) {
		// Each edit case stores EditActivity's edit_value in the matching str_ field and calls
		// editWinery; the label itself changes later, in setEditResult, once the server confirms.
		case REQ_EDIT_WINERY_NAME:
			if (resultCode == RESULT_OK) {
				str_winery_name = data.getStringExtra("edit_value");
				editWinery(REQ_EDIT_WINERY_NAME);
			}
			break;
		case REQ_EDIT_WINE_AREA:
			if (resultCode == RESULT_OK) {
				str_wine_area = data.getStringExtra("edit_value");
				editWinery(REQ_EDIT_WINE_AREA);
			}
			break;
		case REQ_EDIT_APPELLATION:
			if (resultCode == RESULT_OK) {
				str_appellation = data.getStringExtra("edit_value");
				editWinery(REQ_EDIT_APPELLATION);
			}
			break;
		case REQ_EDIT_HECTARES:
			if (resultCode == RESULT_OK) {
				str_hectares = data.getStringExtra("edit_value");
				editWinery(REQ_EDIT_HECTARES);
			}
			break;
		case REQ_EDIT_AVERAGE_AGE_OF_VINES:
			if (resultCode == RESULT_OK) {
				str_average_age_of_vines = data.getStringExtra("edit_value");
				editWinery(REQ_EDIT_AVERAGE_AGE_OF_VINES);
			}
			break;
		case REQ_EDIT_HARVEST:
			if (resultCode == RESULT_OK) {
				str_harvest = data.getStringExtra("edit_value");
				editWinery(REQ_EDIT_HARVEST);
			}
			break;
		case REQ_EDIT_AGRICULTURE:
			if (resultCode == RESULT_OK) {
				str_agriculture = data.getStringExtra("edit_value");
				editWinery(REQ_EDIT_AGRICULTURE);
			}
			break;
		case REQ_EDIT_GRAPE_VARIETIES:
			if (resultCode == RESULT_OK) {
				str_grape_varieties = data.getStringExtra("edit_value");
				editWinery(REQ_EDIT_GRAPE_VARIETIES);
			}
			break;
		case REQ_EDIT_TERROIR:
			if (resultCode == RESULT_OK) {
				str_terroir = data.getStringExtra("edit_value");
				editWinery(REQ_EDIT_TERROIR);
			}
			break;
		case REQ_EDIT_HISTORY:
			if (resultCode == RESULT_OK) {
				str_brief = data.getStringExtra("edit_value");
				editWinery(REQ_EDIT_HISTORY);
			}
			break;
		case REQ_EDIT_ADDRESS:
			if (resultCode == RESULT_OK) {
				str_address = data.getStringExtra("edit_value");
				editWinery(REQ_EDIT_ADDRESS);
			}
			break;
		case REQ_EDIT_ZIP_CODE:
			if (resultCode == RESULT_OK) {
				str_zip_code = data.getStringExtra("edit_value");
				editWinery(REQ_EDIT_ZIP_CODE);
			}
			break;
		case REQ_EDIT_CITY:
			if (resultCode == RESULT_OK) {
				str_city = data.getStringExtra("edit_value");
				editWinery(REQ_EDIT_CITY);
			}
			break;
		case REQ_EDIT_EMAIL_ADDRESS:
			if (resultCode == RESULT_OK) {
				str_email_address = data.getStringExtra("edit_value");
				editWinery(REQ_EDIT_EMAIL_ADDRESS);
			}
			break;
		case REQ_EDIT_TELEPHONE:
			if (resultCode == RESULT_OK) {
				str_telephone = data.getStringExtra("edit_value");
				editWinery(REQ_EDIT_TELEPHONE);
			}
			break;
		case REQ_EDIT_WEBSITE:
			if (resultCode == RESULT_OK) {
				str_website = data.getStringExtra("edit_value");
				editWinery(REQ_EDIT_WEBSITE);
			}
			break;
		case REQ_EDIT_FACEBOOK_LINK:
			if (resultCode == RESULT_OK) {
				str_facebook_link = data.getStringExtra("edit_value");
				editWinery(REQ_EDIT_FACEBOOK_LINK);
			}
			break;
		case REQ_EDIT_TWITTER_LINK:
			if (resultCode == RESULT_OK) {
				str_twitter_link = data.getStringExtra("edit_value");
				editWinery(REQ_EDIT_TWITTER_LINK);
			}
			break;

		}
		// Both the display name and the id are kept: the id is sent to the server and the name is
		// shown and returned to the caller.
		if (requestCode == REQ_EDIT_COUNTRY && resultCode == RESULT_OK) {
			country_name = data.getStringExtra("country_name");
			country_id = data.getStringExtra("country_id");
			editWinery(REQ_EDIT_COUNTRY);
		}
	}

	/**
	 * Server path of the current trademark image, sent as image_old with each upload; it is set
	 * from the detail response and from every successful upload.
	 */
	private String old_image;
	/**
	 * The bitmap and request code of the upload in flight, kept for the response and progress
	 * callbacks, which do not receive them back.
	 */
	Bitmap bitmap;
	int async_requestCode;

	/**
	 * @描述：上传Winery Trade的cache
	 * @param async_requestCode
	 * @param file_url
	 * @param Cache_Bitmap
	 * @throws IOException
	 */
	private void upLoadImgCache(int async_requestCode, String file_url,
			Bitmap Cache_Bitmap) throws IOException {
		// A path that BaseUtil.isNull rejects, or a file that does not exist, gets a "select an
		// image" dialog. Otherwise a multipart POST is sent with the credentials, winery id, old
		// image path, file name and the file itself, and mRsphandlerFile handles the reply.
		File file = new File(file_url);
		if (BaseUtil.isNull(file_url) || !file.exists()) {
			if (mContext != null) {
				DialogUtil.showTipErrorDialog(mContext,
						getString(R.string.Notice),
						getString(R.string.please_select_one_image),
						getString(R.string.ok), null);
			}
		} else {
			if (mContext != null) {
				// Stored before the request goes out, so onProgress and handlerDataFile can read
				// them when the callbacks arrive.
				this.async_requestCode = async_requestCode;
				this.bitmap = Cache_Bitmap;
				App app = mApp;
				RequestParams multipart = new RequestParams();
				multipart.put("user_id", app.getUser_2()
						.getData().getId());
				multipart.put("token", app.getUser_2().getData().getToken());
				multipart.put("winery_id", winery_id);
				multipart.put("image_old", old_image);
				multipart.put("userfile_name", file.getName());
				multipart.put("uploadImages", file);
				multipart.put("language_code",
						App.Accept_Language);
				doApiRequest("https://api.winery-profile.example/v4/Api/App/editImage", multipart, "POST",
						mRsphandlerFile);
			}
		}

	}

	/**
	 * Handles the trademark upload: progress drives the tip label through handler, success goes to
	 * handlerDataFile, and failure hides the tip and shows an error dialog.
	 */
	h mRsphandlerFile = new h() {
		public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
				Throwable error) {
			dialog.dismiss();
			tv_trademark_tip.setVisibility(View.GONE);
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.the_request_to_server_has_failed),
					getString(R.string.ok), null);

		}

		// Decodes the body and passes it to handlerDataFile; if decoding throws, result stays null
		// and nothing more is done.
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			String result = null;
			try {
				result = new String(binaryData, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				logMsg("test", "result:Exception");
			}
			logMsg("test", "file result:" + result);

			if (result != null) {
				handlerDataFile(result);
			}
		}

		// Worked example: 51200 of 204800 bytes gives 25.0 and posts "25 %"; the int cast
		// truncates, so 99.9 shows "99 %", and 0 of 0 gives NaN, which casts to "0 %". The
		// message's what is async_requestCode, so handler shows it only for REQ_WINERY_PHOTO. Each
		// report then blocks the callback for 200 ms.
		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			super.onProgress(bytesWritten, totalSize);
			// 获取百分比[bytesWritten]字节传输(长)-从文件的开始和[总数]字节。
			float percentage = (float) bytesWritten / totalSize * 100;
			String message = (int) percentage + " %";
			handler.obtainMessage(async_requestCode, message).sendToTarget();
			try {
				java.lang.Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * @描述：远程上传trade image得到响应数据的监听器*
	 * @param result
	 */
	final void handlerDataFile(String result) {
		// Parses the upload reply. On status "200" it toasts the msg, records the returned image
		// path as old_image and image_url, and passes it to setUploadFileName; another status only
		// toasts. A parse exception dismisses the dialog and shows a server-error dialog.
		if (mContext != null) {
			Gson gson = new Gson();
			LogHelper.i("test", "imageUpdate:" + result);
			CreateImageCacheData imageData;
			try {
				imageData = gson.fromJson(result, CreateImageCacheData.class);
			} catch (Exception e) {
				e.printStackTrace();
				dialog.dismiss();
				DialogUtil.showTipErrorDialog(mContext,
						getString(R.string.Notice),
						getResources().getString(R.string.server_err),
						getResources().getString(R.string.ok), null);
				return;
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			if (imageData != null) {
				if ("200".equals(imageData.getStatus())) {
					// 显示刚返回的Msg
					updateLoadOver(imageData.getMsg());
					old_image = imageData.getImage();
					image_url = imageData.getImage();
					setUploadFileName(imageData.getImage(), async_requestCode,
							bitmap);
				} else {
					updateLoadOver(imageData.getMsg());
				}
			} else {
				updateLoadOver("Request to the server failed");
			}
		}
	}

	/**
	 * @描述：提示文件上传完成的结果
	 * @param msg
	 */
	private void updateLoadOver(String msg) {
		// Toasts only while mContext is set, so a reply that arrives late shows nothing.
		if (mContext != null) {
			showToast(msg);
		}
	}

	/**
	 * @描述：拍照来源进行Winery Trade图片的选择
	 */
	public void callbackImageFormCamera() {
		// Decodes a downsized bitmap from the camera file, then writes a compressed copy to a new
		// temp path, which becomes capturePath and is the file uploaded; the camera original is
		// deleted afterwards. Any exception in this block is printed and the pick is dropped.
		try {
			try {
				cameraBitmap = ImageUtil.getSmallBitmap(capturePath, 500, 600);
				String localPath = capturePath;
				capturePath = FileUtil.getSaveImageTempFile();
				ImageUtil.saveCompressBitmap(localPath, capturePath, 500, 600);
				if (cameraBitmap != null) {
					upLoadImgCache(requestCode, capturePath, cameraBitmap);
				}
				new File(localPath).delete();
				// 将PhotoPath存入Preferences
				imagePreferences.edit().putString("ImagePath", capturePath)
						.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
		}
	}

	/**
	 * @描述：相册来源进行Winery Trade图片的选择
	 * @param data
	 * @throws IOException
	 */
	public void callbackImageFormAlbum(Intent data) throws IOException {
		// Resolves the picked content Uri to a file path through the DATA column; if the column is
		// missing, the path becomes the empty string.
		if (data != null) {
			Uri selectedImage = Uri.parse(data.getDataString());
			Cursor cursor = mContext.getContentResolver().query(selectedImage,
					null, null, null, null);
			cursor.moveToFirst();
			String selectedPhotoPath;
			int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			selectedPhotoPath = dataIndex >= 0 ? cursor.getString(dataIndex) : "";
			cursor.close();
			if (cameraBitmap != null) {
				cameraBitmap = null;
			}
			boolean needDelete = false;
			// A path under neither /storage/ nor /mnt/sdcard, including the empty one, is not read
			// directly: the image is decoded from the Uri into a temp file, which is deleted once
			// it has been compressed.
			if (!selectedPhotoPath.contains("/storage/")
					&& !selectedPhotoPath.contains("/mnt/sdcard")) {
				try {
					// 从Uri还原cameraBitmap
					selectedPhotoPath = FileUtil.getSaveImageTempFile();
					cameraBitmap = FileUtil.decodeUriAsBitmap(
							mContext, selectedImage);
					ImageUtil.saveImageFile(cameraBitmap,
							selectedPhotoPath);
					needDelete = true;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			// Compresses into capturePath, the temp file made when the trademark was tapped, and
			// uploads that file; the preview bitmap is decoded from the uncompressed source.
			ImageUtil.saveCompressBitmap(selectedPhotoPath,
					capturePath, 500, 600);
			cameraBitmap = ImageUtil.getSmallBitmap(selectedPhotoPath, 500,
					600);
			if (needDelete) {
				// 删除临时文件
				new File(selectedPhotoPath).delete();
			}
			if (cameraBitmap != null) {
				upLoadImgCache(requestCode, capturePath, cameraBitmap);
			}
		}
	}

	/**
	 * @描述：将上传成功的path放在各个改变的barId中的字符串
	 * @param filename
	 * @param async_requestCode
	 * @param Cache_Bitmap
	 */
	private void setUploadFileName(String filename, int async_requestCode,
			Bitmap Cache_Bitmap) {
		// Only REQ_WINERY_PHOTO is handled. The returned path becomes the cover URL for the
		// caller, the tip is hidden, cameraBitmap is shown and isEdit is set; any other code
		// changes nothing.
		LogHelper.i("test", "uploadfile code==" + async_requestCode);
		switch (async_requestCode) {
		case REQ_WINERY_PHOTO:
			// WineryPhoto
			this.upload_winery_trademark = filename;
			old_image = filename;
			result_cover_url = filename;
			tv_trademark_tip.setVisibility(View.GONE);
			iv_winery_trademark.setImageBitmap(cameraBitmap);
			isEdit = true;
			break;
		}
	}

	/**
	 * @描述：对Winery的Trade的文件更新的Handler
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQ_WINERY_PHOTO:
				tv_trademark_tip.setVisibility(View.VISIBLE);
				tv_trademark_tip.setText((String) msg.obj);
				if (((String) msg.obj).equals("100 %")) {
					tv_trademark_tip.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * @描述：显示Winery的详情信息并加载其图片
	 */
	final void callback() {
		// Fills the form from Winery_detail and does nothing when that object is absent. Type "1"
		// switches the labels to winery wording, and any other type to company wording.
		if (wineryDetailData.getWinery_detail() != null) {
			WineryDetailData.Winery_detail wineryDetail = wineryDetailData
					.getWinery_detail();
			// 标识Winery与Winery picture的进入
			if ("1".equals(wineryDetail.getType())) {
				tv_name.setText(R.string.Winery_Name);
				tv_name_picture.setText(R.string.winery_picure);
			} else {
				tv_name.setText(R.string.company_name);
				tv_name_picture.setText(R.string.company_picure);
			}
			// 获取并设置Winery的信息
			str_winery_name = wineryDetail.getWinery_name();
			tv_winery_name.setText(str_winery_name);
			str_wine_area = wineryDetail.getAddress().getWine_area();
			tv_wine_area.setText(str_wine_area);
			str_appellation = wineryDetail.getAppellation();
			tv_appellation.setText(str_appellation);
			str_hectares = wineryDetail.getVineyard_area();
			tv_hectares.setText(str_hectares);
			str_average_age_of_vines = wineryDetail.getVines_age();
			tv_average_age_of_vines.setText(str_average_age_of_vines);
			str_harvest = wineryDetail.getHarvest_method();
			tv_harvest.setText(str_harvest);
			str_agriculture = wineryDetail.getCulture();
			tv_agriculture.setText(str_agriculture);
			str_grape_varieties = wineryDetail.getVarietal();
			tv_grape_varieties.setText(str_grape_varieties);
			str_terroir = wineryDetail.getTerroir();
			tv_terroir.setText(str_terroir);
			str_brief = wineryDetail.getWinery_info();
			tv_brief.setText(str_brief);
			str_address = wineryDetail.getAddress().getWinery_address();
			tv_address.setText(str_address);
			str_zip_code = wineryDetail.getAddress().getPostcode();
			tv_zip_code.setText(str_zip_code);
			str_city = wineryDetail.getAddress().getCity();
			tv_city.setText(str_city);
			str_country = wineryDetail.getAddress().getCountry();
			tv_country.setText(str_country);
			str_email_address = wineryDetail.getContact_email();
			tv_email_address.setText(str_email_address);
			str_telephone = wineryDetail.getContact_telephone();
			tv_telephone.setText(str_telephone);
			str_website = wineryDetail.getWebsite();
			tv_website.setText(str_website);
			str_facebook_link = wineryDetail.getFacebook();
			tv_facebook_link.setText(str_facebook_link);
			str_twitter_link = wineryDetail.getTwitter();
			tv_twitter_link.setText(str_twitter_link);
			// Kept for the later address-related edits that editWinery sends.
			address_id = wineryDetail.getAddress().getAddress_id();
			// The image path from the response; old_image ends up equal to it whether or not it is
			// empty.
			String url = wineryDetail.getImages().getImage().getImage();
			if (!url.equals("")) {
				old_image = url;
			} else {
				old_image = "";
			}
			LogHelper.i("test", "url1===" + url);
			// The default winery drawable covers loading, an empty URL and failure, and the loaded
			// image is cached in memory and on disk.
			DisplayImageOptions mOptions = new DisplayImageOptions.Builder().showImageOnLoading(
					R.drawable.default_winery)
					.showImageForEmptyUri(R.drawable.default_winery)
					.showImageOnFail(R.drawable.default_winery).cacheInMemory(true)
					.cacheOnDisk(true).build();
			imageLoader.displayImage(url,
					iv_winery_trademark, mOptions);
		}
	}

	/**
	 * @描述：编辑好的更新
	 * @param requestCode
	 */
	private void setEditResult(int requestCode) {
		// Called only after the server confirms a save; it copies the already stored str_ value
		// into its label. Name, wine area, city and country also set isEdit, and name, city and
		// country fill the result_ values that setResultValue returns.
		switch (requestCode) {
		case REQ_EDIT_WINERY_NAME:
			tv_winery_name.setText(str_winery_name);
			result_winery_name = str_winery_name;
			isEdit = true;
			break;
		case REQ_EDIT_WINE_AREA:
			tv_wine_area.setText(str_wine_area);
			isEdit = true;
			break;
		case REQ_EDIT_APPELLATION:
			tv_appellation.setText(str_appellation);
			break;
		case REQ_EDIT_HECTARES:
			tv_hectares.setText(str_hectares);
			break;
		case REQ_EDIT_AVERAGE_AGE_OF_VINES:
			tv_average_age_of_vines.setText(str_average_age_of_vines);
			break;
		case REQ_EDIT_HARVEST:
			tv_harvest.setText(str_harvest);
			break;
		case REQ_EDIT_AGRICULTURE:
			tv_agriculture.setText(str_agriculture);
			break;
		case REQ_EDIT_GRAPE_VARIETIES:
			tv_grape_varieties.setText(str_grape_varieties);
			break;
		case REQ_EDIT_TERROIR:
			tv_terroir.setText(str_terroir);
			break;
		case REQ_EDIT_HISTORY:
			tv_brief.setText(str_brief);
			break;
		case REQ_EDIT_ADDRESS:
			tv_address.setText(str_address);
			break;
		case REQ_EDIT_ZIP_CODE:
			tv_zip_code.setText(str_zip_code);
			break;
		case REQ_EDIT_CITY:
			tv_city.setText(str_city);
			// The edited city is returned to the caller under the "address" key.
			result_address = str_city;
			isEdit = true;
			break;
		case REQ_EDIT_COUNTRY:
			// Shows the name chosen in LocationActivity; editWinery sent country_id, not this
			// name.
			tv_country.setText(country_name);
			result_country = country_name;
			result_flag = "";
			isEdit = true;
			break;
		case REQ_EDIT_EMAIL_ADDRESS:
			tv_email_address.setText(str_email_address);
			break;
		case REQ_EDIT_TELEPHONE:
			tv_telephone.setText(str_telephone);
			break;
		case REQ_EDIT_WEBSITE:
			tv_website.setText(str_website);
			break;
		case REQ_EDIT_FACEBOOK_LINK:
			tv_facebook_link.setText(str_facebook_link);
			break;
		case REQ_EDIT_TWITTER_LINK:
			tv_twitter_link.setText(str_twitter_link);
			break;
		}
	}

	/**
	 * @描述：将编辑好的Winery信息提交到服务器
	 * @param requestCode
	 */
	final void editWinery(int requestCode) {
		// 网络是否可用
		if (!NetUtil.isNetConnetced(mContext)) {
			// With no connection, an error dialog is shown and nothing is sent; the str_ value the
			// caller already stored is kept.
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.wifi_is_disconnected),
					getString(R.string.ok), null);
		} else {
			// Builds the common fields; unlike the detail request, the language code here comes
			// from LocationUtil and not from App.Accept_Language.
			App app = mApp;
			showLoadingDialog(getString(R.string.loading));
			List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			nvps.add(new BasicNameValuePair("user_id", app.getUser_2()
					.getData().getId()));
			nvps.add(new BasicNameValuePair("token", app.getUser_2()
					.getData().getToken()));
			nvps.add(new BasicNameValuePair("winery_id", winery_id));
			nvps.add(new BasicNameValuePair("language_code",LocationUtil
					.getLocationLanguge(getApplicationContext())));
			// Stored because handleWineEdit uses it to pick the label to update; a second edit
			// started before the reply arrives would overwrite it, so edits must not overlap.
			this.requestCode = requestCode;
			// Adds only the one changed field; wine area, address, zip code, city, country and
			// telephone also send address_id.
			switch (requestCode) {
			case REQ_EDIT_WINERY_NAME:
				nvps.add(new BasicNameValuePair("winery_name", str_winery_name));
				break;
			case REQ_EDIT_WINE_AREA:
				nvps.add(new BasicNameValuePair("wine_area", str_wine_area));
				nvps.add(new BasicNameValuePair("address_id", address_id));
				break;
			case REQ_EDIT_APPELLATION:
				nvps.add(new BasicNameValuePair("appellation", str_appellation));
				break;
			case REQ_EDIT_HECTARES:
				nvps.add(new BasicNameValuePair("vineyard_area", str_hectares));
				break;
			case REQ_EDIT_AVERAGE_AGE_OF_VINES:
				nvps.add(new BasicNameValuePair("vines_age",
						str_average_age_of_vines));
				break;
			case REQ_EDIT_HARVEST:
				nvps.add(new BasicNameValuePair("harvest_method", str_harvest));
				break;
			case REQ_EDIT_AGRICULTURE:
				nvps.add(new BasicNameValuePair("culture", str_agriculture));
				break;
			case REQ_EDIT_GRAPE_VARIETIES:
				nvps.add(new BasicNameValuePair("varietal",
						str_grape_varieties));
				break;
			case REQ_EDIT_TERROIR:
				nvps.add(new BasicNameValuePair("terroir", str_terroir));
				break;
			case REQ_EDIT_HISTORY:
				nvps.add(new BasicNameValuePair("history", str_brief));
				break;
			case REQ_EDIT_ADDRESS:
				nvps.add(new BasicNameValuePair("winery_address", str_address));
				nvps.add(new BasicNameValuePair("address_id", address_id));
				break;
			case REQ_EDIT_ZIP_CODE:
				nvps.add(new BasicNameValuePair("postcode", str_zip_code));
				nvps.add(new BasicNameValuePair("address_id", address_id));
				break;
			case REQ_EDIT_CITY:
				nvps.add(new BasicNameValuePair("city", str_city));
				nvps.add(new BasicNameValuePair("address_id", address_id));
				break;
			case REQ_EDIT_COUNTRY:
				nvps.add(new BasicNameValuePair("country_id", country_id));
				nvps.add(new BasicNameValuePair("address_id", address_id));
				break;
			case REQ_EDIT_EMAIL_ADDRESS:
				nvps.add(new BasicNameValuePair("contact_email",
						str_email_address));
				break;
			case REQ_EDIT_TELEPHONE:
				nvps.add(new BasicNameValuePair("contact_telephone",
						str_telephone));
				nvps.add(new BasicNameValuePair("address_id", address_id));
				break;
			case REQ_EDIT_WEBSITE:
				nvps.add(new BasicNameValuePair("website", str_website));
				break;
			case REQ_EDIT_FACEBOOK_LINK:
				nvps.add(new BasicNameValuePair("facebook", str_facebook_link));
				break;
			case REQ_EDIT_TWITTER_LINK:
				nvps.add(new BasicNameValuePair("twitter", str_twitter_link));
				break;

			}
			doApiRequest("https://api.winery-profile.example/v4/Api/App/editWinery", nvps, "POST",
					mRsphandlerEdit);
		}
	}

	/**
	 * Handles a field save: failure dismisses the dialog and shows an error, and success passes
	 * the decoded body to handleWineEdit.
	 */
	h mRsphandlerEdit = new h() {

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
				Throwable error) {
			// 判断是否加载对话框存在，如果存在，则销毁
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.the_request_to_server_has_failed),
					getString(R.string.ok), null);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			String result = null;
			// If decoding throws, onFailure is called directly with a null error; result then
			// stays null, so handleWineEdit is skipped.
			try {
				result = new String(binaryData, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				logMsg("test", "result:Exception");
				onFailure(statusCode, headers, binaryData, null);
			}
			logMsg("test", "wine Profile result:" + result);
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			if (result != null) {
				handleWineEdit(result);
			}

		}
	};

	/**
	 * @描述：编辑Winery信息得到响应数据的处理
	 * @param data
	 */
	final void handleWineEdit(String data) {
		// Parses the reply as UserData. Status "200" updates the label for the stored requestCode,
		// but only while mContext and dialog are set; another status shows the server msg, and a
		// null parse shows a generic failure dialog.
		LogHelper.i("test", "getWineDetail==" + data);
		Gson gson = new Gson();
		UserData userData;
		try {
			userData = gson.fromJson(data, UserData.class);
		} catch (Exception e) {
			e.printStackTrace();
			dialog.dismiss();
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getResources().getString(R.string.server_err),
					getResources().getString(R.string.ok), null);
			return;
		}
		LogHelper.i("test", "editUserData==" + data);
		if (userData != null) {
			// status是否正确返回
			if ("200".equals(userData.getStatus())) {
				if (mContext != null && dialog != null) {
					setEditResult(requestCode);
					dialog.dismiss();
				}
			} else {
				if (dialog != null) {
					dialog.dismiss();
					DialogUtil.showTipErrorDialog(mContext,
							getString(R.string.Notice), userData.getMsg(),
							getString(R.string.ok), null);
				}
			}
		} else {
			dialog.dismiss();
			DialogUtil.showTipErrorDialog(mContext,
					getString(R.string.Notice),
					getString(R.string.the_request_to_server_has_failed),
					getString(R.string.ok), null);
		}
	}

	/**
	 * @描述：实体Key的监听，或者手机的Key的监听
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up: setResultValue finishes the activity, and the key event is
		// still passed to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResultValue();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Returns result code 10 with the edited values only when isEdit is set, and otherwise
	 * finishes with the default result. For example, after only the city is changed to Lyon, the
	 * caller gets address "Lyon", null country, name and cover URL, an empty flag, and the launch
	 * winery_id and position.
	 */
	private void setResultValue() {
		// 如果条目有更改，回写入intent
		if (isEdit) {
			result_winery_id = winery_id;
			Intent intent = new Intent();
			intent.putExtra("position", result_position);
			intent.putExtra("country", result_country);
			intent.putExtra("address", result_address);
			intent.putExtra("winery_name", result_winery_name);
			intent.putExtra("cover_url", result_cover_url);
			intent.putExtra("winery_id", result_winery_id);
			intent.putExtra("flag", result_flag);
			setResult(10, intent);
		}
		// 退出当前Activity
		finish();
	}

	/**
	 * @描述：编辑Winery的信息的监听
	 * @param requestCode
	 * @param edit_name
	 */
	private void editHandler(int requestCode, String edit_name, TextView tView) {
		// Opens EditActivity with the field title and the label's trimmed text as edit_name and
		// edit_value; the given code comes back in onActivityResult to select the field, and
		// this.requestCode is left alone.
		Intent editIntent = new Intent(WineryProfile.this, EditActivity.class);
		editIntent.putExtra("edit_name", edit_name);
		editIntent.putExtra("edit_value", tView.getText().toString().trim());
		startActivityForResult(editIntent, requestCode);
	}

}
