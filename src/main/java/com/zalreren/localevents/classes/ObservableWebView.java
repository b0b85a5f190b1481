package com.zalreren.localevents.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports every scroll of its content to its own OnScrollChangeListener, which gets
 * the WebView first (unlike View.OnScrollChangeListener), so a page can load more content when
 * the reader nears the bottom.
 */
public class ObservableWebView extends WebView {

	public interface OnScrollChangeListener {
		void onScrollChange(WebView v, int l, int t, int oldl, int oldt);
	}

	private OnScrollChangeListener onScrollChangeListener;

	public ObservableWebView(Context context) {
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		onScrollChangeListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangeListener != null)
			onScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
	}
}
