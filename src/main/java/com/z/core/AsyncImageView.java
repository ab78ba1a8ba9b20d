/*
 * Shows an image that is decoded off the main thread. A picture path is held until the view has a
 * measured size. A LoadBitmapTask is then posted to one shared background looper with that size,
 * and the decoded bitmap comes back through setBitmap with a fade-in. The fields picturePath,
 * cachePath and detached are package-visible because the loader task reads them from its own
 * thread to choose its source and to drop results that are stale or that arrive after detach.
 */
package com.z.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class AsyncImageView extends ImageView {
	String cachePath;
	String picturePath;
	boolean detached;
	private Animation displayAnimation;
	private boolean bitmapSet;
	private boolean animationEnabled;
	private boolean measured;
	private boolean pendingPicturePath;
	private boolean loadRequested;
	/**
	 * Static, so every instance shares one loader thread, started when the class is first loaded;
	 * tasks therefore run one at a time in the order they were posted.
	 */
	private static Handler loaderHandler;
	static {
		HandlerThread handlerThread = new HandlerThread("JIMageViewLoader",
				4);
		handlerThread.start();
		loaderHandler = new Handler(handlerThread.getLooper());
	}
	private	int instanceCount = 0;
	

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		instanceCount+=1;
	}

	

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		detached = false;
		// Replays the display animation on reattach only if a bitmap was already shown, so a view
		// that returns to a window fades in again.
		if (bitmapSet && displayAnimation != null) {
			displayAnimation.cancel();
			displayAnimation.reset();
			displayAnimation.start();
		}
		Log.i("zxj", "onAttachedToWindow" + " index "+instanceCount);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (displayAnimation != null) {
			displayAnimation.cancel();
		}
		// Set before the super call so that a loader task finishing meanwhile sees the view as
		// detached and does not post its bitmap.
		detached = true;
		super.onDetachedFromWindow();
		Log.i("zxj", "onDetachedFromWindow" + " index "+instanceCount);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measured = true;
		// A path stored by setPicturePath(String) before layout is loaded here once the width or
		// height is positive; clearing the flag stops later measure passes from loading it again.
		if (pendingPicturePath && picturePath != null
				&& (getMeasuredWidth() > 0 || getMeasuredHeight() > 0)) {
			setPicturePath(picturePath, getMeasuredWidth(), getMeasuredHeight());
			pendingPicturePath = false;
		}


	}

	public void setBitmap(Bitmap b) {
		setImageBitmap(b);
				bitmapSet = true;
				if (displayAnimation == null) {
					displayAnimation = new AlphaAnimation(0, 1);
					displayAnimation
							.setDuration(800L);
				}
				// Cancel and reset before starting, so a bitmap that arrives mid-fade restarts the
				// animation from zero alpha.
				displayAnimation.cancel();
				displayAnimation.reset();
				startAnimation(displayAnimation);
	}

	public void setCachePath(String path) {
		this.cachePath = path;
	}

	public void setDisplayAnim(int animRes) {
		displayAnimation = AnimationUtils.loadAnimation(getContext(), animRes);

	}

	public void setDisplayAnim(Animation animation) {
		this.displayAnimation = animation;
	}

	public void setPicturePath(String path) {
		// Defers the load while the view has no usable size. Both dimensions at zero counts as
		// unusable, but one positive dimension is enough, for example 0 by 120.
		if (!measured || (getMeasuredWidth() <= 0 && getMeasuredHeight() <= 0)) {
			this.picturePath = path;
			pendingPicturePath = true;
		} else {
			setPicturePath(path, getMeasuredWidth(), getMeasuredHeight());
		}
	}

	public void setPicturePath(String path, int width, int height) {
		this.picturePath = path;
		// The path is recorded even when no load is posted, so a running task that compares its
		// source against picturePath treats its result as stale.
		if ((height<=0)&&(width<=0))
			return;
		 loaderHandler.post(new LoadBitmapTask(this, width, height));
	}


}
