/*
 * Shows a draggable icon button in a PopupWindow. All touches pass through onTouch: the
 * GestureDetector handles taps, which fire the click listener with a 400 ms debounce and a brief
 * pressed state, while a drag moves the window within the screen bounds. Releasing starts a snap
 * toward the nearer edge, advanced by Handler messages every 32 ms in handleMessage until an edge
 * is reached. The animating flag blocks touches and clicks while snapping. Message what 1 resets
 * the icon state and what 0 advances the snap.
 */
package talrinex.android.sdk.account;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import talrinex.android.sdk.pay.PayHelper;

public final class FloatingButtonWindow extends PopupWindow implements Handler.Callback,
        android.view.GestureDetector.OnGestureListener, android.view.View.OnTouchListener {
    /**
     * About 30 frames per second for the snap.
     */
    private static final int FRAME_DELAY = 32;
    private static final int MSG_RESET_STATE = 1;
    private Handler animHandler;
    private boolean animating;
    private View.OnClickListener clickListener;
    private Drawable iconDrawable;
    /**
     * Time of the last accepted click, used for the 400 ms debounce.
     */
    private long lastTapTime;
    /**
     * Bounds for the window position: maximum is screen size minus half the button, minimum is 0.
     */
    private int maxX;
    private int maxY;
    private int minX;
    private int minY;
    private GestureDetector gestureDetector;
    /**
     * Current window position in raw screen coordinates, shared by drag and snap.
     */
    private float touchX, touchY;
    /**
     * Pixels moved per frame during the snap; only one axis is nonzero.
     */
    private float velocityX, velocityY;

    public FloatingButtonWindow(Activity activity, View.OnClickListener clickListener) {
        super(activity);
        this.animHandler = new Handler(this);
        setTouchable(true);
        // Routes every touch on the popup to onTouch.
        setTouchInterceptor(this);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        int layoutId = PayHelper.getResourceId(activity, "gx2_float_btn", "layout");
        View contentView = layoutInflater.inflate(layoutId, null);
        setContentView(contentView);
        // The inflated layout root must be an ImageButton for this cast.
        ImageButton btn = (ImageButton) contentView;

        iconDrawable = btn.getDrawable();
        int dimenId = PayHelper.getResourceId(activity, "gx2_44", "dimen");
        Resources resources = activity.getResources();
        int sizePx = resources.getDimensionPixelSize(dimenId);

        setWidth(sizePx);
        setHeight(sizePx);
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Example: a 1080-pixel-wide screen and a 132-pixel button give maxX = 1080 - 66 = 1014.
        maxX = dm.widthPixels - sizePx / 2;
        maxY = dm.heightPixels - sizePx / 2;
        minX = minY = sizePx / 2;
        // Overwrites the half-size minimums just set, so both minimums are 0.
        minY = minX = 0;

        gestureDetector = new GestureDetector(activity, this);
        // Color.alpha(255) takes the alpha byte of 0x000000FF, which is 0, so the background is
        // fully transparent.
        setBackgroundDrawable(new ColorDrawable(Color.alpha(255)));
        this.clickListener = clickListener;
    }

    /**
     * Removing the view from its parent and dismissing are caught separately, so a failure in the
     * first still lets the second run.
     */
    public final void dismissFloatButton() {
        try {
            View v = getContentView();
            ((ViewGroup) v.getParent()).removeView(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showAt(View container) {
            // Placed at the top-left of the container, 20 pixels down.
            super.showAtLocation(container, Gravity.NO_GRAVITY, 0, 20);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Messages arriving after the window is hidden are ignored, which ends the snap loop.
        if (!isShowing())
            return true;

        if (msg.what == MSG_RESET_STATE) {
            if (iconDrawable != null && iconDrawable.isStateful())
                iconDrawable.setState(new int[] {
                    android.R.attr.state_enabled
                });
            return true;
        }

        // 更新子窗口位置
        touchX = (int) (touchX + velocityX);
        touchY = (int) (touchY + velocityY);

        boolean reach = false;
        // A horizontal snap stops at either x bound, a vertical one at either y bound, and zero
        // velocity on both axes stops at once.
        if (velocityX != 0) {
            if (touchX >= maxX || touchX <= minX)
                reach = true;
        } else {
            if (velocityY == 0 || touchY >= maxY || touchY <= minY)
                reach = true;
        }

        update((int) touchX, (int) touchY, -1, -1, true);
        // Reschedules with what 0 so the next frame runs this step again.
        if (!reach)
            animHandler.sendEmptyMessageDelayed(0, FRAME_DELAY);
        else
            animating = false;
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent evt) {
        touchX = evt.getRawX();
        touchY = evt.getRawY();
        // Records the press position and returns false so onTouch also sees the down event.
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // Ignores taps within 400 ms of the last accepted one and taps during a snap.
        if (System.currentTimeMillis() - lastTapTime > 400 && !animating) {
            clickListener.onClick(getContentView());
            lastTapTime = System.currentTimeMillis();
        }
        if (iconDrawable != null && iconDrawable.isStateful()) {
            iconDrawable.setState(new int[] {
                android.R.attr.state_pressed
            });
            // The pressed look is reverted 150 ms later through MSG_RESET_STATE.
            animHandler.sendEmptyMessageDelayed(MSG_RESET_STATE, 150);
        }
        return true;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // While snapping, events are marked cancelled and consumed, so dragging and tapping are
        // blocked.
        if (animating)
            event.setAction(MotionEvent.ACTION_CANCEL);
        else if (!gestureDetector.onTouchEvent(event)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    animating = true;
                    // Each axis aims at its nearer bound, covering the distance in about 25
                    // frames; example: touchX 300 with maxX 1014 gives 300 < 714, so velocityX =
                    // (0 - 300) / 25 = -12.
                    if (touchX < maxX - touchX)
                        velocityX = (minX - touchX) / 25;
                    else
                        velocityX = (maxX - touchX) / 25;

                    if (touchY < maxY - touchY)
                        velocityY = (minY - touchY) / 25;
                    else
                        velocityY = (maxY - touchY) / 25;

                    // 只沿距离较近的边缘方向移动
                    if (Math.abs(velocityX) < Math.abs(velocityY)) {
                        velocityY = 0.0f;
                        if (velocityX > -1 && velocityX < 0)
                            velocityX = -1;
                        if (velocityX > 0 && velocityX < 1)
                            velocityX = 1;
                    } else {
                        velocityX = 0.0f;
                        if (velocityY > -1 && velocityY < 0)
                            velocityY = -1;
                        else if (velocityY > 0 && velocityY < 1)
                            velocityY = 1;
                    }
                    // Positions the window at the release point before the first frame.
                    update((int) touchX, (int) touchY, -1, -1, true);
                    animHandler.sendEmptyMessageDelayed(0, FRAME_DELAY);
                    if (iconDrawable != null && iconDrawable.isStateful())
                        iconDrawable.setState(new int[] {
                            android.R.attr.state_enabled
                        });
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getRawX();
                    float y = event.getRawY();
                    // Moves under 10 pixels on both axes are ignored, which absorbs finger jitter.
                    if (Math.abs(x - touchX) > 10 || Math.abs(y - touchY) > 10) {
                        touchX = x;
                        touchY = y;
                        // Clamps the position to the bounds so the button stays on screen.
                        if (touchX > maxX)
                            touchX = maxX;
                        else if (touchX < minX)
                            touchX = minX;

                        if (touchY > maxY)
                            touchY = maxY;
                        else if (touchY < minY)
                            touchY = minY;
                        update((int) touchX, (int) touchY, -1, -1, true);

                    }
                    if (iconDrawable != null && iconDrawable.isStateful())
                        iconDrawable.setState(new int[] {
                            android.R.attr.state_pressed
                        });
                    break;
            }
        }
        return true;
    }
}
