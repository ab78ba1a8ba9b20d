package com.talrinex.jiyouce.cc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.talrinex.jiyouce.cc.login.LoadingActivity;

import java.time.Duration;

import org.robolectric.Robolectric;

/**
 * StartRunner's start of the program for the tab-1 tests, with the splash's clock kept at real
 * speed: its 2 s fade then ends after the prefetch chain has cached the guess lists, as on a device.
 */
public final class Tab1Start {
	private Tab1Start() {
	}

	public static Activity launch() throws Exception {
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			next = shadowOf(splash).getNextStartedActivity();
		}
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		StartRunner.idle(1500);
		return main;
	}

	public static void idle(long ms) throws InterruptedException {
		StartRunner.idle(ms);
	}
}
