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
	 * Launches LoadingActivity, lets the splash run out with its clock at real speed (so its 2 s
	 * fade ends after the prefetch chain, as on a device) and starts the activity it opens.
	 */
	public static Activity launch() throws Exception {
		Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			next = shadowOf(activity).getNextStartedActivity();
		}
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
