package com.talrinex.jiyouce.cc.pull.lib.internal;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout holding a header and the refreshable view. When the refreshable view is at
 * its top, pulling down shows the header; letting go past the header's height starts a refresh
 * (the listener's onRefresh), and onRefreshComplete hides the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	static final int STATE_RESET = 0;
	static final int STATE_PULL_TO_REFRESH = 1;
	static final int STATE_RELEASE_TO_REFRESH = 2;
	static final int STATE_REFRESHING = 3;

	/** The finger moves this many times as far as the header opens. */
	private static final float FRICTION = 2.0f;

	private static final String PULL_LABEL = "下拉刷新";
	private static final String RELEASE_LABEL = "松开刷新";
	private static final String REFRESHING_LABEL = "正在刷新...";

	private final TextView header;
	private final int headerHeight;
	private final int touchSlop;
	T refreshableView;
	private OnRefreshListener onRefreshListener;
	int state = STATE_RESET;
	private float initialY;
	private float lastY;
	private boolean beingDragged;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.GRAY);
		header.setText(PULL_LABEL);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/** Makes the view that is pulled, once, while this layout is built. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its top, so a pull down means refresh. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	/** Ends the refresh (or a pull in progress) and hides the header. */
	public final void onRefreshComplete() {
		state = STATE_RESET;
		beingDragged = false;
		header.setText(PULL_LABEL);
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		if (params.height != height) {
			params.height = height;
			header.setLayoutParams(params);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (state == STATE_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = lastY = event.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - initialY;
			if (dy > touchSlop && isReadyForPull()) {
				beingDragged = true;
				lastY = event.getY();
			}
			break;
		default:
			beingDragged = false;
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state == STATE_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = lastY = event.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged) {
				if (event.getY() - initialY <= touchSlop || !isReadyForPull()) {
					return true;
				}
				beingDragged = true;
			}
			lastY = event.getY();
			int pulled = Math.max(0, Math.round((lastY - initialY) / FRICTION));
			setHeaderHeight(pulled);
			if (pulled >= headerHeight) {
				state = STATE_RELEASE_TO_REFRESH;
				header.setText(RELEASE_LABEL);
			} else {
				state = STATE_PULL_TO_REFRESH;
				header.setText(PULL_LABEL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!beingDragged) {
				return false;
			}
			beingDragged = false;
			if (state == STATE_RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
				state = STATE_REFRESHING;
				header.setText(REFRESHING_LABEL);
				setHeaderHeight(headerHeight);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else {
				onRefreshComplete();
			}
			return true;
		default:
			return false;
		}
	}
}
