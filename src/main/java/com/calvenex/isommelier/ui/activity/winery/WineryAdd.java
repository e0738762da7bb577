/*
 * Builds a form that registers a new winery, or a company when the launching intent's "Type" extra
 * is anything other than "Winery", and sends it to the server. A photo is picked from the camera
 * or the gallery and comes back through onActivityResult. It is then shrunk and compressed into a
 * temp file and uploaded on its own by upLoadImgCache, and the name the server returns is kept in
 * upload_winery_image. Tapping save runs addWinery, which reads the fields, checks them with
 * validData and posts them together with that image name. A successful reply fills the result_*
 * fields, and setResultValue hands them back to the caller with result code 10 before finishing.
 */
package com.calvenex.isommelier.ui.activity.winery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.b.a.a.h;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.CreateImageCacheData;
import com.calvenex.isommelier.bean.WineryDetailData;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.activity.ActivityWebSite;
import com.calvenex.isommelier.ui.activity.EditActivity;
import com.calvenex.isommelier.ui.activity.LocationActivity;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.FileUtil;
import com.calvenex.isommelier.util.ImageUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.PopupImageUtil;
import com.calvenex.isommelier.view.ProcessImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 新增酒庄
 * 
 */
@SuppressLint("HandlerLeak")
public class WineryAdd extends BaseNormalActivity {
	private EditText et_winery_name, et_wine_area, et_appellation, et_grape_varieties, et_brief;// 酒庄名称,产区,法定酒标,葡萄品种,简介
	private TextView tv_country;// 国家（地区)
	private ImageView iv_head_sub_back;// 返回按钮

	private LinearLayout layout_country;// 国家（地区)
	private ImageView iv_delete;// 删除按钮

	private Button btn_save;// 保存按钮
	/**
	 * Codes 11 and 12 are stored in the requestCode field when the photo area or the country row
	 * is tapped; 1 and 2 are the codes onActivityResult treats as a camera capture and a gallery
	 * pick.
	 */
	private static final int REQ_WINERY_IMAGE = 11; // 新增酒庄照片
	private static final int REQ_COUNTRY = 12; // 国家
	private static final int REQ_TYPE_PICK = 1;
	private static final int REQ_TYPE_CAMERA = 2;

	private FrameLayout ll_winery_photo;// 酒庄照片
	ImageView iv_winery_photo_tips;// 酒庄照片提示
	private ImageView iv_winery_photo, iv_terms_cb;// 酒庄照片,复选框
	private TextView tv_winery_photo_tips, tv_re_use_data;// 酒庄照片提示,数据重用规定
	private TextView tv_add_name;
	ProcessImageView piv_winery_photo_pragress;// 酒庄照片进度

	LinearLayout ll_winery_tips;// 酒庄照片提示
	private LinearLayout ll_re_use_data;// 数据重用

	Dialog dialog;

	private Bitmap cameraBitmap; // 照相得到的Bitmap
	/**
	 * Set to 11 or 12 by onClick and read later by both image paths, which pass it to
	 * upLoadImgCache; only 11 makes setUploadFileName store the uploaded name.
	 */
	private int requestCode; // 显示选择图片对话框的点击行为
	/**
	 * Temp file path chosen on each tap of the photo area. The camera result is read from it, and
	 * both image paths write their compressed copy here; the camera path first moves it to a fresh
	 * name.
	 */
	private String capturePath; // 保存调用照相机时的图片路径
	private SharedPreferences imagePreferences; // 保存图片路径

	/**
	 * Copies of the request code and bitmap taken when an upload starts, so the upload reply works
	 * with the values of that upload.
	 */
	int async_requestCode;
	Bitmap bitmap;

	String old_image;

	/**
	 * Server-side name of the uploaded photo; the empty string means no photo has been uploaded
	 * yet, which validData rejects.
	 */
	private String upload_winery_image = "";// 上传图片的路径
	/**
	 * Only written to the log in onActivityResult.
	 */
	private int requestType = 0;

	private String str_winery_name, str_wine_area, str_appellation, str_brief;// 酒庄名称,产区,法定酒标,简介

	/**
	 * country_id stays null until LocationActivity returns RESULT_OK, and validData refuses to
	 * save while it is null.
	 */
	private String country_id, country_name;// 国家(地区)ID,国家(地区)名称

	// 酒庄资料
	private WineryDetailData wineryDetailData;
	private Resources res;
	/**
	 * Filled from a successful save reply in handleWineDetail and returned to the caller by
	 * setResultValue.
	 */
	private String result_winery_image, result_winery_name, result_country, result_address, result_winery_id,
			flag;
	/**
	 * isAdd turns true only after the server answers status "200"; isTermsClick mirrors the terms
	 * checkbox, which setCheckTerms flips.
	 */
	private Boolean isAdd = false, isTermsClick = false;

	private final String terms = "file:///android_asset/html/add_winery_agreement_en.htm";

	private ImageView iv_appellation, iv_area;
	/**
	 * "1" for a winery, "2" for a company; sent as the "type" parameter of the save request.
	 */
	private String type = "1"; // 判断是酒庄还是公司

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_winery_add);
		initBanner(this, getString(R.string.add_winery));
		// bindViews must run before bindListener and init, since both use the views it looks up.
		bindViews();
		bindListener();
		init();
	}

	@Override
	protected void bindViews() {
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		et_winery_name = (EditText) findViewById(R.id.et_winery_name);
		et_wine_area = (EditText) findViewById(R.id.et_wine_area);
		et_appellation = (EditText) findViewById(R.id.et_appellation);
		et_grape_varieties = (EditText) findViewById(R.id.et_grape_varieties);
		et_brief = (EditText) findViewById(R.id.et_brief);
		layout_country = (LinearLayout) findViewById(R.id.layout_country);
		tv_country = (TextView) findViewById(R.id.tv_country);
		iv_head_sub_back = (ImageView) findViewById(R.id.iv_head_sub_back);
		btn_save = (Button) findViewById(R.id.btn_save);

		ll_winery_photo = (FrameLayout) findViewById(R.id.ll_winery_photo);
		iv_winery_photo_tips = (ImageView) findViewById(R.id.iv_winery_photo_tips);
		tv_winery_photo_tips = (TextView) findViewById(R.id.tv_winery_photo_tips);
		tv_add_name = (TextView) findViewById(R.id.tv_add_name);
		iv_winery_photo = (ImageView) findViewById(R.id.iv_winery_photo);

		tv_re_use_data = (TextView) findViewById(R.id.tv_re_use_data);
		ll_re_use_data = (LinearLayout) findViewById(R.id.ll_re_use_data);
		iv_terms_cb = (ImageView) findViewById(R.id.iv_terms_cb);

		piv_winery_photo_pragress = (ProcessImageView) findViewById(R.id.piv_winery_photo_pragress);
		ll_winery_tips = (LinearLayout) findViewById(R.id.ll_winery_tips);
		iv_appellation = (ImageView) findViewById(R.id.iv_appellation);
		iv_area = (ImageView) findViewById(R.id.iv_area);
	}

	@Override
	protected void bindListener() {
		iv_delete.setOnClickListener(this);
		ll_winery_photo.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		layout_country.setOnClickListener(this);
		iv_head_sub_back.setOnClickListener(this);
		ll_re_use_data.setOnClickListener(this);
		iv_terms_cb.setOnClickListener(this);
		tv_re_use_data.setOnClickListener(this);
		et_brief.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_sub_back: {
			setResultValue();
			break;
		}
		case R.id.ll_winery_photo: {
			// 隐藏软键盘
			BaseUtil.hideKey(et_winery_name, this);

			// 选择酒庄照片
			requestCode = REQ_WINERY_IMAGE;
			// A new temp path is chosen on every tap and handed to the picker popup, so each
			// camera capture writes to its own file.
			capturePath = FileUtil.getSaveImageTempFile();
			new PopupImageUtil(this, ll_winery_photo).ShowPopPickImageView(capturePath);
			break;
		}
		case R.id.btn_save: {
			// 保存
			addWinery();
			break;
		}
		case R.id.layout_country: {
			requestCode = REQ_COUNTRY;
			Intent intent = new Intent(this, LocationActivity.class);
			// The result is handled by the second switch in onActivityResult, which reads
			// country_name and country_id.
			startActivityForResult(intent, REQ_COUNTRY);
			break;
		}
		case R.id.et_brief: {
			// The brief is edited in EditActivity rather than inline; its result comes back under
			// code 0x3 and replaces the field text.
			Intent intent = new Intent(WineryAdd.this, EditActivity.class);
			intent.putExtra("edit_name", getString(R.string.wine_brief_introduction));
			intent.putExtra("edit_value", et_brief.getText().toString());
			startActivityForResult(intent, 0x3);
			break;
		}

		case R.id.iv_terms_cb:
			// Passing the current state makes setCheckTerms flip it.
			setCheckTerms(isTermsClick);
			break;
		case R.id.tv_re_use_data:
			Intent intent = new Intent(this, ActivityWebSite.class);
			intent.putExtra("uri", terms);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void init() {
		// Any value other than "Winery", including a missing extra, selects the company layout,
		// where the appellation and area markers are hidden; validData repeats the same test.
		if ("Winery".equals(getIntent().getStringExtra("Type"))) {
			type = "1";
			setTitleName(getString(R.string.add_winery));
			tv_add_name.setText(R.string.Winery_Name);
			tv_winery_photo_tips.setText(R.string.add_star_upload_winery_picture);
			// 酒庄有法定酒标和产区
			iv_appellation.setVisibility(View.VISIBLE);
			iv_area.setVisibility(View.VISIBLE);
		} else {
			type = "2";
			setTitleName(getString(R.string.add_company));
			tv_add_name.setText(R.string.company_name);
			tv_winery_photo_tips.setText(R.string.add_star_upload_company_picture);
			iv_appellation.setVisibility(View.GONE);
			iv_area.setVisibility(View.GONE);
		}

		res = this.getResources();
		StringBuilder data = new StringBuilder();
		data.append(res.getString(R.string.add_star_i_have_read));
		data.append(" ");
		// The link text is wrapped in a font tag and rendered with Html.fromHtml so it shows in
		// the accent color; tapping it opens the bundled agreement page.
		data.append("<font color='#BA1C4F'>").append(getText(R.string.re_use_of_data).toString()).append("</font>");
		tv_re_use_data.setText(Html.fromHtml(data.toString()));

		// isTermsClick is false here, so this call sets it to true and the checkbox starts
		// checked.
		setCheckTerms(isTermsClick);
	}

	protected void showLoadingDialog(String msg) {
		// The previous dialog is dismissed first so repeated calls do not stack dialogs.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = DialogUtil.createLoadingDialog(this, msg, true);
		dialog.show();
	}

	private void loadInput() {
		// Values are trimmed, so input of only spaces counts as empty in validData.
		str_winery_name = et_winery_name.getText().toString().trim();
		str_wine_area = et_wine_area.getText().toString().trim();
		str_appellation = et_appellation.getText().toString().trim();
		str_brief = et_brief.getText().toString().trim();
	}

	private boolean validData() {
		// Checks stop at the first failing field, which gets an inline error or a dialog. The
		// order is name, then area and appellation for a winery, then country, brief, uploaded
		// photo and terms. Example: name filled, country chosen, brief empty, so only the brief
		// field shows an error and false is returned.
		boolean ok = false;
		if ((str_winery_name != null) && (!("").equals(str_winery_name))) {
			if ("Winery".equals(getIntent().getStringExtra("Type"))) {
				if ((str_wine_area == null) || (("").equals(str_wine_area))) {
					et_wine_area.setError(getText(R.string.please_enter_the_required_information));
					return ok;
				}
				if ((str_appellation == null) || ("").equals(str_appellation)) {
					et_appellation.setError(getText(R.string.please_enter_the_required_information));
					return ok;
				}
			}
			if (country_id == null) {
				tv_country.setError(getText(R.string.please_enter_the_required_information));
			} else if ((str_brief == null) || ("".equals(str_brief))) {
				et_brief.setError(getText(R.string.please_enter_the_required_information));
			} else {
				// 检测有没有上传图片
				if (upload_winery_image.equals("")) {
					DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice),
							getString(R.string.please_upload_winery_picture), getString(R.string.ok), null);
				} else if (isTermsClick == false) {
					DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice),
							getString(R.string.please_agree), getString(R.string.ok), null);
				} else {
					ok = true;
				}
			}
		} else {
			et_winery_name.setError(getText(R.string.please_enter_the_required_information));
		}
		return ok;
	}

	// 保存按钮
	final void addWinery() {
		// The network check comes before the input is read or checked, so no field errors appear
		// while offline.
		if (!NetUtil.isNetConnetced(mContext)) {
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice),
					getString(R.string.network_is_disconnected), getString(R.string.ok), null);
			return;
		}

		loadInput();
		if (validData()) {
			// The loading dialog stays up until a reply handler or handleWineDetail dismisses it.
			showLoadingDialog(getString(R.string.save));
			App app = mApp;
			LogHelper.i("test", "user_id===" + app.getUser_2().getData().getId() + "");
			ArrayList<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
			// User id, user type and token come from the signed-in user held by the app object;
			// the language code is sent twice, as language_code and lang.
			args.add(new BasicNameValuePair("user_id", app.getUser_2().getData().getId()));
			args.add(new BasicNameValuePair("user_type", app.getUser_2().getData().getUser_type()));
			args.add(new BasicNameValuePair("token", app.getUser_2().getData().getToken()));
			args.add(new BasicNameValuePair("language_code", App.Accept_Language));
			args.add(new BasicNameValuePair("winery_name", str_winery_name));
			args.add(new BasicNameValuePair("wine_area", str_wine_area));
			args.add(new BasicNameValuePair("appellation", str_appellation));
			args.add(new BasicNameValuePair("winery_info", str_brief));
			args.add(new BasicNameValuePair("country_id", country_id));
			// This is the server name from the image upload, not a local path.
			args.add(new BasicNameValuePair("coverImage_input", upload_winery_image));
			args.add(new BasicNameValuePair("lang", App.Accept_Language));
			args.add(new BasicNameValuePair("type", type));
			doApiRequest("https://api.wineapp.example/v4/Api/App/addWinery", args, "POST", mRsphandler);
		}
	}

	// 新增
	h mRsphandler = new h() {
		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			// On failure the dialog offers cancel, which finishes the screen, or retry, which runs
			// addWinery again from the network check on.
			logMsg("test", "result:" + (bytes != null ? new String(bytes) : null));
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			ShowSweetChooseDialog(null, getString(R.string.the_request_to_server_has_failed), getString(R.string.cancel),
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
							addWinery();
						}
					});
		}

		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			String result;
			// A decoding error is routed to onFailure, so the user gets the same retry dialog;
			// result is then null and no parsing happens.
			try {
				result = new String(bytes, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				logMsg("test", "result:Exception");
				onFailure(i, headers, bytes, null);
				result = null;
			}
			logMsg("test", "wine add result:" + result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (result != null) {
				handleWineDetail(result);
			}
		}
	};

	// 处理新增结果
	final void handleWineDetail(String result) {
		// A null parse shows the generic failure dialog. The nested winery fields are read before
		// the status is tested, so a reply lacking any of them throws into the catch block. That
		// block shows the server message if parsing got that far, or a generic server error.
		LogHelper.i("test", "getWineDetail==" + result);
		Gson gson;
		try {
			gson = new Gson();
			Type type = new TypeToken<WineryDetailData>() {
			}.getType();
			wineryDetailData = null;
			wineryDetailData = gson.fromJson(result, type);
			if (wineryDetailData == null) {
				// 提示
				DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice),
						getString(R.string.the_request_to_server_has_failed), getString(R.string.ok), null);
				return;
			}
			// 返回国家(地区)/城市/酒庄名称
			result_winery_image = wineryDetailData.getWinery_detail().getImages().getImage().getImage();
			result_winery_name = wineryDetailData.getWinery_detail().getWinery_name();
			result_country = wineryDetailData.getWinery_detail().getAddress().getCountry();
			result_address = wineryDetailData.getWinery_detail().getAddress().getCity();
			result_winery_id = wineryDetailData.getWinery_detail().getWinery_id();

			flag = wineryDetailData.getWinery_detail().getAddress().getFlag();

			if (wineryDetailData.getWinery_detail() != null) {
				// 成功，设置页面
				if ("200".equals(wineryDetailData.getStatus())) {
					isAdd = true;
					setResultValue();
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					// 提示
					DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), wineryDetailData.getMsg(),
							getString(R.string.ok), null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			if (dialog != null) {
				dialog.dismiss();
			}
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice),
					wineryDetailData != null ? wineryDetailData.getMsg() : getString(R.string.server_err),
					getString(R.string.ok), null);
			return;
		}
	}

	@Override
	/** 照相机返回图片 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		LogHelper.i("test", "requestType==" + requestType);
		LogHelper.i("test", "requestCode==" + requestCode);
		// Code 1 is processed as a camera capture read from capturePath, code 2 as a gallery pick
		// read from the returned intent, and 0x3 brings back the edited brief. These cases are
		// taken whatever the resultCode; the country case below requires RESULT_OK.
		switch (requestCode) {
		// 拍照上传
		case REQ_TYPE_PICK:
			LogHelper.i("test", "requestCode2==" + requestCode);
			backShowImageFormCamera();
			break;

		case REQ_TYPE_CAMERA:
			// 相册上传
			LogHelper.i("test", "requestCode2==" + requestCode);
			backShowImageFormAlbum(data);
			break;
		case 0x3:
			if (data != null) {
				et_brief.setText(data.getStringExtra("edit_value"));
				et_brief.setError(null);
			}
			break;
		}

		switch (requestCode) {
		case REQ_COUNTRY:
			if (resultCode == RESULT_OK) {
				// The country picker returns both extras; showing the name and clearing the error
				// lets validData pass this step.
				country_name = data.getStringExtra("country_name");
				country_id = data.getStringExtra("country_id");
				tv_country.setText(country_name);
				tv_country.setError(null);
			}
			break;
		}
	}

	/**
	 * 照相上传缓存
	 * 
	 * @throws IOException
	 */
	private void upLoadImgCache(int requestCode, String path, Bitmap _cameraBitmap) throws IOException {
		File file = new File(path);
		// Stops when the path is empty or no such file exists.
		if (BaseUtil.isNull(path) || !file.exists()) {
			if (mContext != null) {
				DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice),
						getString(R.string.please_select_one_image), getString(R.string.ok), null);
			}
			return;
		}
		if (mContext == null) {
			return;
		}
		// These copies are read by handlerDataFile when the reply arrives.
		async_requestCode = requestCode;
		bitmap = _cameraBitmap;

		App app = mApp;
		RequestParams params = new RequestParams();
		// Multipart parameters: the user credentials, the file name and the file itself under
		// uploadImages.
		params.put("user_id", app.getUser_2().getData().getId());
		params.put("token", app.getUser_2().getData().getToken());
		params.put("userfile_name", file.getName());
		params.put("lang", App.Accept_Language);
		try {
			params.put("uploadImages", file);
		} catch (FileNotFoundException e) {
		}
		// The progress view replaces the photo tips during the upload; the failure handler and
		// non-200 replies restore the tips.
		piv_winery_photo_pragress.setVisibility(View.VISIBLE);
		ll_winery_tips.setVisibility(View.GONE);
		iv_winery_photo_tips.setVisibility(View.GONE);
		doApiRequest("https://api.wineapp.example/v4/Api/App/createImageCache", params, "POST", mRsphandlerFile);
	}

	// 上传数据返回
	h mRsphandlerFile = new h() {

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			super.onProgress(bytesWritten, totalSize);
			Message msg = new Message();
			// 将每次得到的值复制给进度条，让进度条随上传过程变化
			Bundle b = new Bundle();
			// Percent of bytes sent, computed in float before truncation: 250 of 1000 bytes gives
			// 25. With a total of 0 the float division gives infinity or NaN, which the int cast
			// turns into Integer.MAX_VALUE or 0.
			int progress = (int) ((float) bytesWritten / ((float) totalSize) * 100);
			b.putInt("percent", progress);
			msg.setData(b);
			// Posted through mHandler so the progress view is updated in handleMessage.
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
			// 更新UI
			piv_winery_photo_pragress.setVisibility(View.GONE);
			iv_winery_photo_tips.setVisibility(View.VISIBLE);
			ll_winery_tips.setVisibility(View.VISIBLE);
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice),
					getString(R.string.the_request_to_server_has_failed), getString(R.string.ok), null);
		}

		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			String result;
			try {
				result = new String(bytes, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				logMsg("test", "result:Exception");
				result = null;
			}
			logMsg("test", "file result:" + result);
			if (result != null) {
				handlerDataFile(result);
			}
		}
	};

	// 消息更新进度条UI
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int percent = msg.getData().getInt("percent");
			piv_winery_photo_pragress.setProgress(percent);
			logMsg("test", "upload Image onProgress:" + percent);
		}

	};

	// 处理上传数据返回
	final void handlerDataFile(String result) {
		if (mContext == null) {
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
		}

		// 解析数据
		Gson gson = new Gson();
		LogHelper.i("test", "imageUpdate:" + result);
		CreateImageCacheData fileData;

		try {
			fileData = gson.fromJson(result, CreateImageCacheData.class);
		} catch (Exception e) {
			e.printStackTrace();
			if (dialog != null) {
				dialog.dismiss();
			}
			DialogUtil.showTipErrorDialog(mContext, getString(R.string.Notice), getResources().getString(R.string.server_err), getResources().getString(R.string.ok), null);
			return;
		}
		if (fileData != null) {
			// Status "200" shows the server message as a toast. The image name is kept only if a
			// bitmap was loaded and the reply carries a non-empty image name; otherwise the photo
			// tips come back. Other statuses show the message and restore the tips, and a null
			// parse shows a generic failure toast.
			if ("200".equals(fileData.getStatus())) {
				updateLoadOver(fileData.getMsg());
				if (cameraBitmap != null && !BaseUtil.isNull(fileData.getImage())) {
					String upLoadImg = fileData.getImage();
					LogHelper.i("test", "upLoadImg==" + requestCode + ":" + upLoadImg);
					// Uses async_requestCode and bitmap saved when this upload started; the log
					// line prints the current requestCode field instead.
					setUploadFileName(upLoadImg, async_requestCode, bitmap);
				} else {
					piv_winery_photo_pragress.setVisibility(View.GONE);
					iv_winery_photo_tips.setVisibility(View.VISIBLE);
					ll_winery_tips.setVisibility(View.VISIBLE);
				}
			} else {
				updateLoadOver(fileData.getMsg());
				piv_winery_photo_pragress.setVisibility(View.GONE);
				iv_winery_photo_tips.setVisibility(View.VISIBLE);
				ll_winery_tips.setVisibility(View.VISIBLE);
			}
		} else {
			updateLoadOver(getString(R.string.the_request_to_server_has_failed));
		}
	}

	private void updateLoadOver(String msg) {
		if (mContext == null) {
			return;
		}
		showToast(msg);
	}

	/**
	 * 相机返回图片
	 */
	public void backShowImageFormCamera() {
		// Needs mounted external storage; otherwise only a log line is written. The photo at
		// capturePath is loaded with the bounds 500 and 600, a compressed copy is written under a
		// fresh temp name that becomes capturePath, and that copy is uploaded.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				try {
					cameraBitmap = ImageUtil.getSmallBitmap(capturePath, 500, 600);
					// tempPath keeps the old name so the compression reads the original capture
					// and the original can be deleted afterwards.
					final String tempPath = capturePath;
					capturePath = FileUtil.getSaveImageTempFile(); // 输出图片文件时重新生成文件名称
					ImageUtil.saveCompressBitmap(tempPath, capturePath, 500, 600);
					if (cameraBitmap != null) {
						upLoadImgCache(requestCode, capturePath, cameraBitmap);
					}
					// The path is stored only when imagePreferences has been set.
					if (imagePreferences != null) {
						imagePreferences.edit().putString("ImagePath", capturePath).commit();
					}
					// Only the compressed copy at the new capturePath remains; exceptions in this
					// block are printed and otherwise ignored.
					new File(tempPath).delete(); // 删除原文件
				} catch (Exception e) {
					e.printStackTrace();
				}
			} finally {
			}
		} else {
			LogHelper.i("test", getString(R.string.sdcard_is_not_avaliable_write_right_now));
		}
	}

	/**
	 * 相册返回图片
	 * 
	 * @param data
	 */
	public void backShowImageFormAlbum(Intent data) {
		if (data != null) {
			Uri uri;
			uri = Uri.parse(data.getDataString());
			ContentResolver cr = mContext.getContentResolver();
			// The content URI is queried for its orientation column. When the cursor has more than
			// one column, the value in column 1 is taken as the file path.
			Cursor cursor = cr.query(uri, null, null, null, null);

			String path = null;
			String orientation = null;
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						int orientationIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
						orientation = orientationIndex >= 0 ? cursor.getString(orientationIndex) : null;
						path = cursor.getColumnCount() > 1 ? cursor.getString(1) : null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The cursor is closed in finally whatever the read does.
					cursor.close();
				}
			}
			if (cameraBitmap != null) {
				cameraBitmap = null;
			}

			boolean hasSmall = false;
			String tempPath = null;
			// A path under /storage/ or /mnt/sdcard is read directly. Any other result, including
			// no path, decodes the URI into a bitmap and saves it to a temp file, and hasSmall
			// marks that file for deletion after use.
			if (path != null && (path.contains("/storage/") || path.contains("/mnt/sdcard"))) {
			} else {
				try {
					tempPath = FileUtil.getSaveImageTempFile();
					cameraBitmap = FileUtil.decodeUriAsBitmap(mContext, uri);
					ImageUtil.saveImageFile(cameraBitmap, tempPath);
					hasSmall = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Orientation in degrees, 0 when the column is missing or empty.
			int dgree = 0;
			if (orientation != null && !"".equals(orientation)) {
				dgree = Integer.parseInt(orientation);
			}

			// 图片不在本地存储时使用临时文件
			ImageUtil.saveCompressBitmap(tempPath != null ? tempPath : path, capturePath, 500, 600);
			// Compression and loading read the same source. The compressed copy goes to
			// capturePath, the path set when the photo area was tapped, and that file is what gets
			// uploaded.
			cameraBitmap = ImageUtil.getSmallBitmap(tempPath != null ? tempPath : path, 500, 600);

			if (hasSmall) {
				// Deleted only after both reads above, since they use it.
				new File(tempPath).delete();
			}

			// Rotation by the stored orientation: with 90 degrees a 400 by 300 bitmap becomes 300
			// by 400. The rotated bitmap is what setUploadFileName later shows.
			if (dgree != 0 && cameraBitmap != null) {
				Matrix martix = new Matrix();
				int w = cameraBitmap.getWidth();
				int h = cameraBitmap.getHeight();

				martix.setRotate(dgree);
				cameraBitmap = Bitmap.createBitmap(cameraBitmap, 0, 0, w, h, martix, true);
			}
			if (cameraBitmap != null) {
				try {
					upLoadImgCache(requestCode, capturePath, cameraBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns a new bitmap rotated by angle degrees about the origin; the filter flag true smooths
	 * the result.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * 上传图片回调设置文件名称数据
	 * 
	 * @param fileName
	 * @param requestCode
	 */
	private void setUploadFileName(String fileName, int requestCode, Bitmap _bitmap) {
		// Only code 11 stores the name and shows the photo. The view shows the cameraBitmap field
		// rather than the _bitmap argument, and FIT_XY stretches it to fill the frame.
		switch (requestCode) {
		case REQ_WINERY_IMAGE: {
			upload_winery_image = fileName;
			piv_winery_photo_pragress.setVisibility(View.GONE);
			iv_winery_photo_tips.setVisibility(View.GONE);
			// 酒庄
			iv_winery_photo.setImageBitmap(cameraBitmap);
			iv_winery_photo.setScaleType(ImageView.ScaleType.FIT_XY);
			break;
		}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key calls setResultValue, which finishes the screen, and the event is still
		// passed on to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResultValue();
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	// 更新
	private void setResultValue() {
		// After a successful save the caller gets result code 10 with the new winery's country,
		// city, name, image, id and flag. Otherwise the screen finishes without setting a result,
		// so the caller sees RESULT_CANCELED.
		if (isAdd) {
			Intent intent = new Intent();
			// 向调用的activity返回修改后的值
			intent.putExtra("country", result_country);
			intent.putExtra("address", result_address);
			intent.putExtra("winery_name", result_winery_name);
			intent.putExtra("winery_image", result_winery_image);
			intent.putExtra("winery_id", result_winery_id);
			intent.putExtra("flag", flag);
			setResult(10, intent);
		}
		finish();
	}

	private void setCheckTerms(boolean isOn) {

		// Flips the state: passing true turns the box off and passing false turns it on, so
		// callers pass the current isTermsClick.
		if (isOn == true) {
			isTermsClick = false;
			iv_terms_cb.setImageResource(R.drawable.fav_cb_off);
		} else {
			isTermsClick = true;
			iv_terms_cb.setImageResource(R.drawable.fav_cb);
		}
	}

}
