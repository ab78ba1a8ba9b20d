/*
 * Tests the guess tab of the main screen: its first grid filled from the splash's cache, the guide
 * shown on the first press of the guess button, paging through guesses with wrap-around, the
 * folder popup, and the failure text when nothing can be loaded. start() starts the server, sets
 * MainActivity.StatuTab to 1 and launches the program through StartRunner, so each test that uses
 * it opens on the same tab. names reads the name label of each child currently laid out in a grid,
 * in order, so it reflects what is on screen rather than the whole adapter.
 */
package com.talrinex.jiyouce.cc.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.MainActivity;
import com.talrinex.jiyouce.cc.StartRunner;
import com.talrinex.jiyouce.cc.login.GuideActivity;
import com.talrinex.jiyouce.fungames.FunTestSupport;
import com.talrinex.jiyouce.server.ContentServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuessFragmentTest {

	@Before
	public void freshPaging() {
		// a new process starts the guess pages at 1; Robolectric keeps the static between tests
		ReflectionHelpers.setStaticField(GuessFragment.class, "guessGameIndex", 1);
	}

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	private static MainActivity start() throws Exception {
		FunTestSupport.startServer();
		MainActivity.StatuTab = 1;
		return (MainActivity) StartRunner.launch();
	}

	static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	private static void guess(View button) throws Exception {
		button.performClick();
		// Gives the guess request and the grid's refill time to finish before the caller reads the
		// names.
		StartRunner.idle(4000);
	}

	@Test
	public void guessButtonShowsTheGuideOnceThenBringsTheNextPages() throws Exception {
		MainActivity main = start();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// the splash's cached lists: two folders and every game of the stand-in
		assertEquals(14, grid.getChildCount());
		assertEquals("我的最爱", names(grid).get(0));
		View button = main.findViewById(R.id.guess_layout);
		// The first press only opens the guide with type "main" and does not page; the later
		// presses go through guess().
		button.performClick();
		Intent guide = shadowOf(main).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("main", guide.getStringExtra("Type"));
		// a small screen holds 9 cells: the two folders and pages of 7 games
		guess(button);
		assertEquals("[我的最爱, 棋牌合集, 星际远征, 方块消消乐, 疾速赛车, 三国群英, 萌宠大作战, 弓箭手传说, 深海探险]",
				names(grid).toString());
		// Twelve games (fourteen cells less two folders) in pages of seven leave five for the
		// second page, which gives seven cells with the folders.
		guess(button);
		assertEquals("[我的最爱, 棋牌合集, 极限跑酷, 围棋大师, 欢乐斗地主, 像素城堡, 天天飞车]",
				names(grid).toString());
		// past the last page the guesses start again from the first
		guess(button);
		assertEquals("星际远征", names(grid).get(2));
		// The wrapped page is the first page again: two folders and seven games make nine cells,
		// and the third cell is the first game.
		assertEquals(9, grid.getChildCount());
	}

	@Test
	public void folderOpensItsGames() throws Exception {
		MainActivity main = start();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		View folderIcon = grid.getChildAt(0).findViewById(R.id.icon);
		long t = SystemClock.uptimeMillis();
		// A DOWN and UP pair at the same point and time act as a tap on the folder icon.
		folderIcon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		folderIcon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		StartRunner.idle(1500);
		// The popup is the newest one the application created; it must be a FolderView and be
		// showing.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup instanceof FolderView && popup.isShowing());
		assertEquals("我的最爱", ((TextView) popup.getContentView().findViewById(R.id.folder_title))
				.getText().toString());
		GridView games = (GridView) popup.getContentView().findViewById(android.R.id.list);
		// The folder's list has four games.
		assertEquals(4, games.getAdapter().getCount());
	}

	@Test
	public void withoutCacheOrServerTheGuessPageSaysLoadingFailed() throws Exception {
		// No server is started here, and the fragment is hosted alone, without the program's
		// start.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GuessFragment guess = new GuessFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, guess).commit();
		StartRunner.idle(1500);
		TextView text = (TextView) guess.getView().findViewById(R.id.loading_textview);
		assertEquals(host.getString(R.string.loading_fail_guess), text.getText().toString());
		assertTrue(text.isShown());
	}
}
