/*
 * Binds each row of a download cursor to a download list item and connects the row's buttons to
 * the DownloadManager. The constructor looks up every column index once. newView inflates a row
 * and stores its views in a ViewHolder tag. bindView then reads the current row, fills in the
 * title, progress, speed or date, sizes and logo, and passes the status to getStatusStringId,
 * which picks the action button's label, icon and listener. The description column holds a
 * space-separated game id, package name and image URL, which the logo, detail, install and open
 * actions split apart.
 */
package com.talrinex.jiyouce.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.GameDetailActivity;
import com.talrinex.jiyouce.cons.Constants;
import com.talrinex.jiyouce.util.CheckNetState;
import com.talrinex.jiyouce.util.CustomeDialog;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.view.swipelistview.SwipeListView;
import com.mozillaonline.providers.downloads.DownloadManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * 管理下载的列表
 * 
 */
public class DownloadCursorAdapter extends CursorAdapter {
	/**
	 * Column indices are looked up once in the constructor and reused for every row, so any cursor
	 * read here must keep the same column layout.
	 */
	private final int mIdColumnId;
	private final int mTitleColumnId;
	private final int mStatusColumnId;
	private final int mReasonColumnId;
	private final int mTotalBytesColumnId;
	private final int mCurrentBytesColumnId;
	private final int mMediaTypeColumnId;
	private final int mDateColumnId;
	private int mLocalUriColumnId;
	private Context mContext;
	private Cursor mCursor;
	private Resources mResources;
	/**
	 * Built for this app's package name; every pause, resume, restart and delete started from a
	 * row goes through it.
	 */
	DownloadManager mDownloadManager;
	private DateFormat mDateFormat;
	private DateFormat mTimeFormat;
	ImageLoaderUtil loader;

	private SwipeListView mSwipeListView;
	/**
	 * These maps hold the first-seen time and byte count for each download id. They are filled the
	 * first time an active row is bound and are never updated or cleared afterwards, so the speed
	 * shown is the average since that first bind.
	 */
	HashMap<Long, Long> oldtime;
	HashMap<Long, Long> oldbytes;

	@SuppressWarnings("deprecation")
	public DownloadCursorAdapter(Context context, Cursor cursor,
			SwipeListView list) {
		super(context, cursor);
		mDownloadManager = new DownloadManager(context.getContentResolver(),
				context.getPackageName());
		mSwipeListView = list;

		mContext = context;
		mCursor = cursor;
		mResources = mContext.getResources();
		// create format
		mDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		// init columnId
		mIdColumnId = cursor.getColumnIndexOrThrow("_id");
		mTitleColumnId = cursor
				.getColumnIndexOrThrow("title");
		mStatusColumnId = cursor
				.getColumnIndexOrThrow("status");
		mReasonColumnId = cursor
				.getColumnIndexOrThrow("reason");
		mTotalBytesColumnId = cursor
				.getColumnIndexOrThrow("total_size");
		mCurrentBytesColumnId = cursor
				.getColumnIndexOrThrow("bytes_so_far");
		mMediaTypeColumnId = cursor
				.getColumnIndexOrThrow("media_type");
		mDateColumnId = cursor
				.getColumnIndexOrThrow("last_modified_timestamp");
		mLocalUriColumnId = cursor
				.getColumnIndexOrThrow("local_uri");
		loader = new ImageLoaderUtil(context);
		oldtime = new HashMap<Long, Long>();
		oldbytes = new HashMap<Long, Long>();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ViewHolder holder = (ViewHolder) view.getTag();
		// Values come from mCursor, the cursor passed to the constructor. The final copies are
		// captured by the click listeners below, so each listener acts on its own row's download.
		final long downloadId = mCursor.getLong(mIdColumnId);
		final int position = mCursor.getPosition();
		final String localUri = mCursor.getString(mLocalUriColumnId);
		String title = mCursor.getString(mTitleColumnId);

		final long totalBytes = mCursor.getLong(mTotalBytesColumnId);
		long currentBytes = mCursor.getLong(mCurrentBytesColumnId);
		final int status = mCursor.getInt(mStatusColumnId);
		// 8 = successful, 16 = failed
		final boolean complete = status == 8 || status == 16;
		holder.name.setText(title);

		int progress = getProgressValue(totalBytes, currentBytes);
		// 1 = pending
		boolean indeterminate = (status == 1);
		// While pending, the bar animates without a value; in every other status it shows the
		// percentage from getProgressValue.
		holder.progressBar.setIndeterminate(indeterminate);
		if (!indeterminate) {
			holder.progressBar.setProgress(progress);
		}

		// 16 = failed, 8 = successful, 4 = paused
		if (status == 16
				|| status == 8
				|| status == 4) {
			holder.progressBar.setVisibility(View.GONE);
			// Finished, failed and paused rows show the last-modified time from getDateString in
			// place of a speed.
			holder.speed.setText(getDateString());
		} else {
			holder.progressBar.setVisibility(View.VISIBLE);

			if (oldtime.get(downloadId) == null)
				oldtime.put(downloadId, System.currentTimeMillis());
			if (oldbytes.get(downloadId) == null)
				oldbytes.put(downloadId, currentBytes);
			// Bytes per millisecond is roughly kilobytes per second: 500000 bytes over 1000 ms
			// shows 500KB. On the first bind both differences are usually zero, so the text is
			// cleared and the division by zero is skipped.
			long jiange = System.currentTimeMillis() - oldtime.get(downloadId);
			long bytes = currentBytes - oldbytes.get(downloadId);
			if (jiange != 0)
				holder.speed.setText((bytes / jiange) + "KB");
			else
				holder.speed.setText("");

		}

		getStatusStringId(status, holder.button, holder.button_icon,
				holder.button_ly, downloadId);

		// Negative sizes format as empty text, so an unknown total of -1 leaves only the current
		// size followed by the slash.
		holder.completed.setText(getSizeText(currentBytes) + "/"
				+ getSizeText(totalBytes));
		String des = mCursor.getString(mCursor
				.getColumnIndexOrThrow("description"));
		// A description with fewer than three space-separated parts makes splic[2] throw here; the
		// detail listener later parses splic[0] as the integer game id.
		final String[] splic = des.split(" ");
		// 0 游戏ID 1 包名 2 图片
		String iamge_url = splic[2];
		loader.displayRoundedImage(iamge_url, holder.image);
		// Closes and dismisses the swiped row, then removes the download. A completed row whose
		// local file sits under the external storage directory goes to markRowDeleted; every other
		// row goes to remove.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSwipeListView.closeAnimate(position);
				mSwipeListView.dismiss(position);
				boolean keep = complete && localUri != null;
				if (keep) {
					String path = Uri.parse(localUri).getPath();
					// The test is a plain prefix match of the file path against the external
					// storage root path.
					if (!path.startsWith(Environment
							.getExternalStorageDirectory().getPath())) {
						keep = false;
					}
				}
				if (keep) {
					mDownloadManager.markRowDeleted(downloadId);
				} else {
					mDownloadManager.remove(downloadId);
				}

			}
		});
		holder.detail.setOnClickListener(new View.OnClickListener() {
			// jump to gameDetail activity
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, GameDetailActivity.class);
				// parseInt runs on click, so a non-numeric id throws at that moment, not while
				// binding.
				int gameID = Integer.parseInt(splic[0]);
				i.putExtra("GAMEID", gameID);
				// NEW_TASK is needed because the activity is started through the stored context
				// rather than from an Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				mContext.startActivity(i);// jump
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflating with a null parent means the root's layout_ attributes from the XML are not
		// applied against the list.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_download, null);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.item_download_tx_name);
		holder.image = (ImageView) view
				.findViewById(R.id.item_download_iv_logo);
		holder.progressBar = (ProgressBar) view
				.findViewById(R.id.item_download_progressBar);
		holder.speed = (TextView) view.findViewById(R.id.item_download_tx_speed);
		holder.completed = (TextView) view
				.findViewById(R.id.item_download_tx_completed);
		holder.button = (TextView) view
				.findViewById(R.id.item_download_tx_startpause);
		holder.button_icon = (TextView) view
				.findViewById(R.id.item_download_tx_startpause_logo);

		holder.delete = (RelativeLayout) view
				.findViewById(R.id.item_download_delete);
		holder.detail = (RelativeLayout) view
				.findViewById(R.id.item_download_detail);
		holder.button_ly = (RelativeLayout) view
				.findViewById(R.id.item_download_tx_startpause_ly);
		// The holder is kept as the view tag so bindView reuses the views already found instead of
		// searching for them again.
		view.setTag(holder);
		return view;
	}

	private class ViewHolder {
		public TextView name;
		public ImageView image;
		public ProgressBar progressBar;
		public TextView speed;
		public TextView completed;
		public TextView button;
		public TextView button_icon;
		public RelativeLayout button_ly;
		public RelativeLayout delete;
		public RelativeLayout detail;
	}

	private String getDateString() {
		// Rows last modified before today's midnight show a short date; later ones show a short
		// time of day.
		long dateMills = mCursor.getLong(mDateColumnId);
		Date date = new Date(dateMills);
		return date.before(getStartOfToday()) ? mDateFormat.format(date)
				: mTimeFormat.format(date);
	}

	private Date getStartOfToday() {
		// Starts from the current moment in the default time zone, then truncates it to
		// 00:00:00.000 of the same day.
		Calendar today = new GregorianCalendar();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today.getTime();
	}

	public int getProgressValue(long totalValue, long current) {
		int progressValue = 0;
		// An unknown (-1) or zero total gives 0 and avoids dividing by zero. Otherwise long
		// arithmetic gives a truncated percent: 250 of 1000 bytes gives 25.
		if (totalValue == -1 || totalValue == 0) {
			return progressValue;
		} else {
			progressValue = (int) (current * 100 / totalValue);
		}
		return progressValue;
	}

	private String getSizeText(long totalBytes) {
		String sizeText = "";
		if (totalBytes >= 0) {
			sizeText = Formatter.formatFileSize(mContext, totalBytes);
		}
		return sizeText;
	}

	/**
	 * Picks the action button's label, icon and click listener from the status. The same listener
	 * is attached to the text, the icon and their container, so tapping any of them does the same
	 * thing. Statuses not listed leave the listener null, which clears a listener left on a
	 * recycled row while keeping that row's old label and icon.
	 */
	private void getStatusStringId(final int status, TextView button,
			TextView button_icon, RelativeLayout button_ly,
			final long downloadId) {
		View.OnClickListener listener = null;
		switch (status) {
		case 8: // successful
			final String desc = mCursor
					.getString(mCursor
							.getColumnIndexOrThrow("description"));
			mCursor.getString(mMediaTypeColumnId);
			final String MediaSingleTitle = mCursor.getString(mTitleColumnId);
			final String filepath = mCursor
					.getString(mCursor
							.getColumnIndexOrThrow("local_uri"));
			final String[] splic = desc.split(" ");
			final String packageName = splic[1];

			PackageManager pm = mContext.getPackageManager();
			ApplicationInfo tempApp = null;
			try {
				// NameNotFoundException leaves tempApp null, meaning the package is not installed,
				// so the row offers install; otherwise it offers open.
				tempApp = pm.getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			if (tempApp == null) {
				button.setText(R.string.download_install);
				button_icon.setBackgroundResource(R.drawable.icon_install);
				// install-----------------------------------------------------------------------------------------------------------------
				listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Uri uri = Uri.parse(filepath);
							// Opening and closing a read descriptor first sends a missing or
							// unreadable file into the catch instead of launching the installer.
							mContext.getContentResolver()
									.openFileDescriptor(uri, "r").close();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(uri,
									"application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_GRANT_READ_URI_PERMISSION);
							mContext.startActivity(intent);
							// The statistics call runs only after startActivity returned without
							// throwing.
							Constants.umengGameCount(mContext,
									splic[0] + "", MediaSingleTitle,
									packageName, "gameInstall");// 统计
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

			} else {
				button.setText(R.string.download_open);
				button_icon.setBackgroundResource(R.drawable.icon_open);
				// open-----------------------------------------------------------------------------------------------------------------
				listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// getLaunchIntentForPackage returns null for a package with no
							// launcher activity; the exception that follows lands in the catch,
							// and nothing is started.
							Intent intent = mContext.getPackageManager()
									.getLaunchIntentForPackage(packageName);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
							Constants.umengGameCount(mContext,
									splic[0] + "", MediaSingleTitle,
									packageName, "gameOpen");// 统计
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				};
			}
			break;
		case 4: // paused
			button.setText(R.string.download);
			button_icon.setBackgroundResource(R.drawable.icon_start);
			// resumeDownload-----------------------------------------------------------------------------------------------------------------
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// When getAPNType returns anything other than 1, resuming waits for
						// confirmation in a CustomeDialog showing net_tip. Its cancle callback
						// does nothing, so the download stays paused.
						if (CheckNetState.getAPNType(mContext) != 1) {

							CustomeDialog cd = new CustomeDialog(mContext);

							cd.showDialog(
									new CustomeDialog.ButtonCallBack() {

										@Override
										public void ready() {
											mDownloadManager
													.resumeDownload(downloadId);

										}

										@Override
										public void cancle() {

										}
									},
									mContext.getResources().getString(
											R.string.net_tip));
						} else {
							mDownloadManager.resumeDownload(downloadId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			break;
		case 1: // pending
		case 2: // running
			button.setText(R.string.download_pause);
			button_icon.setBackgroundResource(R.drawable.icon_pause);
			// pause-----------------------------------------------------------------------------------------------------------------
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						mDownloadManager.pauseDownload(downloadId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			break;
		case 16: // failed
			button.setText(R.string.download);
			button_icon.setBackgroundResource(R.drawable.icon_start);
			// restartDownload----------------------------------------------------------------------------------
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Uses the same confirmation as resume, but a confirmed or direct tap
						// calls restartDownload for the failed download.
						if (CheckNetState.getAPNType(mContext) != 1) {

							CustomeDialog cd = new CustomeDialog(mContext);

							cd.showDialog(
									new CustomeDialog.ButtonCallBack() {

										@Override
										public void ready() {
											mDownloadManager
													.restartDownload(downloadId);

										}

										@Override
										public void cancle() {

										}
									},
									mContext.getResources().getString(
											R.string.net_tip));
						} else {
							mDownloadManager.restartDownload(downloadId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			break;

		}
		button.setOnClickListener(listener);
		button_icon.setOnClickListener(listener);
		button_ly.setOnClickListener(listener);

	}
}
