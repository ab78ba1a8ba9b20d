package com.jeremyfeinstein.slidingmenu.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	@Test
	public void togglesEitherMenuAndReportsClosing() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View content = new TextView(activity);
		activity.setContentView(content);
		View left = new View(activity), right = new View(activity);
		final int[] closed = {0};
		SlidingMenu sm = new SlidingMenu(activity);
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		sm.setMenu(left);
		sm.setSecondaryMenu(right);
		sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				closed[0]++;
			}
		});
		sm.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		assertSame(sm, content.getParent());
		assertSame(sm, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

		sm.toggle();
		assertTrue(sm.isMenuShowing());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.GONE, right.getVisibility());
		sm.toggle();
		assertFalse(sm.isMenuShowing());
		assertEquals(View.GONE, left.getVisibility());
		assertEquals(1, closed[0]);

		sm.showSecondaryMenu();
		assertTrue(sm.isSecondaryMenuShowing());
		assertEquals(View.VISIBLE, right.getVisibility());
		// Leaving only the left side open closes the right menu.
		sm.setMode(SlidingMenu.LEFT);
		assertFalse(sm.isMenuShowing());
		assertEquals(View.GONE, right.getVisibility());
		assertEquals(2, closed[0]);

		sm.showContent();
		assertEquals(2, closed[0]);
	}
}
