/*
 * Robolectric tests of the comment tab on the game detail screen, reusing GameDetailActivityTest's
 * server, network and polling helpers. The first test logs a user in through the SDK's result
 * callback, writes a comment in CommentActivity and expects it at the top of the reloaded list.
 * The second seeds exactly one full page of comments through ServerDao. It then expects the
 * request for the next page, which comes back empty, to hide the footer and stop paging. Native
 * graphics mode is on for the whole class.
 */
package com.talrinex.jiyouce;

import static com.talrinex.jiyouce.GameDetailActivityTest.await;
import static com.talrinex.jiyouce.GameDetailActivityTest.open;
import static com.talrinex.jiyouce.GameDetailActivityTest.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.StartRunner;
import com.talrinex.jiyouce.cc.login.SharedPreferencesUtil;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.server.ContentServer;
import com.talrinex.jiyouce.vo.CommentVo;

import talrinex.android.sdk.Config;
import talrinex.android.sdk.account.Account;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamePublicPraiseFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	/**
	 * The list is looked up first, then the pager is turned to tab 2, the comment tab.
	 */
	private static ListView commentsOnTab(GameDetailActivity a) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.fragment_game_publicpraise_commentlist);
		((ViewPager) a.findViewById(R.id.activity_game_detail_viewpager)).setCurrentItem(2);
		return list;
	}

	@Test
	public void commentWrittenAfterLoginAppearsInTheList() throws Exception {
		GameDetailActivityTest.startServer();
		wifi(true);
		// the program's start registers the device; the game is installed
		StartRunner.launch();
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = "com.example.jiyouce.game01";
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		// Registers the package with the shadow package manager, so the app sees this game as
		// installed.
		shadowOf(app.getPackageManager()).installPackage(pkg);

		final GameDetailActivity a = open(1);
		final ListView list = commentsOnTab(a);
		// Waits for both the two comments, plus the footer row, and the loaded game, before the
		// login is reported.
		await(() -> list.getAdapter().getCount() == 2 + 1 && a.gameVo != null);

		// the SDK reports a login: the user is looked up (1026) and registered (1024)
		Account account = new Account();
		// org.json accepts the unquoted keys and single quotes in this text.
		account.parser(new JSONObject("{code:1,result:{accounttype:1,userid:777,username:'阿明'}}"));
		Config config = new Config("YOUR_APP_ID", "YOUR_APP_KEY", false);
		config.setActive(account);
		a.publicPraise.onResult(2, config);
		// Polls until the stored registration flag is set by the replies to the lookup and
		// registration requests.
		await(() -> SharedPreferencesUtil.getInstance(app).getRegister());

		a.findViewById(R.id.fragment_game_publicpraise_writecomment).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("GAMEID", 0));

		// Built from the intent the detail screen started, so CommentActivity gets the same
		// extras.
		final CommentActivity c = Robolectric.buildActivity(CommentActivity.class, started).setup().get();
		((EditText) c.findViewById(R.id.activity_comment_content)).setText("关卡设计很用心");
		c.findViewById(R.id.activity_comment_send).performClick();
		await(() -> c.isFinishing());
		// The send button is still disabled after the send, so it cannot send twice.
		assertFalse(c.findViewById(R.id.activity_comment_send).isEnabled());

		// ROOT_COMMENT_COMPLETE makes the detail reload its comments: the new one comes first
		await(() -> list.getAdapter().getCount() == 3 + 1);
		CommentVo first = (CommentVo) list.getAdapter().getItem(0);
		assertEquals("关卡设计很用心", first.getCommentContent());
		assertEquals("阿明", first.getUserName());
	}

	@Test
	public void aShortPageEndsThePaging() throws Exception {
		GameDetailActivityTest.startServer();
		wifi(true);
		// game 5 gets exactly one full page of 30 comments
		final AtomicInteger replies = new AtomicInteger();
		// Counts every message posted back by the thirty requests; it runs on the main looper,
		// which await idles.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.incrementAndGet();
			}
		};
		ServerDao dao = new ServerDao(app);
		for (int i = 0; i < 30; i++) {
			// Thirty requests for game 5, each with a different content, which the existing
			// comment says make the page of 30 comments.
			dao.getData(1007, "", 0, new JSONObject().put("GID", 5).put("Content", "第" + i + "条"), h, 1);
		}
		// All replies must be in before the screen opens, else it could load a partial page.
		await(() -> replies.get() == 30);

		GameDetailActivity a = open(5);
		final ListView list = commentsOnTab(a);
		// Thirty comments plus the footer row.
		await(() -> list.getAdapter().getCount() == 30 + 1);
		View more = a.publicPraise.loadMoreView;
		assertEquals(View.VISIBLE, more.getVisibility());

		// showing the tab again asks for page 2, which is empty: the footer goes and paging stops
		ViewPager pager = (ViewPager) a.findViewById(R.id.activity_game_detail_viewpager);
		pager.setCurrentItem(3);
		// Turning to another tab and back is what triggers the next page request in this test.
		pager.setCurrentItem(2);
		await(() -> a.publicPraise.loadMoreView.getVisibility() == View.INVISIBLE);
		// The count is unchanged because the empty second page added no rows.
		assertEquals(30 + 1, list.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.fragment_game_publicpraise_comment_hint).getVisibility());
		assertEquals(false, a.publicPraise.loadmore);
	}
}
