/*
 * Checks the search screen against a local content server that is started before each test and
 * stopped after it. The first test waits for the hot words to arrive and checks that tapping a tag
 * word hands the tag to the result list. The second test types text, waits for suggestions and
 * checks that tapping one opens that game's page. Hot-word views are found by walking the view
 * tree for HotItemVo tags, and both tests poll through the shared await helper until the server's
 * reply has been drawn.
 */
package com.talrinex.jiyouce;

import static com.talrinex.jiyouce.ClassifyActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.server.ContentServer;
import com.talrinex.jiyouce.vo.GameListVo;
import com.talrinex.jiyouce.vo.HotItemVo;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void startServer() throws Exception {
		// The server is up before the activity is built, so any request the activity sends during
		// or after setup finds it listening.
		ContentServer.start(ContentServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	/**
	 * Walks the tree depth first and collects every view whose tag is a HotItemVo, in the order
	 * they appear. The tests pick words by index, so they depend on this order. The cast assumes
	 * each tagged view is a TextView.
	 */
	private static void hotWords(View v, List<TextView> out) {
		if (v.getTag() instanceof HotItemVo) {
			out.add((TextView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				hotWords(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void hotWordsShowAndATagWordSearchesTheTag() throws Exception {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final View cloud = a.findViewById(R.id.activity_search_list_keywordsview);
		final List<TextView> words = new ArrayList<TextView>();
		await(() -> {
			// Clearing on each poll keeps a pass that finds nothing, or finds part of the cloud,
			// from leaving stale entries for the next pass.
			words.clear();
			hotWords(cloud, words);
			return words.size() > 0;
		});
		// The cloud must hold eight words, and "星际远征" must be first in depth-first order.
		assertEquals(8, words.size());
		assertEquals("星际远征", words.get(0).getText().toString());

		// Index 2 is the third tagged view in the same depth-first walk.
		words.get(2).performClick(); // "休闲", a tag
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchListActivity.class.getName(), next.getComponent().getClassName());
		// The word reaches SearchListActivity with "[tag]" appended, and that marker is how
		// SearchListActivityTest tells a tag search from a name search.
		assertEquals("休闲[tag]", next.getStringExtra("CONTENT"));
	}

	@Test
	public void typingShowsSuggestionsThatOpenTheGame() throws Exception {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.activity_search_list_search);
		// the user types once the hot words are in (their arrival shows the hot-word panel again)
		final List<TextView> words = new ArrayList<TextView>();
		await(() -> {
			// This poll never clears the list, but it only needs one non-empty pass, after which
			// await stops.
			hotWords(a.findViewById(R.id.activity_search_list_keywordsview), words);
			return words.size() > 0;
		});
		((EditText) a.findViewById(R.id.activity_search_ed_search)).setText("车");
		// The suggestions arrive after the text change, so the test waits for the adapter to fill
		// before it checks the list's visibility.
		await(() -> list.getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("疾速赛车", ((GameListVo) list.getAdapter().getItem(0)).getGameName());

		// Position 1 is the second suggestion, and the test expects the started intent to carry
		// its game id 12.
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(12, next.getIntExtra("GAMEID", 0));
	}
}
