/*
 * Shows a static user agreement screen. The layout supplies the text, the back control finishes
 * the activity, and page entry and exit are reported to both analytics SDKs on resume and pause.
 * No data is loaded.
 */
package com.talrinex.jiyouce;

import android.view.View;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
import com.umeng.analytics.MobclickAgent;

public class UserAgreementActivity  extends BaseActivity{

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserAgreementActivity"); 
		MobclickAgent.onResume(this);
		DCChannelAgent.onResume(this);
		DCPage.onEntry("UserAgreementActivity");
	}
	@Override
	public void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart in onResume so the analytics SDK
		// can pair the start and end of the visit.
		MobclickAgent.onPageEnd("UserAgreementActivity");
		MobclickAgent.onPause(this);
		DCChannelAgent.onPause(this);
		DCPage.onExit("UserAgreementActivity");
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_agreement;
	}

	@Override
	protected void setupView() {
		findViewById(R.id.activity_user_agreement_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	@Override
	protected void initializedData() {
		
	}
}
