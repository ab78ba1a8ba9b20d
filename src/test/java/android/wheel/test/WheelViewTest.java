package android.wheel.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.wheel.test.adapter.AbstractWheelAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	public void aNewScrollCarriesOnTheRunningOneAndOnlyItFinishes() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WheelView wheel = new WheelView(activity);
		activity.setContentView(wheel);
		wheel.setViewAdapter(new AbstractWheelAdapter() {
			@Override
			public int getItemsCount() {
				return 6;
			}

			@Override
			public View getItem(int index, View convertView, ViewGroup parent) {
				return convertView != null ? convertView : new View(activity);
			}
		});
		wheel.setVisibleItems(3);
		wheel.setCyclic(true);
		final List<String> events = new ArrayList<String>();
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
				events.add("started");
			}

			public void onScrollingFinished(WheelView w) {
				events.add("finished");
			}
		});

		// A long idle spin, replaced part-way by a short one, as TestValueFragment does.
		wheel.scroll(1200, 800000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		wheel.scroll(50, 2000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("[started]", events.toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("[started, finished]", events.toString());
		assertEquals(3, wheel.getChildCount());
	}
}
