/*
 * Puts the album list fragment in a plain FragmentActivity against the local ContentServer, then
 * follows a tapped album into AlbumDetailActivity and starts a game download from it. Both grids
 * use await, which spins the main looper until the adapter reaches the expected count, asserts
 * that count, and creates the grid's child views so getChildAt works. The test depends on the
 * server's answers: three albums, the first with id 1 and two games, whose first game has id "9".
 * Constants.download then maps that game id to the DownloadManager row that the install click
 * created.
 */
package com.talrinex.jiyouce.cc.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mozillaonline.providers.downloads.DownloadManager;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cons.Constants;
import com.talrinex.jiyouce.server.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AlbumListFragmentTest {

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	private static void await(GridView grid, int count) throws InterruptedException {
		// The deadline is 15 seconds; the loop only stops at it, so the assertEquals afterwards is
		// what reports a slow or short answer.
		long end = System.currentTimeMillis() + 15000;
		while ((grid.getAdapter() == null || grid.getAdapter().getCount() < count)
				&& System.currentTimeMillis() < end) {
			// Idling delivers results that background work posted to the main thread, and the
			// sleep gives that work time to progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(count, grid.getAdapter().getCount());
		// Robolectric does not lay out AdapterView children by itself; populateItems creates them
		// so getChildAt(0) is not null.
		shadowOf(grid).populateItems();
	}

	@Test
	public void albumsListAndAnAlbumsGamesDownload() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new AlbumListFragment()).commit();
		// Runs the commit now so the fragment's view exists before findViewById.
		host.getSupportFragmentManager().executePendingTransactions();
		GridView albums = (GridView) host.findViewById(R.id.activity_found_list_gridview);
		await(albums, 3);
		// a short page is the last: the footer goes and paging stops
		assertEquals(View.INVISIBLE, host.findViewById(R.id.activity_found_list_gridview_footer).getVisibility());
		long t = SystemClock.uptimeMillis();
		View pic = albums.getChildAt(0).findViewById(R.id.menu_special_pic);
		// A DOWN and UP at the same point and time reach the picture as a tap, which its touch
		// handling turns into opening the album.
		pic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		pic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		// The started intent is only recorded, so the detail screen is built from it by hand
		// further down.
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(AlbumDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("AlbumID", 0));

		ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The detail screen and the later install click find an active, connected Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class, open).setup().get();
		assertEquals("经典棋牌", ((TextView) album.findViewById(R.id.base_title)).getText().toString());
		GridView games = (GridView) album.findViewById(R.id.activity_album_list_gridview);
		await(games, 2);
		View first = games.getChildAt(0);
		assertEquals("围棋大师", ((TextView) first.findViewById(R.id.item_classify_listview_name)).getText().toString());
		TextView install = (TextView) first.findViewById(R.id.item_classify_listview_install);
		assertEquals(album.getString(R.string.download), install.getText().toString());
		install.performClick();

		Long id = Constants.download.get("9");
		Cursor c = new DownloadManager(album.getContentResolver(), "")
				.query(new DownloadManager.Query().setFilterById(id));
		// moveToFirst is false when no row has that id, so this proves the click inserted a
		// download.
		assertTrue(c.moveToFirst());
		// the row records the game's package, which install and open look up
		assertEquals("com.example.jiyouce.game09", c.getString(c.getColumnIndexOrThrow("description")).split(" ")[1]);
		c.close();
	}
}
