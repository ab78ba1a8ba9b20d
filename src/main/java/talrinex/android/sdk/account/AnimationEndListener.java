/*
 * Animation listener that, when an animation ends, posts an empty message to the main thread's
 * looper after 1500 ms, so the given Handler.Callback runs there; start and repeat events are
 * ignored.
 */
package talrinex.android.sdk.account;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener {

	private final Handler.Callback callback;

	AnimationEndListener(Handler.Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		Handler handler = new Handler(Looper.getMainLooper(), this.callback);
		handler.sendEmptyMessageDelayed(0, 1500l);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
