/*
 * Binds winery search results to list rows, each showing a name, an optional classification, a
 * combined address and country line, a thumbnail and a country flag. setmList only stores the list
 * reference, so the caller must call notifyDataSetChanged for the list to redraw. Images come from
 * the shared ImageLoader singleton, using two option sets built once in the constructor. Rows are
 * recycled: each inflated row keeps its HolderView in its tag, so later binds skip the view
 * lookups.
 */
package com.calvenex.isommelier.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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

import java.util.List;

/**
 *搜索酒庄适配器
 */
public class SearchWineryAdapter extends BaseAdapter{

	/**
	 * Backing list for the rows; getCount and getItem treat null as an empty list.
	 */
	private List<WineryListData.Winery_data> mList;
    private LayoutInflater inflater;
    /**
     * Process-wide loader singleton; it must already be configured before the first displayImage
     * call.
     */
    private ImageLoader imageLoader= ImageLoader.getInstance();
    private HolderView holderView = null;

    public List<WineryListData.Winery_data> getmList() {
        return mList;
    }

    public void setmList(List<WineryListData.Winery_data> mList) {
        this.mList = mList;
    }

    /**
     * Built once and reused for every row. Each option set uses one drawable while loading, for an
     * empty URI and on failure, and caches in memory and on disk.
     */
    DisplayImageOptions optionsWineryImage, optionsFlag;

    public SearchWineryAdapter(Context context, PullToRefreshListView listView) {
        this.inflater = LayoutInflater.from(context);

        optionsWineryImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_winery).showImageForEmptyUri(R.drawable.default_winery)// 加载图片预设
                .showImageOnFail(R.drawable.default_winery).cacheInMemory(true).cacheOnDisk(true).build();
        optionsFlag = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_def_flag).showImageForEmptyUri(R.drawable.icon_def_flag)// 加载图片预设
                .showImageOnFail(R.drawable.icon_def_flag).cacheInMemory(true).cacheOnDisk(true).build();
    }


    @Override
    public int getCount() {
        // A null list gives zero rows, so the ListView draws nothing until data is set.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public WineryListData.Winery_data getItem(int position) {
        // position must be within 0 to getCount() - 1, or List.get throws.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids do not stay stable when the list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holderView = null;
        // Only a new row is inflated and searched for its children; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            // Inflated without a parent, which is why the lint warning is suppressed on this
            // method.
            convertView = inflater.inflate(R.layout.items_search_winery, null);
            holderView = new HolderView();
            holderView.tv_winery_name = (TextView) convertView.findViewById(R.id.tv_winery_name);
            holderView.tv_classification = (TextView) convertView.findViewById(R.id.tv_winery_classification);
            holderView.tv_location =(TextView) convertView.findViewById(R.id.tv_location);
            holderView.ll_location = (LinearLayout) convertView.findViewById(R.id.ll_location);
            holderView.iv_winery_photo = (ImageView) convertView.findViewById(R.id.iv_winery_photo);
            holderView.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        WineryListData.Winery_data winery_data = getItem(position);
        if (winery_data != null){
            //名字
            String name = winery_data.getWinery_name();
            holderView.tv_winery_name.setText(name);
            //分类
            String classification = winery_data.getClassification();
            // Null and "" both hide the label; the other branch sets VISIBLE again because a
            // recycled row may still be GONE from an earlier item.
            if (classification == null || classification.equals("")){
                holderView.tv_classification.setVisibility(View.GONE);
            } else {
                holderView.tv_classification.setVisibility(View.VISIBLE);
                holderView.tv_classification.setText(classification);
            }
            //酒庄地址
            String location_vintage = "";
            String winery_address = winery_data.getWinery_address() == null ? "" : winery_data.getWinery_address();
            String country = winery_data.getCountry() == null ? "" : winery_data.getCountry();
            // Reset first, because a recycled row may have been hidden by an earlier item that had
            // no location.
            holderView.ll_location.setVisibility(View.VISIBLE);
            // A missing address or country counts as empty. With "Pauillac" and "France" the text
            // is "Pauillac,France".
            // With an empty address it is "France", and with an empty country it is "Pauillac".
            // When both are empty the text is "" and the row is hidden.
            if (winery_address.equals("") || country.equals("")){
                if (winery_address.equals("")){
                    if (!country.equals("")){
                        location_vintage += country;
                    } else {
                        if (winery_address.equals("") && country.equals("")){
                            holderView.ll_location.setVisibility(View.GONE);
                        }
                    }
                } else {
                    location_vintage = winery_address;
                }
            }else{
                location_vintage = winery_address + "," + country;
            }
            // Set in every case, so a hidden row gets "" rather than keeping an earlier item's
            // text.
            holderView.tv_location.setText(location_vintage);
            //设置图片
            holderView.iv_winery_photo.setImageResource(R.drawable.default_winery);
            // The default image is set before the load so that a recycled row does not show the
            // previous winery's photo while loading. A null or empty URL falls back to
            // default_winery through the options.
            String winery_photo = winery_data.getThumbnail();
            imageLoader.displayImage(winery_photo, holderView.iv_winery_photo, optionsWineryImage);
            //设置国旗
            holderView.iv_flag.setImageResource(R.drawable.icon_def_flag);
            // The flag is handled the same way, with icon_def_flag as the placeholder.
            String country_flag = winery_data.getFlag();
            imageLoader.displayImage(country_flag, holderView.iv_flag, optionsFlag);
        }
        return convertView;
    }

    class HolderView {
        TextView tv_winery_name;
        TextView tv_classification;
        TextView tv_wine_count;
        TextView tv_location;
        ImageView iv_winery_photo;
        ImageView iv_flag;
        LinearLayout ll_location;
    }
    
}
