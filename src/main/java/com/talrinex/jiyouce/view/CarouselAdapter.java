package com.talrinex.jiyouce.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * The adapter-backed view group under {@link Carousel}: it holds the adapter and the click and
 * selection listeners, as AdapterView does for lists.
 */
public abstract class CarouselAdapter<T extends Adapter> extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(CarouselAdapter<?> parent, View view, int position, long id);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(CarouselAdapter<?> parent, View view, int position, long id);

		void onNothingSelected(CarouselAdapter<?> parent);
	}

	private OnItemClickListener onItemClickListener;
	private OnItemSelectedListener onItemSelectedListener;

	public CarouselAdapter(Context context) {
		super(context);
	}

	public CarouselAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CarouselAdapter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	/** Tells the click listener, if any, that the item at position was clicked. */
	protected boolean performItemClick(View view, int position) {
		if (onItemClickListener == null) {
			return false;
		}
		playSoundEffect(SoundEffectConstants.CLICK);
		onItemClickListener.onItemClick(this, view, position, getAdapter().getItemId(position));
		return true;
	}

	/** Tells the selection listener which item is selected now; a negative position means none. */
	protected void fireSelected(int position) {
		if (onItemSelectedListener == null) {
			return;
		}
		T adapter = getAdapter();
		if (position < 0 || adapter == null || position >= adapter.getCount()) {
			onItemSelectedListener.onNothingSelected(this);
		} else {
			onItemSelectedListener.onItemSelected(this, getChildAt(position), position,
					adapter.getItemId(position));
		}
	}
}
