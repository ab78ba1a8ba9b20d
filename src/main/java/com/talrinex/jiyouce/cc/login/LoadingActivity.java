/*
 * Splash screen that fades the loading layout in over two seconds, starts data loading when the
 * fade begins and opens MainActivity when it ends. On a launch where "first_login" is not yet
 * saved, initData starts a chain through the handler. The collect list (request 1002) is saved to
 * "guess_collect_list", then the guess list (1019) is saved to "guesslist", then the menu request
 * (1009) marks first_login and calls autoLogin. autoLogin can therefore run both from the
 * animation end and from the end of the chain.
 */
package com.talrinex.jiyouce.cc.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.chinaMobile.MobileAgent;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.MainActivity;
import com.talrinex.jiyouce.cc.MyApplication;
import com.talrinex.jiyouce.cons.Constants;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.util.UploadPackageName;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity {
	private static final int WHAT_IN_FOUND_COM = 1;
	private static final int WHAT_IN_LOADING_FOUND = 4;
	private static final int WHAT_IN_LOADING_COLLECT_GAME = 5;
	private static final int WHAT_IN_LOADING_GUESS_GAME = 6;
	private static final int WHAT_IN_COLLECT_GAME_COM = 7;
	private static final int WHAT_IN_GUESS_GAME_COM = 8;
	private RelativeLayout layout;
	/**
	 * Stays 0 in this class, so the guess-list request always asks for 16 items.
	 */
	private int NCollectList = 0;
	private ServerDao serverDao;
	SharedPreferencesUtil mSharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off automatic activity tracking so that page statistics come only from the
		// onPageStart/onPageEnd calls in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		MobileAgent.init(LoadingActivity.this, "YOUR_MOBILE_AGENT_APP_ID",
				"YOUR_MOBILE_AGENT_CHANNEL_ID");
		// requestWindowFeature must be called before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.loading_activity);
		mSharedPreferences = SharedPreferencesUtil.getInstance(this);
		layout = (RelativeLayout) findViewById(R.id.loading);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(2000);
		layout.startAnimation(alphaAnimation);
		// The listener can be attached after startAnimation because the animation only begins on
		// the next drawn frame, after onCreate returns.
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				Constants.loadDownloader(LoadingActivity.this);
				initData();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				LoadingActivity.this.finish();
				autoLogin();
			}
		});
	}

	/**
	 * ServerDao.getData receives this handler and a completion code. Each completion code saves
	 * the payload from msg.obj and sends the next request code, so the steps run one at a time on
	 * the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// first_login is saved only after the whole chain succeeds, so an interrupted chain
			// runs again on the next launch.
			case WHAT_IN_FOUND_COM: 
				// 入口
				// 首次登录
				mSharedPreferences.saveBoolean("first_login", true);
				autoLogin();
				break;
			case WHAT_IN_LOADING_FOUND:
				getMenuData();
				break;
			case WHAT_IN_LOADING_COLLECT_GAME:
				getCollectListData();
				break;
			case WHAT_IN_LOADING_GUESS_GAME:
				getGameListDate();
				break;
			case WHAT_IN_COLLECT_GAME_COM:
				Constants.saveFile(msg.obj.toString(),
						LoadingActivity.this, "guess_collect_list");
				handler.sendEmptyMessage(WHAT_IN_LOADING_GUESS_GAME);
				break;
			case WHAT_IN_GUESS_GAME_COM:
				Constants.saveFile(msg.obj.toString(),
						LoadingActivity.this, "guesslist");
				handler.sendEmptyMessage(WHAT_IN_LOADING_FOUND);
				break;
			// On 404 the chain stops, the handler field is cleared and MainActivity opens without
			// first_login being saved.
			case 404:
				handler = null;
				autoLogin();
				break;
			}
		};
	};

	public void initData() {
		serverDao = new ServerDao(this);
		// 上传packagename
		new UploadPackageName(serverDao);
		// 注册设备：回复由 MyApplication 的 MainFragment 存下 UserID
		if (!mSharedPreferences.getRegister()) {
			MyApplication.getInstance().getGuessFragment().initUserID(this);
		}
		// The download chain runs only on launches where first_login was never saved, including
		// after SharedPreferencesUtil.clear wipes it.
		if (!mSharedPreferences.readBoolean("first_login")) {
			handler.sendEmptyMessage(WHAT_IN_LOADING_COLLECT_GAME);
		}
	}

	/***
	 * 自动登录
	 */
	public void autoLogin() {
		// FLAG_ACTIVITY_SINGLE_TOP reuses MainActivity if it is already on top of the task, which
		// matters because this method can be reached twice.
		finish();
		Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.cc_slide_in_right,
				R.anim.cc_slide_in_left);
	}

	/** 获取为你推荐的数据 */
	private void getGameListDate() {
		JSONObject data = new JSONObject();
		try {
			// With NCollectList at 0 this sends PageSize 16 - 0 = 16.
			data.put("PageSize", 16 - NCollectList);
			data.put("PageIndex", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		serverDao.getData(1019, "", 0, data, handler,
				WHAT_IN_GUESS_GAME_COM, false);
	}

	private void getCollectListData() {
		JSONObject data = new JSONObject();
		try {
			data.put("CollectCount", 0);
			data.put("CollectGameCount", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		serverDao.getData(1002, "", 0, data, handler,
				WHAT_IN_COLLECT_GAME_COM, false);
	}

	private void getMenuData() {
		// 获取热接口
		JSONObject data = new JSONObject();
		try {
			data.put("PageSize", 3);
			data.put("PageIndex", 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		serverDao.getData(1009, "", 0, data, handler,
				WHAT_IN_FOUND_COM, false);
	}

	// 对应onResume方法。
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoadingActivity"); // 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);

	}

	// onCreate方法之后。
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoadingActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onStart() {
		super.onStart();
	}
}
