/*
 * Shows the games of one album. The album's ID, logo URL and title arrive in the launching intent;
 * the header shows the logo stretched to screen width and the title, and a grid lists the album's
 * games. After setup, onCreate queues a message to handler, which calls initData to send request
 * 1037 with the AlbumID. The JSON reply comes back to the same handler and replaces the grid's
 * items. A cursor over the download provider, plus a content observer registered while resumed,
 * makes the grid redraw whenever downloads change.
 */
package com.talrinex.jiyouce.cc.tag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.adapter.AlbumDetailAdapter;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.view.MyGridView;
import com.talrinex.jiyouce.vo.AlbumDetailVo;
import com.mozillaonline.providers.downloads.DownloadManager;
import com.mozillaonline.providers.downloads.Downloads;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDetailActivity extends FragmentActivity {
	private ImageLoaderUtil loader;
	private static final int WHAT_IN_BACKGOUND = 5;
	private static final int WHAT_IN_ALBUMGAME_COM = 6;
	private MyGridView myGridView;
	private AlbumDetailAdapter albumDetailAdapter;
	/**
	 * Refilled in place on every reply and handed to the adapter after each refill.
	 */
	public List<AlbumDetailVo> items;
	private ServerDao serverDao;
	/**
	 * Defaults to 0 when the intent carries no "AlbumID" extra; it is sent as the request's
	 * AlbumID.
	 */
	private int AlbumID;
	private String Logo;
	private String Title;
	/**
	 * Static, so one value is shared by all instances and can be set from outside. While it is
	 * true, initData sends a request on every call; while it is false, it sends one only while
	 * items is empty.
	 */
	public static boolean loadmore = true;
	private ImageView mLogo;
	private TextView mTitle;
	private ImageView actionbarBack;
	private TextView actionbarTitle;
	private DownloadManager mDownloadManager;
	private Cursor mCursor;
	/**
	 * Built by the field initializer so it exists before onCreate registers it on the cursor; the
	 * same instance is also registered with the content resolver while the activity is resumed.
	 */
	private MyContentObserver mContentObserver = new MyContentObserver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cc_album_activity);

		Intent intent = getIntent();
		this.AlbumID = intent.getIntExtra("AlbumID", 0);
		this.Logo = intent.getStringExtra("Logo");
		this.Title = intent.getStringExtra("Title");

		initView();
		this.items = new ArrayList<AlbumDetailVo>();
		this.serverDao = new ServerDao(this);
		// The request starts from handler on a later pass of the main looper, after onCreate has
		// returned.
		this.handler.sendEmptyMessage(WHAT_IN_BACKGOUND);
		mDownloadManager = new DownloadManager(getContentResolver(),
				getPackageName());
		mDownloadManager.setAccessAllDownloads(true);
		DownloadManager.Query baseQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true);

		// The cursor stays open until onDestroy, and the observer registered on it fires when the
		// rows behind this query change.
		mCursor = mDownloadManager.query(baseQuery);
		mCursor.registerContentObserver(mContentObserver);

	}

	@Override
	public void onResume() {
		super.onResume();
		if (mCursor != null) {
			try {
				// notifyForDescendants is true, so a change under any URI below
				// Downloads.CONTENT_URI reaches the observer; onPause undoes this registration.
				getContentResolver().registerContentObserver(
						Downloads.CONTENT_URI, true, mContentObserver);
			} catch (Exception e) {

			}
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talrinex.jiyouce.ROOT_INSTALL_COMPLETE");
		// Paired with unregisterReceiver in onPause. Unregistering a receiver that was never
		// registered throws, so the two calls must stay paired.
		registerReceiver(receiver, intentFilter);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCursor != null) {
			try {
				getContentResolver().unregisterContentObserver(mContentObserver);
			} catch (Exception e) {
			}
		}
		unregisterReceiver(receiver);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCursor != null) {
			// Releases the download query opened in onCreate.
			mCursor.close();
		}
	}

	/**
	 * Builds {"AlbumID": id} and asks the server for request 1037, with the reply delivered to
	 * handler as WHAT_IN_ALBUMGAME_COM. Both branches send the same request and differ only in
	 * when: with loadmore false, nothing is sent once items holds any game.
	 */
	private void initData() {
		if (loadmore) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("AlbumID", AlbumID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			serverDao.getData(1037, "", 0, jo, this.handler,
					WHAT_IN_ALBUMGAME_COM);
		} else {
			if (this.items.size() == 0) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("AlbumID", AlbumID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				serverDao.getData(1037, "", 0, jo, this.handler,
						WHAT_IN_ALBUMGAME_COM);
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_IN_BACKGOUND:
				initData();
				break;

			case WHAT_IN_ALBUMGAME_COM:

				JSONObject jo;
				try {
					// msg.obj is read as the reply's JSON text, shaped
					// {"data":{"GameList":[...]}}. Bad JSON or a missing key lands in the catch
					// and leaves items as they were.
					jo = new JSONObject((String) msg.obj);
					JSONArray list = jo.getJSONObject("data").getJSONArray(
							"GameList");
					int length = list.length();
					List<AlbumDetailVo> item = new ArrayList<AlbumDetailVo>();
					for (int i = 0; i < length; i++) {
						AlbumDetailVo detailVo = new AlbumDetailVo(list
								.getJSONObject(i));
						item.add(detailVo);
					}
					// Clearing before adding replaces the list, so a repeated reply shows its
					// games once, not twice.
					items.clear();
					items.addAll(item);
					albumDetailAdapter.setItems(items);
					albumDetailAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			default:
				break;
			}
		}
	};

	private void initView() {
		loader = new ImageLoaderUtil(this);
		mLogo = (ImageView) findViewById(R.id.album_img);
		mTitle = (TextView) findViewById(R.id.album_title);
		actionbarTitle = (TextView) findViewById(R.id.base_title);
		actionbarBack = (ImageView) findViewById(R.id.left_button);
		// Loads asynchronously. The header image is set only in onLoadingComplete, so on failure
		// or cancel mLogo keeps what the layout gives it.
		loader.loadImage(Logo, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Scales to the full screen width and the dimension's height without keeping the
				// aspect ratio. For example, a 400x300 logo on a 1080-pixel-wide screen with a
				// 180-pixel height becomes 1080x180.
				int h = (int) getResources().getDimension(
						R.dimen.cc_album_detail_pic_height);
				WindowManager wm = (WindowManager) AlbumDetailActivity.this
						.getSystemService(Context.WINDOW_SERVICE);
				int w = wm.getDefaultDisplay().getWidth();
				Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage, w, h,
						true);
				mLogo.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		actionbarTitle.setText(Title);
		myGridView = (MyGridView) findViewById(R.id.activity_album_list_gridview);
		// The adapter starts empty and receives its data later, from the handler's reply case.
		albumDetailAdapter = new AlbumDetailAdapter(this);
		myGridView.setAdapter(albumDetailAdapter);

		actionbarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, including the one from the action-bar back button, leaves with the
		// slide-to-right exit animation.
		overridePendingTransition(R.anim.translate_null, R.anim.translate_from_center_to_right);
	}

	private class MyContentObserver extends ContentObserver {

		public MyContentObserver() {
			// A Handler made here binds to the thread that builds the activity, so onChange runs
			// on that thread and may touch the adapter.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			try {
				if (mCursor != null) {
					// Redraws the rows so they reflect the new download state; the cursor is only
					// checked for null, not requeried.
					albumDetailAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}
	}

	BroadcastReceiver receiver = new MyBroadcastReciver();

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent
					.getAction()
					.equals("com.talrinex.jiyouce.ROOT_INSTALL_COMPLETE")) {
			}
		}
	}
}
