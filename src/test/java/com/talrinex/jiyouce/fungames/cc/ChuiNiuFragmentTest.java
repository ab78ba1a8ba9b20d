package com.talrinex.jiyouce.fungames.cc;

import static com.talrinex.jiyouce.fungames.FunTestSupport.*;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChuiNiuFragmentTest {
	/** the microphone's loudness: every sample is +level or -level */
	private static volatile short level;
	private ActivityController<FragmentActivity> controller;
	private View v;

	@Before
	public void setUp() throws Exception {
		level = 0;
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					data[offset + i] = (short) (i % 2 == 0 ? level : -level);
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		startServer();
		controller = Robolectric.buildActivity(FragmentActivity.class);
		v = show(controller, new ChuiNiuFragment());
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		ShadowAudioRecord.clearSource();
		ContentServer.stop();
	}

	/**
	 * Presses start, blows at loudness l and waits for the result of the round, with the looper's
	 * clock keeping pace with the idle ticker's (real) one.
	 */
	private void blow(int l, final String expected) throws Exception {
		assertTrue(onScreen(v.findViewById(R.id.start)));
		v.findViewById(R.id.start).performClick();
		level = (short) l;
		final TextView text = (TextView) v.findViewById(R.id.socre_result);
		await(() -> v.findViewById(R.id.show_buttons).getVisibility() == View.VISIBLE
				&& (expected == null || expected.equals(text.getText().toString())), 20);
		level = 0;
		if (expected != null) {
			assertEquals(expected, text.getText().toString());
			assertTrue(onScreen(text));
			assertEquals(1, text.getLineCount());
		}
		assertTrue(onScreen(v.findViewById(R.id.show_buttons)));
	}

	/** Plays again, giving the idle ticker its two seconds, as a player reading the result does. */
	private void again() throws Exception {
		v.findViewById(R.id.again).performClick();
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Thread.sleep(25);
		}
	}

	@Test
	public void aBlowGetsItsScoresText() throws Exception {
		// 6000 scores 66, which the stand-in calls "很厉害"
		blow(6000, "很厉害");
		assertEquals(View.VISIBLE, v.findViewById(R.id.share).getVisibility());
	}

	@Test
	public void scoresFollowTheLoudnessAndWeakBlowsEndWithoutOne() throws Exception {
		blow(7000, "还不错"); // 33
		again();
		blow(6500, "继续努力"); // 0, not the last round's 33
		again();
		blow(4500, "继续努力"); // 0
		again();
		v.findViewById(R.id.show_buttons).setVisibility(View.INVISIBLE);
		blow(3200, null); // three weak readings in a row: the total panel, nothing to share
		assertEquals(View.VISIBLE, v.findViewById(R.id.relativelayout2).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.share).getVisibility());
	}
}
