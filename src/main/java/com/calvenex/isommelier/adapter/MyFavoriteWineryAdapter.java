/*
 * Feeds a list view with the favorite wineries that a Winery fragment holds, one row per entry.
 * The fragment hands over a new list through setMy_favorite_list, and that call makes the list
 * redraw. getView builds a new row or reuses one and fills it with the winery name, a joined
 * address/country line, an optional classification and two images that load in the background.
 * Tapping a row opens the winery detail screen. A long press passes the row's position and winery
 * id back to the fragment so it can offer to delete it.
 */
package com.calvenex.isommelier.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.WineryListData;
import com.calvenex.isommelier.ui.activity.winecloud.WinerySearchDetailActy;
import com.calvenex.isommelier.ui.fragment.myfavorite.Winery;

import java.util.List;

public class MyFavoriteWineryAdapter  extends BaseAdapter
{
	/**
	 * Backing entries; a null list counts as empty in getCount and as a null item in getItem.
	 */
	private List<WineryListData.Winery_data> my_favorite_list;

	public List<WineryListData.Winery_data> getMy_favorite_list()
	{
		return my_favorite_list;
	}

	public void setMy_favorite_list(List<WineryListData.Winery_data> my_favorite_list)
	{
		this.my_favorite_list = my_favorite_list;
		// Swapping the list only through this setter is what tells the attached list to rebuild
		// its rows.
		this.notifyDataSetChanged();
	}

	/**
	 * Shared across getView calls; each call resets and reassigns it before any use, so it only
	 * holds the row being bound.
	 */
	private HolderView holderView = null;

	private LayoutInflater inflater;
	DisplayImageOptions optionsWinery;
	DisplayImageOptions optionsFlag;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	Winery mContext;

	public MyFavoriteWineryAdapter(Winery mContext, PullToRefreshListView view)
	{
		// Takes the inflater from the fragment's host activity, so the fragment must already be
		// attached when the adapter is built.
		inflater = LayoutInflater.from(mContext.getActivity());
		this.mContext = mContext;
		// The same default drawable covers loading, empty URI and failed load, and results are
		// cached in memory and on disk so scrolling back does not refetch.
		optionsWinery = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_winery).showImageForEmptyUri(R.drawable.default_winery).showImageOnFail(R.drawable.default_winery).cacheInMemory(true).cacheOnDisk(true).build();
		optionsFlag = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_def_flag).showImageForEmptyUri(R.drawable.icon_def_flag).showImageOnFail(R.drawable.icon_def_flag).cacheInMemory(true).cacheOnDisk(true).build();

	}

	@Override
	public int getCount()
	{
		return my_favorite_list == null ? 0 : my_favorite_list.size();
	}

	@Override
	public WineryListData.Winery_data getItem(int position)
	{
		return my_favorite_list == null ? null : my_favorite_list.get(position);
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
		// A new row is inflated once and its child views are stored in the tag; a recycled row
		// reads them back instead of searching again.
		holderView = null;
		if (convertView == null)
		{
			// Inflated without a parent, which is why the lint warning is suppressed; the root's
			// layout_ attributes are not applied against the list.
			convertView = inflater.inflate(R.layout.items_my_favorite_winery, null);
			holderView = new HolderView();
			holderView.tv_winery_name = (TextView) convertView.findViewById(R.id.tv_winery_name);
			holderView.tv_winery_location = (TextView) convertView.findViewById(R.id.tv_location);
			holderView.tv_winery_classification = (TextView) convertView.findViewById(R.id.tv_winery_classification);
			holderView.iv_winery_photo = (ImageView) convertView.findViewById(R.id.iv_winery_photo);
			holderView.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
			convertView.setTag(holderView);
		} else
		{
			holderView = (HolderView) convertView.getTag();
		}
		final WineryListData.Winery_data item = getItem(position);
		if (item != null)
		{
			String winery_name = item.getWinery_name();
			holderView.tv_winery_name.setText(winery_name);

			// A missing address or country becomes "" so the join below can compare strings. For
			// example, "Napa" and "USA" give "Napa,USA", only "USA" gives "USA", and two blanks
			// give "".
			String winery_address = item.getWinery_address() == null ? "" : item.getWinery_address();
			String winery_sub_address = item.getCountry() == null ? "" : item.getCountry();

			if ((!winery_address.equals("")) && (!winery_sub_address.equals("")))
				winery_address = winery_address + "," + winery_sub_address;
			else if (winery_address.equals(""))
			{
				if (!winery_sub_address.equals(""))
					winery_address = winery_sub_address;
				else
					winery_address = "";
			}

			holderView.tv_winery_location.setText(winery_address);

			String winery_classification = item.getClassification();
			if ((winery_classification == null) || (winery_classification.equals("")))
			{
				// Hidden rather than left blank so an empty classification takes up no space in
				// the row.
				holderView.tv_winery_classification.setVisibility(View.GONE);
			} else
			{
				// A recycled row may have hidden this view for a previous item
				holderView.tv_winery_classification.setVisibility(View.VISIBLE);
				holderView.tv_winery_classification.setText(winery_classification);
			}

			String icon_url = null;
			// Clears any image a recycled row still shows before the new load starts.
			holderView.iv_winery_photo.setImageResource(R.drawable.default_winery);
			icon_url = item.getThumbnail();
			imageLoader.displayImage(icon_url, holderView.iv_winery_photo, optionsWinery);

			holderView.iv_flag.setImageResource(R.drawable.icon_def_flag);
			icon_url = item.getFlag();
			imageLoader.displayImage(icon_url, holderView.iv_flag, optionsFlag);

		}
		// Listeners are attached again on every bind, so a reused row always acts on its current
		// item and position.
		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("winery_id", item.getWinery_id());
				intent.putExtra("winery_name", item.getWinery_name());
				// The position is sent as a string, not an int extra.
				intent.putExtra("position", "" + position);
				intent.putExtra("language_code", item.getLanguage_code());
				intent.setClass(mContext.getActivity(), WinerySearchDetailActy.class);
				mContext.startActivity(intent);

			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				mContext.showDeleteWineryFavorite(position, item.getWinery_id());
				// Returning true consumes the long press, so the normal click does not fire after
				// it.
				return true;
			}
		});
		return convertView;
	}

	class HolderView
	{
		TextView tv_winery_name;
		TextView tv_winery_location;
		TextView tv_winery_classification;
		ImageView iv_winery_photo;
		ImageView iv_flag;
	}

}
