/*
 * Tests YuePaoFragment, which sends a typed name to the server as command 1031 and shows the
 * returned text. The shown text must equal the server's own answer for the same name. A result
 * still queued as handler message 2 when the host is destroyed must never reach the view. The idle
 * demo, stepped by message 100, shows each sample's result in red for a positive score and in grey
 * otherwise.
 */
package com.talrinex.jiyouce.fungames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.talrinex.jiyouce.fungames.FunTestSupport.*;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class YuePaoFragmentTest {
	private ActivityController<FragmentActivity> controller;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		ContentServer.stop();
	}

	@Test
	public void aNameGetsTheServersScoreText() throws Exception {
		startServer();
		controller = Robolectric.buildActivity(FragmentActivity.class);
		View v = show(controller, new YuePaoFragment());

		((EditText) v.findViewById(R.id.editText)).setText("张小明");
		v.findViewById(R.id.button1).performClick();
		TextView result = (TextView) v.findViewById(R.id.result);
		// The reply comes from a background request, so right after the click the result is still
		// empty.
		assertEquals("", result.getText().toString());
		awaitText(result, 200);

		// Asking again with GameType 1 and the same name must give the same text, so the server's
		// answer depends only on the name.
		String expected = ask(1031, new JSONObject().put("GameType", 1).put("Name", "张小明")).getString("Result");
		assertEquals(expected, result.getText().toString());
		assertEquals("张小明", ((TextView) v.findViewById(R.id.name1)).getText().toString());
		assertTrue(onScreen(v.findViewById(R.id.editText), v.findViewById(R.id.button1), result));
	}

	@Test
	public void aResultDueAfterTheUserLeftIsDropped() throws Exception {
		startServer();
		controller = Robolectric.buildActivity(FragmentActivity.class);
		YuePaoFragment game = new YuePaoFragment();
		View v = show(controller, game);
		((EditText) v.findViewById(R.id.editText)).setText("张小明");
		v.findViewById(R.id.button1).performClick();
		// the reply is in and its result waits out the heart's 2 s; meanwhile the user leaves
		await(() -> game.handler.hasMessages(2), 1);
		assertTrue(game.handler.hasMessages(2));
		// Setting the field to null keeps tearDown from destroying the activity a second time.
		controller.pause().stop().destroy();
		controller = null;
		// Three seconds of looper clock take the queue past the delay. The empty result shows the
		// message did nothing after destroy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("", ((TextView) v.findViewById(R.id.result)).getText().toString());
	}

	@Test
	public void positiveScoresShowRedAndTheRestGrey() throws Exception {
		// No server is started, because this test only drives the local demo ticks.
		controller = Robolectric.buildActivity(FragmentActivity.class);
		YuePaoFragment game = new YuePaoFragment();
		View v = show(controller, game);
		TextView result = (TextView) v.findViewById(R.id.result);
		// the idle demo's ticks, one sample each, given here instead of every 2 s
		game.animate = false;
		shadowOf(Looper.getMainLooper()).idle();
		// Resetting count makes the ticks walk items from the first, in step with the loop's
		// samples.
		game.count = 0;
		for (YuePaoVo sample : game.items) {
			game.handler.sendEmptyMessage(100);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(sample.getResult(), result.getText().toString());
			// A score above 0 gives #c40808 and anything else gives #4d4d4d, so a score of 0 shows
			// grey.
			assertEquals(sample.getScore() > 0 ? Color.parseColor("#c40808") : Color.parseColor("#4d4d4d"),
					result.getCurrentTextColor());
		}
	}
}
