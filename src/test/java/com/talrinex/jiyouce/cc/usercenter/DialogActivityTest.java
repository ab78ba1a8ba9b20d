package com.talrinex.jiyouce.cc.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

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
	}

	@Test
	public void logoutClearsTheUser() throws Exception {
		// the program's start registers the device
		FunTestSupport.startServer();
		StartRunner.launch();
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtil user = SharedPreferencesUtil.getInstance(app);
		assertTrue(user.getUserid() > 0);
		user.saveBoolean("register", true);
		user.saveString("NickName", "小明");
		Oauth2AccessTokenTX token = new Oauth2AccessTokenTX();
		token.setUid("qq-1");
		AccessTokenKeeperTX.writeAccessToken(app, token);
		app.getSharedPreferences("com_weibo_sdk_android", 0).edit().putString("uid", "wb-1").commit();

		PersionalCenterActivity center = Robolectric.setupActivity(PersionalCenterActivity.class);
		assertEquals("小明", ((EditText) center.findViewById(R.id.user_name)).getText().toString());
		center.cancellationBT(null);
		Intent ask = shadowOf(center).getNextStartedActivity();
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
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.cc_login_qq).performClick();
		FunTestSupport.await(() -> login.isFinishing(), 50);
		Robolectric.setupActivity(PersionalCenterActivity.class).onSaveUserInfo(null);
		FunTestSupport.await(() -> ShadowToast.getTextOfLatestToast().startsWith("个人信息修改"), 50);
		assertEquals("个人信息修改成功！", ShadowToast.getTextOfLatestToast());
	}
}
