// Stand-in for jfeinstein10's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu):
// a frame holding the content above a left menu (setMenu) and a right one (setSecondaryMenu);
// the mode says which of them may open (LEFT, RIGHT or LEFT_RIGHT). Showing a menu
// makes it visible and moves the content aside, leaving the behind offset of it in view; a
// swipe on the content opens a menu as the mode and touch mode allow; tapping the moved
// content or showContent() closes the menu and tells the OnClosedListener. It switches at once,
// without sliding.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	public interface OnClosedListener {
		void onClosed();
	}

	private View mContent, mMenu, mSecondaryMenu;
	private int mMode = LEFT;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	/** -1 content, LEFT menu or RIGHT secondary menu showing. */
	private int mShowing = -1;
	private OnClosedListener mOnClosedListener;
	private float mDownX;
	private boolean mDownOnContent;
	private final int mTouchSlop;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT) {
			throw new IllegalArgumentException("SlidingMenu mode must be LEFT, RIGHT or LEFT_RIGHT");
		}
		mMode = mode;
		// A menu on a side the new mode leaves out can't stay open.
		if ((mShowing == LEFT && !allows(LEFT)) || (mShowing == RIGHT && !allows(RIGHT))) {
			showContent();
		}
	}

	public int getMode() {
		return mMode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchMode = touchMode;
	}

	public void setContent(View view) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		update();
	}

	public void setMenu(int layoutId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutId, null));
	}

	public void setMenu(View view) {
		mMenu = replace(mMenu, view, Gravity.LEFT);
	}

	public void setSecondaryMenu(int layoutId) {
		setSecondaryMenu(LayoutInflater.from(getContext()).inflate(layoutId, null));
	}

	public void setSecondaryMenu(View view) {
		mSecondaryMenu = replace(mSecondaryMenu, view, Gravity.RIGHT);
	}

	/** Width of the content left in view beside an open menu, in pixels. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		update();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mOnClosedListener = listener;
	}

	/**
	 * Puts the activity's views into this menu's content and this menu in their place:
	 * SLIDING_CONTENT moves only the content area, SLIDING_WINDOW the whole window below the
	 * decor view (title included).
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent;
		if (slideStyle == SLIDING_WINDOW) {
			parent = (ViewGroup) activity.getWindow().getDecorView();
		} else if (slideStyle == SLIDING_CONTENT) {
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
		} else {
			throw new IllegalArgumentException("slideStyle must be SLIDING_WINDOW or SLIDING_CONTENT");
		}
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu is already attached");
		}
		View content = parent.getChildAt(0);
		if (content != null) {
			parent.removeView(content);
			setContent(content);
		}
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	/** Shows the left menu, or in RIGHT mode the right one, the only one that may open. */
	public void showMenu() {
		show(mMode == RIGHT ? RIGHT : LEFT);
	}

	public void showSecondaryMenu() {
		if (allows(RIGHT)) {
			show(RIGHT);
		}
	}

	public void showContent() {
		boolean wasOpen = isMenuShowing();
		mShowing = -1;
		update();
		if (wasOpen && mOnClosedListener != null) {
			mOnClosedListener.onClosed();
		}
	}

	/** True while either menu is open. */
	public boolean isMenuShowing() {
		return mShowing == LEFT || mShowing == RIGHT;
	}

	private void show(int side) {
		if ((side == LEFT ? mMenu : mSecondaryMenu) == null) {
			return;
		}
		mShowing = side;
		update();
	}

	private boolean allows(int side) {
		return mMode == LEFT_RIGHT || mMode == side;
	}

	private View replace(View old, View view, int gravity) {
		if (old != null) {
			removeView(old);
		}
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				gravity);
		addView(view, 0, lp);
		update();
		return view;
	}

	/** Lays the menus out beside the offset strip and moves the content by the open menu. */
	private void update() {
		layoutMenu(mMenu, mShowing == LEFT, true);
		layoutMenu(mSecondaryMenu, mShowing == RIGHT, false);
		if (mContent != null) {
			int shift = Math.max(0, getWidth() - mBehindOffset);
			mContent.setTranslationX(mShowing == LEFT ? shift : mShowing == RIGHT ? -shift : 0);
		}
		invalidate();
	}

	private void layoutMenu(View menu, boolean showing, boolean left) {
		if (menu == null) {
			return;
		}
		LayoutParams lp = (LayoutParams) menu.getLayoutParams();
		if ((left ? lp.rightMargin : lp.leftMargin) != mBehindOffset) {
			lp.rightMargin = left ? mBehindOffset : 0;
			lp.leftMargin = left ? 0 : mBehindOffset;
			menu.setLayoutParams(lp);
		}
		menu.setVisibility(showing ? VISIBLE : GONE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		update();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mContent == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownOnContent = onContent(mDownX);
			// A tap on the moved content closes the open menu.
			return isMenuShowing() && mDownOnContent;
		case MotionEvent.ACTION_MOVE:
			return swipe(ev.getX());
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mContent == null) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			swipe(ev.getX());
		} else if (ev.getAction() == MotionEvent.ACTION_UP && isMenuShowing() && mDownOnContent
				&& Math.abs(ev.getX() - mDownX) <= mTouchSlop) {
			showContent();
		}
		return true;
	}

	/** Opens the menu on the side a swipe over the closed content pulls from, if it may. */
	private boolean swipe(float x) {
		if (isMenuShowing() || mTouchMode == TOUCHMODE_NONE || !mDownOnContent) {
			return false;
		}
		if (mTouchMode == TOUCHMODE_MARGIN && Math.min(mDownX, getWidth() - mDownX) > mTouchSlop * 3) {
			return false;
		}
		float dx = x - mDownX;
		if (dx > mTouchSlop && allows(LEFT) && mMenu != null) {
			show(LEFT);
			return true;
		}
		if (dx < -mTouchSlop && allows(RIGHT) && mSecondaryMenu != null) {
			show(RIGHT);
			return true;
		}
		return false;
	}

	private boolean onContent(float x) {
		float left = mContent.getLeft() + mContent.getTranslationX();
		return x >= left && x < left + mContent.getWidth();
	}
}
