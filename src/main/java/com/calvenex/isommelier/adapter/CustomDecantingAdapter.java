/*
 * Binds custom decanting records to list rows and starts a decant on the connected machine when a
 * row is tapped. getView reuses rows through a holder stored in the view tag. It copies each
 * record's name, vintage, serial number and formatted duration into the row, and builds a WineInfo
 * that the row's click handler passes to startDecant. startDecant checks connection state held in
 * App, fills the shared App.mWineBean, broadcasts a decant intent and opens MainTabActivity. A
 * long press hands the record id and position back to the owning CustomDecanting fragment.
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

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.DecantListCustom;
import com.calvenex.isommelier.bean.WineInfo;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.fragment.decantinghistory.CustomDecanting;
import com.calvenex.isommelier.util.BaseUtil;
import com.calvenex.isommelier.util.DialogUtil;
import com.calvenex.isommelier.util.LogHelper;
import com.calvenex.isommelier.util.NetUtil;
import com.calvenex.isommelier.util.WineUtils;

import java.util.List;

public class CustomDecantingAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private  List<DecantListCustom.Record> decant_list;
	/**
	 * Shared across getView calls and reset at the start of each one, so it only holds the current
	 * row's holder during a single call.
	 */
	private HolderView holderView = null;

	CustomDecanting mContext;
	public List<DecantListCustom.Record> getDecant_list() {
		return decant_list;
	}

	/**
	 * The only way the list is replaced; notifying here makes the list view re-query getCount and
	 * getView.
	 */
	public void setDecant_list(List<DecantListCustom.Record> decant_list) {
		this.decant_list = decant_list;
		this.notifyDataSetChanged();
	}

	public CustomDecantingAdapter(CustomDecanting mContext,
                                  PullToRefreshListView lv_decant_hititroy_wine) {
		// Rows are inflated with the host activity of the fragment as it is at construction time.
		inflater = LayoutInflater.from(mContext.getActivity());
		this.mContext = mContext;
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the adapter can be attached before any data has been
		// set.
		return decant_list == null ? 0 : decant_list.size();
	}

	@Override
	public DecantListCustom.Record getItem(int i) {
		// Null only when no list is set; an index past the end still throws from List.get.
		return decant_list == null ? null : decant_list.get(i);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not identify a record once the list is replaced.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int i, View convertView, ViewGroup arg2) {
		holderView = null;
		// Child lookups happen once per inflated row; recycled rows get their holder back from the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.items_decant_history_custom_decanting, null);
			holderView = new HolderView();
			holderView.ll_decant = (LinearLayout) convertView.findViewById(R.id.ll_decant);
			holderView.tv_winery_name = (TextView) convertView.findViewById(R.id.tv_winery_name);
			holderView.tv_winery_name = (TextView) convertView.findViewById(R.id.tv_winery_name);
			holderView.tv_winery_location = (TextView) convertView.findViewById(R.id.tv_country_and_location);
			holderView.tv_wine_name = (TextView) convertView.findViewById(R.id.tv_wine_name);
			holderView.tv_vintage_and_color = (TextView) convertView.findViewById(R.id.tv_vintage_and_color);
			holderView.tv_device_id = (TextView) convertView.findViewById(R.id.tv_device_id);
			holderView.tv_decant_druntion = (TextView) convertView.findViewById(R.id.tv_decant_druntion);
			holderView.iv_wine = (ImageView) convertView.findViewById(R.id.iv_wine);
			holderView.iv_winery = (ImageView) convertView.findViewById(R.id.iv_winery);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// A new WineInfo per bind is captured by this row's click listener, so a recycled view
		// starts the record it currently shows.
		final WineInfo info = new WineInfo();
		final DecantListCustom.Record item = getItem(i);

		if (item != null) {
			String wine_name = item.getWname();
			holderView.tv_wine_name.setText(wine_name);
			info.setWine_name(wine_name);
			String vintage = item.getWyear();
			holderView.tv_vintage_and_color.setText(vintage);
			info.setVintage(vintage);
			String device_id = item.getSerialnumber();
			holderView.tv_device_id.setText(device_id);
			//醒酒时长
			String duration = item.getWtime();
			LogHelper.i("test", "醒酒时间处理前----" + duration);
			// Only the displayed text is formatted; WineInfo keeps the raw duration, which
			// startDecant checks for empty or zero values.
			String value = WineUtils.setWineDuration(duration, mContext.getActivity());

			LogHelper.i("test", "醒酒时间处理后----" + value);
			holderView.tv_decant_druntion.setText(value);
			//醒酒时长
			info.setDuration(duration);
			info.setVintage_id(item.getWine_year_id());
			holderView.ll_decant.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startDecant(info);
				}
			});
		}

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				String recordID = item.getId();
				// The fragment receives both the record id and the row position i.
				mContext.showDeleteDecantingRecord(recordID, i);
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Needs a non-empty SSID, App.IS_SKIP_IN false and Wi-Fi connected; otherwise only the
	 * connect-machine dialog is shown.
	 */
	final void startDecant(WineInfo info) {

		if (!BaseUtil.isNull(App.Context().getSsid()) && !App.IS_SKIP_IN && NetUtil.IsWiFiConnected(mContext.getActivity())) {
			String duration = info.getDuration();
			// The constant is on the left of each equals, so a null duration reaches the last test
			// without throwing; "", "0", "null" or null all become "24".
			if ("".equals(duration) || "0".equals(duration) || "null".equals(duration) || duration == null) {
				info.setDuration("24");
			}
			// While App.IS_WINE_DECANT is set, a warning is shown and no new decant is started.
			if (App.IS_WINE_DECANT) {
				DialogUtil.showWarnDialog(mContext.getActivity(),
                        mContext.getString(R.string.Notice), mContext
                                .getString(R.string.Decanting), mContext.getString(R.string.okay));
			} else {
				Intent intent = new Intent();
				App.mWineBean.duration = info.getDuration();
				App.mWineBean.wYear = info.getVintage();
				App.mWineBean.wineName = info.getWine_name();
				App.mWineBean.wyearid = info.getVintage_id();
				// When BaseUtil.isChineseChar reports true for the name, the bean carries
				// "Decanting" instead.
				if (BaseUtil.isChineseChar(App.mWineBean.wineName)) {
					App.mWineBean.wineName = "Decanting";
				}
				intent.setAction("com.calvenex.decant");
				intent.putExtra("DecantType", "Decant");
				intent.setFlags(4194304);
				mContext.getActivity().sendBroadcast(intent);
				mContext.startActivity(new Intent(mContext.getActivity(), MainTabActivity.class));
			}
		} else {
			DialogUtil.showConnectMachineDialog(mContext.getActivity());
		}
	}

	class HolderView {

		LinearLayout ll_decant;
		TextView tv_winery_name;
		TextView tv_winery_location;
		TextView tv_wine_name;
		TextView tv_vintage_and_color;
		TextView tv_device_id;
		TextView tv_decant_druntion;
		ImageView iv_wine, iv_winery;

	}
}
