// Stand-in for android-wheel's WheelView (repackaged as android.wheel.test): a vertical column
// showing the visible items around the current one. scroll(items, time) turns it that many items
// in that time, easing out; the current item follows and the change listeners hear each step.
// The scroll listeners hear one start when the wheel begins to move and one finish when it
// stops: a scroll begun while another runs carries on from where the wheel is, so the first
// reports no finish.
package android.wheel.test;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.wheel.test.adapter.AbstractWheelAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends LinearLayout {

	private static final int FRAME_MS = 16;

	private AbstractWheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private boolean scrolling;
	/** Item position (in items, may be fractional) where the running scroll began. */
	private double scrollFrom;
	private double position;
	private int scrollItems;
	private long scrollStart;
	private int scrollTime;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			float t = scrollTime <= 0 ? 1f
					: Math.min(1f, (SystemClock.uptimeMillis() - scrollStart) / (float) scrollTime);
			// Eases out: fast at first, slowing to a stop on the target item.
			double eased = 1 - (1 - t) * (1 - t);
			position = scrollFrom + scrollItems * eased;
			moveTo((int) Math.floor(position));
			if (t < 1f) {
				postDelayed(this, FRAME_MS);
			} else {
				scrolling = false;
				for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
					l.onScrollingFinished(WheelView.this);
				}
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setViewAdapter(AbstractWheelAdapter adapter) {
		this.adapter = adapter;
		removeAllViews();
		showItems();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		showItems();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		showItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves straight to index (outside the items: wrapped when cyclic, else ignored). */
	public void setCurrentItem(int index) {
		if (!cyclic && (index < 0 || index >= count())) {
			return;
		}
		moveTo(index);
		position = currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** Turns the wheel by itemsToScroll items (down for positive) over time ms. */
	public void scroll(int itemsToScroll, int time) {
		removeCallbacks(step);
		scrollFrom = scrolling ? position : currentItem;
		scrollItems = itemsToScroll;
		scrollTime = time;
		scrollStart = SystemClock.uptimeMillis();
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingStarted(this);
			}
		}
		post(step);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(step);
		super.onDetachedFromWindow();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void moveTo(int index) {
		int count = count();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		showItems();
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, index);
		}
	}

	/** Shows visibleItems items centred on the current one, reusing the views already shown. */
	private void showItems() {
		int count = count();
		int shown = 0;
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half && count > 0; i++) {
			int index = i;
			if (cyclic) {
				index = ((i % count) + count) % count;
			} else if (i < 0 || i >= count) {
				continue;
			}
			View old = shown < getChildCount() ? getChildAt(shown) : null;
			View view = adapter.getItem(index, old, this);
			if (view == old && !checkLayoutParams(view.getLayoutParams())) {
				// the adapter gave the shown view plain parameters: make them this column's
				view.setLayoutParams(generateLayoutParams(view.getLayoutParams()));
			}
			if (view != old) {
				if (old != null) {
					removeViewAt(shown);
				}
				addView(view, shown);
			}
			shown++;
		}
		while (getChildCount() > shown) {
			removeViewAt(shown);
		}
	}
}
