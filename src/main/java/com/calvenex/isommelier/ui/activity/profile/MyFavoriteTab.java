/*
 * Shows two favourites pages, Wine and Winery, in a ViewPager under a pair of tab labels with a
 * sliding underline. Clicking a label selects its page. Each page change recolours the labels and
 * slides the underline by half the screen width, from the previous page's offset. onCreate
 * registers the activity in AppStackManager's Profile stack, and onDestroy removes it.
 */
package com.calvenex.isommelier.ui.activity.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvenex.isommelier.R;
import com.calvenex.isommelier.ui.BaseNormalActivity;
import com.calvenex.isommelier.ui.fragment.myfavorite.Wine;
import com.calvenex.isommelier.ui.fragment.myfavorite.Winery;
import com.calvenex.isommelier.util.AppStackManager;
import com.calvenex.isommelier.util.BaseUtil;

import java.util.ArrayList;

public class MyFavoriteTab extends BaseNormalActivity {

	private static final String TAG = "My Favorite tab";
	private TextView tv_wine;
	private TextView tv_winery;

	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private ImageView ivBottomLine;

	/**
	 * Index of the last selected page, 0 or 1, which onPageSelected compares against to pick the
	 * slide direction.
	 */
	private int currIndex = 0;
	/**
	 * Pixel offset of the underline for the second tab, set in InitWidth.
	 */
	private int position_one;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorite_tab);

		initBanner(this, getString(R.string.profile_my_favorite));

		bindViews();
		bindListener();
		init();

		// InitWidth runs first because onPageSelected reads position_one and ivBottomLine.
		InitWidth();
		InitTextView();
		InitViewPager();

		AppStackManager.push(getTaskId(), AppStackManager.mStack.Profile);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AppStackManager.remove(getTaskId(), AppStackManager.mStack.Profile);
	}

	private void InitTextView() {
		tv_wine = (TextView) findViewById(R.id.tv_wine);
		tv_winery = (TextView) findViewById(R.id.tv_winery);

		// add listeners
		tv_wine.setOnClickListener(new MyOnClickListener(0));
		tv_winery.setOnClickListener(new MyOnClickListener(1));
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();

		Fragment mFavoriteWine = Wine.newInstance();
		Fragment mFavoriteWinery = Winery.newInstance();

		fragmentsList.add(mFavoriteWine);
		fragmentsList.add(mFavoriteWinery);

		// fragment adapter
		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		// Page 0 is selected before the change listener is attached, so no animation runs for the
		// first page.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void InitWidth() {

		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) ivBottomLine
				.getLayoutParams();
		// A quarter-width line with an eighth-width left margin sits centred under the left half.
		// On a 1080 px screen it is 270 px wide, starts at 135 and is centred at 270.
		para.width = mScreenWidth / 4;
		para.height = BaseUtil.Dp2Px(mContext, 2);
		para.setMargins(mScreenWidth / 8, 0, 0, 0);
		ivBottomLine.setLayoutParams(para);

		DisplayMetrics dm = new DisplayMetrics();
		// get screen resolution
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Half the display width, for example 540 on a 1080 px screen, which moves the underline
		// from under the first label to under the second.
		position_one = dm.widthPixels / 2;

	}

	/**
	 * Maps a label to a pager index; the resulting page change then drives the recolouring in
	 * MyOnPageChangeListener.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					// Slides from the second tab's offset back to 0, and only when coming from
					// page 1.
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					tv_winery.setTextColor(mRS.getColor(R.color.font_black));
				}

				tv_wine.setTextColor(mRS.getColor(R.color.font_red));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_one, 0, 0);
					tv_wine.setTextColor(mRS.getColor(R.color.font_black));
				}
				tv_winery.setTextColor(mRS.getColor(R.color.font_red));
				break;
			}
			currIndex = arg0;
			// setFillAfter keeps the underline at the end offset after the 300 ms run, since a
			// TranslateAnimation does not move the view's layout position.
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	/**
	 * Serves fragments straight from the supplied list, so the page count is the list's size, two
	 * here.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> fragmentsList;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fragmentsList = fragments;
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentsList.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

	}

	/**
	 * These overrides stay empty because this screen does its setup in the Init methods called
	 * from onCreate.
	 */
	@Override
	public void onClick(View view) {

	}

	@Override
	protected void bindViews() {

	}

	@Override
	protected void bindListener() {

	}

	@Override
	protected void init() {

	}

}
