/*
 * Supplies a plain PullToRefreshListView as the view that PullToRefreshFragment puts in place of
 * the ListFragment's list. createListView is the hook a subclass overrides to build a different
 * instance; the inflater and saved state are passed through but not read here.
 */
package com.handmark.pulltorefresh.extras.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshListFragment extends PullToRefreshFragment {

    @Override
    protected PullToRefreshBase createPullToRefreshView(LayoutInflater inflater,
            Bundle savedInstanceState) {
        return createListView(inflater, savedInstanceState);
    }

    protected PullToRefreshListView createListView(LayoutInflater inflater,
            Bundle savedInstanceState) {
        return new PullToRefreshListView(getActivity());
    }

}
