package com.talrinex.jiyouce.cc.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.login.SharedPreferencesUtil;
import com.talrinex.jiyouce.cc.login.tencent.AccessTokenKeeperTX;
import com.talrinex.jiyouce.cc.login.tencent.Oauth2AccessTokenTX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

	@Test
	public void logoutClearsTheUser() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtil user = SharedPreferencesUtil.getInstance(app);
		user.saveBoolean("register", true);
		user.saveString("NickName", "小明");
		user.saveInt("UserID", 5);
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
	}
}
