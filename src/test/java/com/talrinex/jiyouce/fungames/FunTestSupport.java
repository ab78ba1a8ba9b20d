package com.talrinex.jiyouce.fungames;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrinex.jiyouce.server.ContentServer;

/** What the fun-game tests share: the stand-in, a host for a game page, waiting on the looper. */
public class FunTestSupport {
	/** Starts the stand-in on the port the app's URLs reach, waiting while another run holds it. */
	public static void startServer() throws Exception {
		for (int i = 0;; i++) {
			try {
				ContentServer.start(ContentServer.DEFAULT_PORT);
				return;
			} catch (java.net.BindException e) {
				if (i == 300) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	/** Shows the fragment in a plain activity, as the detail pager does. */
	public static View show(ActivityController<FragmentActivity> controller, Fragment fragment) {
		FragmentActivity activity = controller.setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment.getView();
	}

	/** A 300x200 picture of one colour, saved as the gallery's file. */
	public static File photo(Context context, int color) throws Exception {
		File file = new File(context.getCacheDir(), "photo.png");
		Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Whether each view is laid out with a size, at least in part inside the page. */
	public static boolean onScreen(View... views) {
		for (View view : views) {
			if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
				return false;
			}
		}
		return true;
	}

	/** The red score number QinQin lays over its result picture, or null. */
	public static TextView redNumber(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView && ((TextView) child).getCurrentTextColor() == Color.RED) {
				return (TextView) child;
			}
			TextView inside = child instanceof ViewGroup ? redNumber((ViewGroup) child) : null;
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}

	/** Whether the whole view is in the page, none of it clipped. */
	public static boolean wholeOnScreen(View view) {
		Rect seen = new Rect();
		return view.isShown() && view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth()
				&& seen.height() == view.getHeight();
	}

	/**
	 * Draws the page's window as a device's frame does, at the looper's clock: Robolectric draws
	 * none, so a view animation runs only while its view is drawn here.
	 */
	public static void drawFrame(View page) throws Exception {
		View root = page.getRootView();
		Object attachInfo = field(View.class, "mAttachInfo").get(root);
		field(attachInfo.getClass(), "mDrawingTime").setLong(attachInfo, SystemClock.uptimeMillis());
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888)));
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Runs the main looper (in steps of step ms of its clock) until the view shows text. */
	public static void awaitText(final TextView view, long step) throws Exception {
		await(() -> view.getText().length() > 0, step);
	}

	/** The stand-in's own answer to a command. */
	public static JSONObject ask(int cmd, JSONObject data) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ContentServer.DEFAULT_PORT
				+ "/jiyouce/api").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(new JSONObject().put("cmd", cmd).put("data", data).toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(reply).getJSONObject("data");
	}


	/** A finger's tap on spot, a row of the list or a view in one, as the list takes it: a row it can't select gets no item click. */
	public static void tap(ListView list, View spot) {
		int[] from = new int[2], to = new int[2];
		list.getLocationInWindow(from);
		spot.getLocationInWindow(to);
		float x = to[0] - from[0] + spot.getWidth() / 2f, y = to[1] - from[1] + spot.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Runs the main looper, step ms of its clock at a time, until done holds (at most 15 s). */
	public static void await(java.util.concurrent.Callable<Boolean> done, long step) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			Thread.sleep(20);
		}
	}
}
