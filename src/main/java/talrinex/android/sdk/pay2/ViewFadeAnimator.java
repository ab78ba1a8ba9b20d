/*
 * Plays an animation loaded from a resource id on one view and listens for it to finish. When it
 * ends, the view is made visible unless keepHidden was requested, finished is set, and the view
 * reference is dropped. Both cancelAnimation and onAnimationEnd clear the reference, so only the
 * first of them to run acts on the view.
 */
package talrinex.android.sdk.pay2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public final class ViewFadeAnimator implements Animation.AnimationListener {
    private boolean finished;
    private boolean keepHidden;
    private View view;

    private ViewFadeAnimator(View view) {
        this.view = view;
        this.finished = false;
    }

    private void cancelAnimation() {
        if (this.view != null && this.view.getAnimation() != null) {
            this.view.getAnimation().cancel();
            this.view = null;
        }
    }

    private boolean isFinished() {
        return this.finished;
    }

    private void startAnimation(int pType, boolean keepvishidden) {
        this.finished = false;
        Animation startAnimation = AnimationUtils.loadAnimation(this.view.getContext(), pType);
        startAnimation.setAnimationListener(this);
        // With fill-after off, the view does not keep the animation's final frame, and its
        // visibility after the run comes only from onAnimationEnd.
        startAnimation.setFillAfter(Boolean.valueOf(false));
        this.view.startAnimation(startAnimation);
        this.keepHidden = keepvishidden;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    	// If cancelAnimation already cleared the view, a later end callback changes nothing and
    	// finished stays false.
    	if(view != null) {
	        if (!this.keepHidden) {
	            this.view.setVisibility(View.VISIBLE);
	        }
	        this.finished = true;
	        view = null;
    	}
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
