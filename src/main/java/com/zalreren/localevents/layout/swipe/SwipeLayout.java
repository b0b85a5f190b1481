package com.zalreren.localevents.layout.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * Swipe-to-reveal row. The last child is the surface; the first child holds the action buttons
 * and lies under the surface at its end side (layout_gravity="end"). Swiping the surface towards
 * the start, or open(), slides it aside by the width of the actions; swiping back, a tap on the
 * open row, or close() covers them again. A tap on a closed row inside a list is passed on as
 * the list's item click; where nothing takes it, the tap opens the row.
 */
public class SwipeLayout extends FrameLayout {

	/** Told when the row opens or closes; the list adapter uses it to keep track of open rows. */
	public interface SwipeListener {
		void onOpen(SwipeLayout layout);
		void onClose(SwipeLayout layout);
	}

	private SwipeListener swipeListener;
	private boolean open;
	private boolean dragging;
	private float downX, downY, downTranslation;
	private final int touchSlop;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListener(SwipeListener listener) {
		swipeListener = listener;
	}

	public View getSurfaceView() {
		return getChildAt(getChildCount() - 1);
	}

	public View getBottomView() {
		return getChildAt(0);
	}

	public boolean isOpen() {
		return open;
	}

	public void open(boolean smooth) {
		slideTo(openOffset(), smooth);
		// Before the first layout the actions have no width yet, so the slide is done after it.
		if (getBottomView().getWidth() == 0)
			post(new Runnable() {
				@Override
				public void run() {
					if (open)
						slideTo(openOffset(), false);
				}
			});
		if (!open) {
			open = true;
			if (swipeListener != null)
				swipeListener.onOpen(this);
		}
	}

	public void close() {
		close(true);
	}

	public void close(boolean smooth) {
		slideTo(0, smooth);
		if (open) {
			open = false;
			if (swipeListener != null)
				swipeListener.onClose(this);
		}
	}

	/** Surface offset of the open row: the actions' width, towards the start side. */
	private float openOffset() {
		int width = getBottomView().getWidth();
		return getLayoutDirection() == LAYOUT_DIRECTION_RTL ? width : -width;
	}

	private void slideTo(float x, boolean smooth) {
		View surface = getSurfaceView();
		surface.animate().cancel();
		if (smooth)
			surface.animate().translationX(x).setDuration(200).start();
		else
			surface.setTranslationX(x);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev)) {
				float offset = openOffset();
				float x = downTranslation + ev.getX() - downX;
				// Kept between closed (0) and fully open.
				getSurfaceView().setTranslationX(offset < 0 ? Math.max(offset, Math.min(0, x)) : Math.min(offset, Math.max(0, x)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Past half way opens, otherwise it closes.
				if (Math.abs(getSurfaceView().getTranslationX()) > Math.abs(openOffset()) / 2)
					open(true);
				else
					close(true);
			} else if (open) {
				close(true);
			} else if (!performItemClick()) {
				open(true);
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging)
				close(true);
			dragging = false;
			return true;
		}
		return true;
	}

	/** Passes a tap to the list's item click listener; false when there is none. */
	private boolean performItemClick() {
		if (!(getParent() instanceof AdapterView))
			return false;
		AdapterView<?> list = (AdapterView<?>) getParent();
		int position = list.getPositionForView(this);
		return list.performItemClick(this, position, list.getItemIdAtPosition(position));
	}

	private void startGesture(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		downTranslation = getSurfaceView().getTranslationX();
		dragging = false;
	}

	/** A mainly sideways move past the touch slop starts a drag, which the list may not take over. */
	private boolean checkDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
			dragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return dragging;
	}
}
