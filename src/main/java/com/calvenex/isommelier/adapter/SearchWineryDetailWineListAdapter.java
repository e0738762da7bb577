/*
 * Binds WineInfo items to wine rows on a winery detail search screen, showing winery and wine
 * names, vintage and color, country, a winery logo and a wine image. Each bind attaches three
 * click actions to the row. The decant button and, for items with type id "1", the vintage
 * selector each build a DecantHandle from the context and the item and then call init. Clicking
 * the row opens WineSearchDetailActy with the item's identifiers. setDecant_list replaces the list
 * and notifies the view straight away.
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

/**
 * 搜索酒庄详情的适配器
 */
public class SearchWineryDetailWineListAdapter extends BaseAdapter{
	/**
	 * Backing list; null is treated as empty by getCount and getItem.
	 */
	private List<WineInfo> wine_list;

    public List<WineInfo> getDecant_list() {
        return wine_list;
    }

    public void setDecant_list(List<WineInfo> wine_list) {
        this.wine_list = wine_list;
        // Notifies at once, so passing a new list is enough to redraw the rows.
        notifyDataSetChanged();
    }

    private LayoutInflater inflater;
    private HolderView holderView = null;
    private ImageLoader imageLoader = ImageLoader
            .getInstance();
    DisplayImageOptions optionsWinery, optionsWine;
    private PullToRefreshListView listView;
    /**
     * Used for DecantHandle and to start the detail activity from row clicks.
     */
    Context mContext;

    public SearchWineryDetailWineListAdapter(Context context, PullToRefreshListView listView) {
        this.inflater = LayoutInflater.from(context);
        this.listView = listView;
        this.mContext = context;

        // The round winery logo and the wine image each have their own placeholder drawable, used
        // while loading, for an empty URI and on failure.
        optionsWinery = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_default_winery).showImageForEmptyUri(R.drawable.img_default_winery)// 加载图片预设
                .showImageOnFail(R.drawable.img_default_winery).cacheInMemory(true).cacheOnDisk(true).build();

        optionsWine = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_default_wine).showImageForEmptyUri(R.drawable.img_default_wine)// 加载图片预设
                .showImageOnFail(R.drawable.img_default_wine).cacheInMemory(true).cacheOnDisk(true).build();

    }

    @Override
    public int getCount() {
        return wine_list == null ? 0 : wine_list.size();
    }

    @Override
    public WineInfo getItem(int position) {
        return wine_list == null ? null : wine_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holderView = null;
        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.items_wine, null);
            holderView = new HolderView();
            holderView.tv_winery_name = (TextView) convertView.findViewById(R.id.tv_winery_name);
            holderView.tv_winery_name = (TextView) convertView.findViewById(R.id.tv_winery_name);
            holderView.tv_winery_location = (TextView) convertView.findViewById(R.id.tv_country_and_location);
            holderView.tv_wine_name = (TextView) convertView.findViewById(R.id.tv_wine_name);
            holderView.tv_vintage_and_color = (TextView) convertView.findViewById(R.id.tv_vintage_and_color);
            holderView.tv_device_id = (TextView) convertView.findViewById(R.id.tv_device_id);
            holderView.iv_wine = (ImageView) convertView.findViewById(R.id.iv_wine);
            holderView.iv_winery = (RoundImageView) convertView.findViewById(R.id.iv_winery);
            holderView.ly_decant_btn = (LinearLayout) convertView.findViewById(R.id.ly_decant_btn);
            holderView.ly_select_vintage = (LinearLayout) convertView.findViewById(R.id.ly_select_vintage);
            holderView.tv_select_vintage = (TextView) convertView.findViewById(R.id.tv_select_vintage);
            // Hidden by default on creation; each bind sets the visibility again from the item's
            // type id.
            holderView.ly_select_vintage.setVisibility(View.GONE);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        // Declared final so the click listeners created below can capture this bind's item.
        final WineInfo wine_info = getItem(position);

        if (wine_info != null) {
            //酒庄名
            String winery_name = wine_info.getWinery_name();
            holderView.tv_winery_name.setText(winery_name);
            //红酒名
            String wine_name = wine_info.getWine_name();
            holderView.tv_wine_name.setText(wine_name);
            //年份，颜色
            String vintage = wine_info.getVintage();
            String color = wine_info.getColor();
            // The two values are joined with a comma, so "2015" and "Red" give "2015,Red".
            holderView.tv_vintage_and_color.setText(vintage + "," + color);
            //国家
            String winery_local = wine_info.getCountry();
            holderView.tv_winery_location.setText(winery_local);

            //酒庄logo
            String winery_img = wine_info.getWineryImage();
            // 获取酒庄logo
            if (winery_img != null && !winery_img.trim().equals("")) {
                imageLoader.displayImage(
                        winery_img, holderView.iv_winery, optionsWinery);
            } else {
                // For a null or empty URL the loader shows img_default_winery through the options.
                imageLoader.displayImage(winery_img, holderView.iv_winery, optionsWinery);
            }
            //红酒logo
            String wine_img = wine_info.getImage();
            // 获取红酒logo
            if (wine_img != null && !wine_img.trim().equals("")) {
                imageLoader.displayImage(
                        wine_img, holderView.iv_wine, optionsWine);
            } else {
                // For a null or empty URL the loader shows img_default_wine through the options.
                imageLoader.displayImage(wine_img, holderView.iv_wine, optionsWine);
            }

            // The constant is the receiver, so a null type id takes the else branch instead of
            // throwing.
            if ("1".equals(wine_info.getType_id())) {
                holderView.ly_select_vintage.setVisibility(View.VISIBLE);
                holderView.tv_select_vintage.setText(vintage);
                holderView.tv_select_vintage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DecantHandle decantHandle = new DecantHandle(mContext, wine_info);
                        // The search flag is set after the handler is built but before init,
                        // marking this as the vintage-selection path.
                        wine_info.setSearch(true);
                        decantHandle.init();
                    }
                });
            } else {
                // Hidden explicitly so that a recycled row from a type "1" item does not keep
                // showing the selector.
                holderView.ly_select_vintage.setVisibility(View.GONE);
            }

        }

        // Set on every bind and outside the null check, replacing any listener left from the row's
        // previous item.
        holderView.ly_decant_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // false marks a plain decant, as opposed to true from the vintage selector.
                wine_info.setSearch(false);
                DecantHandle decantHandle = new DecantHandle(mContext, wine_info);
                decantHandle.init();
            }
        });

        // The row click passes the item's wine, vintage and winery ids, API URL, duration and
        // language code as intent extras under these keys.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("wine_id", wine_info.getWine_id());
                intent.putExtra("vintage_id", wine_info.getVintage_id());
                intent.putExtra("api_url", wine_info.getApi_url());
                intent.putExtra("duration", wine_info.getDuration());
                intent.putExtra("winery_id", wine_info.getWinery_id());
                intent.putExtra("language_code", wine_info.getLanguage_code());
                intent.setClass(mContext, WineSearchDetailActy.class);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    class HolderView {
        TextView tv_winery_name;
        TextView tv_wine_name;
        TextView tv_vintage_and_color;
        TextView tv_winery_location;
        RoundImageView iv_winery;
        ImageView iv_wine;
        LinearLayout ly_decant_btn;
        LinearLayout ly_select_vintage;
        TextView tv_select_vintage;
        TextView tv_device_id;
    }
}
