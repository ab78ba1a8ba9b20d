/*
 * Checks the topic detail screen against the local ContentServer. The first test checks that the
 * logo strip and the page pager move together. The second checks that a page's download button
 * records the game and ends on the install label. The third checks that a load made before the
 * server is up shows a failure view, and that tapping it reloads the topic. Each test starts the
 * server itself when it needs it, and the @After method stops it.
 */
package com.talrinex.jiyouce;

import static com.talrinex.jiyouce.ClassifyActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cons.Constants;
import com.talrinex.jiyouce.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class FoundDetailActivityTest {

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	private static FoundDetailActivity open(int foundId) {
		// The topic is chosen only by the FOUNDID extra. Ids 1, 2 and 3 are the topics the server
		// returns.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoundDetailActivity.class).putExtra("FOUNDID", foundId);
		return Robolectric.buildActivity(FoundDetailActivity.class, intent).setup().get();
	}

	private static boolean highlighted(FoundDetailActivity a, int position) {
		// A fresh view is built for the position instead of reading the laid-out child. A non-null
		// background is what marks a highlighted logo.
		return a.logoAdapter.getView(position, null, a.gridView).getBackground() != null;
	}

	@Test
	public void topicShowsItsGamesWithStripAndPagerInStep() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		final FoundDetailActivity a = open(1);
		final ViewPager pager = (ViewPager) a.findViewById(R.id.activity_found_detail_viewpager);
		await(() -> pager.getAdapter() != null);
		assertEquals("周末必玩", ((TextView) a.findViewById(R.id.activity_found_detail_title)).getText().toString());
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, a.gridView.getAdapter().getCount());
		assertTrue(highlighted(a, 0));

		// Tapping the third logo is enough to move the pager to page 2 and the highlight from logo
		// 0 to logo 2.
		a.gridView.performItemClick(null, 2, 2); // tap the third logo
		assertEquals(2, pager.getCurrentItem());
		assertTrue(highlighted(a, 2));
		assertTrue(!highlighted(a, 0));

		// The step also runs the other way: changing the page moves the highlight to logo 1, and
		// the item at that page is "疾速赛车".
		pager.setCurrentItem(1); // swipe back one page
		assertTrue(highlighted(a, 1));
		assertTrue(!highlighted(a, 2));
		assertEquals("疾速赛车", a.items.get(pager.getCurrentItem()).getName());
	}

	@Test
	public void downloadButtonDownloadsTheGame() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		final FoundDetailActivity a = open(3);
		final ViewPager pager = (ViewPager) a.findViewById(R.id.activity_found_detail_viewpager);
		// the shown page's button is labelled and wired once the pager makes the page visible
		await(() -> pager.getAdapter() != null && ((FoundDetailFragment) a.fragmentList.get(0)).download != null
				&& ((FoundDetailFragment) a.fragmentList.get(0)).download.hasOnClickListeners());
		// The button belongs to the first fragment, the page shown when the screen opens.
		final TextView button = ((FoundDetailFragment) a.fragmentList.get(0)).download;
		assertEquals(a.getString(R.string.download), button.getText().toString());
		// Before the click there is no entry for game "3", so the await below can only pass
		// because of this click.
		assertNull(Constants.download.get("3"));

		button.performClick();
		AlertDialog netTip = ShadowAlertDialog.getLatestAlertDialog();
		// The network warning appears only on some connections, so it is confirmed when it is
		// showing and skipped otherwise.
		if (netTip != null && netTip.isShowing()) { // not on Wi-Fi: confirm first
			netTip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		await(() -> Constants.download.get("3") != null);
		await(() -> button.getText().toString().equals(a.getString(R.string.download_install)));
	}

	@Test
	public void failedLoadOffersARetry() throws Exception {
		// The server is not running yet, so the first load fails and the failure view appears.
		final FoundDetailActivity a = open(2); // no server yet
		await(() -> a.findViewById(R.id.loading_view_fail).getVisibility() == View.VISIBLE);
		ContentServer.start(ContentServer.DEFAULT_PORT);
		a.findViewById(R.id.loading_view_fail).performClick();
		// The failure view is gone from the hierarchy once the retry succeeds, which is why the
		// test checks for null.
		await(() -> a.findViewById(R.id.loading_view_fail) == null);
		assertEquals("烧脑策略", ((TextView) a.findViewById(R.id.activity_found_detail_title)).getText().toString());
		assertEquals(3, ((ViewPager) a.findViewById(R.id.activity_found_detail_viewpager)).getAdapter().getCount());
	}
}
