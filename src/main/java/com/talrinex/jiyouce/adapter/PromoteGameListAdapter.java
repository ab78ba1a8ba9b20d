/*
 * Backs a list of promoted games, binding each row's name, rating, logo image and one action
 * control that downloads, resumes, pauses, restarts, installs or launches the game. On every bind,
 * getView asks Constants.getGameState for the game's state. For any nonzero state it reads
 * progress from the download provider, using the id stored in the shared Constants.download map
 * under the game id string. A click that enqueues a new download writes the returned id into that
 * map and calls notifyDataSetChanged, so the rows are rebound and the state is read again. The
 * adapter's rows change only through setItems.
 */
package com.talrinex.jiyouce.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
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
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.vo.PromoteGameListVo;
import com.mozillaonline.providers.downloads.DownloadManager;

import java.util.ArrayList;
import java.util.List;

public class PromoteGameListAdapter extends BaseAdapter
{
	private LayoutInflater layoutInflater;

	private ImageLoaderUtil loader;

	/**
	 * Created once per adapter and set to access all downloads, before any query or enqueue in
	 * getView uses it.
	 */
	private DownloadManager mDownloadManager;

	/**
	 * The adapter's own list: setItems copies the elements in, so later changes to the caller's
	 * list are not seen until setItems is called again.
	 */
	private List<PromoteGameListVo> items = new ArrayList<PromoteGameListVo>();

	private Context context;

	public PromoteGameListAdapter(Context context)
	{
		layoutInflater = LayoutInflater.from(context);

		loader = new ImageLoaderUtil(context);

		this.context = context;

		mDownloadManager = new DownloadManager(context.getContentResolver(),
				context.getPackageName());

		mDownloadManager.setAccessAllDownloads(true);
	}

	/**
	 * The list is cleared before addAll, so a null argument throws after the old rows are already
	 * gone.
	 */
	public void setItems(List<PromoteGameListVo> items)
	{
		this.items.clear();

		this.items.addAll(items);

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so it does not follow an item after setItems reorders the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;

		// A recycled row reuses its ViewHolder from the tag, which avoids repeating the
		// findViewById lookups.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();

			convertView = layoutInflater
					.inflate(R.layout.item_promote_gamelist, null);

			viewHolder.name = (TextView) convertView
					.findViewById(R.id.item_classify_listview_name);

			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.item_classify_listview_image);

			viewHolder.install = (TextView) convertView
					.findViewById(R.id.item_classify_listview_install);

			viewHolder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.item_classify_listview_score);

			viewHolder.logo = (TextView) convertView
					.findViewById(R.id.item_classify_listview_logo);

			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.item_classify_listview_progressBar);

			viewHolder.bt_ly = (RelativeLayout) convertView
					.findViewById(R.id.item_classify_listview_bt_ly);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Final copies let the anonymous listeners below capture this row's holder and the item
		// bound at this moment.
		final ViewHolder holder = viewHolder;

		final PromoteGameListVo item = items.get(position);

		holder.name.setText(item.getName());

		holder.ratingBar.setRating(item.getScore());

		loader.displayImage(item.getLogo(), holder.imageView);

		try
		{
			// The state is recomputed and stored on the item at every bind, so it always reflects
			// the latest state when notifyDataSetChanged runs.
			item.state = Constants.getGameState(item.getGID() + "", context);

			// Every nonzero state expects a download id in Constants.download; if none is stored,
			// longValue throws and the outer catch clears the row's listeners.
			if (item.state != 0)
			{
				DownloadManager.Query query = new DownloadManager.Query()
						.setFilterById(Constants.download.get(item.getGID() + "")
								.longValue());
				Cursor mCursord = mDownloadManager.query(query);
				try
				{
					if (mCursord.moveToFirst())
					{
						long totalBytes = mCursord
								.getLong(mCursord
										.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
						long currentBytes = mCursord
								.getLong(mCursord
										.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
						holder.progressBar
								.setProgress(getProgressValue(totalBytes, currentBytes));
					}
				}
				finally
				{
					mCursord.close();
				}
			}

			// The listener stays null for a state outside 0 to 5, so the calls after the switch
			// remove any listener left on a recycled row.
			View.OnClickListener listener = null;

			// State 0 enqueues a new download, 1 resumes it, 2 installs the file, 3 launches the
			// app, 4 pauses the download and 5 restarts it.
			switch (item.state)
			{
				case 0:

					holder.install.setText(R.string.download);

					holder.logo.setBackgroundResource(R.drawable.icon_start);

					// 4 is View.INVISIBLE, so the bar keeps its space in the row, unlike GONE in
					// states 2 and 3.
					holder.progressBar.setVisibility(4);

					listener = new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// A network type other than 1 first shows a confirm dialog with the
							// net_tip text. Only ready() starts the work and cancle() does
							// nothing; on type 1 the same steps run at once.
							if (CheckNetState.getAPNType(context) != 1)
							{
								CustomeDialog dialog = new CustomeDialog(context);

								dialog.showDialog(new CustomeDialog.ButtonCallBack()
								{
									@Override
									public void ready()
									{
										String url = item.getDownloadUrl();

										Uri srcUri = Uri.parse(url);

										DownloadManager.Request request = new DownloadManager.Request(
												srcUri);

										request.setDestinationInExternalPublicDir(
												Constants.SD_PATH,
												getApkFileName(item.getName()));

										request.setShowRunningNotification(false);

										request.setTitle(item.getName());

										// Case 3 splits this text on spaces and takes element 1 as
										// the package name, so the order must stay id, package,
										// logo, and the id must contain no space.
										request.setDescription(item.getGID()
												+ " "
												+ item.getPackageName()
												+ " "
												+ item.getLogo());

										long id = mDownloadManager
												.enqueue(request);

										// Every later state lookup, progress query and pause,
										// resume or restart call reads this id by the game id
										// string.
										Constants.download.put(item.getGID()
												+ "", id);
										/**
										 * 统计下载次数
										 */
										Constants.umengGameCount(
												context,
												item.getGID() + "",
												item.getName(),
												item.getPackageName(),
												"gameStartDownload");
										// Rebinding the rows makes getView read the new state and
										// switch this row away from the download action.
										notifyDataSetChanged();
									}

									@Override
									public void cancle()
									{
									}
								}, context.getResources().getString(
										R.string.net_tip));
							}
							else
							{
								String url = item.getDownloadUrl();

								Uri srcUri = Uri.parse(url);

								DownloadManager.Request request = new DownloadManager.Request(
										srcUri);

								request.setDestinationInExternalPublicDir(
										Constants.SD_PATH,
										getApkFileName(item.getName()));

								request.setShowRunningNotification(false);

								request.setTitle(item.getName());

								request.setDescription(item.getGID() + " "
										+ item.getPackageName() + " "
										+ item.getLogo());

								long id = mDownloadManager.enqueue(request);

								Constants.download
										.put(item.getGID() + "", id);

								/**
								 * 统计下载次数
								 */
								Constants.umengGameCount(context, item.getGID()
										+ "", item.getName(),
										item.getPackageName(),
										"gameStartDownload");
								notifyDataSetChanged();
							}

						}
					};
					break;

				case 1:

					holder.progressBar.setVisibility(android.view.View.VISIBLE);

					holder.install.setText(R.string.download);

					holder.logo.setBackgroundResource(R.drawable.icon_start);

					listener = new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Any failure, including a missing id in the map, is printed and
							// swallowed, so a click never crashes the list.
							try
							{
								if (CheckNetState.getAPNType(context) != 1)
								{
									CustomeDialog dialog = new CustomeDialog(
											context);

									dialog.showDialog(new CustomeDialog.ButtonCallBack()
									{
										@Override
										public void ready()
										{
											mDownloadManager
													.resumeDownload(Constants.download
															.get(item.getGID()
																	+ "")
															.longValue());
										}

										@Override
										public void cancle()
										{
										}
									}, context.getResources().getString(
											R.string.net_tip));
								}
								else
								{
									mDownloadManager.resumeDownload(Constants.download
											.get(item.getGID() + "").longValue());
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

						}
					};
					break;

				case 2:

					holder.install.setText(R.string.download_install);

					holder.logo.setBackgroundResource(R.drawable.icon_install);

					holder.progressBar.setVisibility(android.view.View.GONE);

					listener = new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The cursor is positioned on the download's row before it is passed,
							// because openCurrentDownload reads the local URI column from the
							// current row.
							DownloadManager.Query query = new DownloadManager.Query()
									.setFilterById(Constants.download
											.get(item.getGID() + "").longValue());
							Cursor mCursord = mDownloadManager.query(query);
							if (mCursord.moveToFirst())
							{
								openCurrentDownload(mCursord);
							}
							mCursord.close();
						}
					};
					break;

				case 4:

					holder.progressBar.setVisibility(android.view.View.VISIBLE);

					holder.install.setText(R.string.download_pause);

					holder.logo.setBackgroundResource(R.drawable.icon_pause);

					listener = new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							try
							{
								mDownloadManager
										.pauseDownload(Constants.download
												.get(item.getGID() + "")
												.longValue());
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

						}
					};
					break;

				case 5:

					holder.progressBar.setVisibility(android.view.View.VISIBLE);

					holder.install.setText(R.string.download);

					holder.logo.setBackgroundResource(R.drawable.icon_start);

					listener = new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							try
							{
								if (CheckNetState.getAPNType(context) != 1)
								{
									CustomeDialog dialog = new CustomeDialog(
											context);

									dialog.showDialog(new CustomeDialog.ButtonCallBack()
									{
										@Override
										public void ready()
										{
											mDownloadManager
													.restartDownload(Constants.download
															.get(item.getGID()
																	+ "")
															.longValue());
										}

										@Override
										public void cancle()
										{
										}
									}, context.getResources().getString(
											R.string.net_tip));
								}
								else
								{
									mDownloadManager
											.restartDownload(Constants.download
													.get(item.getGID() + "")
													.longValue());
								}

							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

						}
					};
					break;

				case 3:

					holder.install.setText(R.string.download_open);

					holder.logo.setBackgroundResource(R.drawable.icon_open);

					holder.progressBar.setVisibility(android.view.View.GONE);

					listener = new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							try
							{
								DownloadManager.Query query = new DownloadManager.Query()
										.setFilterById(Constants.download
												.get(item.getGID() + "")
												.longValue());
								Cursor mCursord = mDownloadManager
										.query(query);
								try
								{
									if (mCursord.moveToFirst())
									{
										// Takes the second space-separated token of the
										// description written at enqueue time, which is the
										// package name.
										String packageName = mCursord
												.getString(
														mCursord
																.getColumnIndexOrThrow(DownloadManager.COLUMN_DESCRIPTION))
												.split(" ")[1];
										// getLaunchIntentForPackage returns null when the package
										// has no launch activity; addFlags then throws, and the
										// catch below prints the error.
										Intent intent = context
												.getPackageManager()
												.getLaunchIntentForPackage(
														packageName);
										// NEW_TASK is required when the adapter's context is not
										// an Activity.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
									}
								}
								finally
								{
									mCursord.close();
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					};
					break;
			}

			// The same listener goes on the label, the icon and the surrounding layout, so a tap
			// on any of them does the same thing.
			holder.install.setOnClickListener(listener);

			holder.logo.setOnClickListener(listener);

			holder.bt_ly.setOnClickListener(listener);
		}
		catch (Exception e)
		{
			// Clearing the listeners after a failure stops a recycled row from keeping the
			// previous item's action.
			e.printStackTrace();

			holder.install.setOnClickListener(null);

			holder.logo.setOnClickListener(null);

			holder.bt_ly.setOnClickListener(null);
		}

		return convertView;
	}

	/**
	 * Slashes become underscores so the name cannot add directories under the download folder:
	 * "A/B\C" gives "A_B_C.apk", and a null name gives "null.apk".
	 */
	private String getApkFileName(String name)
	{
		return String.valueOf(name).replace('/', '_').replace('\\', '_')
				+ ".apk";
	}

	/**
	 * Returns a whole percentage: total 2000 and current 500 give 500*100/2000 = 25. A total of
	 * zero or less, meaning an unknown size, gives 0.
	 */
	private int getProgressValue(long total, long current)
	{
		if (total <= 0)
		{
			return 0;
		}
		// Multiplying before dividing, in long, keeps small ratios from truncating to 0.
		int progress = (int) (current * 100 / total);
		return progress;
	}

	/**
	 * Opening the file read-only and closing it at once checks that the file exists and can be
	 * read. If not, the exception skips the install intent.
	 */
	private void openCurrentDownload(Cursor c)
	{
		Uri localUri = null;

		try
		{
			localUri = Uri.parse(c.getString(c
					.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)));

			ParcelFileDescriptor file = context.getContentResolver()
					.openFileDescriptor(localUri, "r");

			file.close();

			// VIEW with the APK MIME type hands the file to the package installer, and the read
			// grant lets the installer open the content URI.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(localUri,
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Cached child views of one row, kept in the row's tag so recycled rows skip the view lookups.
	 */
	private class ViewHolder
	{
		public TextView name, install, logo;

		public ImageView imageView;

		public RatingBar ratingBar;

		public ProgressBar progressBar;

		public RelativeLayout bt_ly;
	}
}
