/*
 * Binds a list of ClassifyDetailVo games to rows that show the name, score, logo image and a
 * download control driven by the game's state. For each row, getView asks Constants.getGameState
 * for a state code, reads the byte counts for the game's stored download id from the
 * DownloadManager to fill the progress bar, then picks the label, icon and click listener for that
 * state. The listeners enqueue, resume, pause or restart downloads, or install or launch the game.
 * They share the Constants.download map, from game id string to download id, with getView. A new
 * download's id is put into that map before notifyDataSetChanged rebinds the rows.
 */
package com.talrinex.jiyouce.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cons.Constants;
import com.talrinex.jiyouce.util.CheckNetState;
import com.talrinex.jiyouce.util.CustomeDialog;
import com.talrinex.jiyouce.util.CustomeDialog.ButtonCallBack;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.vo.ClassifyDetailVo;
import com.mozillaonline.providers.downloads.DownloadManager;

import java.util.ArrayList;
import java.util.List;

public class ClassifyListViewAdapter extends BaseAdapter {
	/**
	 * Adapter-owned copy of the rows; setItems replaces its contents rather than the reference, so
	 * later changes to the caller's list do not reach the adapter.
	 */
	private List<ClassifyDetailVo> items = new ArrayList<ClassifyDetailVo>();
	private LayoutInflater layoutInflater;
	private ImageLoaderUtil loader;
	private Context context;
	/**
	 * One manager per adapter, used by getView for progress queries and by the click listeners to
	 * enqueue, pause, resume, restart or look up downloads.
	 */
	private DownloadManager mDownloadManager;

	public ClassifyListViewAdapter(Context context, ImageLoaderUtil loader) {
		this.layoutInflater = LayoutInflater.from(context);
		this.loader = loader;
		this.context = context;
		this.mDownloadManager = new DownloadManager(
				context.getContentResolver(), context.getPackageName());
		mDownloadManager.setAccessAllDownloads(true);
	}

	// 数据更新
	public void setItems(List<ClassifyDetailVo> items) {
		// Clearing before addAll replaces the rows outright; notifyDataSetChanged then makes the
		// list rebind every visible row.
		this.items.clear();
		this.items.addAll(items);
		this.notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int positon) {
		return positon;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means a fresh row: inflate it, look up its views once and keep them
		// in a ViewHolder tag; recycled rows reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_classify_listview, null);
			holder.name = (TextView) convertView.findViewById(R.id.item_classify_listview_name);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.item_classify_listview_image);
			holder.install = (TextView) convertView
					.findViewById(R.id.item_classify_listview_install);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.item_classify_listview_score);
			holder.logo = (TextView) convertView.findViewById(R.id.item_classify_listview_logo);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.item_classify_listview_progressBar);
			holder.bt_ly = (RelativeLayout) convertView
					.findViewById(R.id.item_classify_listview_bt_ly);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ClassifyDetailVo item = items.get(position);
		holder.name.setText(item.getName());
		holder.ratingBar.setRating(item.getScore());
		loader.displayImage(item.getLogo(), holder.imageView);
		// Any exception while binding is swallowed here, so the row keeps whatever texts its
		// recycled view last had, but its listeners are cleared.
		try {
			// The state is stored on the item and drives the switch below; the game id is turned
			// into a string because both the state lookup and the download map are keyed by that
			// string.
			item.state = Constants.getGameState("" + item.getGID(), context);
			if (item.state != 0) {
				// Only non-zero states are expected to have a download entry; its id comes from
				// Constants.download, which is filled when a download is enqueued.
				DownloadManager.Query query = new DownloadManager.Query()
						.setFilterById(Constants.download.get("" + item.getGID()));
				Cursor mCursord = mDownloadManager.query(query);
				try {
					// With no matching row the progress bar keeps whatever value its recycled view
					// last held. The finally block closes the cursor even when a column lookup
					// throws.
					if (mCursord.moveToFirst()) {
						long totalBytes = mCursord.getLong(mCursord
								.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
						long currentBytes = mCursord.getLong(mCursord
								.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
						holder.progressBar.setProgress(getProgressValue(totalBytes, currentBytes));
					}
				} finally {
					mCursord.close();
				}
			}

			// Stays null for any state outside 0 to 5, so the three views then get a null
			// listener, dropping any listener left over from a recycled row.
			OnClickListener listener = null;
			switch (item.state) {
			case 0:
				holder.install.setText(R.string.download);
				holder.logo.setBackgroundResource(R.drawable.icon_start);
				// INVISIBLE keeps the bar's space in the layout, while states 2 and 3 use GONE.
				holder.progressBar.setVisibility(View.INVISIBLE);
				listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// For any network type other than 1, a dialog with the net_tip text is
						// shown and the download starts only from ready(); cancle() does nothing.
						// Type 1 starts the download straight away.
						if (CheckNetState.getAPNType(context) != 1) {
							CustomeDialog d = new CustomeDialog(context);
							d.showDialog(new ButtonCallBack() {

								@Override
								public void ready() {
									String url = item.getDownloadUrl();
									Uri srcUri = Uri.parse(url);
									DownloadManager.Request request = new DownloadManager.Request(
											srcUri);
									// The file is saved under Constants.SD_PATH as the game name
									// plus .apk. The description packs the game id, package name
									// and logo, separated by single spaces; the state 3 listener
									// splits it and takes the second field as the package name.
									request.setDestinationInExternalPublicDir(Constants.SD_PATH,
											item.getName() + ".apk");
									request.setShowRunningNotification(false);
									request.setTitle(item.getName());
									request.setDescription("" + item.getGID() + " "
											+ item.getPackageName() + " " + item.getLogo());
									long id = mDownloadManager.enqueue(request);
									// Saving the id under the game id string lets later getView
									// calls and listeners find this download; notifyDataSetChanged
									// then rebinds the row for its new state.
									Constants.download.put("" + item.getGID(), id);
									// 友盟统计
									Constants.umengGameCount(context, item.getGID() + "",
											item.getName(), item.getPackageName(),
											"gameStartDownload");
									notifyDataSetChanged();
								}

								@Override
								public void cancle() {
									;
								}
							}, context.getResources().getString(R.string.net_tip));

						} else {
							String url = item.getDownloadUrl();
							Uri srcUri = Uri.parse(url);
							DownloadManager.Request request = new DownloadManager.Request(srcUri);
							request.setDestinationInExternalPublicDir(Constants.SD_PATH,
									item.getName() + ".apk");
							request.setShowRunningNotification(false);
							request.setTitle(item.getName());
							request.setDescription("" + item.getGID() + " "
									+ item.getPackageName() + " " + item.getLogo());
							long id = mDownloadManager.enqueue(request);
							Constants.download.put("" + item.getGID(), id);
							// 友盟统计
							Constants.umengGameCount(context, item.getGID() + "", item.getName(),
									item.getPackageName(), "gameStartDownload");
							notifyDataSetChanged();

						}
					}
				};
				break;
			case 1:
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.install.setText(R.string.download);
				holder.logo.setBackgroundResource(R.drawable.icon_start);
				listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any exception thrown while resuming is caught below and only printed, so
						// the click then has no effect.
						try {
							if (CheckNetState.getAPNType(context) != 1) {
								CustomeDialog d = new CustomeDialog(context);
								d.showDialog(new ButtonCallBack() {

									@Override
									public void ready() {
										mDownloadManager.resumeDownload(Constants.download.get(""
												+ item.getGID()));
									}

									@Override
									public void cancle() {
										;
									}
								}, context.getResources().getString(R.string.net_tip));

							} else {
								mDownloadManager.resumeDownload(Constants.download.get(""
										+ item.getGID()));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				break;
			case 2:
				holder.install.setText(R.string.download_install);
				holder.logo.setBackgroundResource(R.drawable.icon_install);
				holder.progressBar.setVisibility(View.GONE);
				listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Looks up the finished download by its stored id and passes the cursor,
						// already moved to its row, to openCurrentDownload. The install event is
						// counted even when no row is found.
						DownloadManager.Query query = new DownloadManager.Query()
								.setFilterById(Constants.download.get("" + item.getGID()));
						Cursor mCursord = mDownloadManager.query(query);
						if (mCursord.moveToFirst()) {
							openCurrentDownload(mCursord);
						}
						mCursord.close();
						// 友盟统计
						Constants.umengGameCount(context, item.getGID() + "", item.getName(),
								item.getPackageName(), "gameInstall");
					}

				};
				break;
			case 3:
				holder.install.setText(R.string.download_open);
				holder.logo.setBackgroundResource(R.drawable.icon_open);
				holder.progressBar.setVisibility(View.GONE);
				listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							DownloadManager.Query query = new DownloadManager.Query()
									.setFilterById(Constants.download.get("" + item.getGID()));
							Cursor mCursord = mDownloadManager.query(query);
							try {
								if (mCursord.moveToFirst()) {
									// For a description such as "7 pkg logo", split(" ") gives
									// ss[1] = "pkg", the package whose launch intent is started.
									String[] ss = mCursord.getString(
											mCursord.getColumnIndexOrThrow(DownloadManager.COLUMN_DESCRIPTION))
											.split(" ");
									String packageName = ss[1];
									Intent intent1 = context.getPackageManager()
											.getLaunchIntentForPackage(packageName);
									intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent1);
								}
								// 友盟统计
								Constants.umengGameCount(context, item.getGID() + "", item.getName(),
										item.getPackageName(), "gameOpen");
							} finally {
								mCursord.close();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				break;
			case 4:
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.install.setText(R.string.download_pause);
				holder.logo.setBackgroundResource(R.drawable.icon_pause);
				listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Pauses the stored download; nothing here rebinds the row, so its
							// label changes only on a later getView.
							mDownloadManager.pauseDownload(Constants.download.get(""
									+ item.getGID()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				break;
			case 5:
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.install.setText(R.string.download);
				holder.logo.setBackgroundResource(R.drawable.icon_start);
				listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {

							if (CheckNetState.getAPNType(context) != 1) {
								CustomeDialog d = new CustomeDialog(context);
								d.showDialog(new ButtonCallBack() {

									@Override
									public void ready() {
										// State 5 restarts the stored download instead of resuming
										// it, behind the same network-type check as states 0 and
										// 1.
										mDownloadManager.restartDownload(Constants.download.get(""
												+ item.getGID()));
									}

									@Override
									public void cancle() {
										;
									}
								}, context.getResources().getString(R.string.net_tip));

							} else {
								mDownloadManager.restartDownload(Constants.download.get(""
										+ item.getGID()));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				break;

			default:
				break;
			}
			// The same listener goes on the label, the icon and the surrounding layout, so a tap
			// on any of them does the same thing.
			holder.install.setOnClickListener(listener);
			holder.logo.setOnClickListener(listener);
			holder.bt_ly.setOnClickListener(listener);
		} catch (Exception e) {
			e.printStackTrace();
			holder.install.setOnClickListener(null);
			holder.logo.setOnClickListener(null);
			holder.bt_ly.setOnClickListener(null);
		}

		return convertView;
	}

	/**
	 * Returns a percentage from 0 to 100. Multiplying before the division keeps integer precision:
	 * 5,000,000 of 20,000,000 gives 25. A total of -1 (size not known yet) or 0 shows 0.
	 */
	private int getProgressValue(long totalBytes, long currentBytes) {
		int progress;
		if (totalBytes <= 0) {
			progress = 0;
		} else {
			progress = (int) (100 * currentBytes / totalBytes);
		}
		return progress;
	}

	/**
	 * Expects a cursor already moved to a download row. Opening and closing a read descriptor on
	 * the local URI checks that the file can be opened; if that throws, the catch skips the
	 * install intent. Otherwise an ACTION_VIEW intent with the package-archive type and read-URI
	 * permission starts the installer, with NEW_TASK because the context need not be an activity.
	 */
	private void openCurrentDownload(Cursor mCursord) {
		try {

			Uri localUri = Uri.parse(mCursord.getString(mCursord
					.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)));
			ContentResolver resolver = context.getContentResolver();
			ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(localUri, "r");
			parcelFileDescriptor.close();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(localUri, "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches one row's views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public TextView name;
		public ImageView imageView;
		public TextView install;
		public TextView logo;
		public RelativeLayout bt_ly;
		public RatingBar ratingBar;
		public ProgressBar progressBar;
	}
}
