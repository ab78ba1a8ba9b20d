package com.talrinex.jiyouce.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when the scroll reaches the bottom of its content, and
 * again when it leaves the bottom. The list screens load their next page on the first.
 */
public class MyScrollView extends ScrollView {

	public interface OnScrollToBottomListener {
		void onScrollBottomListener(boolean isBottom);
	}

	private OnScrollToBottomListener onScrollToBottomListener;
	private boolean atBottom;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
		onScrollToBottomListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (getChildCount() == 0) {
			return;
		}
		View child = getChildAt(0);
		// The bottom is reached when the visible part ends at or below the end of the content.
		boolean bottom = t + getHeight() - getPaddingBottom() - getPaddingTop() >= child.getMeasuredHeight();
		if (bottom != atBottom) {
			atBottom = bottom;
			if (onScrollToBottomListener != null) {
				onScrollToBottomListener.onScrollBottomListener(bottom);
			}
		}
	}
}
