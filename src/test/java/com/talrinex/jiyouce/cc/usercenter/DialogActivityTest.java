/*
 * Tests logging out through the personal centre's confirmation dialog, and then switching between
 * a QQ and a Weibo account on one device. Launching the program through StartRunner with the
 * server running registers the device and gives it a positive user id. The test then marks the
 * user as registered with a nickname and stores a QQ token and a Weibo uid. Confirming in
 * DialogActivity must finish both screens and clear the register flag, the user id, the QQ uid and
 * the Weibo preferences. signInAndSave and logOut repeat that flow with both SDKs set to complete,
 * and @After resets them and stops the server.
 */
package com.talrinex.jiyouce.cc.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.StartRunner;
import com.talrinex.jiyouce.cc.login.LoginActivity;
import com.talrinex.jiyouce.cc.login.SharedPreferencesUtil;
import com.talrinex.jiyouce.cc.login.tencent.AccessTokenKeeperTX;
import com.talrinex.jiyouce.cc.login.tencent.Oauth2AccessTokenTX;
import com.talrinex.jiyouce.fungames.FunTestSupport;
import com.talrinex.jiyouce.server.ContentServer;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogActivityTest {

	@After
	public void stopServer() {
		ContentServer.stop();
		Tencent.loginResult = "cancel";
		WeiboAuth.authResult = "cancel";
	}

	@Test
	public void logoutClearsTheUser() throws Exception {
		// the program's start registers the device
		FunTestSupport.startServer();
		StartRunner.launch();
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtil user = SharedPreferencesUtil.getInstance(app);
		// A positive id shows that the launch registered the device.
		assertTrue(user.getUserid() > 0);
		user.saveBoolean("register", true);
		user.saveString("NickName", "小明");
		Oauth2AccessTokenTX token = new Oauth2AccessTokenTX();
		token.setUid("qq-1");
		AccessTokenKeeperTX.writeAccessToken(app, token);
		// The Weibo uid is written straight into the com_weibo_sdk_android preferences, which
		// logout must leave empty.
		app.getSharedPreferences("com_weibo_sdk_android", 0).edit().putString("uid", "wb-1").commit();

		PersionalCenterActivity center = Robolectric.setupActivity(PersionalCenterActivity.class);
		assertEquals("小明", ((EditText) center.findViewById(R.id.user_name)).getText().toString());
		// The click handlers are called directly with a null view, without going through the
		// layout's buttons.
		center.cancellationBT(null);
		Intent ask = shadowOf(center).getNextStartedActivity();
		// The dialog is built from the intent the centre started, and confirming in it must also
		// finish the centre.
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
		dialog.exitbutton1(null);

		assertTrue(center.isFinishing());
		assertTrue(dialog.isFinishing());
		assertFalse(user.getRegister());
		assertEquals(0, user.getUserid());
		assertEquals("", AccessTokenKeeperTX.readAccessToken(app).getUid());
		assertTrue(app.getSharedPreferences("com_weibo_sdk_android", 0).getAll().isEmpty());
		assertTrue(user.readBoolean("guide2"));

		// the device is registered again, so a new QQ sign-in's profile saves
		FunTestSupport.await(() -> user.getUserid() > 0, 50);
		Tencent.loginResult = "complete";
		WeiboAuth.authResult = "complete";
		signInAndSave(R.id.cc_login_qq, "小红");
		// a Weibo account takes its turn on the device; then each finds its own profile again
		logOut(user);
		signInAndSave(R.id.cc_login_weibo, "小刚");
		logOut(user);
		// With a null name nothing is saved; the name returned is the one the centre loads for
		// this account, which is the name saved at its earlier sign-in.
		assertEquals("小红", signInAndSave(R.id.cc_login_qq, null));
		logOut(user);
		assertEquals("小刚", signInAndSave(R.id.cc_login_weibo, null));
	}

	/** Signs in with the platform's button; saves the profile under name, if given. The name shown. */
	private static String signInAndSave(int button, String name) throws Exception {
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(button).performClick();
		FunTestSupport.await(() -> login.isFinishing(), 50);
		PersionalCenterActivity center = Robolectric.setupActivity(PersionalCenterActivity.class);
		EditText shown = (EditText) center.findViewById(R.id.user_name);
		if (name != null) {
			shown.setText(name);
			center.onSaveUserInfo(null);
			// Waits for any toast with this prefix, then requires the full success text, so a
			// different ending fails the assertion instead of the wait.
			FunTestSupport.await(() -> ShadowToast.getTextOfLatestToast().startsWith("个人信息修改"), 50);
			assertEquals("个人信息修改成功！", ShadowToast.getTextOfLatestToast());
		}
		return shown.getText().toString();
	}

	private static void logOut(SharedPreferencesUtil user) throws Exception {
		PersionalCenterActivity center = Robolectric.setupActivity(PersionalCenterActivity.class);
		center.cancellationBT(null);
		Robolectric.buildActivity(DialogActivity.class, shadowOf(center).getNextStartedActivity()).setup().get()
				.exitbutton1(null);
		// Logout sets the user id to 0 and the device then registers again; waiting for a positive
		// id keeps the next sign-in from starting before that.
		FunTestSupport.await(() -> user.getUserid() > 0, 50);
	}
}
