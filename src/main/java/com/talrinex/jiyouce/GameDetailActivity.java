/*
 * Shows one game's details by id: it loads the game from the server, fills the header, hosts a
 * four-page pager with a sliding tab indicator, and runs one download button whose label and click
 * action follow a numeric state. setupView builds the views and fragments and reads GAMEID from
 * the intent. initializedData creates the DownloadManager and calls loading(), which posts that
 * GameId, so setupView must run first. The server reply reaches mHandler, which builds gameVo and
 * calls initProgressBar. initProgressBar queries the download whose id sits in Constants.download
 * and rebinds the button; the content observer, the broadcast receiver and onResume re-run it.
 */
package com.talrinex.jiyouce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;
import com.dataeye.channel.DCResource;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cons.Constants;
import com.talrinex.jiyouce.util.CheckNetState;
import com.talrinex.jiyouce.util.CustomeDialog;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.util.UmengSharedUtil;
import com.talrinex.jiyouce.vo.GameVo;
import com.mozillaonline.providers.downloads.DownloadManager;
import com.mozillaonline.providers.downloads.Downloads;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameDetailActivity extends BaseActivity {

	/**
	 * Replaced in setupView by the intent extra GAMEID, which falls back to 0 when the extra is
	 * missing.
	 */
	int GameId = 1001;
	Context context;
	ViewPager viewPager;
	ViewGroup parentView;
	TextView tx_title, tx_share, tx_name, tx_packageSize;
	ImageView cursor, iv_icon;
	TextView tx_screenshot, tx_detail, tx_publicPraise, tx_relevant;
	RatingBar ratingBar;
	List<Fragment> fragmentList;
	/**
	 * offset is the indicator's left margin in pixels inside one tab slot, bmpW is the indicator
	 * bitmap's width, and currIndex is the page currently selected.
	 */
	int offset = 0, currIndex = 0, bmpW;
	ImageLoaderUtil loader;
	GamePublicPraiseFragment publicPraise;
	GameVo gameVo;
	/**
	 * Registered in setupView and unregistered in onDestroy, so those two must stay paired.
	 */
	BroadcastReceiver receiver = new MyBroadcastReciver();
	/**
	 * Stays null until the user taps share; onActivityResult returns early while it is null.
	 */
	UmengSharedUtil sharedUtil;
	// 下载状态
	int state;
	// 下载进度条
	ProgressBar progressBar;
	TextView progressText;
	// 下载服务
	private DownloadManager mDownloadManager;
	// 下载相关标记
	private int mTotalBytesColumnId;
	/**
	 * Column indexes are looked up once, when mCursor is created, and reused for every later read,
	 * so they are valid only for that cursor.
	 */
	private int mCurrentBytesColumnId;
	private int mMediaTypeColumnId;
	private int mLocalUriColumnId;
	/**
	 * Registered on the downloads provider in onResume and on mCursor; each change re-runs
	 * initProgressBar.
	 */
	private MyContentObserver mContentObserver = new MyContentObserver();
	/**
	 * Null until initProgressBar sees a non-zero state; the lifecycle methods check it before
	 * observing or closing.
	 */
	private Cursor mCursor; // the cursor of the current download


	@Override
	public void onResume() {
		super.onResume();
		// Observing starts only once a download cursor exists, pairing with the unregister in
		// onPause; initProgressBar then catches up on changes made while paused, and any exception
		// is swallowed.
		if (mCursor != null) {
			try {
				getContentResolver().registerContentObserver(Downloads.CONTENT_URI, true, mContentObserver);
				initProgressBar();
			} catch (Exception e) {

			}
		}
		// Page analytics; each onResume call here is matched by the onPause call in onPause.
		MobclickAgent.onResume(this);
		DCChannelAgent.onResume(this);
		DCPage.onEntry("GameDetailActivity");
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
		MobclickAgent.onPause(this);
		DCChannelAgent.onPause(this);
		DCPage.onExit("GameDetailActivity");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cursor is closed only if one was created, but the receiver is unregistered every
		// time because setupView always registers it.
		if (mCursor != null)
			mCursor.close();
		unregisterReceiver(receiver);
	}

	private class MyContentObserver extends ContentObserver {
		public MyContentObserver() {
			// The Handler binds to the thread that builds the activity's fields, so onChange runs
			// there and initProgressBar can touch views.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			initProgressBar();
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// An install finishing re-runs initProgressBar so the button can move on to its next
			// state; a comment finishing reloads the reviews page.
			if (action.equals("com.talrinex.jiyouce.ROOT_INSTALL_COMPLETE")) {
				if (mCursor != null)
					initProgressBar();
			}
			if (action.equals("com.talrinex.jiyouce.ROOT_COMMENT_COMPLETE")) {
				if (publicPraise != null)
					publicPraise.reflash();
			}

		}
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void setupView() {
		// The receiver listens for exactly the two actions that onReceive checks.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talrinex.jiyouce.ROOT_INSTALL_COMPLETE");
		intentFilter.addAction("com.talrinex.jiyouce.ROOT_COMMENT_COMPLETE");
		registerReceiver(receiver, intentFilter);
		context = this;
		loader = new ImageLoaderUtil(this);
		cursor = (ImageView) findViewById(R.id.activity_game_detail_viewpager_cursor);
		tx_title = (TextView) findViewById(R.id.activity_game_detail_title);

		tx_name = (TextView) findViewById(R.id.activity_game_detail_name);
		iv_icon = (ImageView) findViewById(R.id.activity_game_detail_icon);
		ratingBar = (RatingBar) findViewById(R.id.activity_game_detail_score);
		tx_packageSize = (TextView) findViewById(R.id.activity_game_detail_packagesize);

		tx_screenshot = (TextView) findViewById(R.id.activity_game_detail_screenshot);
		tx_detail = (TextView) findViewById(R.id.activity_game_detail_detail);
		tx_publicPraise = (TextView) findViewById(R.id.activity_game_detail_public_praise);
		tx_relevant = (TextView) findViewById(R.id.activity_game_detail_relevant);

		tx_share = (TextView) findViewById(R.id.activity_game_detail_share);
		progressBar = (ProgressBar) findViewById(R.id.activity_game_detail_progressbar);
		progressText = (TextView) findViewById(R.id.activity_game_detail_progressbar_text);


		// 返回按钮
		findViewById(R.id.activity_game_detail_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.activity_game_detail_viewpager);
		fragmentList = new ArrayList<Fragment>();
		// All four fragments share one Bundle holding GAMEID; their order in fragmentList is the
		// page index that the tab clicks (0 to 3) and the highlight switch rely on.
		GameScreenshotFragment fg1 = new GameScreenshotFragment();
		GameDetailFragment fg2 = new GameDetailFragment();
		publicPraise = new GamePublicPraiseFragment();
		GameRelevantFragment fg4 = new GameRelevantFragment();

		Bundle bundle = new Bundle();
		GameId = getIntent().getIntExtra("GAMEID", 0);
		bundle.putInt("GAMEID", GameId);
		fg1.setImageLoader(loader);
		fg1.setArguments(bundle);
		fg2.setArguments(bundle);
		publicPraise.setArguments(bundle);
		fg4.setArguments(bundle);

		fragmentList.add(fg1);
		fragmentList.add(fg2);
		fragmentList.add(publicPraise);
		fragmentList.add(fg4);
		// Must run before MyOnPageChangeListener is built, because that listener computes its step
		// from offset and bmpW when it is constructed.
		initCursor();
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragmentList));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// 初始化全部
		viewPager.setOffscreenPageLimit(4);
		tx_screenshot.setOnClickListener(new MyOnClickListener(0));
		tx_detail.setOnClickListener(new MyOnClickListener(1));
		tx_publicPraise.setOnClickListener(new MyOnClickListener(2));
		tx_relevant.setOnClickListener(new MyOnClickListener(3));
		// Highlights the first tab to match the pager's starting page 0.
		tx_screenshot.setTextColor(getResources().getColor(R.color.text_red));

		tx_share.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Share does nothing until the server reply has filled gameVo; sharing errors are
				// swallowed.
				if (gameVo != null) {
					sharedUtil = new UmengSharedUtil(GameDetailActivity.this);
					String desc = gameVo.getIntroduce();
					try {
						sharedUtil.openShared(gameVo.getGameName() + "：" + desc, gameVo.getGameLogo());
					} catch (Exception e) {
					}

				}
			}
		});
		// The loading view is laid over the pager's parent; mHandler removes it on success and
		// swaps it for a retry panel on failure.
		parentView = (ViewGroup) viewPager.getParent();
		initLoadingView();
		parentView.addView(loadingView);
		AnimationDrawable mDrawable = (AnimationDrawable) loadingView.findViewById(R.id.loading_view_loading).getBackground();
		mDrawable.start();


	}

	@Override
	protected void initializedData() {
		// 初始化下载相关
		mDownloadManager = new DownloadManager(getContentResolver(), getPackageName());
		mDownloadManager.setAccessAllDownloads(true);
		DCChannelAgent.setDebugMode(true);
		// Starts the detail request; its reply is handled in mHandler.
		loading();
	}

	/**
	 * Rebuilds the download button from the current state: it lazily creates the download cursor,
	 * refreshes the progress bar from that cursor's first row, then sets the label and click
	 * action for states 0 to 5; any exception leaves the button as it was.
	 */
	private void initProgressBar() {
		GameVo vo = gameVo;
		try {
			if (vo != null) {

				// The state is looked up by the game id as a string, the same key used in
				// Constants.download.
				state = Constants.getGameState(gameVo.getGameID() + "", getApplicationContext());
				if (state != 0) {
					// The cursor is created only once per activity and reused afterwards; it is
					// filtered by the download id that was stored when the download was enqueued.
					if (mCursor == null) {
						DownloadManager.Query baseQuery = new DownloadManager.Query().setFilterById(Constants.download.get(gameVo
								.getGameID() + ""));
						mCursor = mDownloadManager.query(baseQuery);
						// 下载相关索引列
						if (mCursor != null) {
							startManagingCursor(mCursor);
							mTotalBytesColumnId = mCursor.getColumnIndexOrThrow("total_size");
							mCurrentBytesColumnId = mCursor.getColumnIndexOrThrow("bytes_so_far");
							mMediaTypeColumnId = mCursor.getColumnIndexOrThrow("media_type");
							mLocalUriColumnId = mCursor.getColumnIndexOrThrow("local_uri");
						}

						mCursor.registerContentObserver(mContentObserver);
					}
				}

				// 更新进度条
				if (state != 0) {

					// Requery reloads the row before reading it; with 500,000 of 2,000,000 bytes
					// the bar is set to 25.
					mCursor.requery();
					if (mCursor.moveToFirst()) {
						long totalBytes = mCursor.getLong(mTotalBytesColumnId);
						long currentBytes = mCursor.getLong(mCurrentBytesColumnId);
						progressBar.setProgress(getProgressValue(totalBytes, currentBytes));
					}

				}

				// 根据不同状态来改变按钮功能
				View.OnClickListener listener = null;
				// State 0 offers a download, 1 and 5 resume or restart through the network check,
				// 2 installs, 3 opens the game, and 4 shows a percentage and pauses.
				switch (state) {
				case 0:
					// With no download yet, the bar is drawn full so it looks like a plain button.
					progressBar.setMax(100);
					progressBar.setProgress(100);
					progressText.setText(getResources().getString(R.string.download));
					listener = new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// 检测网络，如果非wifi则弹出提示框
							if (CheckNetState.getAPNType(context) != 1) {
								CustomeDialog dialog = new CustomeDialog(GameDetailActivity.this);
								dialog.showDialog(new CustomeDialog.ButtonCallBack() {
									@Override
									public void ready() {
										String strUri = gameVo.getDownloadUrl();
										Uri srcUri = Uri.parse(strUri);
										DownloadManager.Request request = new DownloadManager.Request(srcUri);
										// The file name comes from the game name, passed through
										// apkFileName.
										request.setDestinationInExternalPublicDir(Constants.SD_PATH, apkFileName(gameVo.getGameName()));
										request.setShowRunningNotification(false);
										request.setTitle(gameVo.getGameName());
										// The description holds the id, package name and logo
										// joined by spaces; state 3 splits it and takes item 1 as
										// the package name.
										request.setDescription(gameVo.getGameID() + " " + gameVo.getPackageName() + " "
												+ gameVo.getGameLogo());
										// The returned id is kept in Constants.download under the
										// game id so that later resume, pause, restart and query
										// calls can find the download.
										long id = mDownloadManager.enqueue(request);
										Constants.download.put(gameVo.getGameID() + "", id);
										// 友盟计算下载次数
										Constants.umengGameCount(getApplicationContext(), gameVo.getGameID() + "", gameVo
												.getGameName(), gameVo.getPackageName(), "gameStartDownload");
										// DataEye 下载统计
										DCResource.onDownloadFromResourceLocation(gameVo.getGameID()+"",gameVo.getGameName());
										// Re-running the method picks up the new state and creates
										// the cursor for this download.
										initProgressBar();
									}

									@Override
									public void cancle() {
									}
								}, getResources().getString(R.string.net_tip));
							} else {
								String strUri = gameVo.getDownloadUrl();
								Uri srcUri = Uri.parse(strUri);
								DownloadManager.Request request = new DownloadManager.Request(srcUri);
								request.setDestinationInExternalPublicDir(Constants.SD_PATH, apkFileName(gameVo.getGameName()));
								request.setShowRunningNotification(false);
								request.setTitle(gameVo.getGameName());
								request.setDescription(gameVo.getGameID() + " " + gameVo.getPackageName() + " "
										+ gameVo.getGameLogo());
								long id = mDownloadManager.enqueue(request);
								Constants.download.put(gameVo.getGameID() + "", id);
								initProgressBar();
								// 友盟计算下载次数
								Constants.umengGameCount(getApplicationContext(), gameVo.getGameID() + "", gameVo.getGameName(),
										gameVo.getPackageName(), "gameStartDownload");
								// DataEye 下载统计
								DCResource.onDownloadFromResourceLocation(gameVo.getGameID()+"",gameVo.getGameName());
								
							}

						}
					};
					break;
				case 1:
					progressText.setText(getResources().getString(R.string.download_continue));
					listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							try {
								// 检测网络，如果非wifi则弹出提示框
								if (CheckNetState.getAPNType(context) != 1) {
									CustomeDialog dialog = new CustomeDialog(GameDetailActivity.this);
									dialog.showDialog(new CustomeDialog.ButtonCallBack() {
										@Override
										public void ready() {
											// Resumes the download by the id saved when it was
											// enqueued.
											mDownloadManager
													.resumeDownload(Constants.download.get(gameVo.getGameID() + "").longValue());
										}

										@Override
										public void cancle() {
										}
									}, getResources().getString(R.string.net_tip));
								} else {
									mDownloadManager.resumeDownload(Constants.download.get(gameVo.getGameID() + "").longValue());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					};
					break;
				case 2:
					progressText.setText(getResources().getString(R.string.download_install));
					listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 友盟计算安装次数
							openCurrentDownload(mCursor);
							Constants
									.umengGameCount(getApplicationContext(), gameVo.getGameID() + "", gameVo.getGameName(), gameVo
											.getPackageName(), "gameInstall");
						}
					};
					break;
				case 3:
					progressText.setText(getResources().getString(R.string.download_open));
					listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The package name is recovered from the description written at
								// enqueue time, not from gameVo.
								String s = mCursor.getString(mCursor.getColumnIndexOrThrow("description"));
								String[] ss = s.split(" ");
								String packageName = ss[1];
								Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
								// NEW_TASK lets the game start in its own task.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								// 友盟计算打开次数
								Constants.umengGameCount(getApplicationContext(), gameVo.getGameID() + "", gameVo.getGameName(),
										gameVo.getPackageName(), "gameOpen");

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					};
					break;
				case 4:
					// Reads the row that moveToFirst positioned earlier in this call; 750 of 3,000
					// bytes shows as "25%".
					long totalBytes = mCursor.getLong(mTotalBytesColumnId);
					long currentBytes = mCursor.getLong(mCurrentBytesColumnId);
					progressText.setText(getProgressValue(totalBytes, currentBytes) + "%");
					listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Tapping while the download is running pauses it by its saved id.
								mDownloadManager.pauseDownload(Constants.download.get(gameVo.getGameID() + "").longValue());
							} catch (Exception e) {
							}
						}
					};
					break;
				case 5:
					progressText.setText(getResources().getString(R.string.download_continue));
					listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// 检测网络，如果非wifi则弹出提示框
								if (CheckNetState.getAPNType(context) != 1) {
									CustomeDialog dialog = new CustomeDialog(GameDetailActivity.this);
									dialog.showDialog(new CustomeDialog.ButtonCallBack() {
										@Override
										public void ready() {
											// restartDownload is used here, where state 1 uses
											// resumeDownload.
											mDownloadManager.restartDownload(Constants.download.get(gameVo.getGameID() + "")
													.longValue());
										}

										@Override
										public void cancle() {
										}
									}, getResources().getString(R.string.net_tip));
								} else {
									mDownloadManager.restartDownload(Constants.download.get(gameVo.getGameID() + "").longValue());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					break;

				}
				// 设置按钮点击事件
				progressText.setOnClickListener(listener);
			}

		} catch (Exception e) {

		}

	}

	private void initCursor() {
		// Centers the indicator in the first quarter of the screen: with a 1080 px screen and a
		// 100 px bitmap, offset = (270 - 100) / 2 = 85.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.item_viewpager).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = (screenW / 4 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * one is the step between tab slots: 2 * 85 + 100 = 270 px in that example, so page n sits
		 * at n * one.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Starts from the old position, so the translation must be built before currIndex is
			// overwritten; setFillAfter keeps the indicator where it lands.
			Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.setAnimation(animation);

			// Colors only the selected tab red and sets the other three to the title color.
			switch (currIndex) {
			case 0:
				tx_screenshot.setTextColor(getResources().getColor(R.color.text_red));
				tx_detail.setTextColor(getResources().getColor(R.color.text_title));
				tx_publicPraise.setTextColor(getResources().getColor(R.color.text_title));
				tx_relevant.setTextColor(getResources().getColor(R.color.text_title));
				break;
			case 1:
				tx_screenshot.setTextColor(getResources().getColor(R.color.text_title));
				tx_detail.setTextColor(getResources().getColor(R.color.text_red));
				tx_publicPraise.setTextColor(getResources().getColor(R.color.text_title));
				tx_relevant.setTextColor(getResources().getColor(R.color.text_title));
				break;
			case 2:
				tx_screenshot.setTextColor(getResources().getColor(R.color.text_title));
				tx_detail.setTextColor(getResources().getColor(R.color.text_title));
				tx_publicPraise.setTextColor(getResources().getColor(R.color.text_red));
				tx_relevant.setTextColor(getResources().getColor(R.color.text_title));
				break;
			case 3:
				tx_screenshot.setTextColor(getResources().getColor(R.color.text_title));
				tx_detail.setTextColor(getResources().getColor(R.color.text_title));
				tx_publicPraise.setTextColor(getResources().getColor(R.color.text_title));
				tx_relevant.setTextColor(getResources().getColor(R.color.text_red));
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	public class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		/**
		 * index is the pager page this tab selects.
		 */
		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	class MyPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> fragmentList;
		private FragmentManager fm;

		public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int arg0) {
			// Returns null for an empty list; otherwise the page index maps directly into
			// fragmentList.
			return fragmentList == null || fragmentList.size() == 0 ? null : fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_game_detail;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// 根据requestCode获取对应的SsoHandler
		if (sharedUtil == null)
			return;
		// Passes the result to the SSO handler registered for this request code, so login flows
		// started by sharing can complete.
		UMSsoHandler ssoHandler = sharedUtil.getUMS().getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Open the most appropriate intent to view the specified download.
	 */
	private void openCurrentDownload(Cursor cursor) {
		try {
			// Opening and closing a file descriptor first checks that the file is readable; a
			// missing file throws here and is logged instead of launching an installer.
			Uri localUri = Uri.parse(cursor.getString(mLocalUriColumnId));
			getContentResolver().openFileDescriptor(localUri, "r").close();
			Intent activityIntent = new Intent(Intent.ACTION_VIEW);
			// The APK MIME type together with the read grant lets the package installer open the
			// downloaded file.
			activityIntent.setDataAndType(localUri, "application/vnd.android.package-archive");
			activityIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(activityIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * String.valueOf turns a null name into "null"; replacing both slash kinds stops the name from
	 * creating subfolders, so "A/B" becomes "A_B.apk".
	 */
	private static String apkFileName(String gameName) {
		return String.valueOf(gameName).replace('/', '_').replace('\\', '_') + ".apk";
	}

	/**
	 * Returns 0 for an unknown or zero total; multiplying in long before dividing keeps precision,
	 * so 3,000 of 12,000 gives 25.
	 */
	public int getProgressValue(long totalBytes, long currentBytes) {
		if (totalBytes <= 0) {
			return 0;
		}
		return (int) (100 * currentBytes / totalBytes);
	}

	private void loading() {
		JSONObject postData = new JSONObject();
		try {
			// The request carries the game id, device identifiers and the current user id; a JSON
			// error is only logged, and the request is still sent.
			postData.put("GID", GameId);
			postData.put("Imsi", Constants.getIMSI(this));
			postData.put("Mac", Constants.getMac(this));
			postData.put("UserID", serverDao.getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// mHandler is given to serverDao; it treats what 5 as a reply holding the JSON and what
		// 404 as a failure.
		this.serverDao.getData(1004, "", 0, postData, mHandler, 5);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				try {
					// The game is read from the "data" object; a parse error is logged, and the
					// loading view is removed anyway.
					JSONObject js = new JSONObject((String) msg.obj);
					JSONObject data = js.getJSONObject("data");
					gameVo = new GameVo(data);
					tx_title.setText(gameVo.getGameName());
					tx_name.setText(gameVo.getGameName());
					tx_packageSize.setText(gameVo.getPackSize());
					ratingBar.setRating(gameVo.getScore());
					loader.displayRoundedImage(gameVo.getGameLogo(), iv_icon);
					// The reviews fragment needs the package name, which only the server reply
					// provides.
					publicPraise.setPackageName(gameVo.getPackageName());
					// Binds the download button for this game now that gameVo exists.
					initProgressBar();
					// 统计次数
					Constants.umengGameCount(context, gameVo.getGameID() + "", gameVo.getGameName(), gameVo.getPackageName(),
							"gameIconClick");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (loadingView != null) {
					parentView.removeView(loadingView);
					loadingView = null;
				}
				break;
			// On failure the spinner is swapped for a retry panel; tapping it re-sends the request
			// and shows the spinner again.
			case 404:
				if (loadingView != null) {
					final RelativeLayout loading = (RelativeLayout) loadingView.findViewById(R.id.loading_view_loading);
					final RelativeLayout fail = (RelativeLayout) loadingView.findViewById(R.id.loading_view_fail);
					loading.setVisibility(View.GONE);
					fail.setVisibility(View.VISIBLE);
					fail.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							loading();
							loading.setVisibility(View.VISIBLE);
							fail.setVisibility(View.GONE);
						}
					});
				}
				break;
			}
		}
	};
}
