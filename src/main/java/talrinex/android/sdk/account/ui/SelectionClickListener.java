/*
 * Keeps one selected view among the views bound to it and forwards accepted clicks to a delegate
 * listener. bind, bindWithTag or bindWithId install this object as the view's click listener.
 * onClick and selectQuietly both go through selectView, which debounces, then moves the selected
 * flag, drawable state and optional backgrounds from the old view to the new one. Only onClick
 * calls the delegate.
 */
package talrinex.android.sdk.account.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class SelectionClickListener implements View.OnClickListener {

    private View selectedView;
    private View.OnClickListener delegate;

    /**
     * Time of the last accepted selection in milliseconds; because it starts at 0, the first click
     * gets through.
     */
    private long lastClickTime;
    private long minInterval;

    private int normalBackground;
    private int selectedBackground;

    public SelectionClickListener(View.OnClickListener delegate) {
        this(delegate, 200);
    }

    public SelectionClickListener(View.OnClickListener delegate, int interval) {
        this.delegate = delegate;
        this.minInterval = interval;
    }

    private void selectView(View v, boolean autoDispatch) {
        // Reselecting the current view is ignored, and so is any selection within minInterval of
        // the last accepted one. With 200 ms, a click at 1000 is taken and one at 1150 is dropped.
        if (v == selectedView) {
            return;
        }
        if (System.currentTimeMillis() - lastClickTime < minInterval) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (selectedView != null) {

            selectedView.setSelected(false);
            applyState(selectedView, android.R.attr.state_enabled);
            if (normalBackground != 0) {
                selectedView.setBackgroundResource(normalBackground);
            }
        }
        selectedView = v;
        selectedView.setSelected(true);
        applyState(selectedView, android.R.attr.state_checked);
        if (selectedBackground != 0) {
            selectedView.setBackgroundResource(selectedBackground);
        }
        if (autoDispatch) {
            if (delegate != null) {
                delegate.onClick(selectedView);
            }
        }
    }

    /**
     * Chooses the drawable to update: a TextView's left compound drawable; otherwise the drawable
     * of a child with id android.R.id.icon, which must be an ImageView; otherwise the view's
     * background. Drawables that are not stateful are left as they are.
     */
    private static void applyState(View v, int... states) {
        Drawable icon = null;
        if (TextView.class.isInstance(v)) {
            icon = ((TextView) v).getCompoundDrawables()[0];
        } else {
            View theIcon = v.findViewById(android.R.id.icon);
            if (theIcon != null) {
                icon = ((ImageView) theIcon).getDrawable();
            } else {
                icon = v.getBackground();
            }
        }
        if (icon != null && icon.isStateful()) {
            icon.setState(states);
        }
    }

    public SelectionClickListener bind(View view) {
        return bindWithTag(view, null);
    }

    public SelectionClickListener bindWithId(View view, int id) {
        // Nothing is bound when the view or the delegate is null.
        if (view != null && this.delegate != null) {
            view.setOnClickListener(this);
            if (TextView.class.isInstance(view)) {
                Drawable[] icons = ((TextView) view).getCompoundDrawables();
                if (icons[0] != null && icons[0].isStateful()) {
                    icons[0].setState(new int[] { android.R.attr.state_enabled });
                }
            }
            // The id is stored as the view's tag, boxed as an Integer; it does not change getId.
            view.setTag(id);
        }
        return this;
    }

    public SelectionClickListener bindWithTag(View view, String tag) {
        if (view != null && this.delegate != null) {
            view.setOnClickListener(this);
            if (TextView.class.isInstance(view)) {
                Drawable[] icons = ((TextView) view).getCompoundDrawables();
                if (icons[0] != null && icons[0].isStateful()) {
                    icons[0].setState(new int[] { android.R.attr.state_enabled });
                }
            }
            if (tag != null) {
                view.setTag(tag);
            }
        }
        return this;
    }

    public void setFastInterval() {
        this.minInterval = 80;
    }

    public void setBackgrounds(int normal, int selected) {
        this.normalBackground = normal;
        this.selectedBackground = selected;
    }

    public int getSelectedId() {
        // Returns the selected view's own id, or 0 when nothing has been selected yet.
        return this.selectedView != null ? this.selectedView.getId() : 0;
    }

    public void selectQuietly(View view) {
        selectView(view, false);
    }

    @Override
    public void onClick(View view) {
        selectView(view, true);
    }

}
