/*
 * Drives the sign-in screen under Robolectric with the QQ and Weibo SDK classes, whose static
 * result fields decide whether a login completes or is cancelled. A refused QQ login must show a
 * toast, keep the screen open and leave the saved register flag false. The completing logins go
 * through signIn, which starts the content server and the main screen, waits for the sign-in
 * screen to finish, then pauses and resumes the main screen so its drawer reads the user again.
 * tearDown resets both results to "cancel", so a test gets a completed login only by setting it.
 */
package com.talrinex.jiyouce.cc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.MainActivity;
import com.talrinex.jiyouce.cc.StartRunner;
import com.talrinex.jiyouce.fungames.FunTestSupport;
import com.talrinex.jiyouce.server.ContentServer;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {

	@After
	public void tearDown() {
		ContentServer.stop();
		Tencent.loginResult = "cancel";
		WeiboAuth.authResult = "cancel";
	}

	@Test
	public void refusedThirdPartyLoginTellsAndKeepsTheUserOut() {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		a.findViewById(R.id.cc_login_qq).performClick();
		// Idling the main looper runs whatever the click queued there, so the toast and any finish
		// have already happened when the assertions look at them.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertFalse(SharedPreferencesUtil.getInstance(a).getRegister());
	}

	/** Signs in with the platform's button over the program's main screen; the drawer's name after. */
	private static String signIn(int button) throws Exception {
		FunTestSupport.startServer();
		MainActivity main = (MainActivity) StartRunner.launch();
		final LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		a.findViewById(button).performClick();
		// Polls until the sign-in screen finishes, which it does only after the completed login's
		// work; 50 is FunTestSupport.await's limit.
		FunTestSupport.await(() -> a.isFinishing(), 50);
		// the main screen comes back once the sign-in screen closes
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		// Runs the work queued by onResume before the drawer's text is read; without it the old
		// name could still show.
		shadowOf(Looper.getMainLooper()).idle();
		// The drawer is the fragment in main_right_frame, and its user_name view holds the name
		// shown after sign-in.
		return ((TextView) main.getSupportFragmentManager().findFragmentById(R.id.main_right_frame).getView()
				.findViewById(R.id.user_name)).getText().toString();
	}

	@Test
	public void aQqSignInShowsTheUsersNicknameInTheDrawer() throws Exception {
		Tencent.loginResult = "complete";
		// The drawer must show exactly the nickname that the completed QQ login hands back.
		assertEquals(Tencent.nickname, signIn(R.id.cc_login_qq));
	}

	@Test
	public void aWeiboSignInShowsTheUsersNicknameInTheDrawer() throws Exception {
		WeiboAuth.authResult = "complete";
		assertEquals(WeiboAuth.screenName, signIn(R.id.cc_login_weibo));
	}
}
