package com.talrinex.jiyouce;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;
import com.mozillaonline.providers.downloads.DownloadManager;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.adapter.DownloadCursorAdapter;
import com.talrinex.jiyouce.cc.login.GuideActivity;
import com.talrinex.jiyouce.cc.login.SharedPreferencesUtil;
import com.talrinex.jiyouce.view.swipelistview.SwipeListView;
import com.umeng.analytics.MobclickAgent;

/**
 * Download manager page (left menu): every visible download of the provider in a swipe list, each
 * row with its pause/continue/install/open button and delete/detail behind the swipe. The first
 * visit shows the "down" guide.
 */
public class DownloadActivity extends BaseActivity {
	SwipeListView listView;
	DownloadCursorAdapter adapter;
	Cursor mCursor;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_download;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Binds the rows again, so a game installed while away shows open.
		adapter.notifyDataSetChanged();
		MobclickAgent.onPageStart("DownloadActivity");
		MobclickAgent.onResume(this);
		DCChannelAgent.onResume(this);
		DCPage.onEntry("DownloadActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DownloadActivity");
		MobclickAgent.onPause(this);
		DCChannelAgent.onPause(this);
		DCPage.onExit("DownloadActivity");
	}

	@Override
	protected void setupView() {
		listView = (SwipeListView) findViewById(R.id.activity_download_listview);
		listView.setEmptyView(findViewById(R.id.activity_download_empty));
		findViewById(R.id.activity_download_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	protected void initializedData() {
		DownloadManager manager = new DownloadManager(getContentResolver(), getPackageName());
		manager.setAccessAllDownloads(false);
		// The adapter binds from the cursor it was given, so it keeps this one and lets the
		// two-argument CursorAdapter requery it when the provider changes.
		mCursor = manager.query(new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true));
		adapter = new DownloadCursorAdapter(this, mCursor, listView);
		listView.setAdapter(adapter);
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(this);
		if (!util.readBoolean("guide2")) {
			util.saveBoolean("guide2", true);
			Intent intent = new Intent(this, GuideActivity.class);
			intent.putExtra("Type", "down");
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}
}
