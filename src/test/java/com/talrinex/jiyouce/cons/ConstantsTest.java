/*
 * Checks how Constants.getGameState turns a game id into a state code. The codes are 0 with no
 * download and 4 while the transfer runs, 1 once it is paused and 2 when it is finished. They are
 * 3 once the package named in the request is installed and 5 for a failed download. Downloads go
 * through the app's DownloadManager, and each id is recorded in the static Constants.download map
 * under its game id. A silent loopback socket keeps a transfer running, while the ContentServer,
 * on a free port, serves the finished and failing ones.
 */
package com.talrinex.jiyouce.cons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.mozillaonline.providers.downloads.DownloadManager;
import com.talrinex.jiyouce.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {
	/**
	 * Installing a package with this name is what turns state 2 into 3 at the end of the first
	 * test.
	 */
	private static final String PACKAGE = "com.example.jiyouce.game03";
	private Context context;
	private DownloadManager manager;
	private String base;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		manager = new DownloadManager(context.getContentResolver(), context.getPackageName());
		// The map is static and shared across tests, so it is emptied before each one.
		Constants.download.clear();
		// Port 0 lets the system pick a free port, and start returns the port it bound, which
		// builds the base URL.
		base = "http://127.0.0.1:" + ContentServer.start(0);
	}

	@After
	public void tearDown() {
		ContentServer.stop();
	}

	/** Enqueues the way the game screens do and records the id under the game id. */
	private long download(String gid, String url) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationInExternalPublicDir(Constants.SD_PATH, "game" + gid + ".apk");
		request.setShowRunningNotification(false);
		request.setTitle("疾速赛车");
		// The space-separated description holds the game id, the package name and an icon URL, as
		// the game screens fill it.
		request.setDescription(gid + " " + PACKAGE + " " + base + "/img/g3_0.png");
		long id = manager.enqueue(request);
		// A second download for the same game id replaces the earlier id in the map, so the state
		// then follows the newer row.
		Constants.download.put(gid, id);
		return id;
	}

	private void awaitState(String gid, int state) throws InterruptedException {
		// The wait is 15 s of real time, and the final assert reports whatever state was reached
		// if the target never came.
		long end = System.currentTimeMillis() + 15000;
		while (Constants.getGameState(gid, context) != state && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(state, Constants.getGameState(gid, context));
	}

	@Test
	public void gameStateFollowsTheDownloadFromStartToInstall() throws Exception {
		assertEquals(0, Constants.getGameState("3", context));

		// A server that never answers keeps the transfer running.
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		try {
			long id = download("3", "http://127.0.0.1:" + silent.getLocalPort() + "/apk/3.apk");
			// Accepting without ever replying keeps the connection open, so the transfer stays
			// running and the state reaches 4.
			Socket held = silent.accept();
			awaitState("3", 4);
			manager.pauseDownload(id);
			assertEquals(1, Constants.getGameState("3", context));
			held.close();
		} finally {
			silent.close();
		}

		// This replaces the paused id under "3", so the paused row no longer decides the state and
		// it can reach 2.
		download("3", base + "/apk/3.apk");
		awaitState("3", 2);

		// After a restart the map is empty until loadDownloader rebuilds it from the download rows.
		Constants.download.clear();
		assertEquals(0, Constants.getGameState("3", context));
		Constants.loadDownloader(context);
		assertEquals(2, Constants.getGameState("3", context));

		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		// The shadow package manager now reports this package as installed, which outranks the
		// finished download.
		shadowOf(context.getPackageManager()).installPackage(info);
		assertEquals(3, Constants.getGameState("3", context));
	}

	@Test
	public void failedDownloadIsState5() throws Exception {
		download("7", base + "/apk/missing.apk");
		// The path names a file the server is not expected to have, and the download must end in
		// the failed state 5.
		awaitState("7", 5);
	}
}
