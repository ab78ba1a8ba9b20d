/*
 * Checks on Robolectric that the game detail page's screenshot grid follows the "screenshot"
 * preference on mobile data. With the preference left as it is, the more-games grid fills to 7
 * while the screenshot grid's count stays -1. Once the preference is committed as false, a newly
 * opened page fills the screenshot grid to 3.
 */
package com.talrinex.jiyouce;

import static com.talrinex.jiyouce.GameDetailActivityTest.await;
import static com.talrinex.jiyouce.GameDetailActivityTest.count;
import static com.talrinex.jiyouce.GameDetailActivityTest.open;
import static com.talrinex.jiyouce.GameDetailActivityTest.startServer;
import static com.talrinex.jiyouce.GameDetailActivityTest.wifi;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.widget.GridView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class GameScreenshotFragmentTest {

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	@Test
	public void onMobileDataScreenshotsFollowTheSetting() throws Exception {
		startServer();
		wifi(false);
		// "非Wi-Fi下不加载截图" is on by default: only the strip of more games loads
		GameDetailActivity a = open(1);
		final GridView more = (GridView) a.findViewById(R.id.fragment_game_screedshot_gridview);
		final GridView shots = (GridView) a.findViewById(R.id.fragment_game_screedshot_screengrid);
		await(() -> count(more) == 7);
		long end = System.currentTimeMillis() + 1500;
		// The condition turns true only once 1.5 s of wall clock have passed, so the check below
		// comes after that wait.
		await(() -> System.currentTimeMillis() > end);
		assertEquals(-1, count(shots));

		// switched off, the screenshots load on mobile data too
		RuntimeEnvironment.getApplication().getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).edit()
				.putBoolean("screenshot", false).commit();
		// Opened only after the commit, so this page starts with the setting already false.
		GameDetailActivity b = open(1);
		final GridView shots2 = (GridView) b.findViewById(R.id.fragment_game_screedshot_screengrid);
		await(() -> count(shots2) == 3);
	}
}
