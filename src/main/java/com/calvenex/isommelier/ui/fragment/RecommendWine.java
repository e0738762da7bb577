/*
 * Collects a wine's country, grape variety, vintage, alcohol level and optional region, checks
 * them, and asks the server for a decanting duration that is shown in tv_recommend. The variety
 * list is fetched when the fragment is created, kept in weightVarietal and cached through SPUtil.
 * If that fetch fails, the cached JSON is loaded instead. The country comes back from
 * LocationActivity through onActivityResult, while the vintage is read from the text that the
 * vintage popup writes. Wines more than ten years old get an aged-wine tip instead of a request,
 * and startDecant fills the shared App.mWineBean before it broadcasts a decant action.
 */
package com.calvenex.isommelier.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.b.a.a.h;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.DecantData;
import com.calvenex.isommelier.bean.WeightVarietal;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.common.ISommelierAPI;
import com.calvenex.isommelier.ui.BaseFragment;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.LocationActivity;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.PopupVintageUtil;
import com.calvenex.isommelier.util.SPUtil;
import com.calvenex.isommelier.util.WineDialogUtils;
import com.calvenex.isommelier.util.WineUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

public class RecommendWine extends BaseFragment {
	
	private View view;
	private TextView tv_wine_country;//国家
	TextView tv_wine_varieties;//品种
	private TextView tv_wine_vintage;//年份
	TextView tv_wine_alcohol;//酒精度
	private EditText et_wine_region;
	TextView tv_recommend;//出现醒酒的
	private Button btn_ok;
	private String country_name;//国家名字
	private String country_id;//国家id
	private String vintage;//年份
	String varieties;//品种
	String alcohol;//酒精度
	/**
	 * Sent as the "type" request parameter and also passed to the alcohol dialog, so both use the
	 * same value.
	 */
	private String type="1";
	Dialog customDialog;
	Dialog dialog;
	
	public static RecommendWine newInstance() {
		RecommendWine fragment = new RecommendWine();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWeightVarietal();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is kept and reused on later onCreateView calls, but the views are
		// looked up and the click listeners set again each time.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_recommendation_wine,container, false);
		}
		tv_wine_country = (TextView) view.findViewById(R.id.tv_wine_country);
		tv_wine_varieties = (TextView) view.findViewById(R.id.tv_wine_varieties);
		tv_wine_vintage = (TextView) view.findViewById(R.id.tv_wine_vintage);
		tv_wine_alcohol = (TextView) view.findViewById(R.id.tv_wine_alcohol);
		et_wine_region = (EditText) view.findViewById(R.id.et_wine_region);
		tv_recommend = (TextView) view.findViewById(R.id.tv_recommend);
		btn_ok = (Button) view.findViewById(R.id.btn_ok);

		tv_wine_country.setOnClickListener(this);
		tv_wine_varieties.setOnClickListener(this);
		tv_wine_vintage.setOnClickListener(this);
		tv_wine_alcohol.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		// Inflate the layout for this fragment
		return view;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok://确定
				if(valid()){
					// valid() has just copied the vintage text into vintage, and parseInt expects
					// it to be numeric. A vintage 11 years before the current year gives 11 > 10,
					// so only the tip is shown and no request is sent. A vintage exactly 10 years
					// old still goes to the server.
					if ((Calendar.getInstance().get(Calendar.YEAR)-Integer.parseInt(vintage))>10) {
						tv_recommend.setText(R.string.decant_aged_wine_tips);
						return;
					}
					// This loading dialog is dismissed by mRsphandler on both success and failure.
					dialog = DialogUtil.createLoadingDialog(mContext, null, false);
					dialog.show();
					getWineDecantData();
				}
				break;
			case R.id.tv_wine_country://点击国家
				Intent intent = new Intent(mContext, LocationActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.tv_wine_varieties://点击品种
				// If the list is not loaded yet (still pending, or both the network and the cache
				// failed), a tap only starts another fetch, and the user must tap again once it
				// arrives.
				if (weightVarietal==null) {
					getWeightVarietal();
					return;
				}
				WineDialogUtils.showWineGrapeTypeDialog(mContext, weightVarietal,
						new WineDialogUtils.DataCallBack() {
					@Override
					public void callBack(String id, String name) {
						// The id is stored, not the name, and is sent as wine_varietal_weight.
						varieties=id;
						tv_wine_varieties.setText(name);
					}
				});
				break;
			case R.id.tv_wine_vintage://点击年份
				// The popup writes into tv_wine_vintage, and valid() later reads that text into
				// vintage.
				new PopupVintageUtil(mContext,
						tv_wine_vintage, tv_wine_country).showPopupVintageView();
				break;
			case R.id.tv_wine_alcohol://点击酒精度
				WineDialogUtils.showWineAlcoholDialog(mContext, type,alcohol, new WineDialogUtils.DataCallBack() {
					@Override
					public void callBack(String id, String name) {
						// The display name is stored and sent as the alcohol parameter.
						alcohol=name;
						tv_wine_alcohol.setText(name);
					}
				});
				break;
			default:
				break;
		}
	}
	
	/**
	 * Checks run in order, and the first missing value shows its error dialog, so at most one
	 * dialog appears. An empty vintage text counts as missing. As a side effect, vintage is
	 * assigned from the text field, and both the age check and the request rely on this.
	 */
	private boolean valid() {
		boolean valid = false;
		if (country_name == null) {
			DialogUtil.showTipErrorDialog(mContext, null,getString(R.string.please_enter_the_country), getString(R.string.ok), null);
		} else if (varieties==null) {
			DialogUtil.showTipErrorDialog(mContext, null,getString(R.string.please_enter_the_varieties), getString(R.string.ok), null);
		} else if ((vintage= tv_wine_vintage.getText().toString()).equals("")) {
			DialogUtil.showTipErrorDialog(mContext, null,getString(R.string.please_enter_the_vintage), getString(R.string.ok), null);
		} else if (alcohol==null) {
			DialogUtil.showTipErrorDialog(mContext, null,getString(R.string.please_enter_the_alcohol), getString(R.string.ok), null);
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * On confirm, the dialog is dismissed first and then startDecant runs with the "CustomDecant"
	 * type and the decanting label.
	 */
	private void customDecant(final String duration) {
		customDialog = DialogUtil.showDecantCustomDialog(mContext,
				getString(R.string.decant_aged_wine_tips),
				new View.OnClickListener() {
					@Override
					public void onClick(View v){
						customDialog.dismiss();
						startDecant(duration, "CustomDecant", getString(R.string.decanting));
					}
				});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK copies the result, so a cancelled pick keeps the previous country. The
		// request code is not checked.
		if (resultCode == Activity.RESULT_OK) {
			country_name=data.getStringExtra("country_name");
			country_id=data.getStringExtra("country_id");
			tv_wine_country.setText(country_name);
		}
	}
	
	final void startDecant(String duration, String decantType, String wineName) {
		// While a decant is already flagged as running, only a warning is shown and nothing is
		// changed.
		if (App.IS_WINE_DECANT) {
			DialogUtil.showWarnDialog(mContext, mContext.getString(R.string.Notice),
					mContext.getString(R.string.Decanting), mContext.getString(R.string.okay));
		} else {
			Intent intent = new Intent();
			// The shared bean is filled before the broadcast so that whatever receives it can read
			// these values. wyearid is cleared because only the typed vintage text is known here.
			App.mWineBean.duration = duration;
			App.mWineBean.wYear = tv_wine_vintage.getText().toString();
			App.mWineBean.wyearid = "";
			App.mWineBean.wineName = wineName;
			App.mWineBean.uploadWineName = getString(R.string.Decant);
			intent.setAction("com.calvenex.decant");
			intent.putExtra("DecantType", decantType);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			mContext.sendBroadcast(intent);
			mContext.startActivity(new Intent(mContext,MainTabActivity.class));
		}
	}

	WeightVarietal weightVarietal;
	
	h mRsphandler = new h() {
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// The dialog is dismissed before parsing, so it closes even when parsing throws.
			dialog.dismiss();
			logMsg("test", new String(responseBody));
			try {
				String json = new String(responseBody);
				Gson gson = new Gson();
				Type type = new TypeToken<DecantData>() {}.getType();
				DecantData decantData = gson.fromJson(json, type);
				// A missing data object or field throws here and ends in the generic error dialog.
				final String duration=decantData.getData().getDecantData();
				tv_recommend.setText(WineUtils.setWineDuration(duration,mContext));
			} catch (Exception e) {
				DialogUtil.showTipErrorDialog(mContext, null,
						getString(R.string.the_request_to_server_has_failed),
						getString(R.string.ok), null);
			}
		};

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			dialog.dismiss();
			DialogUtil.showTipErrorDialog(mContext, null,
					getString(R.string.the_request_to_server_has_failed),
					getString(R.string.ok), null);
		}
	};
	
	h mRhandler = new h() {
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			try {
				logMsg("test", new String(responseBody));
				String json = new String(responseBody);
				Gson gson = new Gson();
				Type type = new TypeToken<WeightVarietal>() {}.getType();
				// The cache is written only after the JSON parses. If parsing fails, the exception
				// is swallowed, weightVarietal keeps its old value and the cache is left
				// unchanged.
				weightVarietal = gson.fromJson(json, type);
				SPUtil.getInstance().writeString("WeightVarietal", json);
			} catch (Exception e) {
				
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Falls back to the last JSON that parsed. If nothing is cached, weightVarietal stays
			// null and the next tap on the variety field retries.
			String  json= SPUtil.getInstance().readString("WeightVarietal");
			if (json!=null) {
				Gson gson = new Gson();
				Type type = new TypeToken<WeightVarietal>() {}.getType();
				weightVarietal = gson.fromJson(json, type);
			}
		}
	};
	
	private void getWineDecantData() {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("language_code", App.Accept_Language));
		list.add(new BasicNameValuePair("type",type));
		// The country is sent by display name.
		list.add(new BasicNameValuePair("country",country_name));
		list.add(new BasicNameValuePair("appellation",et_wine_region.getText().toString()));
		list.add(new BasicNameValuePair("wine_varietal_weight",varieties));
		list.add(new BasicNameValuePair("alcohol",alcohol));
		list.add(new BasicNameValuePair("vintage",vintage));
		doApiRequest("http://api.vendor.example/v4/Api/App/getWineDecantData", list, "POST", mRsphandler);
		// The previous recommendation is cleared, and mRsphandler fills it again once the response
		// is parsed.
		tv_recommend.setText(null);
	}
	
	private void getWeightVarietal() {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("language_code", App.Accept_Language));
		doApiRequest(ISommelierAPI.API_getWeightVarietal, list, "POST",mRhandler);
	}
}
