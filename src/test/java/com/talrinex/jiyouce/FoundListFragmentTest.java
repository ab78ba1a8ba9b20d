/*
 * Robolectric tests of FoundListFragment's paged topic list, hosted in a bare FragmentActivity.
 * The list is fed either by the bundled ContentServer or by a throwaway HttpServer bound to the
 * same port. Each test adds the fragment, runs the pending transactions, then polls with await
 * while the main looper handles the replies. The first test covers paging on scroll, taps on the
 * footer and on topics, and the list surviving a recreate. The second fails the second request
 * once and expects that page to be asked for again; the third answers without a topic list and
 * expects the retry panel.
 */
package com.talrinex.jiyouce;

import static com.talrinex.jiyouce.ClassifyActivityTest.await;
import static com.talrinex.jiyouce.fungames.FunTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.server.ContentServer;
import com.talrinex.jiyouce.vo.FoundVo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoundListFragmentTest {

	/**
	 * Runs after every test, even a failing one, so the content server does not keep the port the
	 * next test binds.
	 */
	@After
	public void stopServer() {
		ContentServer.stop();
	}

	/** Answers with a JSON body and status 200, as the content server does. */
	private static void answer(HttpExchange ex, String json) throws IOException {
		// The length sent in the headers must be the byte count of the UTF-8 encoding, not the
		// string length, because non-ASCII characters take several bytes each.
		byte[] body = json.getBytes("UTF-8");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		// Closing ends the exchange; the client would otherwise go on waiting for the body to
		// finish.
		ex.close();
	}

	@Test
	public void topicsShowPageOnScrollAndOpenTheirDetail() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity host = controller.get();
		FoundListFragment fragment = new FoundListFragment();
		fragment.pageSize = 2; // the seed holds three topics: two pages
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		final ListView list = (ListView) host.findViewById(R.id.activity_found_list_gridview);
		// More than one row means the first page has arrived, since the footer alone counts as one
		// row.
		await(() -> list.getCount() > 1);
		assertEquals(3, list.getCount()); // a full page and the footer
		assertEquals(View.VISIBLE, fragment.listFooter.getVisibility());
		// the footer row, tapped, is no topic: nothing opens
		tap(list, fragment.listFooter);
		// Null here means no activity was started by the tap.
		assertNull(shadowOf(host).getNextStartedActivity());

		// the user scrolls until the footer is the last row and lets go: the next page comes
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// Reports first visible 0, 3 visible, 3 in all, so 0 + 3 reaches the last row. It comes
		// before the idle state, as in a real scroll that stops.
		scroll.onScroll(list, 0, 3, 3);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> list.getCount() > 3);
		// Four rows: three topics and the footer, which stays in the list even when invisible;
		// position 2 is the single topic of the second page.
		assertEquals(4, list.getCount());
		assertEquals("指尖竞速", ((FoundVo) list.getItemAtPosition(2)).getTitle());
		// a short page ends the paging
		assertEquals(View.INVISIBLE, fragment.listFooter.getVisibility());

		// Position 1 is the second topic of the first page, whose FoundID is expected in the
		// extra; 0 is only the fallback when the extra is absent.
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(FoundDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("FOUNDID", 0));

		// turned after the last page, the kept fragment shows its topics again, with no overlay left waiting
		controller.recreate();
		// The view is looked up again because recreate builds a new activity instance.
		ListView again = (ListView) controller.get().findViewById(R.id.activity_found_list_gridview);
		assertEquals(4, again.getCount());
		// Null means the loading overlay is not in the new activity's layout at all.
		assertNull(controller.get().findViewById(R.id.loading_view_loading));
	}

	@Test
	public void aLaterPageThatFailsIsAskedForAgainOnTheNextScroll() throws Exception {
		// Holds each request body in arrival order, so the index of a body is the number of the
		// request.
		final List<String> asked = new ArrayList<String>();
		// Binding the content server's port sends the fragment's requests here; backlog 0 leaves
		// the queue size to the system.
		HttpServer flaky = HttpServer.create(new InetSocketAddress("127.0.0.1", ContentServer.DEFAULT_PORT), 0);
		flaky.createContext("/", ex -> {
			asked.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			if (asked.size() == 2) { // the second page fails once
				// A length of -1 sends the status with no body.
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			// One topic with only the fields the list reads; both %d are filled with the same
			// number.
			String topic = "{\"FoundID\":%d,\"Title\":\"t%d\",\"Content\":\"\",\"GameCount\":0,\"Logo\":\"\"}";
			// The first request gets two topics, a full page at pageSize 2; the third gets one
			// topic, a short page.
			String list = asked.size() == 1 ? String.format(topic, 1, 1) + "," + String.format(topic, 2, 2)
					: String.format(topic, 3, 3);
			answer(ex, "{\"data\":{\"FoundList\":[" + list + "]}}");
		});
		flaky.start();
		try {
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			FoundListFragment fragment = new FoundListFragment();
			fragment.pageSize = 2;
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
			host.getSupportFragmentManager().executePendingTransactions();
			final ListView list = (ListView) host.findViewById(R.id.activity_found_list_gridview);
			await(() -> list.getCount() > 1);
			AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
			scroll.onScroll(list, 0, 3, 3);
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// once the failure is read, the failed page is the one to ask for next
			await(() -> fragment.page == 2);
			// No new onScroll is needed: the footer is still reported as the last row from the
			// earlier call.
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			await(() -> list.getCount() > 3);
			// Index 2 is the third request: page 1, the failed page 2, then page 2 asked for
			// again.
			assertTrue(asked.get(2).contains("\"PageIndex\":2"));
			assertEquals("t3", ((FoundVo) list.getItemAtPosition(2)).getTitle());
		} finally {
			// Stops at once, without waiting for open exchanges.
			flaky.stop(0);
		}
	}

	@Test
	public void aPageTheServerAnswersWithoutTopicsOffersARetry() throws Exception {
		HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", ContentServer.DEFAULT_PORT), 0);
		odd.createContext("/", ex -> {
			// The data object has no FoundList key, which the fragment must treat as a failed
			// load.
			answer(ex, "{\"data\":{}}");
		});
		odd.start();
		try {
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FoundListFragment()).commit();
			host.getSupportFragmentManager().executePendingTransactions();
			final View fail = host.findViewById(R.id.loading_view_fail);
			await(() -> fail.getVisibility() == View.VISIBLE);
			assertEquals(View.VISIBLE, fail.getVisibility());
		} finally {
			odd.stop(0);
		}
	}
}
