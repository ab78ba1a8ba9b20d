/*
 * Checks MainActivity as the splash leaves it: the starting tab and both menus, tab switching from
 * the left menu and the title popup, and closing an open menu by tapping the visible strip of
 * content. It also checks first-start device registration leading, once an interest is chosen, to
 * the card home. Before each test the content server starts, the static tab MainActivity.StatuTab
 * is reset to 1, and StartRunner.launch runs the splash and returns the activity it opens. The
 * helper content returns whatever fragment fills main_content.
 */
package com.talrinex.jiyouce.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.FoundListFragment;
import com.talrinex.jiyouce.MainFragment;
import com.talrinex.jiyouce.cc.login.SharedPreferencesUtil;
import com.talrinex.jiyouce.cc.tag.FunFragment;
import com.talrinex.jiyouce.cc.tag.GuessFragment;
import com.talrinex.jiyouce.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	private MainActivity main;

	@Before
	public void startProgram() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		// StatuTab is static and keeps its value between tests, which set it to 3 or 4, so it must
		// be reset before each launch.
		MainActivity.StatuTab = 1;
		main = (MainActivity) StartRunner.launch();
	}

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	private Fragment content() {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	@Test
	public void splashOpensTheGuessTabWithBothMenus() {
		// Tab 1 shows GuessFragment under the title "猜你喜欢".
		assertTrue(content() instanceof GuessFragment);
		assertEquals("猜你喜欢", ((android.widget.TextView) main.findViewById(R.id.main_title))
				.getText().toString());
		FragmentActivity host = main;
		// MenuFragment fills the left menu frame and RightFragmentTest the right one.
		assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.main_menu_frame)
				instanceof MenuFragment);
		assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.main_right_frame)
				instanceof RightFragmentTest);
		// the splash's prefetch chain cached the guess lists
		assertTrue(new java.io.File(main.getFilesDir(), "guesslist").exists());
	}

	@Test
	public void leftMenuSwitchesTabsAndClosesItself() throws Exception {
		main.toggle();
		assertTrue(main.sm.isMenuShowing());
		main.findViewById(R.id.discovery).performClick();
		// Gives the fragment switch and the menu's close 500 ms of looper clock before the checks.
		StartRunner.idle(500);
		assertEquals(3, MainActivity.StatuTab);
		assertTrue(content() instanceof FoundListFragment);
		assertFalse(main.sm.isMenuShowing());
		assertTrue(main.findViewById(R.id.discovery).isSelected());
		// 下载 and 分类 open their screens and leave the menu closed behind them
		for (int button : new int[] { R.id.bt_download, R.id.tags }) {
			main.toggle();
			main.findViewById(button).performClick();
			assertTrue(shadowOf(main).getNextStartedActivity() != null);
			assertFalse(main.sm.isMenuShowing());
		}
	}

	@Test
	public void openMenuClosesByATapOnTheContentStripBesideIt() throws Exception {
		main.findViewById(R.id.main_right_menu).performClick();
		assertTrue(main.sm.isMenuShowing());
		// the right menu leaves the offset's strip of the content in view at the left edge
		float x = main.getResources().getDimension(R.dimen.slidingmenu_offset) / 2;
		View window = main.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point 50 ms apart form a tap on the strip, which must close
		// the menu.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 200, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 200, 0));
		assertFalse(main.sm.isMenuShowing());
	}

	@Test
	public void titlePopupSwitchesTabs() throws Exception {
		main.findViewById(R.id.main_title).performClick();
		// The popup is read from the application's shadow, which tracks the latest popup window
		// shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// on tab 1 the popup offers album/discover/fun; the second-left entry is fun
		popup.getContentView().findViewById(R.id.relative_sl).performClick();
		StartRunner.idle(500);
		assertFalse(popup.isShowing());
		assertEquals(4, MainActivity.StatuTab);
		assertTrue(content() instanceof FunFragment);
	}

	@Test
	public void firstStartRegistersTheDeviceSoChosenInterestsOpenTheCardHome() throws Exception {
		// the splash registered the device (1021)
		assertEquals(1001, SharedPreferencesUtil.getInstance(main).getUserid());
		main.findViewById(R.id.interest).performClick();
		StartRunner.idle(1500);
		GridView grid = (GridView) content().getView().findViewById(R.id.activity_interest_manage_gridview);
		// populateItems makes the grid create its child views, so getChildAt(1) is not null.
		shadowOf(grid).populateItems();
		// Selects the second interest before confirming with the choose button.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		content().getView().findViewById(R.id.activity_interest_manage_choose).performClick();
		StartRunner.idle(1500);
		// After the choice the IsFirstInterest flag must be stored as false, and the tab returns
		// to 1 with MainFragment.
		assertFalse(main.getSharedPreferences("SHARE_PREFERENCES", 0).getBoolean("IsFirstInterest", true));
		assertEquals(1, MainActivity.StatuTab);
		assertTrue(content() instanceof MainFragment);
	}
}
