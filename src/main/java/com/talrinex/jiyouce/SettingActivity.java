/*
 * Handles the settings screen. Four switches mirror the boolean preferences push, screenshot, root
 * and install, and each toggle is committed at once. The recommend entry asks the server for share
 * text and an image; `mHandler` case 5 then opens a share panel through UmengSharedUtil.
 * `onActivityResult` forwards login results from that panel to the matching Umeng SSO handler.
 * Help, about and update each open their own screen. `initializedData` uses the switches that
 * `setupView` looks up, so `setupView` must run first.
 */
package com.talrinex.jiyouce;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.util.UmengSharedUtil;
import com.talrinex.jiyouce.view.MySwitch;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
	TextView recommend;
	TextView help;
	TextView about;
	TextView update;
	TextView changeCode;
	MySwitch push;
	MySwitch screenshot;
	MySwitch root;
	MySwitch install;
	/**
	 * Set only when a share reply arrives in mHandler; until then it stays null, and
	 * onActivityResult ignores results.
	 */
	UmengSharedUtil sharedUtil;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SettingActivity"); // 统计页面
		MobclickAgent.onResume(this);
		DCChannelAgent.onResume(this);
		DCPage.onEntry("SettingActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingActivity");
		MobclickAgent.onPause(this);
		DCChannelAgent.onPause(this);
		DCPage.onExit("SettingActivity");
	}

	@Override
	protected void setupView() {
		recommend = (TextView) findViewById(R.id.activity_setting_recommend);
		push = (MySwitch) findViewById(R.id.activity_setting_switch_push);
		screenshot = (MySwitch) findViewById(R.id.activity_setting_switch_screenshot);
		root = (MySwitch) findViewById(R.id.activity_setting_switch_root);
		install = (MySwitch) findViewById(R.id.activity_setting_switch_install);
		changeCode = (TextView) findViewById(R.id.activity_setting_changecode);
		help = (TextView) findViewById(R.id.activity_setting_help);
		about = (TextView) findViewById(R.id.activity_setting_about);
		update = (TextView) findViewById(R.id.activity_setting_checkupdate);
		findViewById(R.id.activity_setting_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	protected void initializedData() {
		// Each switch defaults to on when its key has never been saved, so all four show checked
		// on a fresh install.
		push.setChecked(sharedPrefs.getBoolean("push", true));
		screenshot.setChecked(sharedPrefs.getBoolean("screenshot", true));
		root.setChecked(sharedPrefs.getBoolean("root", true));
		install.setChecked(sharedPrefs.getBoolean("install", true));
		push.setOnChangedListener(new MySwitch.OnChangedListener() {
			@Override
			public void OnChanged(MySwitch wiperSwitch, boolean checkState) {
				// commit writes synchronously, so the new value is on disk before the callback
				// returns; the other three switches follow the same pattern with their own keys.
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putBoolean("push", checkState);
				editor.commit();
			}
		});
		screenshot.setOnChangedListener(new MySwitch.OnChangedListener() {
			@Override
			public void OnChanged(MySwitch wiperSwitch, boolean checkState) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putBoolean("screenshot", checkState);
				editor.commit();
			}
		});
		root.setOnChangedListener(new MySwitch.OnChangedListener() {
			@Override
			public void OnChanged(MySwitch wiperSwitch, boolean checkState) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putBoolean("root", checkState);
				editor.commit();
			}
		});
		install.setOnChangedListener(new MySwitch.OnChangedListener() {
			@Override
			public void OnChanged(MySwitch wiperSwitch, boolean checkState) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putBoolean("install", checkState);
				editor.commit();
			}
		});

		recommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends Type 0 and HaveImage true. The reply is handled by case 5 of mHandler,
				// matching the trailing 5 passed to getData.
				JSONObject data = new JSONObject();
				try {
					data.put("Type", 0);
					data.put("HaveImage", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				serverDao.getData(1011, "", 0,
						data, mHandler, 5);
			}
		});

		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						HelpActivity.class);
				startActivity(intent);
			}
		});

		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						AboutActivity.class);
				startActivity(intent);
			}
		});

		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						UpdateActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread and can open the
	 * share panel directly.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				try {
					// Expects data.Content and data.ImageUrl as strings. If either is missing,
					// getString throws, the catch logs it, and no share panel opens.
					JSONObject regjson = new JSONObject((String) msg.obj);
					JSONObject data = regjson.getJSONObject("data");
					String content = data.getString("Content");
					String imageUrl = data.getString("ImageUrl");
					// A new helper is made for each reply and kept in the field, so
					// onActivityResult reaches the one that opened the latest panel.
					sharedUtil = new UmengSharedUtil(SettingActivity.this);
					sharedUtil.openShared(content, imageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}

		}

	};

	// 分享界面返回处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that arrive before any share has been opened are ignored.
		if (sharedUtil == null)
			return;
		// Looks up the SSO handler registered for this request code. A null result means the reply
		// belongs to no share platform and is dropped.
		UMSsoHandler ssoHandler = sharedUtil.getUMS().getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
