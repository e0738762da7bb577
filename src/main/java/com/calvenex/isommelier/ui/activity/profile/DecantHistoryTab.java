/*
 * onCreate builds the screen in a fixed order. InitWidth sizes the underline and computes
 * position_one, InitTextView wires the two titles to page switches, and InitViewPager attaches the
 * adapter and the page listener. Selecting a page by swipe or by tapping a title makes
 * MyOnPageChangeListener recolour the titles and slide the underline, using currIndex as the start
 * point. The activity pushes itself onto AppStackManager's Profile stack under its task id on
 * creation and removes that entry in onDestroy.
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
import com.calvenex.isommelier.ui.fragment.decantinghistory.CustomDecanting;
import com.calvenex.isommelier.ui.fragment.decantinghistory.CalvenexNetwork;
import com.calvenex.isommelier.util.AppStackManager;
import com.calvenex.isommelier.util.BaseUtil;

import java.util.ArrayList;

/**
 * Two-page decanting history with an underline that slides between the tab titles. Page 0 is
 * CalvenexNetwork and page 1 is CustomDecanting.
 */
public class DecantHistoryTab extends BaseNormalActivity {
	private TextView tv_wine,tv_winery;
	private ImageView ivBottomLine;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	/**
	 * Page where the underline currently rests; onPageSelected reads it before changing it.
	 */
	private int currIndex = 0;// current page id,default id is 0
	/**
	 * Underline offset in pixels for page 1, half the display width; page 0 is offset 0.
	 */
	private int position_one;// two pages conversion location

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_decanting_history_tab);
		initBanner(this, getString(R.string.decanting_history));
		bindViews();
		bindListener();
		init();
		// InitWidth and InitTextView must run before InitViewPager, since the page listener uses
		// the views and position_one they set.
		InitWidth();
		InitTextView();
		InitViewPager();
		
		// Add current Activity to Stack
		AppStackManager.push(getTaskId(), AppStackManager.mStack.Profile);
	}

	@Override
	public void onClick(View v) {
		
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Removes the same task id and stack entry pushed in onCreate.
		AppStackManager.remove(getTaskId(), AppStackManager.mStack.Profile);
	}
	
	private void InitTextView(){
		tv_wine=(TextView) findViewById(R.id.tv_wine);
		tv_winery=(TextView) findViewById(R.id.tv_winery);
	
		// A title tap only switches the pager; onPageSelected does the recolouring and the
		// underline move.
		tv_wine.setOnClickListener(new MyOnClickListener(0));
		tv_winery.setOnClickListener(new MyOnClickListener(1));
	}
	
	private void InitViewPager(){
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
		Fragment wineFragment = CalvenexNetwork.newInstance();
		Fragment wineryFragment = CustomDecanting.newInstance();
		fragmentsList.add(wineFragment);
		fragmentsList.add(wineryFragment);
		
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentsList));
		mPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so the initial page does not trigger
		// an animation.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Slides the underline from the old offset to the new one. Going from 1 to 0 animates from
		 * position_one to 0, and 0 to 1 does the reverse. On a 1080 px wide display the line moves
		 * 540 px. The new title turns red, and the old one turns black only when the page actually
		 * changes.
		 */
		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				if (currIndex == 1) {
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
			currIndex = position;
			animation.setFillAfter(true);// True:View操作后会停留在结束的位置
			animation.setDuration(300);
			// The animation moves only the drawn image and leaves the layout margin unchanged, so
			// each slide takes its start offset from currIndex rather than from the view.
			ivBottomLine.startAnimation(animation);
		}

	}
	
	/**
	 * FragmentPagerAdapter keeps each created page in the FragmentManager, so getItem is only
	 * asked for a position when that fragment does not exist yet.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragmentsList;
		
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragmentsList) {
			super(fm);
			this.fragmentsList = fragmentsList;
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
	 * The underline is a quarter of mScreenWidth wide and 2 dp tall, starting an eighth of the
	 * width in, which centres it under the first half. With 1080 px that gives a 270 px line at
	 * 135 px, centred at 270. Shifting it by position_one, 540 px, centres it at 810, under the
	 * second half.
	 */
	private void InitWidth(){
        ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
        // The cast requires the underline's parent to be a LinearLayout.
        LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams) ivBottomLine.getLayoutParams();
        LP.width=mScreenWidth/4;
        LP.height=BaseUtil.Dp2Px(mContext,2);
        LP.setMargins(mScreenWidth/8, 0, 0, 0);
        ivBottomLine.setLayoutParams(LP);
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    position_one = dm.widthPixels / 2;
	}
	
	/**
	 * Stores the page index that its title selects.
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
	}
}
