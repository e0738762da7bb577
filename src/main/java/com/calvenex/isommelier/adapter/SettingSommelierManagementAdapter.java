/*
 * Lists sommelier devices by the "ssid" value of each map and highlights the row whose SSID equals
 * the public ssidSelect. setData replaces the list and notifies the view. A change to ssidSelect
 * takes effect only after the next notifyDataSetChanged. getItem(String) looks an entry up by
 * SSID.
 */
package com.calvenex.isommelier.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvenex.isommelier.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置侍酒器管理界面ListView
 */
public class SettingSommelierManagementAdapter extends BaseAdapter {
	private List<HashMap<String, String>> data;

	private LayoutInflater inflater;
	
	private Context context;
	
	/**
	 * Compared with each row's SSID in getView; a match gets the device_select background.
	 */
	public String ssidSelect = "";

	public SettingSommelierManagementAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setData(List<HashMap<String, String>> data) {
		this.data = data;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_setting_isommelier_management, null);

			holder = new Holder();
			
			holder.tv_dev_id = (TextView)convertView.findViewById(R.id.tv_dev_id);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Every map must hold an "ssid" entry, because the equals call below runs on this value.
		String ssid = getItem(position).get("ssid");
		
		holder.tv_dev_id.setText(ssid);
		// A background is set in both branches, so a recycled row does not keep an earlier
		// highlight.
		if (ssid.equals(ssidSelect)){
		    convertView.setBackgroundColor(context.getResources().getColor(R.color.device_select));
		} else {
		    convertView.setBackgroundColor(Color.WHITE);
		}

		return convertView;
	}
	
	/**
	 * Linear search by SSID. With duplicates the first match is returned, and null comes back when
	 * there is no data or no match.
	 */
	public Map<String, String> getItem(String ssidName){
	    if (data != null){
	        for(int i = 0; i < data.size(); i++){
	            if (data.get(i).get("ssid").equals(ssidName)){
	                return data.get(i);
	            }
	        }
	    }
		return null;
	}

	class Holder {
		public TextView tv_dev_id;
	}
}
