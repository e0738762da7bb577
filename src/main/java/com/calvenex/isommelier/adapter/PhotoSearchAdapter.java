/*
 * Shows camera-search results inside PhotoSearchActy. Each row shows chateau, wine name, year, a
 * formatted sobering time, and winery and wine images. Tapping the decant button copies that row's
 * name, year and year id into decantData and opens a loading dialog. It then runs getDecantTime,
 * which checks the network and posts the wine id through the activity's doApiRequest. When that
 * succeeds, the body is decoded as UTF-8 and parsed into SearchData, and the first wine found is
 * flagged with setSearch(true) and passed to DecantHandle. Tapping the row itself opens the wine
 * detail screen.
 */
package com.calvenex.isommelier.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.b.a.a.h;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.CameraSearchData;
import com.calvenex.isommelier.bean.SearchData;
import com.calvenex.isommelier.bean.WineInfo;
import com.calvenex.isommelier.ui.activity.winecloud.PhotoSearchActy;
import com.calvenex.isommelier.ui.activity.winecloud.WineSearchDetailActy;
import com.calvenex.isommelier.util.DecantHandle;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.WineUtils;
import com.calvenex.isommelier.view.RoundImageView;

import org.apache.http.Header;

import java.lang.reflect.Type;
import java.util.List;

public class PhotoSearchAdapter extends BaseAdapter
{
	/**
	 * Results set through setData; when null, getCount returns 0 and getItem returns null.
	 */
	private List<CameraSearchData.Data> datas;

	public void setData(List<CameraSearchData.Data> data)
	{
		this.datas = data;
		this.notifyDataSetChanged();
	}

	private DisplayImageOptions wineryOptions;
	private DisplayImageOptions wineOptions;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private HolderView holderView = null;
	PhotoSearchActy mContext;
	/**
	 * Replaced on each decant-button tap with the name, year and year id of the tapped row.
	 */
	WineInfo decantData;

	private LayoutInflater inflater;

	public PhotoSearchAdapter(PhotoSearchActy mContext,
			PullToRefreshListView pulllist)
	{
		// The activity is kept as the concrete PhotoSearchActy because its loading dialog, alert
		// and request methods are called later.
		inflater = LayoutInflater.from(mContext);
		this.mContext = mContext;

		wineOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default_wine)
				.showImageForEmptyUri(R.drawable.img_default_wine).showImageOnFail(R.drawable.img_default_wine)
				.cacheInMemory(true).cacheOnDisk(true).build();
		wineryOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default_winery)
				.showImageForEmptyUri(R.drawable.img_default_winery).showImageOnFail(R.drawable.img_default_winery)
				.cacheInMemory(true).cacheOnDisk(true).build();

	}

	@Override
	public int getCount()
	{
		return datas == null ? 0 : datas.size();
	}

	@Override
	public CameraSearchData.Data getItem(int position)
	{
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Standard view holder: inflate and look up children once per new row, then read them back
		// from the tag on reuse.
		holderView = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.items_wine, null);
			holderView = new HolderView();
			holderView.tv_winery_name = (TextView) convertView
					.findViewById(R.id.tv_winery_name);
			holderView.tv_winery_name = (TextView) convertView
					.findViewById(R.id.tv_winery_name);
			holderView.tv_winery_location = (TextView) convertView
					.findViewById(R.id.tv_country_and_location);
			holderView.tv_wine_name = (TextView) convertView
					.findViewById(R.id.tv_wine_name);
			holderView.tv_vintage_and_color = (TextView) convertView
					.findViewById(R.id.tv_vintage_and_color);
			holderView.tv_device_id = (TextView) convertView
					.findViewById(R.id.tv_device_id);
			holderView.tv_decant_druntion = (TextView) convertView
					.findViewById(R.id.tv_decant_druntion);
			holderView.iv_wine = (ImageView) convertView
					.findViewById(R.id.iv_wine);
			holderView.iv_winery = (RoundImageView) convertView
					.findViewById(R.id.iv_winery);
			holderView.ly_decant_btn = (LinearLayout) convertView
					.findViewById(R.id.ly_decant_btn);
			holderView.ly_select_vintage = (LinearLayout) convertView
					.findViewById(R.id.ly_select_vintage);
			holderView.tv_select_vintage = (TextView) convertView
					.findViewById(R.id.tv_select_vintage);
			convertView.setTag(holderView);
		}
		else
		{
			holderView = (HolderView) convertView.getTag();
		}
		final CameraSearchData.Data item = getItem(position);

		if (item != null)
		{
			String winery_name = item.getChateau();
			holderView.tv_winery_name.setText(winery_name);

			String wine_name = item.getWine_name();
			holderView.tv_wine_name.setText(wine_name);

			String vintage = item.getYear();
			holderView.tv_vintage_and_color.setText(vintage);

			String duration = item.getSobertime();
			// The raw sobertime value goes through WineUtils.setWineDuration with the activity
			// context to get the text that is shown.
			holderView.tv_decant_druntion.setText(WineUtils.setWineDuration(
					duration, mContext));

			String icon_url = null;
			icon_url = item.getWinery_image();
			// A null or blank URL is sent to the loader as null, so it shows the empty-URI
			// drawable and replaces any image left on a reused row.
			if (icon_url != null && !icon_url.trim().equals(""))
			{
				imageLoader.displayImage(icon_url, holderView.iv_winery, wineryOptions);
			}
			else
			{
				imageLoader.displayImage(null, holderView.iv_winery, wineryOptions);
			}

			icon_url = item.getDisimgs();
			if (icon_url != null && !icon_url.trim().equals(""))
			{
				imageLoader.displayImage(icon_url, holderView.iv_wine, wineOptions);
			}
			else
			{
				imageLoader.displayImage(null, holderView.iv_wine, wineOptions);
			}
		}

		// The dialog opens before the request. It is closed if the network is down, on request
		// failure, and once the response has been parsed.
		holderView.ly_decant_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				decantData = new WineInfo();
				decantData.setWine_name(item.getWine_name());
				decantData.setVintage(item.getYear());
				decantData.setVintage_id(item.getYearid());
				mContext.showLoadingDialog(mContext
						.getString(R.string.loading));
				// Only the wine id goes to the server; the name, year and year id stay in
				// decantData.
				getDecantTime(item.getWine_id());
			}
		});

		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("wine_id", item.getWine_id());
				intent.putExtra("vintage_id", item.getYearid());
				intent.putExtra("api_url", item.getApi_url());
				intent.putExtra("winery_id", item.getWinery_id());
				intent.putExtra("language_code", item.getLan());
				// The detail screen gets this result's api_url and sobertime, together with its
				// ids and language.
				intent.putExtra("duration", item.getSobertime());
				intent.setClass(mContext, WineSearchDetailActy.class);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	class HolderView
	{
		TextView tv_winery_name;
		TextView tv_winery_location;
		TextView tv_wine_name;
		TextView tv_vintage_and_color;
		TextView tv_device_id;
		TextView tv_decant_druntion;
		RoundImageView iv_winery;
		ImageView iv_wine;
		LinearLayout ly_decant_btn;
		LinearLayout ly_select_vintage;
		TextView tv_select_vintage;
	}

	/**
	 * Entry point for the decant lookup; it needs the loading dialog to be open already, since it
	 * closes it on the no-network path.
	 */
	final void getDecantTime(String wineid)
	{

		if (!NetUtil.isNetConnetced(mContext))
		{
			// Without a connection no request is sent: the dialog closes and an error alert with a
			// single OK button appears.
			mContext.closeLoadingDialog();
			String des = mContext.getString(R.string.network_is_disconnected);
			String btn1 = mContext.getString(R.string.ok);
			mContext.ShowSweetErrorAlertDialog(null, des, btn1);
		}
		else
		{
			RequestParams requestParams = new RequestParams();
			// The single wine id is sent under the "wineIds" key.
			requestParams.put("wineIds", wineid);

			mContext.doApiRequest(
					"http://api.vendor.example/v4/Api/App/searchWine", requestParams,
					"POST", mRsphandlerGetDecantTime);
		}
	}

	/**
	 * Callbacks that getDecantTime passes to doApiRequest for the lookup response.
	 */
	h mRsphandlerGetDecantTime = new h()
	{
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] res)
		{
			String entity = null;
			try
			{
				// If decoding fails, entity stays null and handlerData is not called.
				entity = new String(res, "UTF-8");

			} catch (Exception e)
			{

				e.printStackTrace();
			}
			if (entity != null)
			{
				handlerData(entity);
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable error)
		{
			// A failed request just closes the dialog and shows no message.
			mContext.closeLoadingDialog();
		}

	};

	final void handlerData(String str)
	{

		LogHelper.i("test", "SearchPhoto==" + str);
		if (str != null)
		{
			Gson gson = new Gson();
			// The type token tells Gson to build a SearchData from the JSON text.
			Type type = new TypeToken<SearchData>()
			{
			}.getType();
			try
			{
				SearchData jsonData = gson.fromJson(str, type);

				// The dialog is closed as soon as parsing succeeds, before decanting starts.
				mContext.closeLoadingDialog();

				// Start decanting with the first search result
				WineInfo wineinfo = jsonData.getData().get(0);

				wineinfo.setSearch(true);

				new DecantHandle(mContext, wineinfo).init();

			} catch (Exception e)
			{
				// Malformed JSON, a null data list or an empty one (get(0) throws) all end here.
				// The dialog is closed here as well, because the earlier close may not have been
				// reached.
				e.printStackTrace();
				mContext.closeLoadingDialog();
			}

		}

	}

}
