/*
 * Drives the category screens end to end against a local ContentServer, which is started before
 * each test and stopped after it. The test loads the category grid, picks the "休闲" class and
 * checks the intent for its id. It then builds the category list activity from that intent and
 * checks that tapping a game opens its detail page. The await helper is shared with other tests:
 * it pumps the main looper until replies from background threads reach the views.
 */
package com.talrinex.jiyouce;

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

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.server.ContentServer;
import com.talrinex.jiyouce.vo.ClassifyDetailVo;
import com.talrinex.jiyouce.vo.ClassifyVo;

@RunWith(RobolectricTestRunner.class)
public class ClassifyActivityTest {

	@Before
	public void startServer() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	/** Runs the main looper until the condition holds (replies come from ServerDao's threads). */
	public static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// The wait is capped at 15 seconds. Each round runs the pending main-looper tasks and then
		// sleeps 20 ms, which lets worker threads post their replies.
		long end = System.currentTimeMillis() + 15000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// If the time runs out, the test fails here instead of asserting on half-loaded views.
		assertTrue(done.call());
	}

	@Test
	public void categoryGridOpensTheListOfItsGames() throws Exception {
		ClassifyActivity activity = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.activity_classify_gridview);
		// The test waits until at least one category has arrived before it counts them.
		await(() -> grid.getAdapter().getCount() > 0);
		// the root class (ParentID "0") is left out
		assertEquals(6, grid.getAdapter().getCount());
		// inside the scroll view the grid lays out every row, not just the first
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(6, grid.getChildCount());
		int leisure = -1;
		// The test looks the class up by its name rather than its position. If the name is
		// missing, leisure stays -1 and the click and the assertions after it fail.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((ClassifyVo) grid.getAdapter().getItem(i)).getName().equals("休闲")) {
				leisure = i;
			}
		}
		// The click passes a null view and uses the position as the id. The expected CLASSIFYID of
		// 3 comes from the server's data for "休闲".
		grid.performItemClick(null, leisure, leisure);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ClassifyListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("CLASSIFYID", 0));

		ClassifyListActivity list = Robolectric.buildActivity(ClassifyListActivity.class, next).setup().get();
		assertEquals("休闲", ((TextView) list.findViewById(R.id.activity_classify_list_title)).getText().toString());
		final ListView games = (ListView) list.findViewById(R.id.fragment_classify_list_listview);
		// A count above 1 means real rows have arrived, since the footer alone makes 1.
		await(() -> games.getCount() > 1);
		// two games of the class plus the list footer
		assertEquals(3, games.getCount());
		assertEquals("方块消消乐", ((ClassifyDetailVo) games.getItemAtPosition(0)).getName());
		assertEquals("萌宠大作战", ((ClassifyDetailVo) games.getItemAtPosition(1)).getName());
		// a tap on a game opens its detail page
		games.performItemClick(null, 1, 1);
		next = shadowOf(list).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(((ClassifyDetailVo) games.getItemAtPosition(1)).getGID(), next.getIntExtra("GAMEID", 0));
	}
}
