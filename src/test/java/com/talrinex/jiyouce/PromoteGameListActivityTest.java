/*
 * Robolectric test of PromoteGameListActivity's list of games. The rows the list should show come
 * from the running server itself, and each visible row is checked for the game's name and a
 * download button. The test then pauses and resumes the activity, switches to Wi-Fi and taps the
 * first row's button, which should end on the install label. tearDown takes the activity through
 * pause, stop and destroy, then stops the server.
 */
package com.talrinex.jiyouce;

import static com.talrinex.jiyouce.fungames.FunTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class PromoteGameListActivityTest {
	private ActivityController<PromoteGameListActivity> controller;

	@After
	public void tearDown() {
		// Ends the activity in lifecycle order before the server stops.
		controller.pause().stop().destroy();
		ContentServer.stop();
	}

	@Test
	public void listsThePromotedGamesWithDownloadButtons() throws Exception {
		startServer();
		controller = Robolectric.buildActivity(PromoteGameListActivity.class).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.fragment_classify_list_listview);
		// The expected games come from the server with page 1 of 20 for UserID 0.
		JSONArray games = ask(1033, new JSONObject().put("UserID", 0).put("PageIndex", 1).put("PageSize", 20))
				.getJSONArray("GameList");
		await(() -> list.getCount() == games.length() && list.getChildCount() > 0, 100);

		assertEquals(games.length(), list.getCount());
		assertTrue(list.getChildCount() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Child views start at the first visible position, so that offset plus the child index
			// gives the game's place in the list.
			JSONObject game = games.getJSONObject(list.getFirstVisiblePosition() + i);
			assertEquals(game.getString("GName"),
					((TextView) row.findViewById(R.id.item_classify_listview_name)).getText().toString());
			TextView button = (TextView) row.findViewById(R.id.item_classify_listview_install);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertEquals("下载", button.getText().toString());
		}

		// the user leaves and comes back, then downloads the first game: its row follows the download
		controller.pause().resume();
		GameDetailActivityTest.wifi(true);
		final TextView first = (TextView) list.getChildAt(0).findViewById(R.id.item_classify_listview_install);
		first.performClick();
		// The label is read from resources, so the check follows the app's string.
		final String install = controller.get().getString(R.string.download_install);
		await(() -> install.equals(first.getText().toString()), 100);
		assertEquals(install, first.getText().toString());
	}
}
