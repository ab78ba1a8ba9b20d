/*
 * Opens SearchListActivity with a CONTENT extra and checks the list it fills from the local
 * content server. The cases are a plain keyword, a keyword carrying the "[tag]" marker, a search
 * that matches nothing, and a first request that fails and is retried. Each test starts the server
 * itself rather than in a @Before method, because the retry test needs its first request to find
 * no server. The helper results waits until the loading overlay has left the view tree before
 * reading the list.
 */
package com.talrinex.jiyouce;

import static com.talrinex.jiyouce.ClassifyActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.server.ContentServer;
import com.talrinex.jiyouce.vo.ClassifyDetailVo;

@RunWith(RobolectricTestRunner.class)
public class SearchListActivityTest {

	@After
	public void stopServer() {
		// The server is stopped after every test, including the one that starts it only halfway
		// through.
		ContentServer.stop();
	}

	/**
	 * Builds the activity from an explicit intent whose CONTENT extra is the search text, the same
	 * extra SearchActivity sends.
	 */
	private static Activity search(String content) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class).putExtra("CONTENT", content);
		return Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.activity_search_list_title)).getText().toString();
	}

	/** The list once the first reply is in (the loading overlay is gone). */
	private static ListView results(final Activity a) throws Exception {
		// findViewById returns null once the loading view has been removed from the hierarchy,
		// which marks the first reply as handled.
		await(() -> a.findViewById(R.id.loading_view_loading) == null);
		return (ListView) a.findViewById(R.id.fragment_classify_list_listview);
	}

	@Test
	public void keywordSearchListsTheMatchingGames() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		Activity a = search("车");
		ListView list = results(a);
		assertEquals("车", title(a));
		// The list's count includes the footer view, so two games give 3.
		assertEquals(3, list.getCount()); // two games and the footer
		assertEquals("疾速赛车", ((ClassifyDetailVo) list.getItemAtPosition(0)).getName());
		assertEquals("天天飞车", ((ClassifyDetailVo) list.getItemAtPosition(1)).getName());
		// a tap on a result opens its detail page
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), next.getComponent().getClassName());
		// The GAMEID extra must equal the GID of the row that was tapped, not a fixed number.
		assertEquals(((ClassifyDetailVo) list.getItemAtPosition(0)).getGID(), next.getIntExtra("GAMEID", 0));
	}

	@Test
	public void tagMarkerSearchesTheTagAndStaysOutOfTheTitle() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		// no game's name holds "策略": only a search by tag finds the two strategy games
		Activity a = search("策略[tag]");
		ListView list = results(a);
		// The title shows the word without the "[tag]" marker.
		assertEquals("策略", title(a));
		// Two strategy games plus the footer give 3.
		assertEquals(3, list.getCount());
		assertEquals("星际远征", ((ClassifyDetailVo) list.getItemAtPosition(0)).getName());
		assertEquals("三国群英", ((ClassifyDetailVo) list.getItemAtPosition(1)).getName());
	}

	@Test
	public void shortPageEndsPagingAndNoResultSaysSo() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		Activity a = search("不存在的游戏");
		ListView list = results(a);
		// With no results the count of 1 is the footer alone; a first page with fewer rows than a
		// full page stops paging and hides the footer.
		assertEquals(1, list.getCount()); // only the footer, now hidden
		// Reads the package-visible field old_fragment directly, so renaming it breaks this test.
		assertEquals(View.INVISIBLE, ((SearchListActivity) a).old_fragment.listFooter.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_classify_list_empty).getVisibility());
	}

	@Test
	public void failedFirstPageOffersARetry() throws Exception {
		final Activity a = search("车"); // no server yet
		// The null check comes first because the fail view may not be in the tree yet while the
		// request is still pending.
		await(() -> a.findViewById(R.id.loading_view_fail) != null
				&& a.findViewById(R.id.loading_view_fail).getVisibility() == View.VISIBLE);
		// Once the fail view shows, the loading indicator must be GONE, not just hidden behind it.
		assertEquals(View.GONE, a.findViewById(R.id.loading_view_loading).getVisibility());

		ContentServer.start(ContentServer.DEFAULT_PORT);
		// The server is started before this tap, so the retry reaches it and the normal results
		// path runs.
		a.findViewById(R.id.loading_view_fail).performClick();
		ListView list = results(a);
		assertEquals(3, list.getCount());
		// After a successful retry the empty-result view must stay gone.
		assertEquals(View.GONE, a.findViewById(R.id.fragment_classify_list_empty).getVisibility());
	}
}
