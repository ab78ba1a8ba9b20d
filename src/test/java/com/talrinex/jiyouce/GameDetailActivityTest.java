package com.talrinex.jiyouce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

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

import com.sun.net.httpserver.HttpServer;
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

	private static byte[] get(String url) throws Exception {
		java.io.InputStream in = new java.net.URL(url).openStream();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void downloadButtonGoesDownloadPauseContinueInstall() throws Exception {
		startServer();
		wifi(true);
		GameDetailActivity a = open(2);
		final TextView button = (TextView) a.findViewById(R.id.activity_game_detail_progressbar_text);
		await(() -> "下载".equals(button.getText().toString()));

		// the archive is then served slowly: half, then the line is held until the test ends;
		// a request with Range gets the rest
		final byte[] apk = get("http://127.0.0.1:" + ContentServer.DEFAULT_PORT + "/apk/2.apk");
		ContentServer.stop();
		final CountDownLatch release = new CountDownLatch(1);
		HttpServer slow = null;
		for (int i = 0; slow == null; i++) {
			try {
				slow = HttpServer.create(new InetSocketAddress("127.0.0.1", ContentServer.DEFAULT_PORT), 0);
			} catch (java.net.BindException e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		slow.createContext("/apk/2.apk", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			try (OutputStream out = ex.getResponseBody()) {
				if (range == null) {
					ex.sendResponseHeaders(200, apk.length);
					out.write(apk, 0, apk.length / 2);
					out.flush();
					release.await();
				} else {
					int from = Integer.parseInt(range.replaceAll("\\D", ""));
					ex.sendResponseHeaders(206, apk.length - from);
					out.write(apk, from, apk.length - from);
				}
			} catch (InterruptedException e) {
			}
		});
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.start();
		try {
			button.performClick();
			// paused once part of the file is written, so the continue asks for the rest with Range
			await(() -> button.getText().toString().endsWith("%") && !"0%".equals(button.getText().toString()));
			button.performClick();
			await(() -> "继续".equals(button.getText().toString()));
			button.performClick();
			await(() -> "安装".equals(button.getText().toString()));
			button.performClick();
			Intent install = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(java.util.Arrays.equals(apk, java.nio.file.Files.readAllBytes(
					new java.io.File(install.getData().getPath()).toPath())));
		} finally {
			release.countDown();
			slow.stop(0);
		}
	}

	@Test
	public void aFailedLoadOffersARetry() throws Exception {
		wifi(true);
		final GameDetailActivity a = open(1);
		final View fail = a.findViewById(R.id.loading_view_fail);
		await(() -> fail.getVisibility() == View.VISIBLE);

		startServer();
		fail.performClick();
		final TextView name = (TextView) a.findViewById(R.id.activity_game_detail_name);
		await(() -> "星际远征".equals(name.getText().toString()));
		assertNull(a.findViewById(R.id.loading_view_fail));
	}

	@Test
	public void aResultBeforeTheSharePanelWasOpenedIsIgnored() throws Exception {
		startServer();
		GameDetailActivity a = open(1);
		a.onActivityResult(5657, android.app.Activity.RESULT_OK, null);
	}
}
