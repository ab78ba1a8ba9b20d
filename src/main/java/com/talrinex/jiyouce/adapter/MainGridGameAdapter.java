/*
 * Binds a list of game cards to grid cells, each showing a logo, a name, a coloured percentage
 * followed by a description, and an action button. The button's label, icon and click handler
 * depend on a download state read from Constants.getGameState for the game's id. Download ids live
 * in Constants.download, keyed by the game id as a string: starting a download stores the id
 * there, and pausing, resuming, restarting, installing and opening all look it up again. Sizes
 * scale from a 480-pixel-wide baseline. A tap on the cell itself opens GameDetailActivity.
 */
package com.talrinex.jiyouce.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dataeye.channel.DCResource;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.GameDetailActivity;
import com.talrinex.jiyouce.cons.Constants;
import com.talrinex.jiyouce.util.CheckNetState;
import com.talrinex.jiyouce.util.CustomeDialog;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.vo.CardGameVo;
import com.mozillaonline.providers.downloads.DownloadManager;

import java.util.ArrayList;
import java.util.List;

public class MainGridGameAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private ImageLoaderUtil loader;
	private DownloadManager mDownloadManager;

	private List<CardGameVo> items = new ArrayList<CardGameVo>();

	private int image_width;
	private int text_width;
	int imageMargin;

	public MainGridGameAdapter(Context context, ImageLoaderUtil loader) {
		this.layoutInflater = LayoutInflater.from(context);
		this.loader = loader;
		this.context = context;
		mDownloadManager = new DownloadManager(context.getContentResolver(),
				context.getPackageName());
		mDownloadManager.setAccessAllDownloads(true);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		int width = wm.getDefaultDisplay().getWidth();

		// Each size scales linearly with screen width against a 480-pixel baseline; on a
		// 720-pixel-wide screen the factor is 1.5, giving an image of 90, a text width of 165 and
		// a margin of 27.
		image_width = (int) ((width / 480.0) * 60);
		text_width = (int) ((width / 480.0) * 110);
		imageMargin = (int) ((width / 480.0) * 18);

	}

	public void setItems(List<CardGameVo> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView name, logo;
		public TextView install, content;
		public RelativeLayout bt_ly;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_main_grid, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_classify_listview_name);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.item_classify_listview_image);
			holder.install = (TextView) convertView
					.findViewById(R.id.item_classify_listview_install);
			holder.logo = (TextView) convertView
					.findViewById(R.id.item_classify_listview_logo);
			holder.bt_ly = (RelativeLayout) convertView
					.findViewById(R.id.item_classify_listview_bt_ly);
			holder.content = (TextView) convertView
					.findViewById(R.id.item_classify_listview_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CardGameVo item = items.get(position);

		holder.name.setText(item.getName());
		loader.displayRoundedImage(item.getLogo(), holder.imageView);
		// Brightness is reset to 0 on every bind because a recycled view may still be dimmed by
		// the downloading state below.
		loader.changeLight(holder.imageView, 0);

		LinearLayout.LayoutParams imagerelative = new LinearLayout.LayoutParams(
				image_width, image_width);
		imagerelative.setMargins(imageMargin, imageMargin, 0, imageMargin);
		holder.imageView.setLayoutParams(imagerelative);

		// Any percentage string of four or more characters is shown as "99%", so "100%" becomes
		// "99%". The item itself is changed, so the new value stays in the list.
		if (item.getPercentage().length() >= 4) {
			item.setPercentage("99%");
		}

		String htmlStr;

		htmlStr = "<font color='#ff4301'>" + item.getPercentage()
				+ "</font><font color='#777777'>" + item.getContent()
				+ "</font>";

		// One params object serves both the description and the name, giving both the scaled text
		// width and wrap-content height.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				text_width, LinearLayout.LayoutParams.WRAP_CONTENT);

		holder.content.setLayoutParams(llp);
		holder.name.setLayoutParams(llp);
		holder.content.setText(Html.fromHtml(htmlStr));

		// The cast requires the adapter's context to be an Activity; NEW_TASK is added because the
		// context is used to start the activity directly.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GameDetailActivity.class);
				intent.putExtra("GAMEID", item.getGID());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.translate_from_right_to_center,
						R.anim.translate_null);
			}
		});

		// Exceptions in this block are dropped; the button then keeps the text from the view's
		// previous binding, but its listeners are cleared.
		try {
			item.state = Constants.getGameState(item.getGID() + "", context);
			if (item.state != 0) {
				DownloadManager.Query query = new DownloadManager.Query()
						.setFilterById(Constants.download.get(item.getGID()
								+ ""));
				Cursor mCursord = mDownloadManager.query(query);
				long max = 0;
				long min = 0;
				if (mCursord.moveToFirst()) {
					max = mCursord.getLong(mCursord
							.getColumnIndexOrThrow("total_size"));
					min = mCursord
							.getLong(mCursord
									.getColumnIndexOrThrow("bytes_so_far"));
				}
				mCursord.close();
			}
			// The switch has no default branch, so for a state outside 0 to 5 this stays null. The
			// three controls then lose their listeners, while the label and icon keep whatever the
			// recycled view last showed.
			View.OnClickListener oc = null;
			// state: 0 new, 1 resumable, 2 downloaded, 3 installed, 4 downloading, 5 failed
			switch (item.state) {
			case 0:

				holder.install.setText(R.string.download);
				holder.logo.setBackgroundResource(R.drawable.item_main_start);
				// Starting a new download saves it as "<name>.apk" under Constants.SD_PATH. The
				// description packs game id, package name and logo separated by spaces, and the
				// open handler reads field 1 back as the package name; "12 pkg.name logo" yields
				// "pkg.name". The new id is stored in Constants.download and the start is reported
				// to both analytics calls. notifyDataSetChanged then rebinds the cell so it picks
				// up the new state.
				oc = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// When getAPNType returns anything other than 1, the download only starts
						// after the user confirms the net_tip dialog; cancelling does nothing.
						if (CheckNetState.getAPNType(context) != 1) {
							CustomeDialog dialog = new CustomeDialog(context);
							dialog.showDialog(
									new CustomeDialog.ButtonCallBack() {

										@Override
										public void ready() {

											String url = item
													.getDownloadUrl();

											Uri srcUri = Uri.parse(url);
											DownloadManager.Request request = new DownloadManager.Request(
													srcUri);
											request.setDestinationInExternalPublicDir(
													Constants.SD_PATH,
													item.getName() + ".apk");
											request.setShowRunningNotification(false);
											request.setTitle(item.getName());
											request.setDescription(item.getGID()
													+ " "
													+ item.getPackageName()
													+ " " + item.getLogo());
											long id = mDownloadManager.enqueue(request);
											Constants.download.put(
													item.getGID() + "", id);
											Constants
													.umengGameCount(
															context,
															item.getGID() + "",
															item.getName(),
															item.getPackageName(),
															"gameStartDownload");
											notifyDataSetChanged();
											DCResource
													.onDownloadFromResourceLocation(
															item.getGID() + "",
															item.getName());
										}

										@Override
										public void cancle() {
										}
									},
									context.getResources().getString(
											R.string.net_tip));
						} else {
							// Runs the same request, bookkeeping and reporting as the dialog's
							// ready(), but with no confirmation.
							String url = item.getDownloadUrl();
							Uri srcUri = Uri.parse(url);
							DownloadManager.Request request = new DownloadManager.Request(
									srcUri);
							request.setDestinationInExternalPublicDir(
									Constants.SD_PATH, item.getName() + ".apk");
							request.setShowRunningNotification(false);
							request.setTitle(item.getName());
							request.setDescription(item.getGID() + " "
									+ item.getPackageName() + " "
									+ item.getLogo());
							long id = mDownloadManager.enqueue(request);
							Constants.download.put(item.getGID() + "", id);
							Constants.umengGameCount(context, item.getGID()
									+ "", item.getName(),
									item.getPackageName(),
									"gameStartDownload");
							notifyDataSetChanged();
							DCResource.onDownloadFromResourceLocation(
									item.getGID() + "", item.getName());
						}
					}
				};

				break;

			case 1:
				holder.install.setText(R.string.download);
				holder.logo.setBackgroundResource(R.drawable.item_main_start);
				// Resumes the stored download id, gated by the same network check as a new
				// download. Unlike the new-download handler, it does not call
				// notifyDataSetChanged, and any exception is only printed.
				oc = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							if (CheckNetState.getAPNType(context) != 1) {
								CustomeDialog dialog = new CustomeDialog(
										context);
								dialog.showDialog(
										new CustomeDialog.ButtonCallBack() {

											@Override
											public void ready() {
												mDownloadManager
														.resumeDownload(Constants.download
																.get(item.getGID()
																		+ ""));
											}

											@Override
											public void cancle() {
											}
										},
										context.getResources().getString(
												R.string.net_tip));
							} else {
								mDownloadManager
										.resumeDownload(Constants.download
												.get(item.getGID() + ""));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				break;

			case 2:
				holder.install.setText(R.string.download_install);
				holder.logo.setBackgroundResource(R.drawable.item_main_install);
				// Finds the stored download and hands its row to openCurrentDownload. The
				// "gameInstall" event is recorded even when no row matches.
				oc = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DownloadManager.Query query = new DownloadManager.Query()
								.setFilterById(Constants.download.get(item
										.getGID() + ""));
						Cursor mCursord = mDownloadManager.query(query);

						if (mCursord.moveToFirst()) {
							openCurrentDownload(mCursord);
						}
						mCursord.close();
						Constants.umengGameCount(context, item.getGID() + "",
								item.getName(), item.getPackageName(),
								"gameInstall");
					}
				};

				break;

			case 3:

				holder.install.setText(R.string.download_open);
				holder.logo.setBackgroundResource(R.drawable.item_main_open);
				// Takes the package name from field 1 of the download's description and launches
				// it. getLaunchIntentForPackage returns null for a package without a launch entry,
				// which makes addFlags throw; the catch only prints it. "gameOpen" is recorded
				// only when no exception came first, and finally closes the cursor in either case.
				oc = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							DownloadManager.Query query = new DownloadManager.Query()
									.setFilterById(Constants.download.get(item
											.getGID() + ""));
							Cursor mCursord = mDownloadManager.query(query);
							try {
							if (mCursord.moveToFirst()) {
								String packageName = mCursord.getString(
										mCursord.getColumnIndexOrThrow("description"))
										.split(" ")[1];

								Intent intent = context.getPackageManager()
										.getLaunchIntentForPackage(packageName);

								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);

							}
							Constants.umengGameCount(context, item.getGID()
									+ "", item.getName(),
									item.getPackageName(),
									"gameOpen");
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
				// The logo is dimmed by -80 while downloading; the reset to 0 at the top of
				// getView undoes this when the view is rebound for another state.
				loader.changeLight(holder.imageView, -80);
				holder.install.setText(R.string.download_pause);
				holder.logo.setBackgroundResource(R.drawable.item_main_pause);
				oc = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							mDownloadManager.pauseDownload(Constants.download
									.get(item.getGID() + ""));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

				break;

			case 5:
				holder.install.setText(R.string.download);
				holder.logo.setBackgroundResource(R.drawable.item_main_start);
				// A failed download is restarted under the same stored id, behind the same network
				// confirmation.
				oc = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							if (CheckNetState.getAPNType(context) != 1) {
								CustomeDialog dialog = new CustomeDialog(
										context);
								dialog.showDialog(
										new CustomeDialog.ButtonCallBack() {

											@Override
											public void ready() {
												mDownloadManager
														.restartDownload(Constants.download
																.get(item.getGID()
																		+ ""));
											}

											@Override
											public void cancle() {
											}
										},
										context.getResources().getString(
												R.string.net_tip));
							} else {
								mDownloadManager
										.restartDownload(Constants.download
												.get(item.getGID() + ""));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

				break;

			}
			// The same handler is set on the label, the icon and the surrounding button layout, so
			// a tap on any of them acts the same.
			holder.install.setOnClickListener(oc);
			holder.logo.setOnClickListener(oc);
			holder.bt_ly.setOnClickListener(oc);
		} catch (Exception e) {
			e.printStackTrace();
			holder.install.setOnClickListener(null);
			holder.logo.setOnClickListener(null);
			holder.bt_ly.setOnClickListener(null);
		}

		return convertView;
	}

	/**
	 * Converts byte counts to a whole percentage: a total of -1 (unknown size) gives 0, otherwise
	 * 500 of 2000 bytes gives 25. A total of 0 throws ArithmeticException.
	 */
	private int getProgressValue(long total, long doing) {
		int result = 0;
		if (total == -1) {
			result = 0;
		} else {
			result = (int) (doing * 100 / total);
		}
		return result;
	}

	/**
	 * Reads the row's local_uri and opens a read descriptor only to confirm the file can be
	 * opened; if that fails, the exception skips the install intent. The intent views the file as
	 * an APK, grants read access to its URI and uses a new task. Exceptions are only printed.
	 */
	private void openCurrentDownload(Cursor downloadingCursor) {
		try {
			Uri downloadUri = Uri
					.parse(downloadingCursor.getString(downloadingCursor
							.getColumnIndexOrThrow("local_uri")));
			ParcelFileDescriptor fd = context.getContentResolver()
					.openFileDescriptor(downloadUri, "r");
			fd.close();

			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(downloadUri,
					"application/vnd.android.package-archive");

			installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(installIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
