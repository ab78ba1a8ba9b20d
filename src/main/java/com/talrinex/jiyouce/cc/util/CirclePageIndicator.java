/*
 * Draws one outlined dot per page of the bound ViewPager, centred in the padded area, plus a
 * filled dot over the current page. setViewPager takes over the pager's page listener and forwards
 * every event to the listener given through setOnPageChangeListener. onPageScrolled moves the
 * filled dot by the scroll fraction, and the indicator also watches the pager's adapter, so a
 * change in page count remeasures and redraws it. setViewPager has to be called first, because
 * setCurrentItem throws before it.
 */
package com.talrinex.jiyouce.cc.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the ViewPager it follows; the current page's dot is filled and
 * slides towards the next one while the pager is dragged.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint pageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pageStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Paint for the moving filled dot; pageFill and pageStroke draw each page's dot underneath it.
	 */
	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius of 3 dp in pixels, so 9 px at density 3.
	 */
	private final float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	/**
	 * Fraction between 0 and 1 of the way towards the next page while dragging, and 0 once the
	 * pager settles.
	 */
	private float pageOffset;
	private PagerAdapter observedAdapter;
	/**
	 * Runs when the adapter's notifyDataSetChanged is called, so the number of dots follows the
	 * number of pages.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 3 * density;
		pageFill.setStyle(Paint.Style.FILL);
		pageFill.setColor(0x66FFFFFF);
		pageStroke.setStyle(Paint.Style.STROKE);
		pageStroke.setStrokeWidth(density);
		pageStroke.setColor(0xFF999999);
		fill.setStyle(Paint.Style.FILL);
		fill.setColor(0xFFFF8A00);
	}

	/**
	 * Returns zero when there is no pager or adapter, so measuring or drawing before binding gives
	 * an empty view.
	 */
	private int getCount() {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return 0;
		}
		return viewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (currentPage >= count) {
			// The pages were rebuilt with fewer than before.
			currentPage = count - 1;
			pageOffset = 0;
		}
		// Dot centres sit 3 radii apart, which leaves a gap of one radius between dots.
		float step = radius * 3;
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Centres the row: with radius 6, a step of 18 and 4 dots, the first and last centres are
		// 54 px apart, so in 300 px of content the first centre is 123 px in.
		float left = getPaddingLeft() + (width - step * (count - 1)) / 2.0f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			canvas.drawCircle(cx, cy, radius, pageFill);
			canvas.drawCircle(cx, cy, radius, pageStroke);
		}
		// The position is interpolated, so page 1 at offset 0.5 draws the filled dot halfway
		// between dots 1 and 2.
		canvas.drawCircle(left + (currentPage + pageOffset) * step, cy, radius, fill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Asks for 2 radii per dot plus one radius per gap plus 1 px: 4 dots at radius 6 need 48 +
		// 18 + 1 = 67 px plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ Math.max(0, count - 1) * radius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		// resolveSize lets an exact or at-most size from the parent override the wanted size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Bound again when the pager gets a new adapter, so the new adapter's changes are followed.
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		// Replaces any page listener already on the pager, so other code has to listen through
		// setOnPageChangeListener here instead.
		viewPager.setOnPageChangeListener(this);
		if (observedAdapter != null) {
			// Stops observing the previous adapter, so a pager that was given a new adapter no
			// longer triggers updates from the old one.
			observedAdapter.unregisterDataSetObserver(observer);
		}
		observedAdapter = view.getAdapter();
		observedAdapter.registerDataSetObserver(observer);
		currentPage = view.getCurrentItem();
		pageOffset = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// Moves the pager itself to initialPosition and not only the dot.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		viewPager.setCurrentItem(item);
		// The dot jumps straight to item with no offset.
		currentPage = item;
		pageOffset = 0;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, position is the page at the left edge of the view, so the offset runs
		// towards position + 1.
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		pageOffset = 0;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
