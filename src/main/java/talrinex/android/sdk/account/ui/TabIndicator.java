/*
 * Shows a row of dot views that mirrors which child of a ViewFlipper is displayed.
 * createIndicators fills a horizontal LinearLayout with dots and returns it for the caller to
 * place on screen. setFlipper registers this object as the listener on the flipper's out
 * animation, and each animation end moves the checked state from the previous dot to the displayed
 * child. Dots change by having the state of their stateful background drawables set.
 */
package talrinex.android.sdk.account.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

public final class TabIndicator implements Animation.AnimationListener {

    private ViewGroup indicatorContainer;
    private ViewFlipper flipper;
    /**
     * Index of the dot currently checked; -1 means none is checked.
     */
    private int currentIndex;

    public TabIndicator(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layout);
        indicatorContainer = linearLayout;
    }

    private View getIndicatorContainer() {
        return indicatorContainer;
    }

    private void setIndicatorState(int index, boolean checked) {
        // Indexes outside the existing dots are ignored, so a flipper with more children than dots
        // leaves no dot checked.
        if (indicatorContainer != null && index >= 0
                && index < indicatorContainer.getChildCount()) {
            View view = indicatorContainer.getChildAt(index);
            Drawable d = view.getBackground();
            if (d.isStateful()) {
                if (checked) {
                    d.setState(new int[] { android.R.attr.state_checked });
                } else {
                    d.setState(new int[] { android.R.attr.state_enabled });
                }
            }
        }
    }

    private boolean hasFlipper() {
        return flipper != null;
    }

    public void setFlipper(ViewFlipper viewFlipper) {
        this.flipper = viewFlipper;
        // The flipper must already have an out animation, because the listener is attached to it
        // here.
        this.flipper.getOutAnimation().setAnimationListener(this);
        updateIndicator();
    }

    private void updateIndicator() {
        int next = flipper.getDisplayedChild();
        if (currentIndex != -1) {
            setIndicatorState(currentIndex, false);
        }
        currentIndex = next;
        setIndicatorState(currentIndex, true);
    }

    public View createIndicators(int size, Context context, int w, int h,
            int unselected) {
        this.currentIndex = -1;
        // Only dots beyond the existing count are added, so a call with a larger size extends the
        // row and a call with a smaller size removes nothing.
        int i = this.indicatorContainer.getChildCount();
        if (this.indicatorContainer.getChildCount() < size) {
            i = this.indicatorContainer.getChildCount();
        }
        for (; i < size; ++i) {
            TextView img = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,
                    h);
            // The right margin is half the dot width; for example, w 10 gives a 5-pixel gap.
            params.rightMargin = w / 2;
            img.setLayoutParams(params);
            img.setBackgroundResource(unselected);
            this.indicatorContainer.addView(img);
            if (i == 0) {
                // The first dot gets a drawable set to checked before the selected index is
                // applied below.
                Drawable d = context.getResources().getDrawable(unselected);
                if (d != null) {
                    d.setState(new int[] { android.R.attr.state_checked });
                    img.setBackground(d);
                }
            }
        }
        int check = this.flipper != null ? this.flipper.getDisplayedChild() : 0;
        setIndicatorState(check, true);
        this.currentIndex = check;
        return indicatorContainer;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        updateIndicator();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
