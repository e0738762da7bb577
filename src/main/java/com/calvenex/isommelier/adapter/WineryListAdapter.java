/*
 * Binds a list of winery records to list-view rows. Each row shows a name, a location line, an
 * optional classification, a photo and a flag image, plus a delete control. The host activity
 * supplies data through setWinery_list, addItem or changeItem, and each of these triggers a
 * redraw; getView then reads each record through getItem. Images load through the shared
 * ImageLoader, using two option sets built once in the constructor. Delete taps go back to the
 * host activity, or to the login screen when no user is signed in.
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
import com.calvenex.isommelier.bean.WineryListData;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.ui.activity.profile.Login;
import com.calvenex.isommelier.ui.activity.winery.WineryList;

import java.util.List;

public class WineryListAdapter extends BaseAdapter {

	/**
	 * Backing list; getCount and getItem treat null as empty. setWinery_list keeps the caller's
	 * list reference instead of copying it, so later changes the caller makes appear on the next
	 * redraw.
	 */
	private List<WineryListData.Winery_data> winery_list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Reassigned on every getView call, so it only holds the holder of the row currently being
	 * bound.
	 */
	private HolderView holderView = null;
	DisplayImageOptions optionsWinery;
	public List<WineryListData.Winery_data> getWinery_list() {
		return winery_list;
	}

	public void setWinery_list(List<WineryListData.Winery_data> winery_list) {
		this.winery_list = winery_list;
		// Without this call the list view keeps drawing rows from the previous list and count.
		notifyDataSetChanged();
	}
	WineryList mContext;
	DisplayImageOptions optionsFlag;
	/**
	 * The two option sets differ only in their placeholder drawable. Both show it while loading,
	 * for an empty URL and on failure, and both cache results in memory and on disk.
	 */
	public WineryListAdapter(WineryList context, PullToRefreshListView mPullRefreshWineIndex){
		inflater = LayoutInflater.from(context);
		mContext = context;
		optionsWinery = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_winery)    // resource or drawable
		.showImageForEmptyUri(R.drawable.default_winery)      // resource or drawable
		.showImageOnFail(R.drawable.default_winery)       // resource or drawable
		.cacheInMemory(true)                   //设置下载的图片是否缓存在内存中  
		.cacheOnDisk(true)                   //设置下载的图片是否缓存在SD卡中  
		.build(); 
		optionsFlag = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_def_flag)    // resource or drawable
		.showImageForEmptyUri(R.drawable.icon_def_flag)      // resource or drawable
		.showImageOnFail(R.drawable.icon_def_flag)       // resource or drawable
		.cacheInMemory(true)                   //设置下载的图片是否缓存在内存中  
		.cacheOnDisk(true)                   //设置下载的图片是否缓存在SD卡中  
		.build(); 
	}
	@Override
	public int getCount() {
		return winery_list == null ? 0 : winery_list.size();
	}

	@Override
	public WineryListData.Winery_data getItem(int position) {
		return winery_list == null ? null : winery_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when items are added or removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		// show the list view
		String url;
		holderView = null;
		// A null view means there is no row to reuse, so one is inflated and its child views are
		// cached in a holder stored as the tag. Recycled rows then skip the findViewById lookups.
		if (view == null) {
			view = inflater
					.inflate(R.layout.items_manage_winery, null);
			holderView = new HolderView();
			holderView.tv_winery_name = (TextView) view
					.findViewById(R.id.tv_winery_name);
			holderView.tv_winery_location = (TextView) view
					.findViewById(R.id.tv_location);
			holderView.tv_winery_classification = (TextView) view
					.findViewById(R.id.tv_winery_classification);
			holderView.iv_winery_photo = (ImageView) view
					.findViewById(R.id.iv_winery_photo);
			holderView.iv_flag = (ImageView) view
					.findViewById(R.id.iv_flag);
			holderView.ll_winery_delete=(LinearLayout) view.findViewById(R.id.ll_winery_delete);

			view.setTag(holderView);
		} else {
			holderView = (HolderView) view.getTag();
		}
		// Item is null only when the list is null; the row is then returned without binding and
		// keeps whatever it showed before.
		final WineryListData.Winery_data item = getItem(i);
		if (item != null) {

			String winery_name = item.getWinery_name();
			holderView.tv_winery_name.setText(winery_name);
			// When address and country are both non-empty they are joined with a comma; otherwise
			// whichever is non-empty is shown, or an empty string. For example, address "A" with
			// country "B" gives "A,B", address "" with country "B" gives "B", and address "A" with
			// country "" gives "A".
			String location = item.getWinery_address() == null ? "" : item.getWinery_address();
			String winery_location = location; 
			String country = item.getCountry() == null ? "" : item.getCountry();
			if (!location.equals("") && !country.equals("")) {
				winery_location = location + "," + country;
			}else if (location.equals("")) {
				if (!country.equals("")) {
					winery_location = country;
				}else {
					winery_location = "";
				}
			}
			holderView.tv_winery_location.setText(winery_location);
			String classification=item.getClassification();
			// A row without a classification hides the label with GONE so it takes no space.
			// VISIBLE has to be set back explicitly because a recycled row may have been hidden.
			if(classification!=null&&!classification.equals("")){
				holderView.tv_winery_classification.setText(classification);
				holderView.tv_winery_classification.setVisibility(View.VISIBLE);
			}else{
				holderView.tv_winery_classification.setVisibility(View.GONE);
			}
			// Resetting the photo first keeps a recycled row from briefly showing the previous
			// winery's image before the loader takes over.
			holderView.iv_winery_photo
			.setImageResource(R.drawable.default_winery);
			url = item.getThumbnail();
			imageLoader.displayImage(url, holderView.iv_winery_photo,
					optionsWinery);
			
			url = item.getFlag();
			imageLoader.displayImage(url, holderView.iv_flag, optionsFlag);
			// The listener is replaced on every bind so that it captures this row's item and
			// position, not those from the row's earlier use.
			holderView.ll_winery_delete.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {

					App app = App.getInstance();
					// A missing App instance and a missing user both lead to the login screen.
					// Only a signed-in user reaches the activity's delete dialog, which receives
					// the position, the winery id and the App.
					if(app==null){
						mContext.startActivity(new Intent(mContext,Login.class));
					}else{
						if(app.getUser_2()==null){
							mContext.startActivity(new Intent(mContext,Login.class));
						}else {
							String wineryid=item.getWinery_id();
							mContext.showDeleteWinery(i,wineryid,app);
						}
					}
				}
				
			});
			
		}
		return view;
	}
	

	class HolderView {
		TextView tv_winery_name, tv_winery_location,tv_winery_classification;
		ImageView iv_winery_photo, iv_flag;
		LinearLayout ll_winery_delete;
	}
	public void addItem(WineryListData.Winery_data item){
		winery_list.add(item);
		notifyDataSetChanged();
	}
	/**
	 * Copies only the name, country and thumbnail onto the item at this position and keeps the
	 * stored object in place. A null item changes nothing and skips the redraw.
	 */
	public void changeItem(WineryListData.Winery_data item,int position){
		if(item!=null){
			getItem(position).setWinery_name(item.getWinery_name());
			getItem(position).setCountry(item.getCountry());
			getItem(position).setThumbnail(item.getThumbnail());
			notifyDataSetChanged();
		}
	}
}
