package com.talrinex.jiyouce.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Adapter;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A 3D carousel: every adapter item is a child (child index = adapter position) placed on a
 * ring seen from the front. The front item is the selected one. A horizontal drag or fling turns
 * the ring and it settles on the nearest item; tapping a side item turns it to the front, tapping
 * the front item clicks it. Each change of the front item goes to the OnItemSelectedListener.
 */
public class Carousel extends CarouselAdapter<Adapter> {

	private static final long TURN_DURATION = 300;
	/** Scale of the item at the back of the ring; the front item has scale 1. */
	private static final float BACK_SCALE = 0.6f;

	private Adapter adapter;
	private int gravity = Gravity.CENTER_VERTICAL;
	/** Adapter position at the front; fractional while the ring turns. */
	private float rotation;
	private int selectedPosition = -1;
	private ValueAnimator animator;
	private Integer[] drawOrder = new Integer[0];
	private float[] depth = new float[0];
	private final Rect hitRect = new Rect();
	private final int touchSlop;
	private final int minimumFlingVelocity;
	private VelocityTracker velocityTracker;
	private float downX;
	private float lastX;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetChildren();
		}

		@Override
		public void onInvalidated() {
			resetChildren();
		}
	};

	private final Runnable selectFront = new Runnable() {
		@Override
		public void run() {
			selectFront();
		}
	};

	public Carousel(Context context) {
		this(context, null);
	}

	public Carousel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Carousel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		setChildrenDrawingOrderEnabled(true);
	}

	/** Vertical placement of the items: Gravity.TOP, BOTTOM or (otherwise) centred. */
	public void setGravity(int gravity) {
		if (this.gravity != gravity) {
			this.gravity = gravity;
			requestLayout();
		}
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		stopTurning();
		rotation = 0;
		selectedPosition = -1;
		resetChildren();
		// As with AdapterView, the first selection is told after the items are in place.
		removeCallbacks(selectFront);
		post(selectFront);
	}

	/** Turns the ring until the item at position is at the front, then selects it. */
	public void scrollToChild(int position) {
		int count = getChildCount();
		if (position < 0 || position >= count) {
			return;
		}
		// The shorter way round.
		float diff = (position - rotation) % count;
		if (diff > count / 2.0f) {
			diff -= count;
		} else if (diff < -count / 2.0f) {
			diff += count;
		}
		turnTo(rotation + diff);
	}

	int getSelectedItemPosition() {
		return selectedPosition;
	}

	/** Index of the front-most child under (x, y), or -1. */
	int childIndexAt(float x, float y) {
		for (int i = drawOrder.length - 1; i >= 0; i--) {
			int index = drawOrder[i];
			if (index >= getChildCount()) {
				continue;
			}
			View child = getChildAt(index);
			child.getHitRect(hitRect);
			if (child.getVisibility() == VISIBLE && hitRect.contains((int) x, (int) y)) {
				return index;
			}
		}
		return -1;
	}

	/** Makes the children again from the adapter, one per position. */
	private void resetChildren() {
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, null, this);
			if (child.getParent() instanceof android.view.ViewGroup) {
				((android.view.ViewGroup) child.getParent()).removeView(child);
			}
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			addViewInLayout(child, i, params, true);
		}
		depth = new float[count];
		drawOrder = new Integer[count];
		for (int i = 0; i < count; i++) {
			drawOrder[i] = i;
		}
		if (count > 0 && selectedPosition >= count) {
			stopTurning();
			rotation = count - 1;
			selectFront();
		} else if (count == 0 && selectedPosition != -1) {
			selectedPosition = -1;
			fireSelected(-1);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int width = maxWidth * 2 + getPaddingLeft() + getPaddingRight();
		int height = maxHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight() - w) / 2;
			int top;
			if (vertical == Gravity.TOP) {
				top = getPaddingTop();
			} else if (vertical == Gravity.BOTTOM) {
				top = height - getPaddingBottom() - h;
			} else {
				top = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom() - h) / 2;
			}
			child.layout(left, top, left + w, top + h);
		}
		placeChildren();
	}

	/** Puts each child at its place on the ring for the current rotation. */
	private void placeChildren() {
		int count = getChildCount();
		if (count == 0 || depth.length != count) {
			return;
		}
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			double angle = 2 * Math.PI * (i - rotation) / count;
			float z = (float) Math.cos(angle);
			float scale = BACK_SCALE + (1 - BACK_SCALE) * (z + 1) / 2;
			child.setTranslationX((float) Math.sin(angle) * ringRadius(child));
			child.setScaleX(scale);
			child.setScaleY(scale);
			depth[i] = z;
		}
		Arrays.sort(drawOrder, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return Float.compare(depth[a], depth[b]);
			}
		});
		invalidate();
	}

	private float ringRadius(View child) {
		float free = getWidth() - getPaddingLeft() - getPaddingRight() - child.getWidth();
		return Math.max(free / 2, child.getWidth() / 2.0f);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Back items first, so the front item is drawn (and touched) on top.
		if (drawOrder.length != childCount) {
			return i;
		}
		return drawOrder[i];
	}

	/** Finger travel that turns the ring by one item: the arc length near the front. */
	private float itemSpan() {
		int count = getChildCount();
		float radius = count == 0 ? getWidth() : ringRadius(getChildAt(0));
		return Math.max(1, (float) (radius * 2 * Math.PI / Math.max(count, 1)));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopTurning();
			downX = lastX = ev.getX();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			if (dragging) {
				rotation -= (ev.getX() - lastX) / itemSpan();
				lastX = ev.getX();
				placeChildren();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				if (Math.abs(velocity) > minimumFlingVelocity) {
					// A fling turns to the next item in its direction.
					turnTo(velocity < 0 ? (float) Math.floor(rotation) + 1 : (float) Math.ceil(rotation) - 1);
				} else {
					turnTo(Math.round(rotation));
				}
			} else {
				int index = childIndexAt(ev.getX(), ev.getY());
				if (index >= 0 && index == selectedPosition) {
					performItemClick(getChildAt(index), index);
				} else if (index >= 0) {
					scrollToChild(index);
				}
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				turnTo(Math.round(rotation));
			}
			endTouch();
			return true;
		default:
			return true;
		}
	}

	private void endTouch() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void turnTo(final float target) {
		stopTurning();
		if (target == rotation) {
			selectFront();
			return;
		}
		animator = ValueAnimator.ofFloat(rotation, target);
		animator.setDuration(TURN_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				rotation = (Float) animation.getAnimatedValue();
				placeChildren();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean canceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!canceled) {
					rotation = target;
					animator = null;
					selectFront();
				}
			}
		});
		animator.start();
	}

	private void stopTurning() {
		if (animator != null) {
			ValueAnimator running = animator;
			animator = null;
			running.cancel();
		}
	}

	/** Settles the rotation on a whole position and tells the listener if the front item changed. */
	private void selectFront() {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		int front = Math.round(rotation) % count;
		if (front < 0) {
			front += count;
		}
		rotation = front;
		placeChildren();
		if (front != selectedPosition) {
			selectedPosition = front;
			fireSelected(front);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopTurning();
		removeCallbacks(selectFront);
		super.onDetachedFromWindow();
	}
}
