/*
 * Runs the SDK's push service, GxService, under Robolectric against a local SignInServer with a
 * PushDesk mounted. The tests check four things: a queued message becomes a notification, a fetch
 * waits for a network and resumes when the connectivity receiver fires, a kept achievement is
 * uploaded, and the game list falls back to the copy the service cached. Each test depends on
 * setUp resetting the TalriNex statics and shifting the default time zone. runService and
 * notifications poll for results that are produced on other threads.
 */
package talrinex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import talrinex.android.sdk.account.AccountUtils;
import talrinex.android.sdk.account.SignInServer;
import talrinex.android.sdk.model.PagedResult;
import talrinex.android.sdk.push.GameListManager;
import talrinex.android.sdk.push.GxService;
import talrinex.android.sdk.push.PushDesk;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The push service as TalriNex starts it, against the sign-in stand-in with the push desk mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class TalriNexPushTest {
	/**
	 * Local server the SDK talks to; setUp starts it on a free port, and tearDown stops it.
	 */
	SignInServer server;
	/**
	 * Mounted on the server in setUp. Its fetches counter is what runService waits on and asserts,
	 * and each test gets a new desk, so the count starts from zero.
	 */
	PushDesk desk = new PushDesk();
	Application app;
	/**
	 * Default zone from before setUp changed it; tearDown restores it so later tests see the real
	 * zone.
	 */
	TimeZone zone;
	/**
	 * Null until the first runService call builds the service. Later calls reuse it, and tearDown
	 * destroys it only if one was built.
	 */
	ServiceController<GxService> service;

	@Before
	public void setUp() throws Exception {
		server = new SignInServer(TalriNexAccountTest.GAME_ID, TalriNexAccountTest.GAME_KEY);
		server.mount(desk);
		System.setProperty("talrinex.sdk.host", "127.0.0.1");
		// Port 0 lets the server pick a free port; the returned number goes into the property
		// beside the host.
		System.setProperty("talrinex.sdk.port", String.valueOf(server.start(0)));
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// the service stays quiet from 22:00 to 08:00: run the test at noon, local time
		zone = TimeZone.getDefault();
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Picks the GMT offset that makes local time the noon hour. The +36 keeps the dividend
		// positive, so the offset falls in -12..+11. Example: UTC hour 3 gives (45 % 24) - 12 = 9,
		// so GMT+09:00 and local hour 12. UTC hour 20 gives (28 % 24) - 12 = -8, so GMT-08:00 and
		// local hour 12. %+03d always writes a sign and two digits.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (12 - hour + 36) % 24 - 12)));
		// Clears the static singleton and started flag so that getInstance below builds a new
		// instance for this test instead of reusing an earlier one.
		TalriNex.instance = null;
		TalriNex.started = false;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TalriNex.getInstance(activity, null, new Config(TalriNexAccountTest.GAME_ID, TalriNexAccountTest.GAME_KEY, false));
	}

	@After
	public void tearDown() {
		if (service != null) {
			// Destroying the service keeps one test's service from outliving it.
			service.destroy();
		}
		server.stop();
		TimeZone.setDefault(zone);
	}

	/** Hands intent to the service (started on the first one) and runs it until it has asked the desk count times. */
	void runService(Intent intent, int count) throws InterruptedException {
		// The first call builds and creates the controller with intent. Later calls hand the new
		// intent to the same service, as a restart would.
		service = service == null ? Robolectric.buildService(GxService.class, intent).create() : service.withIntent(intent);
		service.startCommand(0, 1);
		// Polls for up to 500 rounds. Each round advances the main looper by 100 ms of simulated
		// time and sleeps 10 ms of real time so that worker threads can reach the desk. The loop
		// stops once the desk has seen count fetches; with count 0 it is skipped and the check
		// below runs at once.
		for (int i = 0; i < 500 && desk.fetches < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertEquals(count, desk.fetches);
		// the service then keeps the cursor and sets the alarm for the next fetch
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Waits up to 500 × 10 ms for a scheduled alarm, but only when a fetch was expected.
		for (int i = 0; i < 500 && count > 0 && shadowOf(alarms).getNextScheduledAlarm() == null; i++) {
			Thread.sleep(10);
		}
	}

	List<Notification> notifications() throws InterruptedException {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls up to 1500 × 10 ms, about 15 s, and then returns whatever is shown. An
		// expected-empty result therefore costs the full wait.
		for (int i = 0; i < 1500 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
			Thread.sleep(10);
		}
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void theServiceFetchesAndShowsTheMessage() throws Exception {
		desk.send(0, "新版本上线，快来体验", null);
		// Takes the service start the app has recorded and checks that it targets GxService before
		// running it.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GxService.class.getName(), started.getComponent().getClassName());
		runService(started, 1);
		List<Notification> shown = notifications();
		assertEquals(1, shown.size());
		// The notification's text must be the message body queued on the desk.
		assertEquals("新版本上线，快来体验", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
	}
	@Test
	public void aNetworkComingBackRestartsTheFetch() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the current network so it can be put back; clearing the active network makes the
		// device look offline.
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		desk.send(1, "周末双倍经验", "www.portal.example/event");
		// Count 0: the service starts while offline, and no fetch is awaited.
		runService(shadowOf(app).getNextStartedService(), 0);
		// Gives the service 5 s of looper time and 200 ms of real time, in which any fetch would
		// have happened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Thread.sleep(200);
		assertEquals("no fetch while offline", 0, desk.fetches);
		assertTrue(notifications().isEmpty());

		// Restores the saved network, or builds a connected Wi-Fi one when none was saved.
		shadowOf(cm).setActiveNetworkInfo(wifi != null ? wifi
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// the system hands the change to the receiver the manifest declares for it
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName());
		// Looks up receivers for the connectivity action in the app's own package. Exactly one
		// must be declared; it is instantiated by class name and called directly with the change.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(change, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, change);
		Intent restart = shadowOf(app).getNextStartedService();
		assertNotNull("the receiver starts the service", restart);
		// service is already set, so this restart goes through withIntent to the same controller.
		// The desk has seen no fetch yet, so exactly one is now expected.
		runService(restart, 1);
		assertEquals("周末双倍经验", String.valueOf(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
	}
	@Test
	public void theAchievementsAGameShowedAreUploadedByTheService() throws Exception {
		// a player registers in the login dialog and the game shows an achievement, which is kept
		TalriNex nex = TalriNex.instance;
		// Opens the login dialog and walks it to registration: the clicks pick the dialog buttons,
		// fill in name and password, and submit.
		nex.showLogin();
		TalriNexAccountTest.idle(10);
		TalriNexAccountTest.click(android.R.id.button1);
		TalriNexAccountTest.click(android.R.id.button3);
		((EditText) TalriNexAccountTest.find("gx_name")).setText("player08");
		((EditText) TalriNexAccountTest.find("gx_password")).setText("secret8");
		TalriNexAccountTest.click(android.R.id.button1);
		// Waits up to 15 s, idling the main looper, until registration has given the SDK a token.
		for (int i = 0; i < 1500 && nex.sdkManager.getToken() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		nex.showAchievement("首胜", "first_win", 0);
		// The achievement is kept in the achievement preferences file under its id; this loop
		// waits for that write.
		SharedPreferences kept = app.getSharedPreferences("achievement", Context.MODE_PRIVATE);
		for (int i = 0; i < 1500 && kept.getAll().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(kept.contains("first_win"));
		// the service, without the game's token, uploads it for the stored account
		runService(shadowOf(app).getNextStartedService(), 1);
		for (int i = 0; i < 1500 && !kept.getAll().isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertTrue("the server took it", kept.getAll().isEmpty());
	}

	@Test
	public void theGameListFallsBackToTheListTheServiceCached() throws Exception {
		// Reports external storage as mounted before the service runs and writes its cache.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		desk.addGame("三国战记", "com.example.sanguo", "http://127.0.0.1/sanguo.apk", "群雄逐鹿的策略游戏");
		desk.addGame("星际赛车", "com.example.racer", "http://127.0.0.1/racer.apk", "太空竞速");
		runService(shadowOf(app).getNextStartedService(), 1);
		// Polls up to 15 s for the cache file to become non-empty; File.length is 0 while the file
		// does not exist.
		File cache = AccountUtils.getAppFile("gameslist");
		for (int i = 0; i < 1500 && cache.length() == 0; i++) {
			Thread.sleep(10);
		}
		assertTrue("the service caches the list", cache.length() > 0);

		// The server is stopped, so refreshGameList gets no answer from it, and the two games it
		// delivers must come from the cache.
		server.stop();
		final List<Object> delivered = new ArrayList<Object>();
		// Collects the obj of each message posted to the main looper.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				delivered.add(msg.obj);
			}
		};
		GameListManager.refreshGameList(app, new SdkConfig(app, TalriNexAccountTest.GAME_ID, TalriNexAccountTest.GAME_KEY), null, handler);
		// One idle of the main looper delivers what refreshGameList posted. Exactly one message is
		// expected, holding both games.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, delivered.size());
		assertEquals(2, ((PagedResult<?>) delivered.get(0)).result.size());
		// Starts the server again, on a new free port, before tearDown stops it.
		server.start(0);
	}
}
