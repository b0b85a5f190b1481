package com.zalreren.localevents.classes;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height from startHeight by heightChange pixels: startHeight + heightChange
 * at the end. ProfileActivity grows the picture frame of height h by h + 20 (to 2h + 20), and the
 * shrink that follows, -10 - (2h + 20) / 2, brings it back to h.
 */
public class ResizeAnimation extends Animation {

	private final View view;
	private final int heightChange;
	private final int startHeight;

	public ResizeAnimation(View view, int heightChange, int startHeight) {
		this.view = view;
		this.heightChange = heightChange;
		this.startHeight = startHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		view.getLayoutParams().height = (int) (startHeight + heightChange * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
