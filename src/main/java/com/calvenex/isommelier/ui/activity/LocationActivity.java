/*
 * Shows a list of countries and returns the tapped one to the calling activity as a result.
 * onCreate binds the list view before init runs, because init may fill it at once from the session
 * cache through showCountries. Only when nothing is cached does init show a loading dialog and
 * POST the language code. countryHandler then closes the dialog, parses the reply, caches the list
 * and fills the view. countries is the shared list: showCountries builds the visible names from it
 * in order, and onItemClick reads the tapped row back from it by position.
 */
package com.calvenex.isommelier.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.b.a.a.h;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.CountryInfo;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.common.ISommelierAPI;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.ObjectUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

/**
 * Country picker. The list comes from the cloud's getCountry and is cached with
 * ObjectUtil.countryInfoSaveSession. A tap returns RESULT_OK with "country_name" and "country_id".
 */
public class LocationActivity extends BaseNormalActivity implements AdapterView.OnItemClickListener {

	private ListView lv_country;
	/**
	 * Row positions in the list view match indexes here because showCountries adds one name per
	 * entry, in list order.
	 */
	private List<CountryInfo> countries;
	/**
	 * Set only on the network path in init, and the callbacks that dismiss it come only from the
	 * request sent in that branch.
	 */
	private Dialog loadingDialog;

	/** getCountry reply: {"status","msg","data":[{"country_id","country_name"}]}. */
	static class CountryListData {
		String status;
		String msg;
		List<CountryInfo> data;
	}

	h countryHandler = new h() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			loadingDialog.dismiss();
			try {
				// The body becomes text in the platform default charset. An empty body makes Gson
				// return null, so reading result.status throws and ends in the catch below.
				CountryListData result = new Gson().fromJson(new String(responseBody), CountryListData.class);
				// status is compared as the string "200". Any other value, or a null data array,
				// shows the server's msg and leaves the list unchanged.
				if ("200".equals(result.status) && result.data != null) {
					countries = result.data;
					// Caching here lets the next visit skip the request, since init shows a cached
					// list directly.
					ObjectUtil.countryInfoSaveSession(countries, mContext);
					showCountries();
				} else {
					DialogUtil.showTextToast(result.msg, mContext);
				}
			} catch (Exception e) {
				LogHelper.i("LocationActivity", "getCountry: " + e);
				DialogUtil.showTextToast(getString(R.string.server_err), mContext);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			loadingDialog.dismiss();
			DialogUtil.showTextToast(getString(R.string.network_error), mContext);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		bindViews();
		bindListener();
		init();
		initBanner(this, getString(R.string.ui_location_title));
	}

	@Override
	protected void bindViews() {
		lv_country = (ListView) findViewById(R.id.lv_country);
	}

	@Override
	protected void bindListener() {
		lv_country.setOnItemClickListener(this);
	}

	@Override
	protected void init() {
		// A null result means nothing is cached yet, which sends init to the network branch.
		countries = ObjectUtil.countryInfoReadSession(mContext);
		if (countries != null) {
			showCountries();
		} else {
			loadingDialog = DialogUtil.createLoadingDialog(mContext, getString(R.string.loading), true);
			loadingDialog.show();
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("language_code", App.Accept_Language));
			doApiRequest(ISommelierAPI.API_GETCOUNTRY, params, "POST", countryHandler);
		}
	}

	final void showCountries() {
		List<String> names = new ArrayList<String>();
		for (CountryInfo country : countries) {
			names.add(country.getCountry_name());
		}
		lv_country.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CountryInfo country = countries.get(position);
		Intent data = new Intent();
		data.putExtra("country_name", country.getCountry_name());
		data.putExtra("country_id", country.getCountry_id());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
	}
}
