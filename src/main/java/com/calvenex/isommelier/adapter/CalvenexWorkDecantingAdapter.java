/*
 * Binds a list of decanting-history records to list rows, filling each reused row from the
 * record's wine info, device serial number and decanting time. The host CalvenexNetwork supplies
 * the activity, strings, navigation and record deletion, and setDecant_list swaps in new data and
 * redraws. Tapping a row opens the wine detail screen, and long-pressing asks the host to delete
 * the record. Tapping the inner decant area runs startDecant, which either shows a connection or
 * busy dialog, or stores the wine in the shared App.mWineBean, broadcasts a decant action and
 * opens the main tab screen.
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
import com.calvenex.isommelier.bean.DecantList;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.winecloud.WineSearchDetailActy;
import com.calvenex.isommelier.ui.fragment.decantinghistory.CalvenexNetwork;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.WineUtils;

import java.util.List;

public class CalvenexWorkDecantingAdapter extends BaseAdapter {
	/**
	 * May be null until setDecant_list is called; getCount and getItem treat null as an empty
	 * list.
	 */
	private List<DecantList.Record> decant_list;
	/**
	 * Reset and reassigned on every getView call, so it only refers to the row currently being
	 * bound.
	 */
	private HolderView holderView = null;
	private LayoutInflater inflater;
	CalvenexNetwork mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Winery and wine images use separate placeholders, shown while loading, for an empty URI and
	 * on failure; both cache in memory and on disk.
	 */
	DisplayImageOptions optionsWinery;
	DisplayImageOptions optionsWine;

	public List<DecantList.Record> getDecant_list() {
		return decant_list;
	}

	public void setDecant_list(List<DecantList.Record> decant_list) {
		this.decant_list = decant_list;
		notifyDataSetChanged();
	}

	public CalvenexWorkDecantingAdapter(CalvenexNetwork mContext,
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
	public DecantList.Record getItem(int position) {
		// A position outside the list still throws from List.get; only a null list returns null.
		return decant_list == null ? null : decant_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// New rows inflate the layout once and cache their child views in a HolderView kept as the
		// view's tag; recycled rows read it back, so every field and listener below must be set
		// again or the previous record would show through.
		holderView = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.items_decant_history_calvenex_network, null);
			holderView = new HolderView();
			holderView.ll_decant = (LinearLayout) convertView
					.findViewById(R.id.ll_decant);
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
			holderView.iv_winery = (ImageView) convertView
					.findViewById(R.id.iv_winery);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		final DecantList.Record item = getItem(position);
		// A null item leaves a recycled row with its old text and listeners.
		if (null != item) {
			holderView.ll_decant.setVisibility(View.VISIBLE);// view显示
			if (item.getWine_info() != null) {
				String winery_name = item.getWine_info().getWinery_name();
				holderView.tv_winery_name
						.setText(winery_name == null ? "" : winery_name);
				String address = item.getWine_info().getAddress();
				String country = item.getWine_info().getCountry();
				// Location is "address,country" when both exist, just the country when the address
				// is missing, and empty when both are missing; with an address and a null country
				// the address is shown alone.
				if (address != null && country != null) {
					address = address + "," + country;
				} else {
					if (address == null) {
						if (country != null) {
							address = country;
						} else {
							address = "";
						}
					}
				}

				holderView.tv_winery_location.setText(address);
				/* 设置wine-name */
				String wine_name = item.getWine_info().getWine_name();
				holderView.tv_wine_name.setText(wine_name == null ? ""
						: wine_name);
				String vintage = item.getWine_info().getVintage();
				String color = item.getWine_info().getColor();
				// Vintage and color are joined with a comma, e.g. "2015" and "Red" give
				// "2015,Red".
				holderView.tv_vintage_and_color.setText(vintage + "," + color);

				final String wineryImage = item.getWine_info().getWineryImage();
				final String image = item.getWine_info().getImage();
				String serialnumber = item.getSerialnumber();
				holderView.tv_device_id.setText(serialnumber == null ? ""
						: serialnumber);
				// 计算醒酒时间
				String wtime = item.getWtime();
				// A null wtime is passed as an empty string; WineUtils.setWineDuration builds the
				// display text using the activity.
				String duration = WineUtils.setWineDuration(
						wtime == null ? "" : wtime, mContext.getActivity());
				holderView.tv_decant_druntion.setText(duration);

				// 点击开始醒酒
				holderView.ll_decant.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.getWine_info() != null) {
							// The record's wtime is passed as the decanting duration, followed by
							// vintage, wine name and vintage id.
							startDecant(item.getWtime(), item.getWine_info()
									.getVintage(), item.getWine_info()
									.getWine_name(), item.getWine_info().getVintage_id());
						}
					}
				});

				imageLoader.displayImage(wineryImage, holderView.iv_winery,
						optionsWinery);
				imageLoader.displayImage(image, holderView.iv_wine, optionsWine);
			} else {
				holderView.tv_winery_name.setText("");
				holderView.tv_winery_location.setText("");
				holderView.tv_wine_name.setText("");
				holderView.tv_vintage_and_color.setText("");
				holderView.tv_device_id.setText("");
				holderView.tv_decant_druntion.setText("");
				holderView.ll_decant.setOnClickListener(null);
				imageLoader.displayImage(null, holderView.iv_winery, optionsWinery);
				imageLoader.displayImage(null, holderView.iv_wine, optionsWine);
			}

			// 删除記錄方法
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String id = item.getId();
					mContext.showDeleteDecantingRecord(id, position);
					return true;
				}
			});

			// 点击当前项查看酒的详细资料
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows without wine info ignore taps.
					if (item.getWine_info() == null) {
						return;
					}
					Intent intent = new Intent();
					intent.putExtra("wine_id", item.getWine_info().getWine_id());
					intent.putExtra("vintage_id", item.getWine_info()
							.getVintage_id());
					// This screen always sends an empty api_url.
					intent.putExtra("api_url", "");
					intent.putExtra("duration", item.getWine_info()
							.getDuration());
					intent.putExtra("winery_id", item.getWine_info()
							.getWinery_id());
					intent.putExtra("language_code", item.getWine_info()
							.getLanguage_code());
					intent.setClass(mContext.getActivity(),
							WineSearchDetailActy.class);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Checks the device connection and decanting state before handing a wine to the decanting
	 * flow; the values travel through App.mWineBean, not intent extras.
	 */
	final void startDecant(String duration, String year, String wineName, String wyearid) {
		// The connect-machine dialog appears when no SSID is stored, App.IS_SKIP_IN is set or
		// Wi-Fi is not connected.
		if (BaseUtil.isNull(App.Context().getSsid()) || App.IS_SKIP_IN
				|| !NetUtil.IsWiFiConnected(mContext.getActivity())) {
			DialogUtil.showConnectMachineDialog(mContext.getActivity());
		} else {
			// While App.IS_WINE_DECANT is set, only a warning dialog is shown and nothing is
			// started.
			if (App.IS_WINE_DECANT) {
				DialogUtil.showWarnDialog(mContext.getActivity(),
						mContext.getString(R.string.Notice),
						mContext.getString(R.string.Decanting),
						mContext.getString(R.string.okay));
			} else {
				String wYear = "";
				// The year falls back to four spaces when the year is null or the vintage id is
				// empty.
				if (year == null || "".equals(wyearid)) {
					wYear = "    ";
				} else {
					wYear = year;
				}
				// A missing or empty duration defaults to "24".
				if (duration == null || "".equals(duration)) {
					duration = "24";
				}
				Intent intent = new Intent();
				// The shared bean must be filled before the broadcast below is sent.
				App.mWineBean.duration = duration;
				App.mWineBean.wYear = wYear;
				App.mWineBean.wineName = wineName;
				App.mWineBean.wyearid =wyearid;
				// When BaseUtil.isChineseChar returns true for the name, it is replaced with
				// "Decanting".
				if (BaseUtil.isChineseChar(App.mWineBean.wineName)) {
					App.mWineBean.wineName = "Decanting";
				}
				// The broadcast carries DecantType "Decant"; MainTabActivity is opened right after
				// it.
				intent.setAction("com.calvenex.decant");
				intent.putExtra("DecantType", "Decant");
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				mContext.getActivity().sendBroadcast(intent);
				mContext.startActivity(new Intent(mContext.getActivity(),
						MainTabActivity.class));
			}
		}
	}

	/**
	 * Child views of one row, looked up once at inflation and reused while the row is recycled.
	 */
	class HolderView {
		LinearLayout ll_decant;
		TextView tv_device_id, tv_decant_druntion;// 机身号,计算醒酒时间
		ImageView iv_winery, iv_wine;// winery图片, wine图片
		TextView tv_winery_name, tv_winery_location;// winery名字地址
		TextView tv_wine_name, tv_vintage_and_color;// wine名字，vintage，wine颜色
	}
}
