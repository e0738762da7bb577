package com.calvenex.isommelier.view.zoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Scroll view with a header image above the content. Pulling down while the content is at its
 * top stretches the header (the zoom view grows with it); on release it springs back.
 * getPullRootView() is the inner ScrollView, which holds the header (setZoomView) and below it the
 * content (setScrollContentView).
 */
public class PullToZoomScrollViewEx extends LinearLayout {

	/** Header growth per px pulled. */
	private static final float FRICTION = 0.5f;
	private static final int RESET_DURATION = 200;

	private InternalScrollView mRootView;
	private LinearLayout mRootContainer;
	private FrameLayout mHeaderContainer;
	private View mZoomView;
	private View mContentView;
	/** Header height at rest, in px; 0 until known. */
	private int mHeaderHeight;
	private ValueAnimator mResetAnimator;

	public PullToZoomScrollViewEx(Context context) {
		this(context, null);
	}

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRootView = new InternalScrollView(context);
		mRootView.setFillViewport(true);
		mRootView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mRootContainer = new LinearLayout(context);
		mRootContainer.setOrientation(VERTICAL);
		mHeaderContainer = new FrameLayout(context);
		mRootContainer.addView(mHeaderContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mRootView.addView(mRootContainer, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(mRootView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The inner ScrollView holding header and content. */
	public View getPullRootView() {
		return mRootView;
	}

	/** Size of the header at rest. */
	public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
		mHeaderContainer.setLayoutParams(layoutParams);
		mHeaderHeight = layoutParams.height;
	}

	/** The view filling the header, stretched by a pull. */
	public void setZoomView(View zoomView) {
		if (mZoomView != null) {
			mHeaderContainer.removeView(mZoomView);
		}
		mZoomView = zoomView;
		mHeaderContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/** The content scrolled below the header. */
	public void setScrollContentView(View contentView) {
		if (mContentView != null) {
			mRootContainer.removeView(mContentView);
		}
		mContentView = contentView;
		mRootContainer.addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void resetHeader() {
		int from = mHeaderContainer.getLayoutParams().height;
		if (from <= mHeaderHeight) {
			return;
		}
		mResetAnimator = ValueAnimator.ofInt(from, mHeaderHeight);
		mResetAnimator.setDuration(RESET_DURATION);
		mResetAnimator.setInterpolator(new DecelerateInterpolator());
		mResetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		mResetAnimator.start();
	}

	/** ScrollView that turns a downward pull at its top into header stretching. */
	private class InternalScrollView extends ScrollView {

		private final int touchSlop;
		private float mDownY;
		private float mStartY;
		private boolean isZooming;

		InternalScrollView(Context context) {
			super(context);
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			if (mZoomView == null) {
				return super.dispatchTouchEvent(ev);
			}
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				isZooming = false;
				if (mResetAnimator != null) {
					mResetAnimator.cancel();
				}
				if (mHeaderHeight <= 0) {
					mHeaderHeight = mHeaderContainer.getHeight();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isZooming && getScrollY() == 0 && mHeaderHeight > 0 && ev.getY() - mDownY > touchSlop) {
					isZooming = true;
					mStartY = ev.getY();
					// The children stop seeing this gesture
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				if (isZooming) {
					float pulled = Math.max(0, ev.getY() - mStartY);
					setHeaderHeight(mHeaderHeight + (int) (pulled * FRICTION));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isZooming) {
					isZooming = false;
					resetHeader();
					return true;
				}
				resetHeader();
				break;
			}
			return super.dispatchTouchEvent(ev);
		}
	}
}
