package com.talrinex.jiyouce.cc.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The guess page's grid inside the pull-to-refresh scroll view: the same full-height grid as
 * {@link com.talrinex.jiyouce.view.MyGridView}.
 */
public class MyGridView extends com.talrinex.jiyouce.view.MyGridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
