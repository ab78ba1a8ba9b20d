/*
 * Drives TestValueFragment under Robolectric. setUp shows the fragment in a FragmentActivity, lets
 * the wheels idle for one second, presses start and records the uptime of that press. runTo then
 * advances the main looper in 10 ms steps, measured from that press, so each test checks the
 * screen at fixed times after start. One test matches the final score and caption against the
 * TestResult tables. The other checks that the result and the buttons stay hidden until the third
 * wheel stops.
 */
package com.talrinex.jiyouce.fungames.cc;

import static com.talrinex.jiyouce.fungames.FunTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.talrinex.gamebox.R;

@RunWith(RobolectricTestRunner.class)
public class TestValueFragmentTest {
	private ActivityController<FragmentActivity> controller;
	private View v;
	private TextView result;
	/**
	 * Uptime in ms at the start click. Every runTo target counts from here, so the idle second
	 * before the click is left out.
	 */
	private long started;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(FragmentActivity.class);
		v = show(controller, new TestValueFragment());
		result = (TextView) v.findViewById(R.id.result);
		// the wheels' idle spin is under way when the player presses start
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Clicking start only after the idle second means later checks see the spin that start
		// begins, not the idle one.
		v.findViewById(R.id.start).performClick();
		started = SystemClock.uptimeMillis();
	}

	@After
	public void tearDown() {
		// Ends the activity's lifecycle after each test so the next setUp builds a fresh
		// controller and fragment.
		controller.pause().stop().destroy();
	}

	/** Runs the main looper until ms after start was pressed. */
	private void runTo(long ms) {
		// Stepping 10 ms at a time lets each posted frame and delay run at its own time; the loop
		// can pass the target by less than one step.
		while (SystemClock.uptimeMillis() < started + ms) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	@Test
	public void theSlotsStopOnAWorthAndItsCaption() {
		runTo(5000);
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.relativelayout).getVisibility());
		assertTrue(onScreen(result, v.findViewById(R.id.relativelayout)));
		// The result text is expected to be exactly two lines: the score sentence, then the
		// caption.
		String[] shown = result.getText().toString().split("\n");
		assertEquals(2, shown.length);
		String prefix = "经过专业测算，你的价值高达: ";
		assertTrue(shown[0].startsWith(prefix));
		String score = shown[0].substring(prefix.length());
		boolean paired = false;
		// the caption is rendered as HTML, which drops a caption's leading space
		for (int i = 0; i < TestResult.result.length; i++) {
			// Pairs by index, so a caption found at index 2 passes only when the score equals
			// resultScore[2].
			paired |= TestResult.result[i].trim().equals(shown[1]) && TestResult.resultScore[i].equals(score);
		}
		for (int i = 0; i < TestResult.probalResult.length; i++) {
			// probalResult pairs captions with numeric scores, so the score is compared with the
			// decimal string of probolScore[i].
			paired |= TestResult.probalResult[i].equals(shown[1]) && score.equals("" + TestResult.probolScore[i]);
		}
		// One matching pair in either table is enough; if none matches, the message shows the
		// score and caption as read.
		assertTrue(score + " " + shown[1], paired);
	}

	@Test
	public void onlyTheThirdWheelsOwnSpinEndsTheTest() {
		View buttons = v.findViewById(R.id.relativelayout);
		// start replaced the idle spins, which must not count as finished
		runTo(100);
		assertNotEquals(View.VISIBLE, buttons.getVisibility());
		// the first two wheels have stopped by 3.4 s; the third turns until 4.0 to 4.4 s
		runTo(3800);
		assertNotEquals(View.VISIBLE, buttons.getVisibility());
		assertNotEquals(View.VISIBLE, result.getVisibility());
		// 4.5 s is past the latest third-wheel stop at 4.4 s, so the result and the buttons must
		// both be visible now.
		runTo(4500);
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals(View.VISIBLE, buttons.getVisibility());
	}
}
