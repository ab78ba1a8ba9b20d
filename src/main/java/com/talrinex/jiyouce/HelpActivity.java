/*
 * Help screen that closes either from its back button or when the user swipes right across the
 * main area. onResume and onPause report page entry and exit to both analytics agents.
 */
package com.talrinex.jiyouce;

import android.view.MotionEvent;
import android.view.View;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
import com.umeng.analytics.MobclickAgent;

public class HelpActivity extends BaseActivity implements View.OnTouchListener {
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HelpActivity"); // 统计页面
		MobclickAgent.onResume(this);
		DCChannelAgent.onResume(this);
		DCPage.onEntry("HelpActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HelpActivity"); // 统计页面
		MobclickAgent.onPause(this);
		DCChannelAgent.onPause(this);
		DCPage.onExit("HelpActivity");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_help;
	}

	@Override
	protected void setupView() {

		View btnBack = findViewById(R.id.activity_help_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Attaches the swipe handler below to the main content area.
		findViewById(R.id.activity_help_mainly).setOnTouchListener(this);
	}

	@Override
	protected void initializedData() {

	}

	// 按下时的横坐标，用于判断右滑返回
	private float startX = 0;

	/**
	 * Returning true consumes every event, which keeps the up event coming after a down; pressing
	 * at x 100 and lifting at 350 gives an offset of 250, more than 200, so the screen closes.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getRawX();
			break;
		case MotionEvent.ACTION_UP:
			float offsetX = event.getRawX() - startX;
			if (offsetX > 200)
				finish();
			break;
		}
		return true;
	}
}
