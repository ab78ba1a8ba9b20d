/*
 * Checks the download list screen against a download that has really finished from the local
 * ContentServer. The download is enqueued and polled until its status reads 8. The test then
 * checks the labels and actions of its row: install starts a view intent, installing the package
 * turns the label into "open" after a pause and resume, the detail button passes the game id, and
 * delete removes both the stored download and the list row.
 */
package com.talrinex.jiyouce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mozillaonline.providers.downloads.DownloadManager;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.server.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	private static int status(DownloadManager dm, long id) {
		Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
		try {
			// When no row matches the id, the method returns -1; the final check after delete
			// relies on this.
			return c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow("status")) : -1;
		} finally {
			c.close();
		}
	}

	private static View row(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		// The ListView has no laid-out children until the shadow populates them, so getChildAt(0)
		// depends on this step.
		shadowOf(list).populateItems();
		return list.getChildAt(0);
	}

	@Test
	public void listShowsADownloadAndItsRowActionsWork() throws Exception {
		// Only this test starts the server, and the @After method stops it.
		int port = ContentServer.start(ContentServer.DEFAULT_PORT);
		String base = "http://127.0.0.1:" + port;
		DownloadManager dm = new DownloadManager(RuntimeEnvironment.getApplication().getContentResolver(), "");
		// The description carries "1", the game's package name and an image URL. Later the test
		// expects GAMEID 1 and treats that package as the installed game.
		long id = dm.enqueue(new DownloadManager.Request(Uri.parse(base + "/apk/1.apk"))
				.setDestinationInExternalPublicDir("jiyouce", "g1.apk").setTitle("星际远征")
				.setDescription("1 com.example.jiyouce.game01 " + base + "/img/g1_0.png"));
		long end = System.currentTimeMillis() + 15000;
		// The download runs outside the main looper, so this loop just sleeps 50 ms between
		// queries, for at most 15 seconds.
		while (status(dm, id) != 8 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(8, status(dm, id));

		ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class).setup();
		DownloadActivity a = screen.get();
		// the first visit shows the download guide
		Intent guide = shadowOf(a).getNextStartedActivity();
		// The guide activity is launched before any row check, so it has to be taken off the
		// started-activity queue first.
		assertEquals("down", guide.getStringExtra("Type"));
		ListView list = (ListView) a.findViewById(R.id.activity_download_listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list);
		TextView button = (TextView) row.findViewById(R.id.item_download_tx_startpause);
		assertEquals(a.getString(R.string.download_install), button.getText().toString());

		// the installer installs the game; coming back, the row offers to open it
		button.performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.jiyouce.game01";
		shadowOf(a.getPackageManager()).installPackage(game);
		// Pausing and resuming the activity is what makes the row see the package just installed
		// and relabel its button.
		screen.pause().resume();
		row = row(list);
		button = (TextView) row.findViewById(R.id.item_download_tx_startpause);
		assertEquals(a.getString(R.string.download_open), button.getText().toString());

		row.findViewById(R.id.item_download_detail).performClick();
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("GAMEID", 0));

		row.findViewById(R.id.item_download_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, status(dm, id));
		assertEquals(0, list.getAdapter().getCount());
	}
}
