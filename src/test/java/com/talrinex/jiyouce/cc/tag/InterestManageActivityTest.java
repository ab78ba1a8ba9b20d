/*
 * Tests the interest chooser against the local ContentServer, which @Before starts and @After
 * stops; a test that needs the server unreachable stops it itself. idleUntil spins the main looper
 * with short sleeps until a condition holds or 15 seconds pass, then asserts the condition. loaded
 * builds on it: it waits for a grid's adapter to hold exactly count items and creates the grid's
 * children. The first test goes from the main screen's drawer to the chooser, commits two picks,
 * and checks the saved flag, the broadcast, the return to the main screen and the drawer's new
 * list. The other two cover a refused commit and the retry of a failed page.
 */
package com.talrinex.jiyouce.cc.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.MainActivity;
import com.talrinex.jiyouce.cc.RightFragmentTest;
import com.talrinex.jiyouce.cc.StartRunner;
import com.talrinex.jiyouce.server.ContentServer;
import com.talrinex.jiyouce.view.MyScrollView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InterestManageActivityTest {
	@Before
	public void startServer() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	private static GridView loaded(FragmentActivity a, int count) throws Exception {
		GridView grid = (GridView) a.findViewById(R.id.activity_interest_manage_gridview);
		// The count must match exactly, so a longer list than expected also fails.
		idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
		// Creates the grid's child views, which performItemClick and getChildAt below need.
		shadowOf(grid).populateItems();
		return grid;
	}

	@Test
	public void chosenInterestsAreSavedAndTheDrawerListsThem() throws Exception {
		// from a new start of the program (which registers the device; the drawer's paging flag is
		// process-wide), the drawer's 更多 opens the chooser
		RightFragmentTest.loadmore = true;
		MainActivity main = (MainActivity) StartRunner.launch();
		// A one-element array lets the anonymous receiver hand the broadcast intent back to the
		// test.
		final Intent[] changed = new Intent[1];
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				changed[0] = i;
			}
		}, new IntentFilter("com.talrinex.jiyouce.INTEREST_CHANGED"));
		// Before any interest is followed, the drawer's grid holds a single entry, 更多, which opens
		// the chooser.
		GridView drawer = loaded(main, 1);
		drawer.performItemClick(drawer.getChildAt(0), 0, 0);
		// The chooser is built from the intent the main screen recorded instead of a real launch.
		InterestManageActivity a = Robolectric.buildActivity(InterestManageActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		GridView grid = loaded(a, 6);
		View commit = a.findViewById(R.id.activity_interest_manage_choose);
		// The commit button stays hidden until at least one interest is chosen.
		assertEquals(View.GONE, commit.getVisibility());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Two interests are picked, at positions 0 and 2; the drawer later lists them before 更多.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals(View.VISIBLE, commit.getVisibility());
		commit.performClick();
		idleUntil(() -> a.isFinishing());
		// A successful commit stores IsFirstInterest as false in SHARE_PREFERENCES; the default of
		// true makes a missing value fail.
		assertFalse(a.getSharedPreferences("SHARE_PREFERENCES", 0).getBoolean("IsFirstInterest", true));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Idling delivers the INTEREST_CHANGED broadcast to the receiver registered above.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(changed[0] != null);

		// the main screen comes back and its drawer reads the followed interests again
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		// Three entries: the two followed interests and the trailing 更多.
		GridView followed = loaded(main, 3);
		String[] names = { "策略", "竞速", "更多" };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], ((TextView) followed.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
	}

	@Test
	public void refusedCommitShowsTheServersMessage() throws Exception {
		// The chooser is opened directly, without the program's start, and the server refuses its
		// commit.
		InterestManageActivity a = Robolectric.setupActivity(InterestManageActivity.class);
		GridView grid = loaded(a, 6);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		a.findViewById(R.id.activity_interest_manage_choose).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast shows the message text sent back by the server.
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		// A refused commit keeps the chooser open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void aPageThatFailedIsAskedForAgainAtTheNextBottom() throws Exception {
		// The server is stopped before the chooser exists, so its first page request fails and
		// shows the fail view.
		ContentServer.stop();
		InterestManageActivity a = Robolectric.setupActivity(InterestManageActivity.class);
		View fail = a.findViewById(R.id.loading_view_fail);
		idleUntil(() -> fail.getVisibility() == View.VISIBLE);
		// four interests a page, from the retry on
		a.pageSize = 4;
		ContentServer.start(ContentServer.DEFAULT_PORT);
		fail.performClick();
		// The first page after the retry holds four items.
		loaded(a, 4);

		// the second page can't come; at the next bottom it does
		ContentServer.stop();
		// With the server down, the second page request fails.
		reachBottom(a);
		// Waits until the failed request has ended and requesting is back to false before the
		// server returns.
		idleUntil(() -> !a.requesting);
		ContentServer.start(ContentServer.DEFAULT_PORT);
		reachBottom(a);
		// With six interests in pages of four, the second page adds the remaining two: 4 + 2 = 6.
		loaded(a, 6);
	}

	/** What the scroll view tells the page when the user scrolls to the end of the grid. */
	private static void reachBottom(InterestManageActivity a) throws Exception {
		// The listener is read from MyScrollView's private field and called with true directly, so
		// the page reacts as at the end of the grid without any real scrolling.
		Field listener = MyScrollView.class.getDeclaredField("onScrollToBottomListener");
		listener.setAccessible(true);
		((MyScrollView.OnScrollToBottomListener) listener.get(a.findViewById(R.id.activity_interest_manage_scrollView)))
				.onScrollBottomListener(true);
	}
}
