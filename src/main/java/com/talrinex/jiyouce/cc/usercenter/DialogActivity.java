package com.talrinex.jiyouce.cc.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.MyApplication;
import com.talrinex.jiyouce.cc.RightFragmentTest;
import com.talrinex.jiyouce.cc.login.SharedPreferencesUtil;
import com.talrinex.jiyouce.cc.login.tencent.AccessTokenKeeperTX;
import com.talrinex.jiyouce.cc.login.weibo.AccessTokenKeeper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class DialogActivity extends Activity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cc_userinfo_dialog);
		 
	}

	/**
	 * Logout revokes the Sina authorization, closes the profile screen, wipes the stored login
	 * data and tokens, registers the device again, then closes this dialog.
	 */
	public void exitbutton1(View v) {
		RightFragmentTest.loadmore=true;
		//退出即取消授权
		deleteOauth();
		//清除缓存
		PersionalCenterActivity.instance.finish();
		SharedPreferencesUtil sharedPreferencesUtil=SharedPreferencesUtil.getInstance(this);
		sharedPreferencesUtil.clear(this);
		AccessTokenKeeperTX.clear(this);
		AccessTokenKeeper.clear(this);
		// clear() wiped all stored values, so the two guide flags are written back afterwards to
		// keep them set through logout.
		sharedPreferencesUtil.saveBoolean("guide", true);
		sharedPreferencesUtil.saveBoolean("guide2", true);
		// The device is registered again, as at start, so the next sign-in carries a real UserID.
		MyApplication.getInstance().getGuessFragment().initUserID(this);
		
		finish();
	}
	
	/**
	 * 删除授权 根据类型是否授权
	 */
	private void deleteOauth() {
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);

		// The listener ignores the result, so logout goes on without waiting for the revocation to
		// finish.
		mController.deleteOauth(DialogActivity.this, SHARE_MEDIA.SINA,
				new SocializeListeners.SocializeClientListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(int status, SocializeEntity entity) {

					}

				});
	}

	/**
	 * Only closes the dialog; nothing is cleared.
	 */
	public void exitbutton0(View v) {
		this.finish();
	}
	

}
