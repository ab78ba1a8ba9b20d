package com.talrinex.jiyouce.fungames;

/**
 * The nine-grid card flip: the same flip as {@link com.talrinex.jiyouce.view.RotateAnimation},
 * with its InterpolatedTimeListener.
 */
public class RotateAnimation extends com.talrinex.jiyouce.view.RotateAnimation {

	public RotateAnimation(float centerX, float centerY, boolean reverse) {
		super(centerX, centerY, reverse);
	}
}
