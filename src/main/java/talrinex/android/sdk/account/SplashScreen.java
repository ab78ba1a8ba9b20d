/*
 * Shows a full-screen, non-cancelable white dialog with a centered launcher image that fades in
 * over 1500 ms. When the fade ends, AnimationEndListener posts a message delayed another 1500 ms,
 * and DismissCallback then closes the dialog and reports event 4 to the caller's callback, so the
 * caller hears back roughly three seconds after show.
 */
package talrinex.android.sdk.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import talrinex.android.sdk.TalriNexCallback;

public final class SplashScreen {

	public static void show(Activity activity, TalriNexCallback callback) {
		Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setCancelable(false);
		LinearLayout launcherView = new LinearLayout(activity);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		launcherView.setLayoutParams(layoutParams);
		launcherView.setGravity(Gravity.CENTER);
		launcherView.setBackgroundColor(Color.WHITE);

		// Clickable, so touches on the backdrop are consumed by this layout.
		launcherView.setClickable(true);

		ImageView launcher = new ImageView(activity);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		launcher.setLayoutParams(layoutParams);
		// Color.alpha(0xFF) takes the top byte of 0xFF, which is 0, giving a fully transparent
		// background.
		launcher.setBackgroundColor(Color.alpha(0xFF));
		Resources resources = activity.getResources();
		// Looked up by name in the host package at runtime; a missing drawable yields id 0, which
		// sets no image.
		int id = resources.getIdentifier("gx_launcher", "drawable", activity.getPackageName());
		launcher.setImageResource(id);
		launcherView.addView(launcher);
		// 闪屏关闭后再通知回调
		Handler.Callback handlerCallback = new DismissCallback(dialog, callback);

		Animation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
		alphaAnimation.setDuration(1500l);
		Animation.AnimationListener animationListener = new AnimationEndListener(
				handlerCallback);
		alphaAnimation.setAnimationListener(animationListener);

		launcher.startAnimation(alphaAnimation);

		dialog.setContentView(launcherView);
		// When the activity is already finishing, the dialog is not shown.
		if (!activity.isFinishing()) {
			try {
				dialog.show();
			} catch (Exception ex) {
				// suppress this exception, but still run the end-of-animation path so the callback fires.
				animationListener.onAnimationEnd(alphaAnimation);
			}
		}
	}
}
