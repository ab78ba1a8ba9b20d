/*
 * Shows a grid where collection folders come first and guessed games follow, drawn from two
 * separate lists. A position below NumCollectList is a folder; any later position is the game at
 * position minus NumCollectList. Each game's state from Constants.getGameState chooses its label
 * and dimming when bound, and decides what a release does: open a folder popup, open a finished
 * download for installing, launch the installed app, or open the game detail screen. The download
 * id for a game comes from Constants.download, keyed by the game id as a string, and is looked up
 * in the download provider.
 */
package com.talrinex.jiyouce.cc.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.GameDetailActivity;
import com.talrinex.jiyouce.cc.tag.FolderView;
import com.talrinex.jiyouce.cons.Constants;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.vo.CollectListVo;
import com.talrinex.jiyouce.vo.GuessGameVo;
import com.mozillaonline.providers.downloads.DownloadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuessFragmentAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	ImageLoaderUtil loader;
	/**
	 * Static, so every instance shares the context of the most recently constructed adapter.
	 */
	private static Context mContext;
	private List<Object> items;
	private List<GuessGameVo> gameVos;
	private List<CollectListVo> gameListVos;
	/**
	 * Count of folder entries at the front of the grid; with 3 folders, position 5 maps to gameVos
	 * index 2.
	 */
	private int NumCollectList = 0;
	private int MN = 0;
	// 当前分辨率的宽度
	private int w;

	public GuessFragmentAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
		loader = new ImageLoaderUtil(context);
		items = new ArrayList<Object>();
		gameVos = new ArrayList<GuessGameVo>();
		gameListVos = new ArrayList<CollectListVo>();
		mContext = context;

		// 得到当前分辨率的宽度
		w = mContext.getResources().getDisplayMetrics().widthPixels;
	}

	public void setData(List<Object> object) {
		if (object != null) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces gameVos with the given games and appends them to items; getCount is computed from
	 * gameVos and gameListVos rather than from items.
	 */
	public void addGuessGameData(List<GuessGameVo> object) {
		if (object != null) {
			gameVos.clear();
		}

		gameVos.addAll(object);

		items.addAll(gameVos);
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}

	/**
	 * Also refreshes NumCollectList, which every folder/game split in getView and in the touch
	 * handler depends on.
	 */
	public void addCollectList(List<CollectListVo> object) {
		if (object != null) {
			gameListVos.clear();
		}
		gameListVos.addAll(object);
		NumCollectList = gameListVos.size();

		items.addAll(gameListVos);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return gameListVos.size() + gameVos.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {

			// Screens up to 320 pixels wide get the small cell layout; a 480-pixel screen gets the
			// normal one.
			if (w > 320) {
				convertView = layoutInflater.inflate(
						R.layout.cc_guess_gridview_item, null);
			} else {
				convertView = layoutInflater.inflate(
						R.layout.cc_guess_small_gridview_item, null);
			}

			holder = new ViewHolder();
			holder.appName = (TextView) convertView.findViewById(R.id.name);
			holder.appImg = (ImageView) convertView.findViewById(R.id.icon);
			holder.appState = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Content is bound only when the parent's child count equals position, that is, when this
		// cell is being added as the next child. Other calls only refresh the tag and touch
		// listener and leave the text and image as they were.
		if (parent.getChildCount() == position) {
			if (NumCollectList >= position + 1) {
				holder.appImg.setBackgroundResource(R.drawable.cc_folder_view_bg);
				holder.appName.setText(gameListVos.get(position).getcollectName());
				holder.appState.setText("");
				// The folder thumbnail is a local PNG named after the collection id, under
				// CollectListVo.FILE_LOCAL.
				String string = "" + CollectListVo.FILE_LOCAL 
						+ gameListVos.get(position).getcollectID()+".png";
				
				holder.appImg.setImageURI(Uri.fromFile(new File(string)));
			} else {
				holder.appName
						.setText(gameVos.get(position - NumCollectList).getGameName());
				loader.displayRoundedImage(gameVos.get(position - NumCollectList)
						.getGameLogo(), holder.appImg);

				// States 2, 3 and 4 dim the icon by 80, and 2 and 3 also show the install or open
				// label. Any other state clears the label and restores full brightness.
				int State = Constants.getGameState(new StringBuilder().append(gameVos.get(position-NumCollectList).getGameID()).toString(), mContext);
				switch (State) {
				case 2:
					changeLight(holder.appImg, -80);
					holder.appState.setText(R.string.download_install);
					break;
				case 3:
					changeLight(holder.appImg, -80);
					holder.appState.setText(R.string.download_open);
					break;
				case 4:
					changeLight(holder.appImg, -80);
					break;
				default:
					holder.appState.setText("");
					changeLight(holder.appImg, 0);
					break;
				}
			}
		}

		// The tag carries the position into the touch listener, which reads it back instead of
		// using the captured parameter, so it always matches the latest binding.
		holder.appImg.setTag(position);
		holder.appImg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int position = (Integer) v.getTag();
				// folder entries have no game behind them
				final int gameID = position >= NumCollectList
						? gameVos.get(position - NumCollectList).getGameID() : 0;
				// For folders both gameID and State are 0, which sends ACTION_CANCEL to the
				// full-brightness branch.
				int State = position >= NumCollectList
						? Constants.getGameState(String.valueOf(gameID), mContext) : 0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					changeLight((ImageView) v, -80);
					break;
				case MotionEvent.ACTION_UP:
					// A position below NumCollectList is a folder: releasing opens a FolderView
					// popup for that collection, anchored to the tapped icon.
					if (NumCollectList >= position + 1) {
						final FolderView folderView = new FolderView(mContext, v, gameListVos
								.get(position).getcollectID(), gameListVos
								.get(position).getcollectName());
						folderView.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
						HashMap<String, String> hp = new HashMap<String, String>();
						hp.put("CollectName", gameListVos.get(position)
								.getcollectName());
						MobclickAgent.onEvent(mContext, "Open_CollectName", hp);
					} else {
						switch (State) {
							case 2 :
								changeLight((ImageView) v, -80);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("gamename", gameVos.get(
										position - NumCollectList)
										.getGameName());
								MobclickAgent.onEvent(GuessFragmentAdapter.mContext,
										"gameInstall", map);
								// The cursor is closed here after use; openCurrentDownload only
								// reads from it.
								DownloadManager.Query query = new DownloadManager.Query().setFilterById(Constants.download.get(
												new StringBuilder().append(gameID).toString()));
								DownloadManager mDownloadManager = new DownloadManager(mContext.getContentResolver(), 
										mContext.getPackageName());
								Cursor mCursord = mDownloadManager.query(query);
								// If no download row matches, nothing is opened.
								if (mCursord.moveToFirst()) {
									openCurrentDownload(mCursord,
											GuessFragmentAdapter.mContext);
								}
								mCursord.close();
								break;
							case 3 :
								changeLight((ImageView) v, -80);
								HashMap<String, String> mapo = new HashMap<String, String>();
								mapo.put("GameName", gameVos.get(
										position - NumCollectList).getGameName());
								MobclickAgent.onEvent(mContext, "gameOpen", mapo);
								openCurrentAPK(gameID, GuessFragmentAdapter.mContext);
								break;
							// State 4 keeps the icon dim after opening the detail screen, while
							// the default branch restores full brightness.
							case 4 :
								Intent intent = new Intent(mContext, GameDetailActivity.class);
								intent.putExtra("GAMEID", gameID);
								mContext.startActivity(intent);
								changeLight((ImageView) v, -80);
								break;
							default:
								Intent intent1 = new Intent(mContext, GameDetailActivity.class);
								intent1.putExtra("GAMEID", gameID);
								mContext.startActivity(intent1);
								changeLight((ImageView) v, 0);
								break;
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled touch returns the icon to the dimming that getView chose for the
					// same state.
					if (State == 2 || State == 3 
							|| State == 4) {
						changeLight((ImageView) v, -80);
					} else {
						changeLight((ImageView) v, 0);
					}
					break;
				case MotionEvent.ACTION_OUTSIDE:
					break;
				}
				return true;
			}
		});

		return convertView;
	}

	/**
	 * Caches the three child views so a recycled cell does not repeat findViewById.
	 */
	private static class ViewHolder {
		protected TextView appName;
		protected ImageView appImg;
		protected TextView appState;
	}

	// 修改图片亮度的方法
	private void changeLight(ImageView imageView, int brightness) {
		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
				brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });

		imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
	}

	/**
	 * Finds the game's download row and takes the second space-separated word of its description
	 * as the package name, so a description "x y" yields "y". It then starts that package's
	 * launcher activity in a new task. If no launch intent exists nothing happens, and the cursor
	 * is closed in finally either way.
	 */
	private void openCurrentAPK(int GameId,Context context) {
		DownloadManager mDownloadManager = new DownloadManager(
				context.getContentResolver(), context.getPackageName());
		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterById(Constants.download.get(new StringBuilder().append(GameId).toString()));
		// Query the download manager about downloads that have been requested.
		Cursor mCursor = mDownloadManager.query(query);
		try {
			if (mCursor.moveToFirst()) {
				String lastModifiedIdx = mCursor
						.getString(mCursor
								.getColumnIndexOrThrow(DownloadManager.COLUMN_DESCRIPTION));
				String str2 = lastModifiedIdx;
				String str3[] = str2.split(" ");

				if (str3[1] != null) {
					Intent ai = context.getPackageManager()
							.getLaunchIntentForPackage(str3[1]);

					if (ai != null) {
						ai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(ai);
					}
				}
			}
		} finally {
			mCursor.close();
		}
	}

	/**
	 * Reads the download's local URI from the current cursor row and opens it with ACTION_VIEW,
	 * using the row's media_type and granting read permission to the receiving app. Opening and
	 * closing a file descriptor first checks that the file still exists. A missing file is logged
	 * and the method returns, while an IOException on close is ignored and the view intent is
	 * still sent.
	 */
	private void openCurrentDownload(Cursor mCursor, Context context) {
		String Uri_Local_Temp = mCursor.getString(mCursor
				.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
		Uri file = Uri.parse(Uri_Local_Temp);
		try {
			context.getContentResolver().openFileDescriptor(file, "r").close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
		}
		String mimeType = mCursor.getString(mCursor
				.getColumnIndexOrThrow("media_type"));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(file, mimeType);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			// If no app handles the type, the exception is only logged.
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

}
