/*
 * Draws a two-state switch as a rounded track, coloured by state, with a round knob at the left
 * when off and at the right when on. A click toggles the state through setChecked, which redraws,
 * and then calls the listener with the new value. Calling setChecked directly redraws without
 * telling the listener.
 */
package com.talrinex.jiyouce.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talrinex.gamebox.R;

/**
 * An on/off slide switch: a track with a knob at the left (off) or right (on). A tap flips it and
 * tells the listener; setChecked sets it quietly.
 */
public class MySwitch extends View implements View.OnClickListener {

	public interface OnChangedListener {
		void OnChanged(MySwitch wiperSwitch, boolean checkState);
	}

	private boolean checked;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public MySwitch(Context context) {
		this(context, null);
	}

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		setChecked(!checked);
		if (listener != null) {
			listener.OnChanged(this, checked);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred size comes from dimension resources, and resolveSize lets the parent's
		// spec cap or fix it.
		int w = getResources().getDimensionPixelSize(R.dimen.user_switch_width);
		int h = getResources().getDimensionPixelSize(R.dimen.user_switch_height);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// r is half the height, so the track ends are semicircles and the knob centre sits one
		// radius in from either edge; r - 2 leaves a small margin.
		float w = getWidth(), h = getHeight(), r = h / 2f;
		rect.set(0, 0, w, h);
		paint.setColor(getResources().getColor(checked ? R.color.user_switch_on : R.color.user_switch_off));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(getResources().getColor(R.color.user_switch_knob));
		canvas.drawCircle(checked ? w - r : r, r, r - 2, paint);
	}
}
