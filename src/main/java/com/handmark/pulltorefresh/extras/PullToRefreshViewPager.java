/*
 * Puts a ViewPager inside the pull-to-refresh base with horizontal pulling. The base builds the
 * pager through createRefreshableView, which defers to the overridable createViewPager. Pulling
 * from the start is allowed only on the first page, and pulling from the end only on the last
 * page. With no adapter set, neither edge allows a pull.
 */
package com.handmark.pulltorefresh.extras;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

	@Override
	protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
		return createViewPager(context, attrs);
	}

	public PullToRefreshViewPager(Context context) {
		super(context);
	}

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.HORIZONTAL;
	}

	protected ViewPager createViewPager(Context context, AttributeSet attrs) {
		ViewPager viewPager = new ViewPager(context, attrs);
		// A fixed id lets Android save and restore the pager's state by id.
		viewPager.setId(R.id.viewpager);
		return viewPager;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ViewPager vpager = getRefreshableView();
		PagerAdapter adapter = vpager.getAdapter();
		return (adapter != null) ? vpager.getCurrentItem() == 0 : false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ViewPager vpager = getRefreshableView();
		PagerAdapter adapter = vpager.getAdapter();
		// For example, with 5 pages the end pull is ready only at item 4; with 0 pages the target
		// is -1, so the end never allows a pull while item 0 still allows a start pull.
		return (adapter != null) ? vpager.getCurrentItem() == adapter.getCount() - 1 : false;
	}
}
