package com.talrinex.jiyouce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class GameDetailActivityTest {

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	/** The port is fixed (server_url); it may take a moment to be free again. */
	static void startServer() throws Exception {
		for (int i = 0;; i++) {
			try {
				ContentServer.start(ContentServer.DEFAULT_PORT);
				return;
			} catch (java.net.BindException e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	/** Runs the main looper until the condition holds (replies come from other threads). */
	static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	static GameDetailActivity open(int gid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class).putExtra("GAMEID", gid);
		return Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
	}

	static int count(View list) {
		return ((android.widget.AdapterView<?>) list).getAdapter() == null ? -1
				: ((android.widget.AdapterView<?>) list).getAdapter().getCount();
	}

	@Test
	public void detailShowsTheGameAndEachTabItsData() throws Exception {
		startServer();
		wifi(true);
		final GameDetailActivity a = open(1);
		final TextView name = (TextView) a.findViewById(R.id.activity_game_detail_name);
		await(() -> "星际远征".equals(name.getText().toString()));
		assertEquals("11.7M", ((TextView) a.findViewById(R.id.activity_game_detail_packagesize)).getText().toString());
		assertEquals(4f, ((android.widget.RatingBar) a.findViewById(R.id.activity_game_detail_score)).getRating(), 0f);

		// tab 0: three screenshots, and the strip of more games
		final GridView shots = (GridView) a.findViewById(R.id.fragment_game_screedshot_screengrid);
		final GridView more = (GridView) a.findViewById(R.id.fragment_game_screedshot_gridview);
		await(() -> count(shots) == 3 && count(more) == 7);

		ViewPager pager = (ViewPager) a.findViewById(R.id.activity_game_detail_viewpager);
		// tab 1: the detail texts
		pager.setCurrentItem(1);
		final TextView version = (TextView) a.findViewById(R.id.fragment_game_detail_version);
		await(() -> version.getText().toString().contains("1.1.0"));
		// tab 2: the game's two comments, newest first
		a.findViewById(R.id.activity_game_detail_public_praise).performClick();
		final ListView comments = (ListView) a.findViewById(R.id.fragment_game_publicpraise_commentlist);
		await(() -> comments.getAdapter().getCount() == 2 + 1);
		assertEquals("画面不错", ((com.talrinex.jiyouce.vo.CommentVo) comments.getAdapter().getItem(0)).getCommentContent());
		// tab 3: a game of the same class (策略) and seven others
		pager.setCurrentItem(3);
		final LinearLayout recommend = (LinearLayout) a.findViewById(R.id.fragment_game_relevant_ly_recommend);
		final LinearLayout choose = (LinearLayout) a.findViewById(R.id.fragment_game_relevant_ly_choose);
		await(() -> count(recommend.getChildAt(0)) == 1 && count(choose.getChildAt(0)) == 7);
		assertEquals(4, ((com.talrinex.jiyouce.vo.GameListVo) ((GridView) recommend.getChildAt(0)).getAdapter().getItem(0))
				.getGameId());
	}
}
