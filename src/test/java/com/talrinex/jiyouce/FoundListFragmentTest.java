package com.talrinex.jiyouce;

import static com.talrinex.jiyouce.ClassifyActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.server.ContentServer;
import com.talrinex.jiyouce.vo.FoundVo;

@RunWith(RobolectricTestRunner.class)
public class FoundListFragmentTest {

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	@Test
	public void topicsShowPageOnScrollAndOpenTheirDetail() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FoundListFragment fragment = new FoundListFragment();
		fragment.pageSize = 2; // the seed holds three topics: two pages
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		final ListView list = (ListView) host.findViewById(R.id.activity_found_list_gridview);
		await(() -> list.getCount() > 1);
		assertEquals(3, list.getCount()); // a full page and the footer
		assertEquals(View.VISIBLE, fragment.listFooter.getVisibility());

		// the user scrolls until the footer is the last row and lets go: the next page comes
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScroll(list, 0, 3, 3);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> list.getCount() > 3);
		assertEquals(4, list.getCount());
		assertEquals("指尖竞速", ((FoundVo) list.getItemAtPosition(2)).getTitle());
		// a short page ends the paging
		assertEquals(View.INVISIBLE, fragment.listFooter.getVisibility());

		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(FoundDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("FOUNDID", 0));
	}
}
