/*
 * Drives a status panel made of a progress bar, message text, action button and optional extra
 * view, all looked up in a root view by id. showState picks which of these are visible for the
 * loading, empty and error states, takes message text from putMessage, and makes the root and its
 * parent visible; dismiss hides both. Clicking the action button switches to the loading state
 * before calling the caller's listener. release drops every reference, after which no other method
 * may be called.
 */
package com.z.core;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class StatusViewHolder  implements View.OnClickListener   {

	public static final int STATE_LOADING = 1;
	public static final int STATE_EMPTY = 2;
	public static final int STATE_ERROR = 3;
	public static final int STATE_NONE = 4;
	


	private TextView messageView;
	private ProgressBar progressBar;
	private Button actionButton;
	private View.OnClickListener clickListener;
	private View root;
	private View extraView;
	private SparseArray<String> messages;
	
	private StatusViewHolder(View root, int[] ids) {
		this(root, ids, null);
	}

	/**
	 * ids needs at least three entries, in the order progress bar, message view, action button,
	 * plus an optional fourth for the extra view. The button lookup must succeed, because its
	 * listener is set at once.
	 */
	public StatusViewHolder(View root, int[] ids,
			View.OnClickListener onClickListener) {
		this(root, ids, onClickListener, new SparseArray<String>(5));
	}

	private StatusViewHolder(View root, int[] ids,
			View.OnClickListener onClickListener, SparseArray<String> messages) {
		this.root = root;

		this.progressBar = (ProgressBar) root.findViewById(ids[0]);
		this.messageView = (TextView) root.findViewById(ids[1]);
		this.actionButton = (Button) root.findViewById(ids[2]);
		this.actionButton.setOnClickListener(this);
		if (ids.length >= 4) {
			this.extraView = root.findViewById(ids[3]);
		}
		this.clickListener = onClickListener;
		this.messages = messages;
	}

	/**
	 * Returns this for chaining. A message stored for a state replaces any earlier one, and a
	 * state with no message hides the text view.
	 */
	public final StatusViewHolder putMessage(int state, String message) {
		messages.put(state, message);
		return this;
	}

	private void setClickListener(
			View.OnClickListener onClickListener) {
		this.clickListener = onClickListener;
	}

	/**
	 * Sets the visibility of the progress bar and action button, hides the extra view and shows
	 * the root; a null message hides the text view.
	 */
	private void update(boolean showProgress, CharSequence message,
			boolean showAction) {

		progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		if (message != null) {
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		} else {
			messageView.setVisibility(View.GONE);
		}
		actionButton.setVisibility(showAction ? View.VISIBLE : View.GONE);
		root.setVisibility(View.VISIBLE);
		if (actionButton != null) {
			actionButton.setVisibility(showAction?View.VISIBLE:View.GONE);
		}
		if (extraView != null) {
			extraView.setVisibility(View.GONE);
		}
	}

	private static void beforeUpdate() {}

	private static void afterUpdate() {}

	public final void hide() {
		root.setVisibility(View.GONE);
	}

	public final void showState(int state) {

		String message = messages.get(state);
		int showProgress = View.GONE;
		int showAction = View.GONE;
		int showExtra = View.GONE;
		// Loading shows the progress bar, empty shows the extra view and error shows the action
		// button. Any other state, including STATE_NONE, keeps all three hidden and shows only the
		// stored message, if there is one.
		switch (state) {
		case STATE_LOADING:
			showProgress = View.VISIBLE;
			break;
		case STATE_EMPTY:
			showExtra = View.VISIBLE;
			break;
		case STATE_ERROR:
			showAction = View.VISIBLE;
		default:
		}

		progressBar.setVisibility(showProgress);
		actionButton.setVisibility(showAction);
		if (extraView != null) {
			extraView.setVisibility(showExtra);
		}

		if (message != null) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		} else {
			messageView.setVisibility(View.GONE);
		}
		// Both the root and its parent are made visible, so a panel hidden through dismiss, which
		// also hides the parent, appears again.
		root.setVisibility(View.VISIBLE);
			ViewParent parent = root.getParent();
		if (parent != null) {
			View parentView = (View) parent;
			if (parentView.getVisibility() != View.VISIBLE) {
				parentView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	

	private void showText(CharSequence text) {
		update(false, text, false);
	}

	private void showTextWithExtra(CharSequence text) {
		update(false, text, false);
		if (extraView != null) {
			extraView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the progress bar with the given text and hides the action and extra views, without
	 * changing the parent's visibility.
	 */
	public final void showProgress(CharSequence text) {
		update(true, text, false);
	}

	/**
	 * Unlike hide, this also hides the parent view.
	 */
	public final void dismiss() {

		this.hide();
		ViewParent parent = root.getParent();
		if (parent != null) {
			View parentView = (View) parent;
			parentView.setVisibility(View.GONE);
		}
	}

	public final void release() {
		actionButton = null;
		extraView = null;
		messageView = null;
		progressBar = null;
		root = null;
		clickListener = null;
		// Once messages is nulled, putMessage or showState would throw.
		messages.clear();
		messages = null;
	}

	@Override
	public final void onClick(View v) {
		showState(STATE_LOADING);
		if (clickListener != null) {
			clickListener.onClick(v);
		}
	}
}
