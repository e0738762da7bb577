/*
 * Makes a ListFragment show a pull-to-refresh list. It builds the default ListFragment layout,
 * then replaces the ListView with id android.R.id.list by the view from createPullToRefreshView.
 * The new view is kept for getPullToRefreshView, which returns null until onCreateView has run.
 */
package com.handmark.pulltorefresh.extras.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

abstract class PullToRefreshFragment<T extends PullToRefreshBase<? extends AbsListView>> extends
		ListFragment {

	private T pullToRefreshView;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ListView lv = (ListView) view.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) lv.getParent();

		// Remove Old ListView
		int lvIndex = parent.indexOfChild(lv);
		parent.removeViewAt(lvIndex);

		// Create and add newly configured ListView
		pullToRefreshView = createPullToRefreshView(inflater, savedInstanceState);
		// Reusing the old index and layout params keeps the new view in the same slot and size
		// among its siblings.
		parent.addView(pullToRefreshView, lvIndex, lv.getLayoutParams());

		return view;
	}

	public final T getPullToRefreshView() {
		return pullToRefreshView;
	}

	/**
	 * Called once per onCreateView; subclasses return the pull-to-refresh view to insert.
	 */
	protected abstract T createPullToRefreshView(LayoutInflater inflater, Bundle savedInstanceState);
}
