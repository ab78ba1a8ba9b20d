package com.talrinex.jiyouce.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Lets the front card of a {@link Carousel} be swiped away up or down. A swipe past half the
 * carousel's height, or a fling, slides the card out and then calls onDismiss with its position;
 * a shorter swipe puts it back. Horizontal drags are left to the carousel, which turns.
 */
public class CarouselSwipeDismissTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		boolean canDismiss(int position);

		void onDismiss(Carousel carousel, int position);
	}

	private final Carousel carousel;
	private final DismissCallbacks callbacks;
	private final int slop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private final long animationTime;

	private View downView;
	private int downPosition = -1;
	private float downX;
	private float downY;
	private boolean swiping;
	private boolean dismissing;
	private VelocityTracker velocityTracker;

	public CarouselSwipeDismissTouchListener(Carousel carousel, DismissCallbacks callbacks) {
		ViewConfiguration vc = ViewConfiguration.get(carousel.getContext());
		this.carousel = carousel;
		this.callbacks = callbacks;
		slop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationTime = carousel.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			reset();
			if (dismissing) {
				return true;
			}
			int index = carousel.childIndexAt(ev.getX(), ev.getY());
			// Only the front card: it is the selected one the page shows games for.
			if (index >= 0 && index == carousel.getSelectedItemPosition() && callbacks.canDismiss(index)) {
				downView = carousel.getChildAt(index);
				downPosition = index;
				downX = ev.getX();
				downY = ev.getY();
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(ev);
			}
			return false;
		}
		case MotionEvent.ACTION_MOVE: {
			if (dismissing) {
				return true;
			}
			if (velocityTracker == null) {
				return false;
			}
			velocityTracker.addMovement(ev);
			float deltaX = ev.getX() - downX;
			float deltaY = ev.getY() - downY;
			// Half the slop, so the swipe starts before an enclosing scroll view takes the drag.
			if (!swiping && Math.abs(deltaY) > slop / 2.0f && Math.abs(deltaY) > Math.abs(deltaX)) {
				swiping = true;
				ViewParent parent = carousel.getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				// The carousel stops its own gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				carousel.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				downView.setTranslationY(deltaY);
				downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaY) / Math.max(1, carousel.getHeight()))));
				return true;
			}
			return false;
		}
		case MotionEvent.ACTION_UP: {
			if (dismissing) {
				return true;
			}
			if (velocityTracker == null) {
				return false;
			}
			boolean consumed = swiping;
			if (swiping) {
				velocityTracker.addMovement(ev);
				velocityTracker.computeCurrentVelocity(1000);
				float deltaY = ev.getY() - downY;
				float velocityX = velocityTracker.getXVelocity();
				float velocityY = velocityTracker.getYVelocity();
				float absVelocityY = Math.abs(velocityY);
				boolean dismiss = Math.abs(deltaY) > carousel.getHeight() / 2.0f
						|| (absVelocityY >= minFlingVelocity && absVelocityY <= maxFlingVelocity
								&& absVelocityY > Math.abs(velocityX) && (velocityY < 0) == (deltaY < 0));
				if (dismiss) {
					slideOut(downView, downPosition, deltaY < 0 ? -carousel.getHeight() : carousel.getHeight());
				} else {
					downView.animate().translationY(0).alpha(1).setDuration(animationTime).setListener(null);
				}
			}
			reset();
			return consumed;
		}
		case MotionEvent.ACTION_CANCEL: {
			if (swiping && downView != null) {
				downView.animate().translationY(0).alpha(1).setDuration(animationTime).setListener(null);
			}
			reset();
			return false;
		}
		default:
			return swiping;
		}
	}

	private void slideOut(final View view, final int position, float toY) {
		dismissing = true;
		view.animate().translationY(toY).alpha(0).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.animate().setListener(null);
				dismissing = false;
				callbacks.onDismiss(carousel, position);
				// The card is back in place for a caller that keeps it.
				view.setTranslationY(0);
				view.setAlpha(1);
			}
		});
	}

	private void reset() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		downView = null;
		downPosition = -1;
		swiping = false;
	}
}
