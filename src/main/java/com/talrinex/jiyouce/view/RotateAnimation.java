package com.talrinex.jiyouce.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A card flip about the vertical axis through (centerX, centerY). The view turns edge-on at the
 * halfway point and then comes back face on, so whatever it shows after the halfway point (the
 * callers rebind it there) is seen the right way round. reverse turns it the other way.
 */
public class RotateAnimation extends Animation {

	/** Told the interpolated time at every frame, so a caller can swap the face at 0.5. */
	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	private static final long DURATION = 800;
	private static final float DEPTH = 310.0f;

	private final float centerX;
	private final float centerY;
	private final boolean reverse;
	private Camera camera;
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean reverse) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.reverse = reverse;
		setDuration(DURATION);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		// 0 to 90 degrees in the first half, then -90 back to 0.
		float degrees = interpolatedTime < 0.5f ? 180.0f * interpolatedTime : 180.0f * interpolatedTime - 180.0f;
		if (reverse) {
			degrees = -degrees;
		}
		// The card recedes towards edge-on and returns, so the near edge does not swell.
		float depth = DEPTH * (1.0f - Math.abs(0.5f - interpolatedTime) * 2.0f);
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0.0f, 0.0f, depth);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
