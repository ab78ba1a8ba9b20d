package talrinex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talrinex.android.sdk.account.SignInServer;
import talrinex.android.sdk.push.GxService;
import talrinex.android.sdk.push.PushDesk;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The push service as TalriNex starts it, against the sign-in stand-in with the push desk mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class TalriNexPushTest {
	SignInServer server;
	PushDesk desk = new PushDesk();
	Application app;
	TimeZone zone;

	@Before
	public void setUp() throws Exception {
		server = new SignInServer(TalriNexAccountTest.GAME_ID, TalriNexAccountTest.GAME_KEY);
		server.mount(desk);
		System.setProperty("talrinex.sdk.host", "127.0.0.1");
		System.setProperty("talrinex.sdk.port", String.valueOf(server.start(0)));
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// the service stays quiet from 22:00 to 08:00: run the test at noon, local time
		zone = TimeZone.getDefault();
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (12 - hour + 36) % 24 - 12)));
		TalriNex.instance = null;
		TalriNex.started = false;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TalriNex.getInstance(activity, null, new Config(TalriNexAccountTest.GAME_ID, TalriNexAccountTest.GAME_KEY, false));
	}

	@After
	public void tearDown() {
		server.stop();
		TimeZone.setDefault(zone);
	}

	/** Starts the service with the intent TalriNex sent and runs it until it has asked the desk count times. */
	void runService(Intent intent, int count) throws InterruptedException {
		Robolectric.buildService(GxService.class, intent).create().startCommand(0, 1);
		for (int i = 0; i < 500 && desk.fetches < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertEquals(count, desk.fetches);
	}

	List<Notification> notifications() throws InterruptedException {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
			Thread.sleep(10);
		}
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void theServiceFetchesAndShowsTheMessage() throws Exception {
		desk.send(0, "新版本上线，快来体验", null);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GxService.class.getName(), started.getComponent().getClassName());
		runService(started, 1);
		List<Notification> shown = notifications();
		assertEquals(1, shown.size());
		assertEquals("新版本上线，快来体验", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
	}
}
