/*
 * Exercises the account flows of TalriNex under Robolectric against a SignInServer whose port
 * reaches the SDK through the talrinex.sdk.host and talrinex.sdk.port system properties. Each test
 * resets TalriNex's static instance and started flag, builds an activity, and records every
 * onResult type and Config in the types and configs lists, so assertions read results by arrival
 * order. The helpers drive the login dialog through its topmost page and pause 510 ms of wall time
 * before each tap. awaitResults, awaitToast and awaitCode poll the main looper because server
 * replies arrive on worker threads.
 */
package talrinex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.support.v4.app.Fragment;

import talrinex.android.sdk.account.AccountManagerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import talrinex.android.sdk.account.Account;
import talrinex.android.sdk.account.SignInServer;

/**
 * The account jobs as a game drives them through TalriNex, against the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TalriNexAccountTest {
	static final String GAME_ID = "20001";
	static final String GAME_KEY = "k9f3a7c2";

	SignInServer server;
	Activity activity;
	TalriNex nex;
	/**
	 * Result types in arrival order; index i matches configs index i because the callback adds to
	 * both lists together.
	 */
	final List<Integer> types = new ArrayList<Integer>();
	final List<Config> configs = new ArrayList<Config>();
	final TalriNexCallback game = new TalriNexCallback() {
		@Override
		public void onResult(int type, Config config) {
			types.add(type);
			configs.add(config);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new SignInServer(GAME_ID, GAME_KEY);
		System.setProperty("talrinex.sdk.host", "127.0.0.1");
		// The port returned by server.start(0) is handed to the SDK through this property, so
		// every request goes to the local server.
		System.setProperty("talrinex.sdk.port", String.valueOf(server.start(0)));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// the game's launcher activity, which the restart after an account switch starts again
		ComponentName launcher = new ComponentName(app, Activity.class);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registers a MAIN/LAUNCHER filter for the launcher component so the restart checked in
		// the switch test has an activity to resolve.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
		// each test is a fresh game process
		TalriNex.instance = null;
		TalriNex.started = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Built after the static reset, so this getInstance call creates the TalriNex that the
		// test drives with this activity and callback.
		nex = TalriNex.getInstance(activity, game, new Config(GAME_ID, GAME_KEY, false));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the game got count results (network replies arrive from worker threads). */
	void awaitResults(int count) throws InterruptedException {
		// At most 1500 passes with 10 ms sleeps, about 15 s of wall time, running due tasks each
		// pass; it stops early once count results are in.
		for (int i = 0; i < 1500 && types.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A final 10 ms idle lets tasks posted along with the last result run before the
		// assertions read them.
		idle(10);
		assertTrue("no result from the SDK", types.size() >= count);
	}

	void awaitToast(String text) throws InterruptedException {
		// Same polling bound as awaitResults, but it waits until the latest toast has exactly this
		// text.
		for (int i = 0; i < 1500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** The page the login dialog shows now (the last one brought to the front). */
	static View page() {
		// Relies on the login dialog being the latest one shown and stacking its pages in the
		// content root's first child, newest last.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
		ViewGroup container = (ViewGroup) root.getChildAt(0);
		return container.getChildAt(container.getChildCount() - 1);
	}

	static View find(String idName) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
				RuntimeEnvironment.getApplication().getPackageName());
		// The id is resolved by name at run time and searched only inside the current page, so
		// same-named fields on pages underneath are not matched.
		return page().findViewById(id);
	}

	/** The dialog takes one tap per half second (wall clock). */
	static void click(int id) throws InterruptedException {
		// Sleeps in real time, not looper time, because the dialog's tap limit uses the wall
		// clock; 510 ms clears the half second with a small margin.
		Thread.sleep(510);
		idle(10);
		page().findViewById(id).performClick();
	}

	void openLogin() {
		nex.showLogin();
		idle(10);
	}

	void registerUser(String user, String password) throws InterruptedException {
		// The first two clicks lead to the name-and-password registration page; the last button1
		// submits it.
		openLogin();
		click(android.R.id.button1);
		click(android.R.id.button3);
		((EditText) find("gx_name")).setText(user);
		((EditText) find("gx_password")).setText(password);
		click(android.R.id.button1);
	}

	void login(String user, String password) throws InterruptedException {
		openLogin();
		((EditText) find("gx_name")).setText(user);
		((EditText) find("gx_password")).setText(password);
		// On the login page, button2 submits the sign-in with the typed name and password.
		click(android.R.id.button2);
	}

	@Test
	public void registerThenLogIn() throws Exception {
		registerUser("player01", "secret1");
		awaitResults(1);
		// A fresh registration reports TYPE_ACCOUNT, and a later login as the same user reports
		// TYPE_ACCOUNT_CHANGE with the same user id.
		assertEquals(TalriNexCallback.TYPE_ACCOUNT, (int) types.get(0));
		Account registered = configs.get(0).getActive();
		assertEquals("player01", registered.getName());

		login("player01", "secret1");
		awaitResults(2);
		assertEquals(TalriNexCallback.TYPE_ACCOUNT_CHANGE, (int) types.get(1));
		assertEquals(registered.getUserId(), configs.get(1).getActive().getUserId());
	}

	@Test
	public void wrongPasswordIsToldInTheDialog() throws Exception {
		registerUser("player02", "secret2");
		awaitResults(1);
		login("player02", "wrong22");
		awaitToast("账号或密码错误");
		// Only the registration produced a callback; the failed login is reported by toast and
		// gives the game no result.
		assertEquals(1, types.size());
	}

	@Test
	public void switchAccountRestartsIntoTheLoginDialog() throws Exception {
		registerUser("player03", "secret3");
		awaitResults(1);
		// Advances the looper 1.2 s after registering so delayed work from sign-in has run before
		// the switch is requested.
		idle(1200);
		nex.switchAccout(activity);
		idle(10);
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals("更换账号需要重启游戏,是否现在重启?",
				((TextView) warning.findViewById(android.R.id.message)).getText().toString());
		// button2 of the warning confirms. The activity must finish, and 1.1 s later a MAIN intent
		// must be started to launch the game again.
		warning.findViewById(android.R.id.button2).performClick();
		assertTrue(activity.isFinishing());
		idle(1100);
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, restart.getAction());

		// the game starts again and logs in with another account
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		nex = TalriNex.getInstance(activity, game, new Config(GAME_ID, GAME_KEY, false));
		nex.start();
		idle(10);
		click(android.R.id.button1);
		click(android.R.id.button3);
		((EditText) find("gx_name")).setText("player04");
		((EditText) find("gx_password")).setText("secret4");
		click(android.R.id.button1);
		awaitResults(2);
		// Index 0 still holds the first registration, so the new account is at index 1 and is
		// reported as TYPE_ACCOUNT, not as a change.
		assertEquals(TalriNexCallback.TYPE_ACCOUNT, (int) types.get(1));
		assertEquals("player04", configs.get(1).getActive().getName());
	}

	@Test
	public void verifyTokenTellsGoodFromBad() throws Exception {
		registerUser("player05", "secret5");
		awaitResults(1);
		Account account = configs.get(0).getActive();
		// Verifies the session from the registration and expects true; the same user with a
		// made-up session must then come back false.
		nex.verifyToken(GAME_ID, GAME_KEY, account.getSession(), false, account.getUserId());
		awaitResults(2);
		assertEquals(TalriNexCallback.TYPE_VERIFY_TOKEN, (int) types.get(1));
		assertTrue(configs.get(1).isVerifyToken());

		nex.verifyToken(GAME_ID, GAME_KEY, "0badc0ffee", false, account.getUserId());
		awaitResults(3);
		assertEquals(TalriNexCallback.TYPE_VERIFY_TOKEN, (int) types.get(2));
		assertFalse(configs.get(2).isVerifyToken());
	}

	@Test
	public void splashEndsInTheGamesCallback() throws Exception {
		TalriNex.startAnimation(activity, game);
		// At 0.5 s the splash is still running and has sent no callback; 4 more seconds are enough
		// for TYPE_ANIMATION_FINISH.
		idle(500);
		assertTrue(types.isEmpty());
		idle(4000);
		assertEquals(TalriNexCallback.TYPE_ANIMATION_FINISH, (int) types.get(0));
	}

	/** The SMS code the stand-in sent to phone, once it is there and differs from before. */
	String awaitCode(String phone, String before) throws InterruptedException {
		// Accepts only a code that differs from before, so a newly sent code is told from an older
		// one still stored for the phone; with null, any first code is accepted.
		for (int i = 0; i < 1500; i++) {
			String code = server.lastCode(phone);
			if (code != null && !code.equals(before)) {
				return code;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		throw new AssertionError("no SMS code");
	}

	static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
				RuntimeEnvironment.getApplication().getPackageName());
	}

	@Test
	public void userCentreChangesThePassword() throws Exception {
		String phone = "13800001111";
		openLogin();
		click(android.R.id.button1);
		// On this page the phone number goes into the name field, button1 requests the SMS code,
		// and the code is typed into the password field before button2 submits.
		click(android.R.id.button2);
		((EditText) find("gx_name")).setText(phone);
		click(android.R.id.button1);
		((EditText) find("gx_password")).setText(awaitCode(phone, null));
		click(android.R.id.button2);
		awaitResults(1);
		assertEquals(phone, configs.get(0).getActive().getPhone());

		nex.showPersonPanel();
		idle(10);
		// Robolectric records the activity start without launching it, so the intent is taken and
		// AccountManagerActivity is built from it by hand.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		AccountManagerActivity centre = Robolectric.buildActivity(AccountManagerActivity.class, open).setup().get();
		idle(10);
		centre.findViewById(id("gx2_modify_pwd")).performClick();
		idle(500);
		View form = centre.getSupportFragmentManager().findFragmentByTag("reset_pwd").getView();
		// Remembers the sign-up code so awaitCode waits for the new one requested by the form's
		// button2.
		String before = server.lastCode(phone);
		// Real sleeps keep the form's taps half a second apart, as click does for the login
		// dialog.
		Thread.sleep(510);
		form.findViewById(android.R.id.button2).performClick();
		((EditText) form.findViewById(id("gx_name"))).setText(awaitCode(phone, before));
		((EditText) form.findViewById(id("gx_password"))).setText("newpass1");
		((EditText) form.findViewById(id("gx_password_confirm"))).setText("newpass1");
		Thread.sleep(510);
		form.findViewById(android.R.id.button1).performClick();
		awaitToast("修改密码成功");

		login(phone, "newpass1");
		awaitResults(2);
		assertEquals(TalriNexCallback.TYPE_ACCOUNT_CHANGE, (int) types.get(1));
		// Logging in with the new password reaches the same user id, which shows the password
		// change was accepted by the server.
		assertEquals(configs.get(0).getActive().getUserId(), configs.get(1).getActive().getUserId());
	}

	@Test
	public void startLogsTheSavedAccountInAgain() throws Exception {
		registerUser("player06", "secret6");
		awaitResults(1);
		long userId = configs.get(0).getActive().getUserId();

		// the game runs again: the SDK signs the stored account in with its saved tag
		TalriNex.instance = null;
		// Only the instance is cleared before this call; the account saved by the first instance
		// is expected to be signed in again by start() without the dialog.
		nex = TalriNex.getInstance(activity, game, new Config(GAME_ID, GAME_KEY, false));
		nex.start();
		awaitResults(2);
		assertEquals(TalriNexCallback.TYPE_ACCOUNT, (int) types.get(1));
		assertEquals(userId, configs.get(1).getActive().getUserId());
	}
}
