/*
 * Signs a player in through the QQ button of the login dialog against a local SignInServer. It
 * then checks the bound account, an achievement report read back through a signed query, and the
 * user centre's record and game-list pages with their detail fragments. Tencent.loginResult
 * decides the QQ outcome and is reset in tearDown. The game callback fills types and configs in
 * step. The helpers poll the main looper and real time, because replies and fragments appear only
 * after background work posts back.
 */
package talrinex.android.sdk;

import static com.talrinex.jiyouce.fungames.FunTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.mgson.reflect.TypeToken;
import com.share.core.third.ThirdPartyAccount;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import talrinex.android.sdk.account.AccountManagerActivity;
import talrinex.android.sdk.account.ApiEndpoints;
import talrinex.android.sdk.account.HttpEngine;
import talrinex.android.sdk.account.SignInServer;
import talrinex.android.sdk.account.SignedRequest;
import talrinex.android.sdk.model.Achievement;
import talrinex.android.sdk.model.GsonResponseParser;
import talrinex.android.sdk.model.PagedResult;
import talrinex.android.sdk.push.PushDesk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A player signs in with QQ from the login dialog; the game reports an achievement; the user
 * centre lists the games and shows one's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class TalriNexThirdPartyTest {
	SignInServer server;
	Application app;
	TalriNex nex;
	/**
	 * types and configs grow together, one entry per callback, so index 0 of each belongs to the
	 * first result.
	 */
	final List<Integer> types = new ArrayList<Integer>();
	final List<Config> configs = new ArrayList<Config>();
	/**
	 * Controller of the user centre opened by openCentre, kept so that a test can drive its
	 * lifecycle later.
	 */
	ActivityController<AccountManagerActivity> centreScreen;
	final TalriNexCallback game = new TalriNexCallback() {
		@Override
		public void onResult(int type, Config config) {
			types.add(type);
			configs.add(config);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new SignInServer(TalriNexAccountTest.GAME_ID, TalriNexAccountTest.GAME_KEY);
		System.setProperty("talrinex.sdk.host", "127.0.0.1");
		System.setProperty("talrinex.sdk.port", String.valueOf(server.start(0)));
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TalriNex.instance = null;
		TalriNex.started = false;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Config config = new Config(TalriNexAccountTest.GAME_ID, TalriNexAccountTest.GAME_KEY, false);
		// Only QQ gets a key, as QQ is the one platform these tests sign in with.
		config.addThirdKey(GxConstant.THIRD_QQ, "100371282");
		nex = TalriNex.getInstance(activity, game, config);
	}

	@After
	public void tearDown() {
		server.stop();
		// Puts the static QQ login result back to cancel for the next test.
		Tencent.loginResult = "cancel";
	}

	void signInWithQq() throws Exception {
		// complete makes the QQ login succeed; it must be set before the button is tapped.
		Tencent.loginResult = "complete";
		nex.showLogin();
		TalriNexAccountTest.idle(10);
		// The QQ button is looked up by resource name in the login dialog.
		TalriNexAccountTest.click(app.getResources().getIdentifier("gx2_third_qq", "id", app.getPackageName()));
		// Waits up to 1500 rounds of looper idle plus a 10 ms sleep for the first callback.
		for (int i = 0; i < 1500 && types.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void aQqAccountBindsAndSignsIn() throws Exception {
		signInWithQq();
		assertEquals("[" + TalriNexCallback.TYPE_ACCOUNT + "]", types.toString());
		ThirdPartyAccount qq = ThirdPartyAccount.findByPlatform(app, GxConstant.THIRD_QQ);
		assertNotNull("the QQ account is kept", qq);
		// The kept QQ account must carry a non-empty access token.
		assertFalse(qq.accessToken.isEmpty());
		// its profile came from QQ's user info, so the user centre shows the nickname
		assertEquals(Tencent.nickname, qq.getDisplayName());
		// The config handed to the callback carries the active account, whose user id must be
		// positive.
		assertTrue(configs.get(0).getActive().getUserId() > 0);
	}

	/** How many of the player's achievements called id the server holds, once it has one (or after 2 s). */
	int achievementsOnServer(String id) throws Exception {
		// The query filters by achievementid, and each round sends its own copy of this map.
		HashMap<String, String> query = new HashMap<String, String>();
		query.put("achievementid", id);
		PagedResult<?> page = null;
		// Up to 750 rounds: idle the looper, wait 20 ms, then query synchronously. The loop stops
		// as soon as a page reports at least one record.
		for (int i = 0; i < 750 && (page == null || page.recordCount == 0); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			// A new parser each round, typed for a paged list of Achievement and given the game's
			// id and key, which it needs to read the reply.
			GsonResponseParser parser = new GsonResponseParser(null, new TypeToken<PagedResult<Achievement>>() {
			}.getType(), null);
			parser.setKeys(TalriNexAccountTest.GAME_ID, TalriNexAccountTest.GAME_KEY);
			// Signed with the SDK manager of the signed-in instance, so the query is made as this
			// player.
			page = (PagedResult<?>) HttpEngine.requestSync(new SignedRequest(ApiEndpoints.PATH_MISC + ApiEndpoints.PATH_QUERY,
					new HashMap<String, String>(query), nex.sdkManager), parser, 0);
		}
		return page.recordCount;
	}

	@Test
	public void aReportedAchievementReachesTheServer() throws Exception {
		signInWithQq();
		nex.reportAchievement("first_blood");
		// The helper polls, so the report may reach the server after reportAchievement returns.
		assertEquals(1, achievementsOnServer("first_blood"));

		// the user centre lists it; the title rows of that list and of its detail open nothing
		AccountManagerActivity centre = openCentre("gx2_my_record");
		// The record page, tagged socre, must show two rows: its title row and the reported
		// achievement.
		ListView mine = listOf(centre, "socre", 2);
		// Tapping the title row must open no detail fragment.
		tap(mine, mine.getChildAt(0));
		assertEquals(null, centre.getSupportFragmentManager().findFragmentByTag("socre_detial"));
		// Clicking position 1, the achievement, opens the detail page tagged socre_detial, which
		// also shows two rows.
		mine.performItemClick(null, 1, 0);
		ListView ranking = listOf(centre, "socre_detial", 2);
		tap(ranking, ranking.getChildAt(0));
		// Tapping the detail's title row leaves its list on screen.
		assertTrue(ranking.isShown());
	}

	/** Opens the user centre and taps the bottom bar's button called tab. */
	AccountManagerActivity openCentre(String tab) throws Exception {
		nex.showPersonPanel();
		TalriNexAccountTest.idle(10);
		// showPersonPanel starts AccountManagerActivity; that recorded start is built into a
		// controller here and set up.
		centreScreen = Robolectric.buildActivity(AccountManagerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		AccountManagerActivity centre = centreScreen.get();
		TalriNexAccountTest.idle(10);
		// the bottom bar takes one tap per 200 ms (wall clock), its first being the home page's
		Thread.sleep(210);
		// The tab button is found by resource name.
		centre.findViewById(app.getResources().getIdentifier(tab, "id", app.getPackageName())).performClick();
		return centre;
	}

	/** The list on the user centre's page called tag, once it holds rows rows. */
	ListView listOf(AccountManagerActivity centre, String tag, int rows) throws Exception {
		ListView list = null;
		// list is null while the tagged fragment or its view is missing. Polling stops once the
		// list has at least rows children, and the assert then demands exactly rows.
		for (int i = 0; i < 1500 && (list == null || list.getChildCount() < rows); i++) {
			TalriNexAccountTest.idle(20);
			Thread.sleep(10);
			Fragment page = centre.getSupportFragmentManager().findFragmentByTag(tag);
			list = page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(android.R.id.list);
		}
		assertEquals(rows, list.getChildCount());
		return list;
	}

	/** Opens the user centre's game list, once it shows the two games the server lists. */
	AccountManagerActivity openGameList() throws Exception {
		PushDesk desk = new PushDesk();
		// The first game carries two screenshot URLs and the second none; the detail test counts
		// the first game's two.
		desk.addGame("三国战记", "com.example.sanguo", "http://127.0.0.1/sanguo.apk", "群雄逐鹿的策略游戏", "http://127.0.0.1/sanguo1.png", "http://127.0.0.1/sanguo2.png");
		desk.addGame("星际赛车", "com.example.racer", "http://127.0.0.1/racer.apk", "太空竞速");
		// Mounted before sign-in, so the game list request finds the desk.
		server.mount(desk);
		signInWithQq();
		AccountManagerActivity centre = openCentre("gx2_recom_game");
		TextView uninstalled = null;
		// Polls the page's text2 header until it shows a 2, then checks the whole text, which
		// counts both games as not installed.
		for (int i = 0; i < 1500 && (uninstalled == null || !uninstalled.getText().toString().contains("2")); i++) {
			TalriNexAccountTest.idle(20);
			Thread.sleep(10);
			Fragment list = centre.getSupportFragmentManager().findFragmentByTag("recome_game");
			View view = list == null ? null : list.getView();
			uninstalled = view == null ? null : (TextView) view.findViewById(android.R.id.text2);
		}
		assertNotNull(uninstalled);
		assertEquals("未安装的游戏(2)", uninstalled.getText().toString());
		return centre;
	}

	@Test
	public void aGameOfTheUserCentresListShowsItsDetail() throws Exception {
		AccountManagerActivity centre = openGameList();
		View list = centre.getSupportFragmentManager().findFragmentByTag("recome_game").getView();
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
		ViewGroup shots = null;
		// Waits until the screenshot container gx2_game_shut in the detail fragment has children.
		for (int i = 0; i < 1500 && (shots == null || shots.getChildCount() == 0); i++) {
			TalriNexAccountTest.idle(20);
			Thread.sleep(10);
			Fragment detail = centre.getSupportFragmentManager().findFragmentByTag("game_detial");
			View view = detail == null ? null : detail.getView();
			shots = view == null ? null : (ViewGroup) view.findViewById(app.getResources().getIdentifier("gx2_game_shut", "id", app.getPackageName()));
		}
		View page = centre.getSupportFragmentManager().findFragmentByTag("game_detial").getView();
		TextView button = (TextView) page.findViewById(android.R.id.button2);
		assertTrue("the page shows", button.isShown());
		// An uninstalled game offers download (下载) on button2.
		assertEquals("下载", button.getText().toString());
		assertEquals("三国战记", ((TextView) page.findViewById(app.getResources().getIdentifier("gx_title", "id", app.getPackageName()))).getText().toString());
		assertEquals("群雄逐鹿的策略游戏", ((TextView) page.findViewById(android.R.id.text1)).getText().toString());
		// The container's first child holds two views, matching the two screenshot URLs added in
		// openGameList.
		assertEquals(2, ((ViewGroup) shots.getChildAt(0)).getChildCount());
	}

	@Test
	public void anInstalledGameStartsFromItsDetailAfterTheUserCentreCameBack() throws Exception {
		AccountManagerActivity centre = openGameList();
		ComponentName sanguo = new ComponentName("com.example.sanguo", "com.example.sanguo.Main");
		// Registers a launcher activity for the first game's package, so the package manager
		// reports the game as installed and launchable.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(sanguo);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(sanguo, main);
		// the player goes Home and comes back; finished downloads are still heard
		centreScreen.pause().stop().restart().start().resume();
		assertFalse(shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
		View list = centre.getSupportFragmentManager().findFragmentByTag("recome_game").getView();
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
		TextView button = null;
		// Waits for the detail fragment's button, running 20 idle rounds per try with no sleep.
		for (int i = 0; i < 1500 && button == null; i++) {
			TalriNexAccountTest.idle(20);
			Fragment detail = centre.getSupportFragmentManager().findFragmentByTag("game_detial");
			View view = detail == null ? null : detail.getView();
			button = view == null ? null : (TextView) view.findViewById(android.R.id.button2);
		}
		// For an installed game the button reads 开始游戏 (start game).
		assertEquals("开始游戏", button.getText().toString());
		// Clears earlier starts so that the next started activity is the one the button launches.
		shadowOf(app).clearNextStartedActivities();
		button.performClick();
		assertEquals(sanguo, shadowOf(app).getNextStartedActivity().getComponent());
	}
}
