package com.z.core;

import android.view.View;

/**
 * Holds the views of one list row: found once, then bound per position.
 */
public abstract class ItemHolder {
	public abstract void initViews(View view, View.OnClickListener listener);

	public abstract void bind(ViewHolderAdapter<?> adapter, int position);
}
