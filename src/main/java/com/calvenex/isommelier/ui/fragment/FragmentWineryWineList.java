/*
 * Shows a winery's wine list inside a host activity, taking the list from that activity rather
 * than loading it itself. The view, list and adapter are built once in onCreateView and reused
 * afterwards. Pull-to-refresh is switched off, and its listener does nothing.
 */
package com.calvenex.isommelier.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.adapter.SearchWineryDetailWineListAdapter;
import com.calvenex.isommelier.bean.WineInfo;
import com.calvenex.isommelier.ui.activity.winecloud.WinerySearchDetailActy;
import com.calvenex.isommelier.util.WidgetUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentWineryWineList extends Fragment {
	private View view;
	private PullToRefreshListView listview;//wine list
	private SearchWineryDetailWineListAdapter adapter;
	private List<WineInfo> datalist;
	
	int UDP_PAGENUM = 0;
	int UDP_PAGESIZE = 10;
	boolean IS_SEARCH_UDP_HAVE = true;
	public static FragmentWineryWineList newInstance(){
		FragmentWineryWineList mFragmentTabNearMe = new FragmentWineryWineList();
		return mFragmentTabNearMe;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts empty so the list is non-null even when the host is not WinerySearchDetailActy.
		datalist = new ArrayList<WineInfo>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_winery_wine_list, container, false);
			listview = (PullToRefreshListView)view.findViewById(R.id.lv_wine);
			listview.setMode(Mode.DISABLED);
			listview.setOnRefreshListener(new OnRefreshListener2<ListView>(){
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
				}
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
				}

			});
			// Clears only the list made in onCreate. The next line may replace the reference with
			// the activity's own list.
			datalist.clear();
			// Matched by the text of the class name, so any other host leaves the empty list and
			// shows no wines.
			if(getActivity().getClass().toString().contains("WinerySearchDetailActy")){
				datalist = ((WinerySearchDetailActy)getActivity()).getWinelist();
			}
			adapter = new SearchWineryDetailWineListAdapter(getActivity(), listview);
			listview.setAdapter(adapter);
			// The data is set on the adapter before the height helper runs, so that helper sees
			// the rows to be shown.
			adapter.setDecant_list(datalist);
			WidgetUtils.setListViewHeightBasedOnChildren(listview.getRefreshableView());
		}
			
		// Detached from a previous parent so the cached view can be attached again.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
