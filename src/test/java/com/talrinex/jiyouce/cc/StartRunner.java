package com.talrinex.jiyouce.cc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrinex.jiyouce.cc.login.LoadingActivity;
import com.talrinex.jiyouce.cc.login.SharedPreferencesUtil;
import com.talrinex.jiyouce.server.ContentServer;

import talrinex.android.sdk.account.SignInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the program as its host does: the stand-in content and sign-in servers (the latter for the
 * app's own SDK keys, at the SDK's default address), then the manifest's launcher
 * activity, then each activity it starts. Prints the activity showing and its texts, and writes
 * target/start.png. Run: mvn -B test -Dtest=StartRunner (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

	@Test
	public void start() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		SignInServer signIn = new SignInServer("YOUR_APP_ID", "YOUR_APP_KEY");
		signIn.start(8686);
		try {
			Activity shown = launch();
			System.out.println("Showing: " + shown.getClass().getName());
			for (String text : texts(shown.getWindow().getDecorView())) {
				System.out.println("  " + text);
			}
			File png = screenshot(shown, new File("target/start.png"));
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			signIn.stop();
			ContentServer.stop();
		}
	}

	/**
	 * Launches LoadingActivity, lets the splash run out and starts the activity it opens. Its fade
	 * moves with the clock alone, and the clock holds while the prefetch chain waits for a reply, so
	 * the 2 s fade ends after the chain, as on a device, however slow this machine is.
	 */
	public static Activity launch() throws Exception {
		ShadowChoreographer.setPaused(true);
		Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		boolean chain = !SharedPreferencesUtil.getInstance(activity).readBoolean("first_login");
		Intent next = null;
		for (int i = 0; i < 600 && next == null; i++) {
			Thread.sleep(50);
			if (chain && ReflectionHelpers.getField(activity, "serverDao") != null) {
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
			next = shadowOf(activity).getNextStartedActivity();
		}
		ShadowChoreographer.setPaused(false);
		if (next == null) {
			return activity;
		}
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle(1500);
		return main;
	}

	/** Runs the main looper for about ms milliseconds of clock, letting worker threads reply. */
	public static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && view.isShown()
				&& ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(texts(group.getChildAt(i)));
			}
		}
		return texts;
	}

	static File screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()),
				Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
