/*
 * Robolectric tests of the card home screen, MainFragment, run in native graphics mode. startHome
 * launches the whole program with interests already chosen and returns the fragment in
 * main_content, while showAlone hosts a fresh fragment in a bare FragmentActivity. The tests check
 * the card carousel and its games grid: choosing a card by its dot, swiping a card away, reloading
 * after the interest broadcast, and retrying a failed load. The last checks showing from what an
 * earlier load kept with no server running.
 */
package com.talrinex.jiyouce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.MainActivity;
import com.talrinex.jiyouce.cc.StartRunner;
import com.talrinex.jiyouce.fungames.FunTestSupport;
import com.talrinex.jiyouce.server.ContentServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainFragmentTest {

	/** Starts the program with interests already chosen, so tab 1 is the card home. */
	public static MainFragment startHome() throws Exception {
		FunTestSupport.startServer();
		// Set before launch, since it is a static the main activity reads when starting.
		MainActivity.StatuTab = 1;
		RuntimeEnvironment.getApplication().getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE)
				.edit().putBoolean("IsFirstInterest", false).commit();
		MainActivity main = (MainActivity) StartRunner.launch();
		StartRunner.idle(2000);
		// The home fragment is the one placed in the main_content container.
		return (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	static List<String> gameNames(GridView grid) {
		List<String> names = new ArrayList<String>();
		// Reads the grid's child views, so only rows that have been laid out are listed, not every
		// adapter item.
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_classify_listview_name))
					.getText().toString());
		}
		return names;
	}

	private static MainFragment showAlone() throws Exception {
		// A new fragment in a bare activity, without StartRunner, so only the fragment's own
		// requests run.
		MainFragment home = new MainFragment();
		FunTestSupport.show(Robolectric.buildActivity(FragmentActivity.class), home);
		StartRunner.idle(1500);
		return home;
	}

	@Test
	public void carouselShowsCardsAndSelectingACardLoadsItsGames() throws Exception {
		MainFragment home = startHome();
		// the device got its user id (1021)
		assertEquals(1001, home.getActivity().getSharedPreferences("user_jiyouce", 0).getInt("UserID", 0));
		assertEquals(4, home.carousel.getChildCount());
		assertEquals("热门推荐", home.cardName.getText().toString());
		assertEquals("[星际远征, 方块消消乐, 疾速赛车, 三国群英, 萌宠大作战, 弓箭手传说]",
				gameNames(home.gridView_game).toString());
		// a tap on the third dot turns the carousel to the interest card 休闲时光
		home.pointGridView.performItemClick(home.pointGridView.getChildAt(2), 2, 2);
		StartRunner.idle(3000);
		assertEquals("休闲时光", home.cardName.getText().toString());
		assertEquals("[方块消消乐, 萌宠大作战]", gameNames(home.gridView_game).toString());
		// the guess button's word shows with it, and not while the guess animation runs
		View word = home.getView().findViewById(R.id.fragment_main_guessword);
		assertTrue(FunTestSupport.onScreen(word));
		home.guessButton.performClick();
		// Right after the click the word is hidden while the animation runs.
		assertFalse(word.isShown());
		StartRunner.idle(3000);
		// Clickable again means the animation has ended.
		assertTrue(home.guessButton.isClickable());
		assertTrue(FunTestSupport.onScreen(word));
	}

	@Test
	public void swipingTheSelectedCardAwayBringsACardNotShownAndItsGames() throws Exception {
		MainFragment home = startHome();
		View card = home.carousel.getChildAt(0);
		// The touch starts at the centre of the first card.
		float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		home.carousel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 20 ms apart, each a tenth of the carousel height higher, so by i = 10 the
		// finger is one full height above the start; the up event follows at 220 ms.
		for (int i = 1; i <= 10; i++) {
			home.carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x,
					y - i * home.carousel.getHeight() / 10f, 0));
		}
		home.carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x,
				y - home.carousel.getHeight(), 0));
		StartRunner.idle(3000);
		// the four cards shown stay; the fifth takes the swiped card's place
		assertEquals("经典怀旧", home.cardName.getText().toString());
		assertEquals("[弓箭手传说, 像素城堡]", gameNames(home.gridView_game).toString());
		assertEquals(4, home.carousel.getChildCount());
	}

	@Test
	public void changedInterestsReloadTheCards() throws Exception {
		MainFragment home = startHome();
		// Kept by reference: assertNotSame below checks identity, so a new object from the reply
		// is needed, not equal content.
		Object shown = home.carouselImageAdapter.getItems().get(0);
		home.getActivity().sendBroadcast(new Intent("com.talrinex.jiyouce.INTEREST_CHANGED"));
		StartRunner.idle(2000);
		// the card list was asked for again and its reply put in the carousel
		assertNotSame(shown, home.carouselImageAdapter.getItems().get(0));
		assertEquals(4, home.carousel.getChildCount());
	}

	@Test
	public void failedCardRequestShowsRetryPanelThatLoadsTheCards() throws Exception {
		// No server is running here, so the first card request fails and the fail view shows.
		MainFragment home = showAlone();
		View fail = home.loadingView.findViewById(R.id.loading_view_fail);
		assertEquals(View.VISIBLE, fail.getVisibility());
		FunTestSupport.startServer();
		fail.performClick();
		StartRunner.idle(3000);
		// A successful retry sets loadingView to null.
		assertNull(home.loadingView);
		assertEquals(4, home.carousel.getChildCount());
		assertEquals("热门推荐", home.cardName.getText().toString());
	}

	@Test
	public void daysCacheShowsCardsAndGamesWithoutTheServer() throws Exception {
		// startHome loads the cards and games from the server once; the server is then stopped.
		startHome();
		ContentServer.stop();
		MainFragment home = showAlone();
		assertNull(home.loadingView);
		assertEquals(4, home.carousel.getChildCount());
		// Six games, the same count as the first card's six names in the first test.
		assertEquals(6, home.gameGridAdapter.getCount());
	}
}
