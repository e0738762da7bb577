package com.calvenex.isommelier.view.wheel;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Vertical wheel picker. The current row sits in the middle between two lines; dragging moves the
 * rows, a fling keeps them turning and the wheel then settles on a whole row. A tap above or below
 * the middle turns the wheel to the tapped row. Cyclic wheels wrap from the last row to the first.
 * Used by DecantMain for the hour and minute wheels (light text on the dark decant screen);
 * WheelViewNormal and WheelWhiteView are the same wheel with their own listener types and colours.
 */
public class WheelView extends View {

	/** Height added to the text height of each row, in px. */
	protected int ADDITIONAL_ITEM_HEIGHT = 15;
	/** Width added to the widest row when the layout does not fix the width, in px. */
	protected int ADDITIONAL_ITEMS_SPACE = 10;
	/** Text size of the rows other than the current one, in px; 0 means TEXT_SIZE. */
	protected int ITEMS_TEXT_SIZE = 0;
	/** Text size of the current row, in px. */
	protected int TEXT_SIZE;
	/** Space left and right of the text and the middle lines, in px. */
	protected int PADDING = 10;
	protected int ITEMS_TEXT_COLOR = 0xFFAAAAAA;
	protected int VALUE_TEXT_COLOR = 0xFFFFFFFF;

	private static final int SCROLLING_DURATION = 400;
	private static final int MIN_DELTA_FOR_SCROLLING = 1;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;

	private final Paint itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	private float lastTouchY;
	private boolean isDragging;
	private boolean isScrollingPerformed;
	private boolean isJustifying;
	/** Pixels the rows are moved down from their resting place, always less than one row. */
	private int scrollingOffset;
	private int lastScrollY;

	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TEXT_SIZE = (int) (20 * context.getResources().getDisplayMetrics().density);
		scroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setFakeBoldText(true);
		linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scroller.forceFinished(true);
		scrollingOffset = 0;
		int count = getItemsCount();
		if (count > 0 && (currentItem < 0 || currentItem >= count)) {
			currentItem = isCyclic ? wrap(currentItem, count) : Math.max(0, Math.min(currentItem, count - 1));
		}
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Text of the current row, or null without rows. */
	public String getCurrentText() {
		return adapter == null ? null : adapter.getItem(currentItem);
	}

	/**
	 * Moves straight to the row. An index outside the rows wraps on a cyclic wheel and is clamped
	 * otherwise. Without an adapter the index is kept for the adapter set later.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			currentItem = index;
			return;
		}
		if (index < 0 || index >= count) {
			index = isCyclic ? wrap(index, count) : Math.max(0, Math.min(index, count - 1));
		}
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeCurrentItem(index);
		if (isScrollingPerformed && !isDragging) {
			finishScrolling();
		}
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void setADDITIONAL_ITEM_HEIGHT(int height) {
		ADDITIONAL_ITEM_HEIGHT = height;
		requestLayout();
		invalidate();
	}

	public void setADDITIONAL_ITEMS_SPACE(int space) {
		ADDITIONAL_ITEMS_SPACE = space;
		requestLayout();
		invalidate();
	}

	public void setITEMS_TEXT_SIZE(int size) {
		ITEMS_TEXT_SIZE = size;
		requestLayout();
		invalidate();
	}

	public void setTEXT_SIZE(int size) {
		TEXT_SIZE = size;
		requestLayout();
		invalidate();
	}

	public void setPADDING(int padding) {
		PADDING = padding;
		requestLayout();
		invalidate();
	}

	// ---------------------------------------------------------------- events for subclasses

	protected void notifyScrollingStarted() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingFinished() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	/** Each drag or fling step; OnWheelScrollListener has no method for it. */
	protected void notifyScrolling() {
	}

	/** The current row changed from oldValue to newValue. */
	protected void notifyChanged(int oldValue, int newValue) {
	}

	// ---------------------------------------------------------------- measuring and drawing

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private static int wrap(int index, int count) {
		index %= count;
		return index < 0 ? index + count : index;
	}

	private void updatePaints() {
		valuePaint.setTextSize(TEXT_SIZE);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		itemsPaint.setTextSize(ITEMS_TEXT_SIZE > 0 ? ITEMS_TEXT_SIZE : TEXT_SIZE);
		itemsPaint.setColor(ITEMS_TEXT_COLOR);
		linePaint.setColor(ITEMS_TEXT_COLOR);
	}

	private int getItemHeight() {
		Paint.FontMetrics fm = (valuePaint.getTextSize() >= itemsPaint.getTextSize() ? valuePaint : itemsPaint)
				.getFontMetrics();
		return Math.max(1, (int) Math.ceil(fm.descent - fm.ascent) + ADDITIONAL_ITEM_HEIGHT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		updatePaints();
		float maxWidth = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String text = adapter.getItem(i);
			if (text != null) {
				maxWidth = Math.max(maxWidth, Math.max(valuePaint.measureText(text), itemsPaint.measureText(text)));
			}
		}
		int width = (int) Math.ceil(maxWidth) + ADDITIONAL_ITEMS_SPACE + 2 * PADDING + getPaddingLeft()
				+ getPaddingRight();
		int height = visibleItems * getItemHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		updatePaints();
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		// The lines above and below the current row
		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawLine(PADDING, top, getWidth() - PADDING, top, linePaint);
		canvas.drawLine(PADDING, bottom, getWidth() - PADDING, bottom, linePaint);
		if (count == 0) {
			return;
		}

		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		int range = getHeight() / itemHeight / 2 + 2;
		for (int i = -range; i <= range; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = wrap(index, count);
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			Paint paint = Math.abs(y - centerY) < itemHeight / 2f ? valuePaint : itemsPaint;
			canvas.drawText(text, centerX, y - (paint.ascent() + paint.descent()) / 2f, paint);
		}
		canvas.restore();
	}

	// ---------------------------------------------------------------- scrolling

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			isDragging = false;
			if (!scroller.isFinished()) {
				// Catching a turning wheel holds it where it is
				scroller.forceFinished(true);
				isJustifying = false;
				isDragging = true;
			}
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			if (!isDragging && Math.abs(y - lastTouchY) > touchSlop) {
				isDragging = true;
				lastTouchY = y;
			}
			if (isDragging) {
				startScrolling();
				int delta = (int) (y - lastTouchY);
				if (delta != 0) {
					lastTouchY += delta;
					doScroll(delta);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isDragging) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					lastScrollY = 0;
					scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				}
			} else {
				// A tap turns the wheel to the tapped row
				float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
				int itemHeight = getItemHeight();
				int rows = (int) Math.floor((event.getY() - centerY + itemHeight / 2f) / itemHeight);
				if (rows != 0) {
					startScrolling();
					isJustifying = true;
					lastScrollY = 0;
					scroller.startScroll(0, 0, 0, -rows * itemHeight, SCROLLING_DURATION);
				}
			}
			isDragging = false;
			releaseVelocityTracker();
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			releaseVelocityTracker();
			invalidate();
			break;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public void computeScroll() {
		if (!isScrollingPerformed || isDragging) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0 && doScroll(delta)) {
				scroller.forceFinished(true);
			}
			postInvalidateOnAnimation();
			return;
		}
		if (!isJustifying && Math.abs(scrollingOffset) > MIN_DELTA_FOR_SCROLLING) {
			justify();
			return;
		}
		finishScrolling();
	}

	/** Settles the wheel on the nearest whole row. */
	private void justify() {
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		int offset = scrollingOffset;
		int target = 0;
		if (offset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
			target = itemHeight;
		} else if (offset < -itemHeight / 2 && (isCyclic || currentItem < count - 1)) {
			target = -itemHeight;
		}
		isJustifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, target - offset, SCROLLING_DURATION);
		postInvalidateOnAnimation();
	}

	/**
	 * Moves the rows by delta px (down when positive), changing the current row for every whole row
	 * passed. Returns true when a non-cyclic wheel stopped at its first or last row.
	 */
	private boolean doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return true;
		}
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		int rows = scrollingOffset / itemHeight;
		int pos = currentItem - rows;
		boolean stopped = false;
		if (isCyclic) {
			pos = wrap(pos, count);
		} else if (pos < 0) {
			rows = currentItem;
			pos = 0;
		} else if (pos >= count) {
			rows = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= rows * itemHeight;
		if (!isCyclic) {
			if (pos == 0 && scrollingOffset > 0) {
				scrollingOffset = 0;
				stopped = true;
			}
			if (pos == count - 1 && scrollingOffset < 0) {
				scrollingOffset = 0;
				stopped = true;
			}
		}
		changeCurrentItem(pos);
		notifyScrolling();
		invalidate();
		return stopped;
	}

	private void changeCurrentItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChanged(old, index);
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			notifyScrollingStarted();
		}
	}

	private void finishScrolling() {
		scrollingOffset = 0;
		isJustifying = false;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			notifyScrollingFinished();
		}
		invalidate();
	}
}
