/*
 * Shows a pull-up-to-refresh list of WineInfo rows whose adapter is bound to the list object held
 * in datalist. onCreate must run before onCreateView, because the list is created there and handed
 * to the adapter. The view is inflated once and cached, then detached from its old parent whenever
 * it is returned again. Each refresh, including the automatic one at creation, runs FinishRefresh.
 * FinishRefresh waits a second off the main thread, then rebinds the list, ends the refresh
 * spinner and resizes the list to the full height of its rows.
 */
package com.calvenex.isommelier.ui.fragment.mywinery;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.adapter.MyFragmentMyWineryWineListAdapter;
import com.calvenex.isommelier.bean.WineInfo;

import java.util.ArrayList;
import java.util.List;

public class FragmentMyWineryWineList extends Fragment {
    /** 页码，默认为0：第一页 */
    int UDP_PAGENUM = 0;
    /** 每次下拉获取到的列表数据 */
    int UDP_PAGESIZE = 10;
    /** 判断是否需要上拉搜索 */
    boolean IS_SEARCH_UDP_HAVE = true;

    /**
     * The single list instance shared with the adapter; both setDecant_list calls pass this same
     * object.
     */
    private List<WineInfo> datalist;
    private MyFragmentMyWineryWineListAdapter adapter;
    private View view;
    private PullToRefreshListView listview;


    /**
     * 创建实例对象
     */
    public static FragmentMyWineryWineList newInstance() {
        FragmentMyWineryWineList fragment = new FragmentMyWineryWineList();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        datalist = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation, listener and adapter setup run only on the first call, so later calls return
        // the same view with its rows intact.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_favorite_wine, container, false);
            listview = (PullToRefreshListView) view.findViewById(R.id.lv_wine);

            // In this mode only the pull-up gesture refreshes, so the empty pull-down callback is
            // not reached by the user; setRefreshing below goes through onPullUpToRefresh.
            listview.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
            listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    new FinishRefresh().execute();

                }
            });
            adapter = new MyFragmentMyWineryWineListAdapter(getActivity(), listview);
            listview.setAdapter(adapter);
            adapter.setDecant_list(datalist);
            //自动刷新列表数据
            listview.setRefreshing();
        }

        // A view can have only one parent, so a cached view still attached from an earlier call is
        // detached here; adding it to the new container while attached would throw
        // IllegalStateException.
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

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, which is where
     * the adapter and list views may be touched.
     */
    class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interrupt is swallowed, so onPostExecute still runs, just sooner.
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            adapter.setDecant_list(datalist);
            adapter.notifyDataSetChanged();
            // Ending the refresh state lets the next pull-up start a new FinishRefresh.
            listview.onRefreshComplete();

            // 计算总高度
            // 获得总高度
            int totalHeight = 0;

            // getView with a null convertView builds a fresh row for each position, and measure(0,
            // 0) passes UNSPECIFIED specs, so each row reports its natural height; for example,
            // three 120px rows sum to 360.
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listview);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            // Height is set on the pull-to-refresh wrapper, while the divider height is read from
            // its inner ListView; three 120px rows with 2px dividers give 360 + 2 × 2 = 364.
            ViewGroup.LayoutParams params = listview.getLayoutParams();
            // Row sum plus the divider height times the gaps between rows (count - 1). An empty
            // adapter has no gaps, so the height comes to 0.
            params.height = totalHeight + listview.getRefreshableView().getDividerHeight()
                    * Math.max(0, adapter.getCount() - 1);
            listview.setLayoutParams(params);
        }
    }

}
