/*
 * Plays the nine-card game in JiuGongFragment against the local server. Once nine cards load, the
 * player chooses the women's set and picks a card whose state is not "游戏". The result view then
 * shows that card's result, and every card gains focus with the play-again button shown. The test
 * then waits for the fragment's game for the pick and taps a "游戏" card twice, expecting
 * Constants.download to hold just that game's id.
 */
package com.talrinex.jiyouce.fungames;

import static com.talrinex.jiyouce.fungames.FunTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cons.Constants;
import com.talrinex.jiyouce.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class JiuGongFragmentTest {
	/**
	 * Kept as a field so tearDown can take the host activity through pause, stop and destroy.
	 */
	private ActivityController<FragmentActivity> controller;

	@After
	public void tearDown() {
		// The field is null when the test failed before building the activity.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		ContentServer.stop();
	}

	/**
	 * True when every card is either of the given sex or a "游戏" card. An empty grid gives false,
	 * so a grid that has not loaded yet never passes.
	 */
	private static boolean onlySex(GridView grid, String sex) {
		for (int i = 0; i < grid.getCount(); i++) {
			JiuGongVo card = (JiuGongVo) grid.getItemAtPosition(i);
			if (!card.getSex().equals(sex) && !card.getState().equals("游戏")) {
				return false;
			}
		}
		return grid.getCount() > 0;
	}

	@Test
	public void aPickedCardShowsItsTextAndTheRestTurnUp() throws Exception {
		startServer();
		controller = Robolectric.buildActivity(FragmentActivity.class);
		final JiuGongFragment game = new JiuGongFragment();
		View v = show(controller, game);
		final GridView grid = (GridView) v.findViewById(R.id.gridView);
		await(() -> grid.getCount() == 9, 100);

		v.findViewById(R.id.choose_women).performClick();
		// Equal child and item counts mean every card has a view, which performItemClick needs
		// below.
		await(() -> onlySex(grid, "女") && grid.getChildCount() == grid.getCount(), 100);

		// This finds the first card that is not "游戏", and assumes the set holds at least one.
		int pick = 0;
		while (((JiuGongVo) grid.getItemAtPosition(pick)).getState().equals("游戏")) {
			pick++;
		}
		JiuGongVo card = (JiuGongVo) grid.getItemAtPosition(pick);
		assertFalse(card.isFocus());
		grid.performItemClick(grid.getChildAt(pick), pick, pick);
		TextView result = (TextView) v.findViewById(R.id.result);
		// The result text is the card's result with a leading newline.
		assertEquals("\n" + card.getResult(), result.getText().toString());

		// The first and the last card gaining focus is the sign that the turning has finished, and
		// the loop after it checks every card.
		await(() -> ((JiuGongVo) grid.getItemAtPosition(grid.getCount() - 1)).isFocus()
				&& ((JiuGongVo) grid.getItemAtPosition(0)).isFocus(), 100);
		for (int i = 0; i < grid.getCount(); i++) {
			assertTrue(((JiuGongVo) grid.getItemAtPosition(i)).isFocus());
		}
		assertEquals(View.VISIBLE, v.findViewById(R.id.playagain).getVisibility());
		assertTrue(onScreen(grid, result, v.findViewById(R.id.playagain)));

		// a face-up game card now downloads the pick's game, once however often it is tapped
		await(() -> game.game != null, 100);
		assertEquals(card.getId(), game.game.getGID()); // the stand-in's cards lead to the game of their id
		// The map is emptied so its size counts only the two taps below.
		Constants.download.clear();
		int gameCard = 0;
		while (!((JiuGongVo) grid.getItemAtPosition(gameCard)).getState().equals("游戏")) {
			gameCard++;
		}
		grid.performItemClick(grid.getChildAt(gameCard), gameCard, gameCard);
		grid.performItemClick(grid.getChildAt(gameCard), gameCard, gameCard);
		assertEquals(1, Constants.download.size());
		assertTrue(Constants.download.containsKey("" + game.game.getGID()));
	}
}
