/*
 * On each scroll change, compares the left offset and the view's width with the first child's
 * width, and reports 1 at the left end or 2 at the right end to the listener. Positions in between
 * report nothing.
 */
package com.ralverel.dialer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells when it reaches its left (1) or right (2) end.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
	public interface onScrollListener {
		void onScroll(int scrollPosition);
	}

	private onScrollListener mListener;

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(onScrollListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener == null || getChildCount() == 0)
			return;
		// E.g. with a 300-wide view and a 900-wide child, l = 0 reports 1 and l = 600 reports 2.
		if (l <= 0) {
			mListener.onScroll(1);
		} else if (l + getWidth() >= getChildAt(0).getWidth()) {
			mListener.onScroll(2);
		}
	}
}
