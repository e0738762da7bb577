/*
 * Supplies a PullToRefreshExpandableListView as the view that PullToRefreshFragment puts in place
 * of the ListFragment's list. createExpandableListView is the hook a subclass overrides to build a
 * different instance; the inflater and saved state are passed through but not read here.
 */
package com.handmark.pulltorefresh.extras.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public class PullToRefreshExpandableListFragment extends PullToRefreshFragment {

	@Override
	protected PullToRefreshBase createPullToRefreshView(LayoutInflater inflater,
			Bundle savedInstanceState) {
		return createExpandableListView(inflater, savedInstanceState);
	}

	protected PullToRefreshExpandableListView createExpandableListView(LayoutInflater inflater,
			Bundle savedInstanceState) {
		return new PullToRefreshExpandableListView(getActivity());
	}

}
