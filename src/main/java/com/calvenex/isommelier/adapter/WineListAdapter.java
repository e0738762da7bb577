/*
 * Fills each row of the wine list screen with a wine's winery name, location, wine name, colour
 * and two images, and gives each row a delete control. setData hands in the list and refreshes the
 * view. The list view then pulls rows through getCount, getItem and getView, reusing recycled rows
 * through the HolderView tag. A delete tap first checks the App instance and its user, and opens
 * Login if either is null. Otherwise it asks the WineList activity to handle deleting that wine at
 * that position.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.WineInfo;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.activity.profile.Login;
import com.calvenex.isommelier.ui.activity.winery.WineList;
import com.calvenex.isommelier.util.BaseUtil;

import java.util.List;

public class WineListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<WineInfo> data;

	/**
	 * Reassigned in every getView call, so it only holds the holder of the row being bound.
	 */
	private HolderView holderView = null;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Typed as WineList rather than a plain Context because delete taps call its showDeleteWine.
	 */
	WineList mContext;

	DisplayImageOptions optionsWinery;
	DisplayImageOptions optionsWine;

	/**
	 * Caches the row's child views after inflation, so recycled rows skip findViewById.
	 */
	class HolderView {
		TextView tv_winery_name;

		TextView tv_winery_location;

		TextView tv_wine_name;

		TextView tv_vintage_and_color;

		TextView tv_decant_druntion;

		ImageView iv_wine;

		ImageView iv_winery;

		LinearLayout ll_delete;
	}

	public WineListAdapter(WineList context, PullToRefreshListView listView) {

		inflater = LayoutInflater.from(context);

		this.mContext = context;

		// loading, empty-uri and failure images, cached in memory and on disc
		optionsWinery = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_winery)
				.showImageForEmptyUri(R.drawable.img_default_winery)
				.showImageOnFail(R.drawable.img_default_winery)
				.cacheInMemory(true).cacheOnDisk(true).build();

		optionsWine = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_wine)
				.showImageForEmptyUri(R.drawable.img_default_wine)
				.showImageOnFail(R.drawable.img_default_wine).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	/**
	 * Keeps the given list reference and redraws; a null list yields zero rows through getCount.
	 */
	public void setData(List<WineInfo> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public WineInfo getItem(int position) {
		// When data is null every position gives null, which getView treats as a row with nothing
		// to fill.
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		holderView = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.items_wine_list, null);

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

			holderView.iv_wine = (ImageView) convertView
					.findViewById(R.id.iv_wine);
			holderView.iv_winery = (ImageView) convertView
					.findViewById(R.id.iv_winery);

			holderView.ll_delete = (LinearLayout) convertView
					.findViewById(R.id.ll_delete);

			// The tag lets a recycled view hand back its holder in the else branch.
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		// A null item skips the whole fill, so a recycled row keeps whatever it last showed.
		final WineInfo item = getItem(position);

		if (null != item) {
			String name = item.getWinery_name();

			holderView.tv_winery_name.setText(name);

			String location = item.getAddress();
			String country = item.getCountry();

			String location_and_country = location;

			// The location and country are joined when neither is blank by BaseUtil.isNull, e.g.
			// "Napa" and "USA" give "Napa,USA". A blank location falls back to the country or to
			// "". A blank country leaves the location alone.
			if (!BaseUtil.isNull(location) && !BaseUtil.isNull(country)) {
				location_and_country = location + "," + country;
			} else {
				if (BaseUtil.isNull(location)) {
					location_and_country = BaseUtil.isNull(country) ? ""
							: country;
				}
			}

			holderView.tv_winery_location.setText(location_and_country);

			String wine_name = item.getWine_name();

			holderView.tv_wine_name.setText(wine_name);

			String vintage = item.getVintage();

			String color = item.getColor();

			// This field gets the colour alone, e.g. "Red", with no vintage before it.
			holderView.tv_vintage_and_color.setText(color);

			// The listener captures the final position and item, so a recycled row acts on the
			// wine it was last bound to.
			holderView.ll_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					App app = App.getInstance();
					if (null == app) {
						mContext.startActivity(new Intent(mContext,
								Login.class));
					} else {
						// A missing App instance and a missing user both lead to Login; only with
						// a user present is showDeleteWine called, with the row position and the
						// wine id.
						if (null == app.getUser_2()) {
							mContext.startActivity(new Intent(mContext,
									Login.class));
						} else {
							String wine_id = item.getWine_id();
							mContext.showDeleteWine(position, wine_id, app);
						}
					}
				}
			});

			// Resetting to the default image stops a recycled row from flashing the previous
			// picture while the new one loads.
			holderView.iv_winery.setImageResource(R.drawable.img_default_winery);
			String picUrl = item.getWineryImage();
			imageLoader.displayImage(picUrl, holderView.iv_winery,
					optionsWinery);

			holderView.iv_wine.setImageResource(R.drawable.img_default_wine);
			String url = item.getImage();
			imageLoader.displayImage(url, holderView.iv_wine, optionsWine);
		}

		return convertView;
	}

}
