/*
 * Collects a wine's country, grape variety, vintage, alcohol and optional region, then starts
 * decanting. The country comes back from LocationActivity through onActivityResult, while variety
 * and alcohol arrive through dialog callbacks that write the varieties and alcohol fields. On
 * submit, valid checks the required fields. A vintage more than ten years old skips the server and
 * asks to decant with duration "0". Otherwise a loading dialog is shown, the form is posted, and
 * onSuccess reads the decant duration from the JSON reply and asks for confirmation. Both paths
 * end in startDecant, which fills the shared App.mWineBean, broadcasts the decant type and opens
 * MainTabActivity.
 */
package com.calvenex.isommelier.ui.activity.winecloud;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.a.h;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.DecantData;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.LocationActivity;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.ImageUtil;
import com.calvenex.isommelier.util.PopupVintageUtil;
import com.calvenex.isommelier.util.SPUtil;
import com.calvenex.isommelier.util.WineDialogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

/**
 * 描述：推荐
 */
public class ReCommendationActy extends BaseNormalActivity{

	private TextView tv_wine_type;			//	类型
	private TextView tv_wine_country;		//	国家
	TextView tv_wine_varieties;				//	品种
	private TextView tv_wine_vintage;		//	年份
	TextView tv_wine_alcohol;				//	酒精度
	private EditText et_wine_region;		// 	产区
	private Button btn_ok;					//	提交
	private ImageView iv_photo;
	Dialog decantDialog;					//	醒酒dialog
	Dialog dialog;							//	加载dialog
	Dialog customDialog;					// 确认酒是否存放够10年
	
	/**
	 * Set as a side effect of valid() once country and variety pass; submit reads it only after
	 * valid() returns true.
	 */
	private String vintage;
	/**
	 * Sent as the request's type parameter and passed to the alcohol dialog.
	 */
	private String type = "1";				// 1葡萄酒
	String varieties;						// 品种ID
	/**
	 * Both country fields stay null until LocationActivity returns RESULT_OK, and a null
	 * country_name makes valid() fail.
	 */
	private String country_name;
	private String country_id;
	String alcohol;							// 酒精度
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendation);
		initBanner(this, getString(R.string.recommendation_recommendation1));
		
		// Views must be bound before listeners are attached and before init sets the type text and
		// photo.
		bindViews();
		bindListener();
		init();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_wine_country://国家
			Intent intent_location = new Intent(mContext, LocationActivity.class);
			// Request code 1 is the only one started here, but onActivityResult does not check it,
			// so any OK result is treated as a country pick.
			startActivityForResult(intent_location, 1);
			break;
		case R.id.tv_wine_varieties://品种
			WineDialogUtils.showWineGrapeTypeDialog(mContext, new WineDialogUtils.DataCallBack() {
				
				@Override
				public void callBack(final String id, final String name) {
					// The id is kept for the request's wine_varietal_id, and the name is only
					// shown.
					varieties = id;
					tv_wine_varieties.setText(name);
				}
			});
			break;
		case R.id.tv_wine_vintage: // 年份
			new PopupVintageUtil(mContext, tv_wine_vintage, iv_photo).showPopupVintageView();
			break;
		case R.id.tv_wine_alcohol: //酒精度
			// The current alcohol and the type are passed in, and the chosen name, not an id,
			// becomes the alcohol value sent to the server.
			WineDialogUtils.showWineAlcoholDialog(mContext, type, alcohol, new WineDialogUtils.DataCallBack() {
				@Override
				public void callBack(final String id, final String name) {
					alcohol = name;
					tv_wine_alcohol.setText(name);
				}
			});
			break;
		case R.id.btn_ok: //提交
			if(valid()){
				int year = Calendar.getInstance().get(Calendar.YEAR);
				// The vintage text is parsed as a whole year; a gap of 11 years brings up the
				// aged-wine prompt, while a gap of exactly 10 still goes to the server.
				int wYear = Integer.parseInt(vintage);
				// Decant the aged wines
				if((year - wYear) > 10){
					customDecant("0");
				}else{
					// The loading dialog is kept in a field so onSuccess and onFailure can dismiss
					// it.
					dialog = DialogUtil.createLoadingDialog(mContext, null, false);
					dialog.show();
					getWineDecantData();
				}
			}
			break;
		default:
			break;
		}
	}
	
    /**
     * 验证是否为空
     * @return
     */
    private boolean valid(){
		// Checks run in order and only the first missing field is reported; the region is never
		// required, and the vintage field is assigned from the text view along the way.
		boolean valid = false;
		if(country_name == null){
			DialogUtil.showTipErrorDialog(mContext, null, getString(R.string.please_enter_the_country), getString(R.string.ok), null);
		}else if(varieties == null){
			DialogUtil.showTipErrorDialog(mContext, null, getString(R.string.please_enter_the_varieties), getString(R.string.ok), null);
		}else if((vintage = tv_wine_vintage.getText().toString()).equals("")){
			DialogUtil.showTipErrorDialog(mContext, null, getString(R.string.please_enter_the_vintage), getString(R.string.ok), null);
		}else if(alcohol == null){
			DialogUtil.showTipErrorDialog(mContext, null, getString(R.string.please_enter_the_alcohol), getString(R.string.ok), null);
		}else{
			valid = true;
		}
		
		return valid;
	}
    
	/**
	 * 如果酒的vintage大于十年。提示用户是否醒酒
	 * 醒酒提示
	 * @param duration
	 */
	private void customDecant(final String duration){
		// The dialog is held in a field so its own click listener can dismiss it before decanting;
		// "CustomDecant" marks this path in the broadcast's DecantType extra.
		customDialog = DialogUtil.showDecantCustomDialog(mContext, getString(R.string.decant_aged_wine_tips), new View.OnClickListener() {
			
			public void onClick(View v) {
				customDialog.dismiss();
				startDecant(duration, "CustomDecant",getString(R.string.decanting));
			}
		});
	}
	
	/**
	 * bindViews
	 */
	protected void bindViews(){
		tv_wine_type = (TextView) this.findViewById(R.id.tv_wine_type);
		tv_wine_country = (TextView) this.findViewById(R.id.tv_wine_country);
		tv_wine_varieties = (TextView) this.findViewById(R.id.tv_wine_varieties);
		tv_wine_vintage = (TextView) this.findViewById(R.id.tv_wine_vintage);
		tv_wine_alcohol = (TextView) this.findViewById(R.id.tv_wine_alcohol);
		et_wine_region = (EditText) this.findViewById(R.id.et_wine_region);
		btn_ok = (Button) this.findViewById(R.id.btn_ok);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
	}

	/**
	 * bindListener
	 */
	protected void bindListener(){
		tv_wine_country.setOnClickListener(this);
		tv_wine_varieties.setOnClickListener(this);
		tv_wine_vintage.setOnClickListener(this);
		tv_wine_alcohol.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	/**
	 * init
	 */
	protected void init(){
		tv_wine_type.setText(getString(R.string.wine));
		try {
			// Loads the photo whose path is saved under IMAGE_PATH; any exception is only printed,
			// so the screen still opens.
			String imagePath = SPUtil.getInstance().readString("IMAGE_PATH");
			iv_photo.setImageBitmap(ImageUtil.getPathBitmap(imagePath));
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the previously chosen country in place.
		if(resultCode == RESULT_OK){
			country_name = data.getStringExtra("country_name");
			country_id = data.getStringExtra("country_id");
			tv_wine_country.setText(country_name);
		}
	}


	/**
	 * 醒酒
	 * 
	 * @param duration
	 * @param decantType
	 * @param wineName
	 */
	final void startDecant(String duration, String decantType, String wineName) {
		// While the App-wide decant flag is set, only a warning is shown, and neither the bean nor
		// the broadcast is touched.
		if (App.IS_WINE_DECANT) {
			DialogUtil.showWarnDialog(
					mContext,
					mContext.getString(R.string.Notice),
					mContext.getString(R.string.Decanting),
					mContext.getString(R.string.okay));
		} else {
			Intent ii = new Intent();
			// Duration, vintage text and names are written into the shared bean before the
			// broadcast is sent, and wyearid is emptied each time.
			App.mWineBean.duration = duration;
			App.mWineBean.wYear = tv_wine_vintage.getText().toString();
			App.mWineBean.wyearid = "";
			App.mWineBean.wineName = wineName;
			App.mWineBean.uploadWineName = getString(R.string.Decant);
			ii.setAction("com.calvenex.decant");
			ii.putExtra("DecantType", decantType);//CustomDecant  or  Decant
			ii.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			mContext.sendBroadcast(ii);
			// MainTabActivity is started only after the broadcast has been sent.
			mContext.startActivity(new Intent(mContext, MainTabActivity.class));
		}
	}
	
	/**
	 * getWineDecantData
	 */
	private void getWineDecantData(){
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("type", type));
		pairs.add(new BasicNameValuePair("language_code", App.Accept_Language));
		pairs.add(new BasicNameValuePair("type", type));
		// Country name and id are joined with a hyphen, so name France with id 7 is sent as
		// France-7.
		pairs.add(new BasicNameValuePair("country", country_name + "-" + country_id));
		// The region is sent exactly as typed and may be empty.
		pairs.add(new BasicNameValuePair("appellation", et_wine_region.getText().toString()));
		pairs.add(new BasicNameValuePair("wine_varietal_id", varieties));
		pairs.add(new BasicNameValuePair("alcohol", alcohol));
		pairs.add(new BasicNameValuePair("vintage", vintage));
		doApiRequest("http://api.winecloud.example/v4/Api/App/getWineDecantData", pairs, "POST", mRsphandler);
	}
	
	h mRsphandler = new h(){
		@Override
		public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
			// The loading dialog is dismissed first so it closes on every outcome, including an
			// unparsable reply.
			dialog.dismiss();
			logMsg("test", new String(responseBody));
			Gson gson = new Gson();
			String str = new String(responseBody);
			Type type = new TypeToken<DecantData>() {
			}.getType();
			DecantData data;
			try {
				// A malformed body is caught and treated like a missing payload.
				data = gson.fromJson(str, type);
			} catch (JsonParseException e) {
				data = null;
			}
			// A null parse result and a reply without a data object both count as a server failure
			// and end the flow here.
			if (data == null || data.getData() == null) {
				DialogUtil.showTipErrorDialog(mContext,
						null,
						getString(R.string.the_request_to_server_has_failed),
						getString(R.string.ok),
						null);
				return;
			}
			// The server's decant data string becomes the duration passed to startDecant once the
			// user taps yes.
			final String decantData = data.getData().getDecantData();
			decantDialog = DialogUtil.showDecantConfirmDialog(mContext,
				null, null,
				getString(R.string.no),
				null,
				getString(R.string.yes),
				new View.OnClickListener() {
					public void onClick(View v) {
						decantDialog.dismiss();
						startDecant(decantData, "Decant",getString(R.string.decanting));
				}
			});
		}

		@Override
		public void onFailure(final int statusCode, final Header[] headers,
				final byte[] responseBody, final Throwable error) {
			// Any request failure closes the loading dialog and shows the same server-failure tip
			// as an unusable reply.
			dialog.dismiss();
			DialogUtil.showTipErrorDialog(mContext,
					null,
					getString(R.string.the_request_to_server_has_failed),
					getString(R.string.ok),
					null);
		}
	};
	
	
}
