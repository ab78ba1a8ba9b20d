/*
 * Touch handling runs in two stages: onInterceptTouchEvent records each down and claims the
 * gesture once checkSwipeStart sees a horizontal drag, then onTouchEvent drags the front, settles
 * it in finishSwipe and ends with stopTracking. The down fields hold one gesture at a time, and
 * startTracking refills them on every down. Which rows are open is kept in opened, keyed by
 * adapter position, not in the row views. closeAnimate and openAnimate update it before their
 * animations run, layoutChildren copies it onto recycled rows, and dismissed renumbers it after a
 * removal.
 */
package com.talrinex.jiyouce.view.swipelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows slide open to show a back view. Each row is a ViewGroup whose last child
 * is the front view and the child before it the back view lying underneath. Swiping a row's front
 * to the left opens it as far as the back view's buttons reach (the back view's content is read
 * from its children's left edges); swiping right or tapping the front closes it. Opening a row
 * closes the others. Events go to the SwipeListViewListener.
 */
public class SwipeListView extends ListView {

	/**
	 * May stay null; every call to it is guarded.
	 */
	private SwipeListViewListener swipeListViewListener;
	/** Positions whose rows are open. */
	private final SparseBooleanArray opened = new SparseBooleanArray();
	/**
	 * How far a finger must move before a drag counts; also the limit for a tap that closes an
	 * open row.
	 */
	private final int touchSlop;
	/**
	 * Pixels per second, since finishSwipe computes velocity per 1000 ms; above this the fling
	 * direction decides open or shut, whatever the distance.
	 */
	private final int minFlingVelocity;
	private final long animationTime;

	/**
	 * Adapter position under the current down, or INVALID_POSITION when that row has no front and
	 * back pair.
	 */
	private int downPosition = INVALID_POSITION;
	/**
	 * Null means the current gesture cannot swipe; checkSwipeStart then refuses.
	 */
	private View downFront;
	private float downX;
	private float downY;
	/**
	 * Taken from openDistanceOf at the down, so the drag clamp and the halfway test use the row's
	 * size at that moment.
	 */
	private float openDistance;
	/**
	 * Chooses the drag's starting offset (-openDistance or 0) and whether a rightward drag is
	 * allowed.
	 */
	private boolean downWasOpen;
	/**
	 * While true, layoutChildren leaves the dragged row alone so a relayout does not undo the
	 * finger's offset.
	 */
	private boolean swiping;
	/**
	 * Non-null from a down on a swipeable row until stopTracking recycles it.
	 */
	private VelocityTracker velocityTracker;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		// The default list style makes it look like a plain ListView.
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
		animationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		swipeListViewListener = listener;
	}

	/**
	 * A null row fails instanceof, so callers get null both for off-screen rows and for rows
	 * without two children, and treat that as not swipeable.
	 */
	private static View frontOf(View row) {
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() >= 2) {
			ViewGroup group = (ViewGroup) row;
			return group.getChildAt(group.getChildCount() - 1);
		}
		return null;
	}

	/** How far the front slides to uncover the back view's content. */
	private static float openDistanceOf(View row) {
		// Needs at least two children, which callers have already checked through frontOf.
		// Example: a back 300 wide whose visible buttons start at 180 and 240 gives left 180 and a
		// distance of 120. A back group with no visible children leaves left at its width, so the
		// distance is 0 and checkSwipeStart never starts a swipe.
		ViewGroup group = (ViewGroup) row;
		View back = group.getChildAt(group.getChildCount() - 2);
		int left = back.getWidth();
		if (back instanceof ViewGroup) {
			ViewGroup backGroup = (ViewGroup) back;
			for (int i = 0; i < backGroup.getChildCount(); i++) {
				if (backGroup.getChildAt(i).getVisibility() != GONE) {
					left = Math.min(left, backGroup.getChildAt(i).getLeft());
				}
			}
		} else {
			left = 0;
		}
		return back.getWidth() - left;
	}

	private View rowAt(int position) {
		// Example: with first visible position 10, position 12 is child 2; a row scrolled out of
		// view gives null.
		int index = position - getFirstVisiblePosition();
		if (index < 0 || index >= getChildCount()) {
			return null;
		}
		return getChildAt(index);
	}

	/** Slides the row at position shut. */
	public void closeAnimate(int position) {
		if (!opened.get(position)) {
			return;
		}
		// Removed before animating so that a second call is a no-op and layoutChildren already
		// treats the row as shut.
		opened.delete(position);
		if (swipeListViewListener != null) {
			swipeListViewListener.onStartClose(position, false);
		}
		View front = frontOf(rowAt(position));
		// An off-screen row has nothing to animate, so the closed callback fires at once.
		if (front == null) {
			closed(position);
			return;
		}
		slideFront(front, 0, position, false);
	}

	private void openAnimate(int position, View front, float distance) {
		// Walks backwards because closeAnimate deletes entries from opened inside this loop; the
		// indices still to visit stay valid.
		for (int i = opened.size() - 1; i >= 0; i--) {
			if (opened.keyAt(i) != position) {
				closeAnimate(opened.keyAt(i));
			}
		}
		opened.put(position, true);
		slideFront(front, -distance, position, true);
	}

	private void slideFront(View front, float toX, final int position, final boolean open) {
		// The position is captured now, so the end callback reports the row that was animated even
		// if the list has changed since.
		front.animate().translationX(toX).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (open) {
					if (swipeListViewListener != null) {
						swipeListViewListener.onOpened(position, false);
					}
				} else {
					closed(position);
				}
			}
		});
	}

	private void closed(int position) {
		if (swipeListViewListener != null) {
			swipeListViewListener.onClosed(position, false);
		}
	}

	/**
	 * Collapses the row at position (whose data the caller has removed or is removing), then tells
	 * the listener and refreshes the list.
	 */
	public void dismiss(final int position) {
		final View row = rowAt(position);
		// An off-screen or zero-height row skips the animation and goes straight to the
		// bookkeeping.
		if (row == null || row.getHeight() == 0) {
			dismissed(position, null, 0);
			return;
		}
		final ViewGroup.LayoutParams params = row.getLayoutParams();
		final int originalHeight = params.height;
		// The row shrinks to 1 rather than 0 pixels.
		ValueAnimator animator = ValueAnimator.ofInt(row.getHeight(), 1).setDuration(animationTime);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				params.height = (Integer) animation.getAnimatedValue();
				row.setLayoutParams(params);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The original height (which may be a constant such as WRAP_CONTENT) is put back
				// because the row view is recycled for other positions.
				params.height = originalHeight;
				row.setLayoutParams(params);
				dismissed(position, row, originalHeight);
			}
		});
		animator.start();
	}

	private void dismissed(int position, View row, int height) {
		// Rows below the removed one move up by one.
		SparseBooleanArray shifted = new SparseBooleanArray();
		for (int i = 0; i < opened.size(); i++) {
			int key = opened.keyAt(i);
			if (key < position) {
				shifted.put(key, true);
			} else if (key > position) {
				shifted.put(key - 1, true);
			}
		}
		opened.clear();
		for (int i = 0; i < shifted.size(); i++) {
			opened.put(shifted.keyAt(i), true);
		}
		View front = row == null ? null : frontOf(row);
		if (front != null) {
			// Clears the offset so the recycled view does not show up already slid open.
			front.animate().cancel();
			front.setTranslationX(0);
		}
		if (swipeListViewListener != null) {
			swipeListViewListener.onDismiss(new int[] { position });
		}
		ListAdapter adapter = getAdapter();
		// Unwraps a header-wrapped adapter; only BaseAdapter subclasses are notified, and other
		// adapters must refresh themselves.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	@Override
	protected void layoutChildren() {
		// Runs after the base layout because rows are only rebound to their current positions
		// during that pass.
		super.layoutChildren();
		// Recycled rows take the open state of the position they now show.
		for (int i = 0; i < getChildCount(); i++) {
			int position = getFirstVisiblePosition() + i;
			View row = getChildAt(i);
			View front = frontOf(row);
			if (front == null || (swiping && position == downPosition)) {
				continue;
			}
			front.setTranslationX(opened.get(position) ? -openDistanceOf(row) : 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Each down starts tracking here so that the list can take a horizontal drag away from
			// a row's children.
			startTracking(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			trackMove(ev);
			// Returning true sends the children a cancel and routes the rest of the gesture to
			// onTouchEvent.
			if (checkSwipeStart(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// During a swipe the state is kept so that onTouchEvent can finish it.
			if (!swiping) {
				stopTracking();
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Starts tracking only when onInterceptTouchEvent has not already done so for this
			// down.
			if (velocityTracker == null) {
				startTracking(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			trackMove(ev);
			if (!swiping) {
				checkSwipeStart(ev);
			}
			if (swiping) {
				float base = downWasOpen ? -openDistance : 0;
				// Clamped to the range from -openDistance to 0. Example: with openDistance 120, an
				// open row dragged +50 sits at -70, and a shut row dragged -150 stops at -120.
				float x = Math.max(-openDistance, Math.min(0, base + ev.getX() - downX));
				downFront.setTranslationX(x);
				if (swipeListViewListener != null) {
					swipeListViewListener.onMove(downPosition, x);
				}
				// Returning true keeps ListView from scrolling during the swipe.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (swiping) {
				trackMove(ev);
				finishSwipe();
				stopTracking();
				return true;
			}
			// Both axes must stay within the slop for the touch to count as a tap rather than a
			// short drag.
			if (downWasOpen && downFront != null
					&& Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
				// A tap on an open row's front closes it instead of clicking the row.
				closeAnimate(downPosition);
				stopTracking();
				// Cancels the list's press so the tap does not also click the row.
				cancelListTouch(ev);
				return true;
			}
			stopTracking();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				// Returns the front to where it was at the down; opened is left as it was, so the
				// end callback reports onOpened or onClosed to match.
				slideFront(downFront, downWasOpen ? -openDistance : 0, downPosition, downWasOpen);
			}
			stopTracking();
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startTracking(MotionEvent ev) {
		// Recycles any tracker left over from a gesture that never ended.
		stopTracking();
		downX = ev.getX();
		downY = ev.getY();
		// pointToPosition gives INVALID_POSITION over a divider or empty space, and the swipe is
		// then off for the gesture.
		downPosition = pointToPosition((int) downX, (int) downY);
		View row = downPosition == INVALID_POSITION ? null : rowAt(downPosition);
		downFront = frontOf(row);
		if (downFront == null) {
			downPosition = INVALID_POSITION;
			return;
		}
		openDistance = openDistanceOf(row);
		downWasOpen = opened.get(downPosition);
		velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
	}

	private void trackMove(MotionEvent ev) {
		if (velocityTracker != null) {
			velocityTracker.addMovement(ev);
		}
	}

	private boolean checkSwipeStart(MotionEvent ev) {
		// A row whose back has nothing to uncover never swipes.
		if (swiping || downFront == null || openDistance <= 0) {
			return swiping;
		}
		float deltaX = ev.getX() - downX;
		float deltaY = ev.getY() - downY;
		// Example with a slop of 16: dx -20 and dy 5 starts a swipe, while dx -20 and dy 25 does
		// not, so vertical scrolling wins.
		if (Math.abs(deltaX) <= touchSlop || Math.abs(deltaX) <= Math.abs(deltaY)) {
			return false;
		}
		// A shut row opens to the left only.
		if (!downWasOpen && deltaX > 0) {
			return false;
		}
		swiping = true;
		// Keeps an enclosing scroll container from taking the rest of the gesture.
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		// Stops the list's own scroll and press now that the row owns the drag.
		cancelListTouch(ev);
		if (swipeListViewListener != null) {
			if (downWasOpen) {
				swipeListViewListener.onStartClose(downPosition, deltaX > 0);
			} else {
				swipeListViewListener.onStartOpen(downPosition, 0, false);
			}
		}
		return true;
	}

	/** Ends the list's own press, long press and scroll for this gesture. */
	private void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		// Calls the superclass directly so that the cancel does not re-enter this class's swipe
		// handling.
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void finishSwipe() {
		// Only reached while swiping, so the tracker and downFront are non-null. Example with
		// openDistance 120: a fast fling to the left opens the row; a slow release at -70 is past
		// -60 and opens it, while -40 shuts it.
		velocityTracker.computeCurrentVelocity(1000);
		float velocity = velocityTracker.getXVelocity();
		float x = downFront.getTranslationX();
		boolean open;
		if (Math.abs(velocity) > minFlingVelocity) {
			open = velocity < 0;
		} else {
			open = x < -openDistance / 2;
		}
		if (open) {
			openAnimate(downPosition, downFront, openDistance);
		} else if (downWasOpen) {
			closeAnimate(downPosition);
		} else {
			// A row that was shut and stays shut slides back to 0, and the listener still hears
			// onClosed when the slide ends.
			slideFront(downFront, 0, downPosition, false);
		}
	}

	private void stopTracking() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		swiping = false;
		// Lets the parent intercept again; checkSwipeStart may have blocked it.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
	}
}
