/*
 * Shows scanned Wi-Fi hotspots, each a map of strings, sorted by SSID whenever setData is called.
 * Each row shows the SSID, a lock icon unless the entry is marked open, and a signal icon whose
 * drawable level comes from "quality". The caller sets selectPosition, a position in the sorted
 * list, and the row at that position gets a blue background.
 */
package com.calvenex.isommelier.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenex.isommelier.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取到的所有wifi热点列表适配器
 */
public class WifiAdapter extends BaseAdapter {
	private List<HashMap<String, String>> data;
	// 当前被选中的item，默认值为-1
	public int selectPosition = -1;

	private LayoutInflater inflater;
	
	private Context context;

	public WifiAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setData(List<HashMap<String, String>> data) {
		this.data = data;
		// Sorts the passed list in place, so the caller's list is reordered too. data must not be
		// null here.
		Collections.sort(data, new MapComparator());
		notifyDataSetChanged();
	}
	
	public List<HashMap<String, String>> getData(){
	    return data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_wifi_list, null);

			holder = new Holder();

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_Id = (TextView) convertView.findViewById(R.id.tv_ID);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			// 加锁图片
			holder.iv_wifi_lock = (ImageView) convertView.findViewById(R.id.setting_wifi_image);
			holder.iv_wifi_quality = (ImageView) convertView.findViewById(R.id.iv_wifi_quality);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// 根据点击的位置设置点击的颜色
		if (position == selectPosition) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.blue));
		} else {
			convertView.setBackgroundColor(Color.WHITE);
		}

		// 设置列表项的值之前先判断是否是加密
		if ("NONE".equalsIgnoreCase(getItem(position).get("enctype")) 
				|| "FREE".equalsIgnoreCase(getItem(position).get("enctype"))
				|| "NONE".equalsIgnoreCase(getItem(position).get("tkipaes"))
				|| "FREE".equalsIgnoreCase(getItem(position).get("tkipaes")))  {
			// The lock is hidden when either enctype or tkipaes is NONE or FREE in any case; for
			// example, enctype "WPA2" with tkipaes "none" shows no lock. A missing key never
			// matches because the constant is the receiver.
			holder.iv_wifi_lock.setVisibility(View.INVISIBLE);
		} else {
			holder.iv_wifi_lock.setVisibility(View.VISIBLE);
		}
		
		try {
            // A missing or non-numeric quality throws here and is caught, leaving the drawable's
            // level unchanged.
            int quality = Integer.parseInt(getItem(position).get("quality"));
            holder.iv_wifi_quality.getDrawable().setLevel(quality);
		} catch(Exception e) {
		    
		}
		
		holder.tv_name.setText(getItem(position).get("ssid"));
		
		return convertView;
	}

	class Holder {
		public TextView tv_name;
		public TextView tv_Id;
		public TextView tv_state;
		public ImageView iv_wifi_lock;
		public ImageView iv_wifi_quality;
	}
	
	/**
	 * Orders by SSID ignoring case, so "alpha" sorts before "Beta". Entries without an SSID sort
	 * last.
	 */
	static class MapComparator implements Comparator<HashMap<String, String>>{
		@Override
		public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
			String ssid1 = lhs.get("ssid");
			String ssid2 = rhs.get("ssid");
			if (ssid1 == null) {
				// Two missing SSIDs compare as equal, so sorting them keeps the comparator
				// consistent.
				return ssid2 == null ? 0 : 1;
			}
			return ssid2 == null ? -1 : ssid1.compareToIgnoreCase(ssid2);
		}
	}
}
