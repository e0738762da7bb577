/*
 * Binds favorite wines to list rows, showing names, vintage with color, country and winery and
 * wine images, and attaching tap actions. The host Wine supplies the activity and navigation, and
 * setDecant_list swaps in new data and redraws. The decant button, and for items with type id "1"
 * the vintage selector, set opposite search and decant-button flags on the item and pass it to a
 * new DecantHandle. Tapping the row opens the wine detail screen with the item's ids.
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
import com.calvenex.isommelier.ui.activity.winecloud.WineSearchDetailActy;
import com.calvenex.isommelier.ui.fragment.myfavorite.Wine;
import com.calvenex.isommelier.util.DecantHandle;
import com.calvenex.isommelier.view.RoundImageView;

import java.util.List;

public class MyFavoriteWineAdapter extends BaseAdapter {
	/**
	 * May be null until setDecant_list is called; getCount then reports zero rows.
	 */
	private List<WineInfo> decant_list;
	private HolderView holderView = null;
	private LayoutInflater inflater;
	Wine mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions optionsWinery;
	DisplayImageOptions optionsWine;

	public List<WineInfo> getDecant_list() {
		return decant_list;
	}

	public void setDecant_list(List<WineInfo> decant_list) {
		this.decant_list = decant_list;
		notifyDataSetChanged();
	}

	public MyFavoriteWineAdapter(Wine mContext,
								 PullToRefreshListView view) {
		// The host must already have an activity at construction, since the inflater is taken from
		// it.
		inflater = LayoutInflater.from(mContext.getActivity());
		this.mContext = mContext;
		optionsWinery = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_winery)
				.showImageForEmptyUri(R.drawable.img_default_winery)
				.showImageOnFail(R.drawable.img_default_winery)
				.cacheInMemory(true).cacheOnDisk(true).build();
		optionsWine = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_wine)
				.showImageForEmptyUri(R.drawable.img_default_wine)
				.showImageOnFail(R.drawable.img_default_wine)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return decant_list == null ?  0 : decant_list.size();
	}

	@Override
	public WineInfo getItem(int position) {
		return decant_list == null ? null : decant_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// New rows inflate the layout and cache their child views in a HolderView tag; recycled
		// rows reuse it, so visibility and listeners are set again on each bind.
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
			holderView.iv_wine = (ImageView) convertView
					.findViewById(R.id.iv_wine);
			holderView.iv_winery = (RoundImageView) convertView
					.findViewById(R.id.iv_winery);
			holderView.ly_decant_btn = (LinearLayout) convertView.findViewById(R.id.ly_decant_btn);
			holderView.ly_select_vintage = (LinearLayout) convertView.findViewById(R.id.ly_select_vintage);
			// The vintage selector starts hidden; only items with type id "1" show it.
			holderView.ly_select_vintage.setVisibility(View.GONE);
			holderView.tv_select_vintage = (TextView) convertView
					.findViewById(R.id.tv_select_vintage);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		final WineInfo item = getItem(position);
		if (item != null) {
			String winery_name = item.getWinery_name();
			holderView.tv_winery_name
					.setText(winery_name );
			String wine_name = item.getWine_name();
			holderView.tv_wine_name.setText(wine_name);
			String vintage = item.getVintage();
			String color = item.getColor();
			// Vintage and color are joined with a comma, e.g. "2015" and "Red" give "2015,Red".
			holderView.tv_vintage_and_color.setText(vintage + "," + color);
			String country = item.getCountry();
			holderView.tv_winery_location.setText(country);

			final String wineryImage = item.getWineryImage();
			// Null or whitespace-only URLs are passed as null so the empty-URI placeholder shows.
			if (wineryImage != null && !wineryImage.trim().equals("")) {
				imageLoader.displayImage(wineryImage, holderView.iv_winery,
						optionsWinery);
			} else {
				imageLoader.displayImage(null, holderView.iv_winery, optionsWinery);
			}
			final String image = item.getImage();
			if (image != null && !image.trim().equals("")) {
				imageLoader.displayImage(image, holderView.iv_wine, optionsWine);
			} else {
				imageLoader.displayImage(null, holderView.iv_wine, optionsWine);
			}

			// Other types hide the selector again, since a recycled row may have shown it for a
			// previous item.
			if ("1".equals(item.getType_id())) {
				holderView.ly_select_vintage.setVisibility(View.VISIBLE);
				holderView.tv_select_vintage.setText(vintage);
				holderView.tv_select_vintage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DecantHandle handle =  new DecantHandle(mContext.getActivity(),item);
						// Selecting a vintage marks the item as a search, not a decant-button
						// press, before init runs.
						item.setSearch(true);
						item.setDecantBtn(false);
						handle.init();
					}
				});
			} else {
				holderView.ly_select_vintage.setVisibility(View.GONE);
			}
		}
		holderView.ly_decant_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The decant button sets the opposite flags to the vintage selector before a fresh
				// DecantHandle starts.
				item.setSearch(false);
				item.setDecantBtn(true);
				new DecantHandle(mContext.getActivity(),item).init();
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail screen receives the item's wine, vintage and winery ids, api_url,
				// duration and language code.
				Intent intent = new Intent();
				intent.putExtra("wine_id", item.getWine_id());
				intent.putExtra("vintage_id", item.getVintage_id());
				intent.putExtra("api_url", item.getApi_url());
				intent.putExtra("duration", item.getDuration());
				intent.putExtra("winery_id", item.getWinery_id());
				intent.putExtra("language_code", item.getLanguage_code());
				intent.setClass(mContext.getActivity(),
						WineSearchDetailActy.class);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Child views of one row, looked up once at inflation and reused while the row is recycled.
	 */
	class HolderView {
		LinearLayout ly_decant_btn;
		LinearLayout ly_select_vintage;
		TextView tv_decant_druntion,tv_select_vintage;
		ImageView iv_winery, iv_wine;// winery图片, wine图片
		TextView tv_winery_name, tv_winery_location;// winery名字地址
		TextView tv_wine_name, tv_vintage_and_color;// wine名字，vintage，wine颜色
	}
}
