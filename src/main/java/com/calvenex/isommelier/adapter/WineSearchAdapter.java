/*
 * Shows wine search results. Each row carries the winery and wine names, country, colour, vintage
 * and two images, and sends taps to decanting, vintage selection or a detail screen. setData
 * supplies the list, and getView binds rows, reusing views through the HolderView tag. The
 * isSearch flag, set through setIsSerach, decides whether wines of type "1" and category "28" get
 * a separate vintage selector instead of an inline vintage. Taps set the WineInfo's search and
 * decant-button flags before passing it to DecantHandle, and a row tap packs the wine's
 * identifiers into an Intent for WineSearchDetailActy.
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
import com.calvenex.isommelier.util.DecantHandle;
import com.calvenex.isommelier.view.RoundImageView;

import java.util.List;

public class WineSearchAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<WineInfo> datas;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Reassigned on each getView call and used only during that call.
	 */
	private HolderView holderView = null;
	private PullToRefreshListView listView;
	/** When true, matching wines get a vintage selector. */
	private boolean isSearch = true;
	/**
	 * A plain Context is enough here: it inflates rows, builds DecantHandle and starts the detail
	 * activity.
	 */
	Context mContext;

	private DisplayImageOptions wineryOptions;

	private DisplayImageOptions wineOptions;

	public WineSearchAdapter(Context context, PullToRefreshListView listView) {
		inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.mContext = context;

		// loading, empty-uri and failure images, cached in memory and on disc
		wineOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_wine)
				.showImageForEmptyUri(R.drawable.img_default_wine)
				.showImageOnFail(R.drawable.img_default_wine).cacheInMemory(true)
				.cacheOnDisk(true).build();

		wineryOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_winery)
				.showImageForEmptyUri(R.drawable.img_default_winery)
				.showImageOnFail(R.drawable.img_default_winery)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Takes effect on the next bind of each row; this setter does not refresh the list by itself.
	 */
	public void setIsSerach(boolean isSearch) {
		this.isSearch = isSearch;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public WineInfo getItem(int position) {
		// A null list makes every position return null.
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		holderView = null;

		if (convertView == null) {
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

			holderView.iv_wine = (ImageView) convertView
					.findViewById(R.id.iv_wine);
			// The winery view is cast to RoundImageView, so the layout must declare that type at
			// this id or the cast throws.
			holderView.iv_winery = (RoundImageView) convertView
					.findViewById(R.id.iv_winery);
			holderView.ly_decant_btn = (LinearLayout) convertView
					.findViewById(R.id.ly_decant_btn);
			holderView.ly_select_vintage = (LinearLayout) convertView
					.findViewById(R.id.ly_select_vintage);
			holderView.tv_select_vintage = (TextView) convertView
					.findViewById(R.id.tv_select_vintage);
			// The tag lets the else branch recover this holder when the view is recycled.
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		final WineInfo item = getItem(position);

		if (null != item) {
			String name = item.getWinery_name();

			holderView.tv_winery_name.setText(name);

			String wine_name = item.getWine_name();

			holderView.tv_wine_name.setText(wine_name);

			if (isSearch) {
				// The selector shows only when the type id is "1" and the category id is "28";
				// type "1" with any other category gets the plain "vintage,colour" text. Because
				// equals is called on the literals, a null id simply counts as a mismatch.
				if (!(("1").equals(item.getType_id()) && ("28")
						.equals(item.getCategory_id()))) {
					holderView.tv_vintage_and_color.setText(item.getVintage()
							+ "," + item.getColor());
					holderView.ly_select_vintage.setVisibility(View.GONE);
				} else { // type 1, category 28: vintage is chosen separately
					holderView.tv_vintage_and_color.setText(item.getColor());
					holderView.ly_select_vintage.setVisibility(View.VISIBLE);
					holderView.tv_select_vintage.setText(item.getVintage());
					// Choosing a vintage gives DecantHandle the item with the search flag on and
					// the decant-button flag off, the reverse of the decant button below. The
					// flags are set after the handle is built but before init.
					holderView.tv_select_vintage
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									DecantHandle handle = new DecantHandle(
											mContext, item);
									item.setSearch(true);
									item.setDecantBtn(false);
									handle.init();
								}
							});
				}

			} else {
				// With isSearch false, every wine shows vintage and colour inline, e.g.
				// "2015,Red", and the selector is hidden.
				holderView.tv_vintage_and_color.setText(item.getVintage() + ","
						+ item.getColor());
				holderView.ly_select_vintage.setVisibility(View.GONE);
			}

			String country = item.getCountry();

			// Here the location field shows only the country, unlike the address-plus-country text
			// of the other two adapters.
			holderView.tv_winery_location.setText(country);

			String picUrl = item.getWineryImage();
			// A URL of only spaces counts as blank, and the default image is shown for it.
			if (null != picUrl && !picUrl.trim().equals("")) {
				imageLoader.displayImage(picUrl, holderView.iv_winery,
						wineryOptions);
			} else {
				// A null URI makes the loader show the empty-URI default image from wineryOptions.
				imageLoader.displayImage(null, holderView.iv_winery, wineryOptions);
			}

			String image = item.getImage();
			if (null != image && !image.trim().equals("")) {
				imageLoader.displayImage(image, holderView.iv_wine, wineOptions);
			} else {
				// A null URI makes the loader show the empty-URI default image from wineOptions.
				imageLoader.displayImage(null, holderView.iv_wine, wineOptions);
			}
		}

		// Decanting from the row button turns the search flag off and the decant-button flag on
		// before init runs.
		holderView.ly_decant_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				item.setSearch(false);
				item.setDecantBtn(true);
				DecantHandle decantHandle = new DecantHandle(mContext, item);
				decantHandle.init();
			}
		});

		// Tapping anywhere on the row opens the detail screen. It passes the wine and vintage ids,
		// API URL, duration, winery id and language code as extras under these keys, which the
		// detail activity has to read by the same names.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();

				intent.putExtra("wine_id", item.getWine_id());
				intent.putExtra("vintage_id", item.getVintage_id());
				intent.putExtra("api_url", item.getApi_url());
				intent.putExtra("duration", item.getDuration());
				intent.putExtra("winery_id", item.getWinery_id());
				intent.putExtra("language_code", item.getLanguage_code());

				intent.setClass(mContext, WineSearchDetailActy.class);

				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Keeps the given list reference and redraws; passing null empties the list.
	 */
	public void setData(List<WineInfo> wineEntityList) {
		this.datas = wineEntityList;
		notifyDataSetChanged();
	}

	/**
	 * Child views of one row, found once after inflation and reused while the row is recycled.
	 */
	class HolderView {
		TextView tv_winery_name;
		TextView tv_winery_location;
		TextView tv_wine_name;
		TextView tv_vintage_and_color;
		ImageView iv_wine;
		RoundImageView iv_winery;
		LinearLayout ly_decant_btn;
		TextView tv_device_id;
		LinearLayout ly_select_vintage;
		TextView tv_select_vintage;
	}

}
