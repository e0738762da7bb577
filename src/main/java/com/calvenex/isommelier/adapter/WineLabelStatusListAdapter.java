/*
 * Binds each label-recognition request to a list row. A row shows the wine's winery, location,
 * name, vintage and colour, two images, a state taken from the recognition status, and a
 * year-month header. The activity passes the list in through setData, which triggers
 * notifyDataSetChanged. The list view then calls getCount, getItem and getView, and getView reuses
 * recycled rows through the HolderView tag. Whether a header shows depends on the row just before
 * it, so the order of the list decides where headers appear.
 */
package com.calvenex.isommelier.adapter;

import android.annotation.SuppressLint;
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
import com.calvenex.isommelier.bean.LabelStatusData;
import com.calvenex.isommelier.bean.WineInfo;
import com.calvenex.isommelier.ui.activity.profile.LabelStatusActy;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DateUtil;
import com.calvenex.isommelier.util.DecantHandle;

import java.util.List;

public class WineLabelStatusListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<LabelStatusData.LabelData> data;

	/**
	 * Reassigned at the start of every getView call, so it only holds the current row's holder
	 * while that call runs and carries nothing between rows.
	 */
	private HolderView holderView = null;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Serves as the inflater's context, as the source of strings, and as the context handed to
	 * DecantHandle.
	 */
	LabelStatusActy mContext;

	/**
	 * Both option sets are built once in the constructor and shared by every row, so the cache
	 * settings are not rebuilt on each bind.
	 */
	DisplayImageOptions optionsWinery;
	DisplayImageOptions optionsWine;

	private String[] label_status;

	/**
	 * Holds the row's child views after the first inflate, so a recycled row skips the
	 * findViewById lookups.
	 */
	class HolderView {
		TextView tv_winery_name;

		TextView tv_winery_location;

		TextView tv_wine_name;

		TextView tv_vintage_and_color;

		TextView tv_match_status;

		ImageView iv_wine;

		ImageView iv_winery;

		ImageView iv_match;

		LinearLayout ly_decant_btn;

		LinearLayout ly_label_info;

		TextView tv_date;
	}

	public WineLabelStatusListAdapter(LabelStatusActy context,
			PullToRefreshListView listView, String[] label_status) {
		inflater = LayoutInflater.from(context);

		this.mContext = context;
		this.label_status = label_status;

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
	 * Keeps a reference to the given list itself and asks the list view to redraw; passing null
	 * makes getCount return 0, so no rows show.
	 */
	public void setData(List<LabelStatusData.LabelData> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public LabelStatusData.LabelData getItem(int position) {
		// When data is set, an out-of-range position throws from List.get; when data is null,
		// every position gives null.
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot in the current list rather than a
		// particular request.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		holderView = null;

		if (convertView == null) {
			// The row is inflated without a parent, so its root's layout params come from the list
			// when the row is added; this is why the lint warning is suppressed above.
			convertView = inflater.inflate(R.layout.items_label_status, null);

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
			holderView.iv_match = (ImageView) convertView
					.findViewById(R.id.iv_match);
			holderView.iv_winery = (ImageView) convertView
					.findViewById(R.id.iv_winery);

			holderView.tv_match_status = (TextView) convertView
					.findViewById(R.id.tv_match_status);

			holderView.ly_decant_btn = (LinearLayout) convertView
					.findViewById(R.id.ly_decant_btn);

			holderView.ly_label_info = (LinearLayout) convertView
					.findViewById(R.id.ly_label_info);

			holderView.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);

			// Storing the holder as the tag lets the else branch recover it when the list hands
			// this view back for another position.
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		// A missing wine info is replaced by a new empty WineInfo, so the getters below run on an
		// object rather than on null.
		WineInfo item = getItem(position).getWine_info();
		if (null == item) {
			item = new WineInfo();
		}

		// Clears the search flag on the wine object each time the row is bound.
		item.setSearch(false);

		String name = item.getWinery_name();

		holderView.tv_winery_name.setText(name);

		String location = item.getAddress();
		String country = item.getCountry();

		String location_and_country = location;

		// The location and country are joined when BaseUtil.isNull reports neither blank, e.g.
		// "Bordeaux" and "France" give "Bordeaux,France". A blank location with country "France"
		// gives "France", and both blank give "". A location with a blank country keeps the
		// location alone.
		if (!BaseUtil.isNull(location) && !BaseUtil.isNull(country)) {
			location_and_country = location + "," + country;
		} else {
			if (BaseUtil.isNull(location)) {
				location_and_country = BaseUtil.isNull(country) ? "" : country;
			}
		}

		holderView.tv_winery_location.setText(location_and_country);

		String wine_name = item.getWine_name();

		// A null or empty name shows the label_processing string instead of a blank line.
		if (null == wine_name || "".equals(wine_name)) {
			wine_name = mContext.getString(R.string.label_processing);
		}

		holderView.tv_wine_name.setText(wine_name);

		String vintage = "";
		if (null != item.getVintage()) {
			vintage = item.getVintage();
		}

		String color = "";

		if (null == item.getColor()) {
			color = "";
		} else {
			color = item.getColor();
		}

		// A null vintage or colour becomes "", so vintage "2015" with colour "Red" shows
		// "2015,Red", and a row with neither shows just ",".
		holderView.tv_vintage_and_color.setText(vintage + "," + color);

		// Resetting to the default image first stops a recycled row from showing the previous
		// row's picture before the loader starts.
		holderView.iv_winery.setImageResource(R.drawable.img_default_winery);
		String picUrl = item.getWineryImage();
		imageLoader.displayImage(picUrl, holderView.iv_winery, optionsWinery);

		holderView.iv_wine.setImageResource(R.drawable.img_default_wine);
		// The wine picture comes from the label item's own image URL, while the winery picture
		// above comes from the wine info.
		String url = getItem(position).getImg_url();
		imageLoader.displayImage(url, holderView.iv_wine, optionsWine);

		String match_status = getItem(position).getRecognition_status();

		// Status "1" shows the matched icon, the decant button and the label info. Status "2"
		// shows the matching icon. Status "3" shows the unsuccessful text in place of an icon. Any
		// other code leaves the visibilities the recycled row already had.
		if (match_status.equals("1")) {
			// matched
			holderView.ly_decant_btn.setVisibility(View.VISIBLE);
			holderView.tv_match_status.setVisibility(View.GONE);
			holderView.iv_match.setVisibility(View.VISIBLE);
			holderView.iv_match
					.setImageResource(R.drawable.login_label_status_matched);

			holderView.ly_label_info.setVisibility(View.VISIBLE);
		} else if (match_status.equals("2")) {
			// matching
			holderView.iv_match.setVisibility(View.VISIBLE);
			holderView.tv_match_status.setVisibility(View.GONE);
			holderView.iv_match
					.setImageResource(R.drawable.login_label_status_matching);
			// INVISIBLE, unlike GONE, keeps the button's space, so the row does not shift sideways
			// between states.
			holderView.ly_decant_btn.setVisibility(View.INVISIBLE);

			holderView.ly_label_info.setVisibility(View.GONE);
		} else if (match_status.equals("3")) {
			// unsuccessful
			holderView.iv_match.setVisibility(View.GONE);
			holderView.tv_match_status.setVisibility(View.VISIBLE);
			holderView.tv_match_status.setText(mContext
					.getString(R.string.label_unsuccessful));
			holderView.ly_decant_btn.setVisibility(View.INVISIBLE);

			holderView.ly_label_info.setVisibility(View.GONE);
		}

		// The listener is set on every bind, so a recycled row acts on its current position. The
		// wine is read again at tap time, and a null wine makes the tap do nothing.
		holderView.ly_decant_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WineInfo wine = getItem(position).getWine_info();
				if (null != wine) {
					DecantHandle decantHandle = new DecantHandle(mContext, wine);
					decantHandle.init();
				}
			}
		});

		// show a year/month header when the month or status changes from the previous row
		if (0 == position) {
			// The first row always shows its year-month header.
			String date = getItem(position).getRequest_time();

			String yearAndMonth = DateUtil.getFormatDateTime(
					DateUtil.Date_yyyy_MM_dd_HH_mm_ss, DateUtil.Date_yyyy_MM,
					date);

			holderView.tv_date.setVisibility(View.VISIBLE);
			holderView.tv_date.setText(yearAndMonth);
		} else {
			// This row is compared with the one above, and the header is hidden only when both the
			// formatted year-month and the recognition status match. For example, two rows from
			// the same month with statuses "1" and then "2" still show a header on the second row.
			String currentStatus = getItem(position - 1)
					.getRecognition_status();

			String nextStatus = getItem(position).getRecognition_status();

			String currentDate = getItem(position - 1).getRequest_time();
			String nextDate = getItem(position).getRequest_time();

			String currentYearAndMonth = DateUtil.getFormatDateTime(
					DateUtil.Date_yyyy_MM_dd_HH_mm_ss, DateUtil.Date_yyyy_MM,
					currentDate);
			String yearAndMonth = DateUtil.getFormatDateTime(
					DateUtil.Date_yyyy_MM_dd_HH_mm_ss, DateUtil.Date_yyyy_MM,
					nextDate);

			if (yearAndMonth.equals(currentYearAndMonth)
					&& currentStatus.equals(nextStatus)) {
				holderView.tv_date.setVisibility(View.GONE);
			} else {
				holderView.tv_date.setVisibility(View.VISIBLE);
			}

			// The text is set even when the header is hidden, so a later bind that makes it
			// visible finds it already current.
			holderView.tv_date.setText(yearAndMonth);
		}

		return convertView;
	}

}
