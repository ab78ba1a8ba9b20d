/*
 * Renders the activity's decor view into a new scaled bitmap, leaving out the rows above the
 * visible display frame.
 */
package com.talrinex.jiyouce.fungames;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class ScreenshotUtil {

	/**
	 * 截取当前界面（不含状态栏），按scale缩放
	 */
	public static Bitmap takeScreenShot(Activity activity, float scale) {
		View view = activity.getWindow().getDecorView();
		int width = view.getWidth();
		int height = view.getHeight();
		// Before layout the view has no size, so null is returned.
		if (width <= 0 || height <= 0) {
			return null;
		}
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		int top = Math.max(0, Math.min(frame.top, height - 1));
		int outWidth = Math.max(1, Math.round(width * scale));
		// For example, 1080 by 1920 with top 75 at scale 0.5 gives 540 by round(922.5) = 923.
		int outHeight = Math.max(1, Math.round((height - top) * scale));
		Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(scale, scale);
		canvas.translate(0, -top);
		view.draw(canvas);
		return bitmap;
	}
}
