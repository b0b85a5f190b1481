package com.zalreren.localevents.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView of the home page. It tells its listener whenever the scroll reaches the bottom of
 * its content, so the next section can be loaded, and it can ignore the user's touch scrolling
 * while a section loads. Scrolling from code (fullScroll, smoothScrollTo) always works.
 */
public class MyScrollView extends ScrollView {

	public interface OnBottomReachedListener {
		void onBottomReached();
	}

	private OnBottomReachedListener onBottomReachedListener;
	private boolean scrollingEnabled = true;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnBottomReachedListener(OnBottomReachedListener listener) {
		onBottomReachedListener = listener;
	}

	/**
	 * With false, touches no longer scroll the view; they still reach its children.
	 */
	public void setScrollingEnabled(boolean enabled) {
		scrollingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollingEnabled && super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View content = getChildAt(getChildCount() - 1);
		// The bottom is reached when the content's bottom edge is no lower than the visible
		// bottom, e.g. content 2000 px, view 800 px and scrollY 1200 px.
		if (onBottomReachedListener != null && content != null
				&& content.getBottom() - (getHeight() + getScrollY()) <= 0) {
			onBottomReachedListener.onBottomReached();
		}
	}
}
