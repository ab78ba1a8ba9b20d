/*
 * Checks the update page against the local content server, whose answer is always shown as
 * "当前已是最新版本". The helper check builds the activity and polls the main looper until that answer
 * appears. One test first lowers the installed versionCode so the page offers a download. It then
 * checks that the downloaded archive is refused, no file is kept and no installer starts. The
 * other test checks that at the current version the button only shows a hint and has no click
 * listener.
 */
package com.talrinex.jiyouce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.File;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

	@Before
	public void startServer() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	/** Opens the page and waits for the update check's answer to be shown. */
	private UpdateActivity check() throws InterruptedException {
		UpdateActivity a = Robolectric.setupActivity(UpdateActivity.class);
		TextView content = (TextView) a.findViewById(R.id.activity_update_content);
		long end = System.currentTimeMillis() + 15000;
		while (content.getText().length() == 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("当前已是最新版本", content.getText().toString());
		return a;
	}

	/** The stand-in's archive is downloaded but is not this app signed alike: it is refused, not installed. */
	@Test
	public void olderInstallDownloadsTheStandInsVersion() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Lowering the installed versionCode to 0 makes the version the server reports newer,
		// which is the case where the install button offers a download.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(pkg).versionCode = 0;
		UpdateActivity a = check();
		TextView install = (TextView) a.findViewById(R.id.activity_update_install);
		assertEquals(a.getString(R.string.download), install.getText().toString());
		assertTrue(install.hasOnClickListeners());
		install.performClick();
		long end = System.currentTimeMillis() + 15000;
		// Polls the main looper until a toast appears or 15 s pass.
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("出错了，请重试", ShadowToast.getTextOfLatestToast());
		// The refused archive must be gone from the files directory, no installer activity may
		// start, and the button must return to its download label so the user can try again.
		assertFalse(new File(a.getFilesDir(), "jiyouce.apk").exists());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.download), install.getText().toString());
	}

	@Test
	public void currentVersionOffersNothing() throws Exception {
		UpdateActivity a = check();
		TextView install = (TextView) a.findViewById(R.id.activity_update_install);
		assertEquals(a.getString(R.string.update_hint), install.getText().toString());
		// At the current version the button carries a hint and no listener, so tapping it does
		// nothing.
		assertTrue(!install.hasOnClickListeners());
	}
}
