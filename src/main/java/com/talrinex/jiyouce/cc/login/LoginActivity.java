/*
 * Signs in through QQ or Sina Weibo and keeps the resulting account in the user preferences. A
 * button picks the platform and bind starts its authorisation, and onActivityResult hands the
 * platform's result back to it. onAccount then loads the profile on a worker thread, and from
 * there the handler drives each step on the main thread. MSG_LOADED leads to lookUp (request
 * 1026), an unknown user leads to registerUser (request 1024), and a found or newly registered
 * user leads to loggedIn, which closes the screen. A 404 message or an unreadable reply shows the
 * retry toast and stops the flow.
 */
package com.talrinex.jiyouce.cc.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.share.core.third.AccountListener;
import com.share.core.third.QQLoginPlatform;
import com.share.core.third.ShareProvider;
import com.share.core.third.SinaLoginPlatform;
import com.share.core.third.ThirdPartyAccount;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.BaseActivity;
import com.talrinex.jiyouce.cc.login.tencent.AccessTokenKeeperTX;
import com.talrinex.jiyouce.cc.login.tencent.Oauth2AccessTokenTX;
import com.talrinex.jiyouce.cc.login.tencent.TencentConstants;
import com.talrinex.jiyouce.cc.login.tencent.UserInfoTX;

import org.json.JSONObject;

/**
 * QQ / Sina Weibo sign-in. The chosen platform authorises the user and gives the profile; the
 * account is looked up on the server by its open id (1026) and registered (1024) when unknown,
 * then kept in the user preferences as the drawer's SDK login does.
 */
public class LoginActivity extends BaseActivity implements AccountListener {
	/**
	 * These are the handler's message codes, and 4 and 7 are also passed to serverDao as the reply
	 * codes for the lookup and register requests.
	 */
	private static final int MSG_USERINFO = 4;
	private static final int MSG_LOADED = 5;
	private static final int MSG_REGISTER = 7;
	private static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";

	/**
	 * Holds the last platform chosen, and onActivityResult forwards results to it; bind sets it
	 * before the platform's own screen opens.
	 */
	ShareProvider platform;
	ThirdPartyAccount account;
	SharedPreferencesUtil sharedPreferencesUtil;

	@Override
	protected int getLayoutId() {
		return R.layout.cc_login_activity;
	}

	@Override
	protected void setupView() {
		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
		findViewById(R.id.cc_login_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.cc_login_qq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bind(new QQLoginPlatform(TencentConstants.APP_ID, 1));
			}
		});
		findViewById(R.id.cc_login_weibo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bind(new SinaLoginPlatform(SINA_APP_KEY, 2));
			}
		});
	}

	@Override
	protected void initializedData() {
	}

	private void bind(ShareProvider provider) {
		platform = provider;
		platform.bind(this, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (platform != null) {
			platform.onResult(requestCode, resultCode, data);
		}
	}

	/** The platform's profile (nickname, picture) is loaded first, off the main thread. */
	@Override
	public void onAccount(ThirdPartyAccount acc) {
		account = acc;
		new Thread() {
			@Override
			public void run() {
				try {
					// A failed load is only printed, so MSG_LOADED is sent either way and the
					// lookup goes on with whatever profile fields the account holds.
					platform.load(account, LoginActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sending through the handler moves lookUp onto the main thread, where the handler
				// was created with the activity.
				handler.sendEmptyMessage(MSG_LOADED);
			}
		}.start();
	}

	private void lookUp() {
		ThirdPartyAccount acc = account;
		// Platform 1 is the number passed to QQLoginPlatform in setupView, so only QQ sign-ins
		// write the Tencent token and profile.
		if (acc.platform == 1) {
			Oauth2AccessTokenTX token = new Oauth2AccessTokenTX();
			token.setUid(acc.openId);
			token.setToken(acc.accessToken);
			// The token keeps its remaining lifetime in seconds rather than an end time: an
			// expiresAt 7,200,000 ms after now gives 7200.
			token.setExpiresTime((acc.expiresAt - System.currentTimeMillis()) / 1000L);
			AccessTokenKeeperTX.writeAccessToken(this, token);
			UserInfoTX info = new UserInfoTX();
			info.setNickname(acc.nickname);
			info.setPicUrl(acc.avatarUrl);
			AccessTokenKeeperTX.writeUserInfo(this, info);
		}
		JSONObject json = new JSONObject();
		try {
			json.put("OpenID", acc.openId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply comes back as MSG_USERINFO and is handled by the IsExistUser branch of the
		// handler.
		serverDao.getData(1026, "", 0, json, handler, MSG_USERINFO);
	}

	@Override
	public void onFailure(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private void registerUser() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("OpenID", account.openId);
			obj.put("NickName", account.nickname);
			obj.put("Gender", "n");
			obj.put("Avatar", account.avatarUrl == null ? "" : account.avatarUrl);
			obj.put("UserID", sharedPreferencesUtil.getUserid() + "");
			obj.put("Source", account.platform);
			obj.put("Birthday", "0001-01-01T00:00:00");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These fields are written before the server answers, so they are already stored whatever
		// the registration reply turns out to be.
		sharedPreferencesUtil.saveString("OpenID", account.openId);
		sharedPreferencesUtil.saveString("NickName", account.nickname);
		sharedPreferencesUtil.saveString("Gender", "n");
		sharedPreferencesUtil.saveString("Avatar", account.avatarUrl);
		sharedPreferencesUtil.saveInt("Source", account.platform);
		serverDao.getData(1024, "", 0, obj, handler, MSG_REGISTER);
	}

	private void loggedIn() {
		// Both flags are set only after a lookup that found the user or after a registration reply
		// was read.
		sharedPreferencesUtil.saveBoolean("register", true);
		sharedPreferencesUtil.saveBoolean("auto_login", true);
		Toast.makeText(this, "登录成功", Toast.LENGTH_LONG).show();
		finish();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOADED) {
				lookUp();
				return;
			}
			// A 404 message ends the attempt with the retry toast before any reply is parsed.
			if (msg.what == 404) {
				Toast.makeText(LoginActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// Each reply is read from its "data" object, and a missing key or a non-string obj
				// lands in the catch, which shows the same toast.
				JSONObject data = new JSONObject((String) msg.obj).getJSONObject("data");
				if (msg.what == MSG_REGISTER) {
					sharedPreferencesUtil.saveInt("Status", data.getInt("Status"));
					loggedIn();
				} else if (!data.getBoolean("IsExistUser")) {
					registerUser();
				} else {
					for (String key : new String[] { "OpenID", "NickName", "Gender", "Avatar", "Birthday" }) {
						sharedPreferencesUtil.saveString(key, data.getString(key));
					}
					sharedPreferencesUtil.saveInt("UserID", data.getInt("UserID"));
					sharedPreferencesUtil.saveInt("Source", data.getInt("Source"));
					loggedIn();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(LoginActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
