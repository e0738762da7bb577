/*
 * Hosts two pages in a ViewPager, wine recommendations first and liquor second, with a tab row
 * above and a sliding underline. Tapping a tab only moves the pager through MyOnClickListener.
 * MyOnPageChangeListener then recolours both tabs, swaps their icons and slides the underline, so
 * swiping and tapping share one path. InitWidth sets up the underline and position_one, the slide
 * distance the page listener uses.
 */
package com.calvenex.isommelier.ui.activity.winecloud;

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
import com.calvenex.isommelier.ui.fragment.RecommendLiquor;
import com.calvenex.isommelier.ui.fragment.RecommendWine;
import com.calvenex.isommelier.util.BaseUtil;

import java.util.ArrayList;

public class RecomendationTab extends BaseNormalActivity {
	private TextView tv_wine ;
	private ImageView iv_wine ;
	private LinearLayout ly_wine ;
	
	private TextView tv_liquor ;
	private ImageView iv_liquor ;
	private LinearLayout ly_liquor ;
	
	private ImageView ivBottomLine ; // 滚动条
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList ;
	/**
	 * Half the display width in pixels, the horizontal distance between the underline's positions
	 * under the two tabs.
	 */
	private int position_one ; // 位移距离
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendation_tab);
		initBanner(this, getString(R.string.calvenex_recommendation));
		
		bindViews();
		bindListener();
		init();
		
		// InitWidth prepares the underline and slide distance, InitTextView binds the tabs and
		// marks wine as selected, and InitViewPager attaches the pages and the listener that uses
		// both.
		InitWidth(); // 下滑线长度为屏幕1/4
		InitTextView(); // 顶部tab
		InitViewPager(); // viewPager 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * InitTextView
	 */
	private void InitTextView(){
		tv_wine = (TextView) findViewById(R.id.tv_wine);
		iv_wine = (ImageView) findViewById(R.id.iv_wine);
		ly_wine = (LinearLayout) findViewById(R.id.ly_wine);
		
		tv_liquor = (TextView) findViewById(R.id.tv_liquor);
		iv_liquor = (ImageView) findViewById(R.id.iv_liquor);
		ly_liquor = (LinearLayout) findViewById(R.id.ly_liquor);
		
		// The wine tab starts highlighted to match page 0 being shown first.
		tv_wine.setTextColor(mRS.getColor(R.color.font_red));
		iv_wine.setImageResource(R.drawable.recommend_wine2);
		
		// Tab indices match the order in which fragments are added to the pager list: 0 is wine, 1
		// is liquor.
		ly_wine.setOnClickListener(new MyOnClickListener(0));
		ly_liquor.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * InitViewPager
	 */
	private void InitViewPager(){
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
		
		RecommendWine wFragment = RecommendWine.newInstance() ;
		RecommendLiquor lFragment = RecommendLiquor.newInstance() ;
		
		// This adding order fixes the page indices that the tab listeners and the cases in
		// onPageSelected rely on.
		fragmentsList.add(wFragment);
		fragmentsList.add(lFragment);
		
		mPager.setAdapter(new MyFragmentPagerAdapter(this.getSupportFragmentManager(),fragmentsList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * 设置滑动条的宽度为屏幕的1/4
	 */
	private void InitWidth(){
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);	
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)ivBottomLine.getLayoutParams();
		// If mScreenWidth is 1080, the line is 270 wide with a 135 left margin, spanning 135 to
		// 405 and centred at 270 under the first half.
		lp.width = mScreenWidth/4;
		lp.height = BaseUtil.Dp2Px(mContext , 2);
		lp.setMargins(mScreenWidth/8, 0, 0, 0);
		ivBottomLine.setLayoutParams(lp);
        
        // 移动距离
        DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// 移动一倍的距离
        position_one = metrics.widthPixels/2;
	}
	
	
	/**
	 * Returns fragments straight from the given list, so getCount and getItem follow its size and
	 * order.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragmentsList;
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragmentsList) {
			super(fm);
			this.fragmentsList = fragmentsList;
			
		}
		@Override
		public int getCount() {
			return fragmentsList.size();
		}
		@Override
		public Fragment getItem(int arg0) {
			return fragmentsList.get(arg0);
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}	
	
	/**
	 * 顶部tab的监听。。根据全都就跳转到指定的页面
	 *
	 */
	public class MyOnClickListener implements View.OnClickListener {
	    private int index = 0;
	
	    public MyOnClickListener(int i) {
	        index = i;
	    }
		@Override
		public void onClick(View v) {
			// Selecting a different page this way fires onPageSelected just as a swipe does, so
			// tab styling is handled there.
			mPager.setCurrentItem(index);
		}
	};
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override			
		public void onPageScrollStateChanged(int arg0)
		{ 

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{ 

		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				// Page 0 slides the line from the liquor position back to its layout position,
				// which is under the wine tab.
				animation = new TranslateAnimation(position_one, 0, 0, 0);
				
				tv_liquor.setTextColor(mRS.getColor(R.color.font_black));
				iv_liquor.setImageResource(R.drawable.recommend_liquor1);
				
				tv_wine.setTextColor(mRS.getColor(R.color.font_red));
				iv_wine.setImageResource(R.drawable.recommend_wine2);
				break;
			case 1:
				// Page 1 slides the line from its layout position by position_one, ending under
				// the liquor tab.
				animation = new TranslateAnimation(0, position_one, 0, 0);
				
				tv_wine.setTextColor(mRS.getColor(R.color.font_black));
				iv_wine.setImageResource(R.drawable.recommend_wine1);
				
				tv_liquor.setTextColor(mRS.getColor(R.color.font_red));
				iv_liquor.setImageResource(R.drawable.recommend_liquor2);
				break;
			default:
				break;
			}
			animation.setFillAfter(true);	// True:图片停在动画结束位置
			animation.setDuration(300);
			// The animation moves only the drawing, not the layout, so each case starts from the
			// layout margin and fillAfter holds the end position.
			ivBottomLine.startAnimation(animation);
		}
	}
	
	/**
	 * Setup is done by the Init methods above, so these hooks and onClick do nothing.
	 */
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
	public void onClick(View v) {
	}


}
