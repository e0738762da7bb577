/*
 * Lists WineInfo entries for one winery screen, each row showing the winery name, a joined
 * location, the wine name, the colour and two images. The caller supplies data through
 * setDecant_list, which also redraws the list. Each bound row builds a small WineInfo copy holding
 * the wine name, vintage, vintage id and a duration of "0", and its decant area hands that copy to
 * DecantHandle. Tapping anywhere else on the row opens the wine detail screen with the wine,
 * vintage, winery and language ids from the entry.
 */
package com.calvenex.isommelier.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.WineInfo;
import com.calvenex.isommelier.ui.activity.winecloud.WineSearchDetailActy;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DecantHandle;

import java.util.List;

public class MyFragmentMyWineryWineListAdapter extends BaseAdapter
{
	/**
	 * Null means no rows: getCount returns 0 and getItem returns null.
	 */
	private List<WineInfo> decant_list;

	public List<WineInfo> getDecant_list()
	{
		return decant_list;
	}

	public void setDecant_list(List<WineInfo> decant_list)
	{
		this.decant_list = decant_list;
		// Redraws the list right away with the newly set entries.
		this.notifyDataSetChanged();
	}

	private HolderView holderView = null;

	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions optionsWinery;
	DisplayImageOptions optionsWine;

	Context mContext;

	public MyFragmentMyWineryWineListAdapter(Context mContext,
			PullToRefreshListView view)
	{
		// Any Context works for inflating. The same Context is later used to start the detail
		// activity and to build DecantHandle.
		inflater = LayoutInflater.from(mContext);
		this.mContext = mContext;

		// Winery and wine images each get their own default drawable for loading, empty URI and
		// failure, cached in memory and on disk.
		optionsWinery = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default_winery)
				.showImageForEmptyUri(R.drawable.img_default_winery).showImageOnFail(R.drawable.img_default_winery)
				.cacheInMemory(true).cacheOnDisk(true).build();
		optionsWine = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default_wine)
				.showImageForEmptyUri(R.drawable.img_default_wine).showImageOnFail(R.drawable.img_default_wine)
				.cacheInMemory(true).cacheOnDisk(true).build();

	}

	@Override
	public int getCount()
	{
		return decant_list == null ? 0 : decant_list.size();
	}

	@Override
	public WineInfo getItem(int position)
	{
		return decant_list == null ? null : decant_list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// View-holder step: new rows are inflated and their child views stored in the tag; reused
		// rows get them back from the tag.
		holderView = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.items_my_favorite_wine, null);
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
			holderView.tv_decant_druntion = (TextView) convertView
					.findViewById(R.id.tv_decant_druntion);
			holderView.iv_wine = (ImageView) convertView
					.findViewById(R.id.iv_wine);
			holderView.iv_winery = (ImageView) convertView
					.findViewById(R.id.iv_winery);
			holderView.ll_decant = (LinearLayout) convertView
					.findViewById(R.id.ll_decant);
			convertView.setTag(holderView);
		}
		else
		{
			holderView = (HolderView) convertView.getTag();
		}
		// A fresh object on every bind, filled only with what the decant action needs, and
		// captured by that row's decant listener.
		final WineInfo info = new WineInfo();
		final WineInfo item = getItem(position);
		if (item != null)
		{
			String winery_name = item.getWinery_name();
			holderView.tv_winery_name.setText(winery_name);

			// Same joining rule as the favourite-winery list, but missing values are judged by
			// BaseUtil.isNull. Address "Rioja" plus country "Spain" shows "Rioja,Spain"; a missing
			// address shows just the country; both missing shows "".
			String winery_address = item.getAddress();
			String winery_sub_address = item.getCountry();
			if (!BaseUtil.isNull(winery_address)
					&& !BaseUtil.isNull(winery_sub_address))
				winery_address = winery_address + "," + winery_sub_address;
			else if (BaseUtil.isNull(winery_address))
			{
				if (!BaseUtil.isNull(winery_sub_address))
					winery_address = winery_sub_address;
				else
					winery_address = "";
			}
			holderView.tv_winery_location.setText(winery_address);

			String wine_name = item.getWine_name();
			holderView.tv_wine_name.setText(wine_name);
			info.setWine_name(wine_name);

			String vintage = item.getVintage();
			String color = item.getColor();
			// Only the colour is shown here; the vintage goes into the decant copy and is not
			// displayed.
			holderView.tv_vintage_and_color.setText(color);
			info.setVintage(vintage);

			// Decanting from this list always starts with a duration of "0" and the entry's
			// vintage id.
			info.setDuration("0");
			info.setVintage_id(item.getVintage_id());

			holderView.ll_decant.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Each tap creates a new DecantHandle over the same captured copy and calls
					// init on it.
					new DecantHandle(mContext, info).init();
				}
			});

			String icon_url = null;
			// The placeholder is set first so a reused row does not show the last entry's picture
			// while the new one loads.
			holderView.iv_winery.setImageResource(R.drawable.img_default_winery);
			icon_url = item.getImage();
			imageLoader.displayImage(icon_url, holderView.iv_winery, optionsWinery);

			holderView.iv_wine.setImageResource(R.drawable.img_default_wine);
			icon_url = item.getImage();
			imageLoader.displayImage(icon_url, holderView.iv_wine, optionsWine);

		}
		// The row opens the detail screen with the stored ids. api_url is sent empty, and duration
		// comes from the entry itself, not the "0" used for decanting.
		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("wine_id", item.getWine_id());
				intent.putExtra("vintage_id", item.getVintage_id());
				intent.putExtra("api_url", "");
				intent.putExtra("duration", item.getDuration());
				intent.putExtra("winery_id", item.getWinery_id());
				intent.putExtra("language_code", item.getLanguage_code());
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
		TextView tv_decant_druntion;
		ImageView iv_winery;
		ImageView iv_wine;
		LinearLayout ll_decant;
	}

}
