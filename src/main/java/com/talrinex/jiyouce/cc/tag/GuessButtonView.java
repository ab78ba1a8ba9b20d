/*
 * Wraps a button image and an overlay image in a FrameLayout; the overlay stays hidden until
 * startAnim shows it and plays a circle animation, and stopAnim hides it and cancels the
 * animation.
 */
package com.talrinex.jiyouce.cc.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrinex.gamebox.R;

public class GuessButtonView extends FrameLayout {

	private ImageView imageButton;
	private ImageView imageView;
	/**
	 * One Animation instance is reused by every startAnim call and cancelled in stopAnim.
	 */
	private Animation mUnlockCicleShow;

	/**
	 * This constructor inflates the same layout and loads the same animation as the attribute constructor.
	 */
	public GuessButtonView(Context context) {
		this(context, null);
	}

	public GuessButtonView(Context context, AttributeSet attrs) {
		super(context,attrs);
		// Inflated without a parent, so layout attributes on the inflated root are not applied;
		// addView then gives it this frame's default parameters.
		View view = LayoutInflater.from(context).inflate(
				R.layout.cc_guess_button, null);
		imageButton = (ImageView) view.findViewById(R.id.guess_bt);
		imageView = (ImageView) view.findViewById(R.id.guess_anim);
		initData(context);
		addView(view);
		imageView.setVisibility(INVISIBLE);
	}

	private void initData(Context context) {
		mUnlockCicleShow = AnimationUtils.loadAnimation(context, R.anim.circle_show);
	}
	public void startAnim() {
		imageView.setVisibility(VISIBLE);
		imageView.startAnimation(mUnlockCicleShow);
	}

	public void stopAnim() {
		imageView.setVisibility(INVISIBLE);
		mUnlockCicleShow.cancel();
		if (imageView != null)
			imageView.clearAnimation();
	}
}
