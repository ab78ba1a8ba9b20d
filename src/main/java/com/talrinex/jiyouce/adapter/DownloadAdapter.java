/*
 * Lists Downloader entries as rows with a name, rounded image, progress bar, speed text and one
 * action button, plus delete and detail buttons. getView reads the game's state from
 * Constants.getGameState, sets up the row for that state and, in states 1 and 4, registers a
 * per-row Handler with the Downloader. Messages with what=1 carry a byte count in arg1 and a speed
 * in arg2 and advance the bar; what=1001 makes the handler reread the state and redraw the row.
 * Clicks reread the state before choosing download, install, open or pause, and delete removes the
 * item from both the list and the SwipeListView.
 */
package com.talrinex.jiyouce.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.GameDetailActivity;
import com.talrinex.jiyouce.cons.Constants;
import com.talrinex.jiyouce.download.Downloader;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.view.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {
	private List<Downloader> items = new ArrayList<Downloader>();
	private LayoutInflater layoutInflater;
	Context context;
	/**
	 * Shared by all rows: every getView, click and 1001 message overwrites it, so it holds only
	 * the state most recently read, for whichever game that was.
	 */
	int state;
	PackageManager pm;
	ImageLoaderUtil loader;
	private SwipeListView mSwipeListView;
	private static final int ID_DEL = 1;
	private static final int ID_DETAIL = 2;

	public DownloadAdapter(Context context, SwipeListView mSwipeListView) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		pm = context.getPackageManager();
		this.mSwipeListView = mSwipeListView;
		loader=new ImageLoaderUtil(context);
		
		
		
	}

	public void setItems(List<Downloader> items) {
		this.items.clear();
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int positon) {
		return this.items.get(positon);
	}

	@Override
	public long getItemId(int positon) {
		return positon;
	}

	@Override
	public View getView(final int positon, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_download, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_download_tx_name);
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_download_iv_logo);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.item_download_progressBar);
			holder.speed = (TextView) convertView
					.findViewById(R.id.item_download_tx_speed);
			holder.completed = (TextView) convertView
					.findViewById(R.id.item_download_tx_completed);
			holder.button = (TextView) convertView
					.findViewById(R.id.item_download_tx_startpause);
			holder.button_icon = (TextView) convertView
					.findViewById(R.id.item_download_tx_startpause_logo);
			
			holder.delete = (RelativeLayout) convertView
					.findViewById(R.id.item_download_delete);
			holder.detail = (RelativeLayout) convertView
					.findViewById(R.id.item_download_detail);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Downloader item = (Downloader) items.get(positon);
		holder.item = item;
		item.setContext(context);
		// Must be read before the switch below, which uses it to set up the row.
		state = Constants.getGameState(item.getGameId(), context);

		// A new handler per bind. It ignores messages once the holder has been rebound to another
		// item, because a Downloader registered with it before the row was recycled can still send
		// to it.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (holder.item != item) {
					return;
				}
				if (msg.what == 1) {
					String obj = (String) msg.obj;
					int length = msg.arg1;
					int speed = msg.arg2;
					holder.speed.setText(speed + "Kb");

					ProgressBar progressBar = holder.progressBar;
					// The text is built from the bar's value before this message's length is
					// added, so it lags one message behind. Bytes become megabytes rounded to two
					// places: 5,242,880 of 10,485,760 shows "5.0M/10.0M".
					float progress = progressBar.getProgress() / 1024f / 1024f;
					float completed = item.fileSize / 1024f / 1024f;
					progress = Math.round(progress * 100) / 100f;
					completed = Math.round(completed * 100) / 100f;
					holder.completed.setText(progress + "M" + "/" + completed
							+ "M");
					progressBar.incrementProgressBy(length);
				}
				// update install text state
				else if (msg.what == 1001) {
					// Rebinds from the current state; cases 1 and 4 register this same handler
					// again so that further progress messages keep arriving.
					state = Constants.getGameState(item.getGameId(), context);
					switch (state) {
					case 1:
						holder.progressBar.setMax(item.fileSize);
						holder.progressBar.setProgress(item.complete);
						item.setHandler(this);
						holder.button.setText(R.string.download);
						holder.progressBar.setVisibility(View.VISIBLE);
						holder.button_icon.setBackgroundResource(R.drawable.icon_start);
						holder.speed.setText("");
						holder.completed.setText("");
						break;
					case 2:
						holder.progressBar.setVisibility(View.INVISIBLE);
						holder.button.setText(R.string.download_install);
						holder.button_icon.setBackgroundResource(R.drawable.icon_install);
						holder.speed.setText(item.getTime());
						holder.completed.setText("");
						holder.speed.setText(item.getTime());
						break;
					case 3:
						holder.progressBar.setVisibility(View.INVISIBLE);
						holder.button.setText(R.string.download_open);
						holder.button_icon.setBackgroundResource(R.drawable.icon_open);
						holder.speed.setText(item.getTime());
						holder.completed.setText("");
						break;
					case 4:
						holder.progressBar.setMax(item.fileSize);
						holder.progressBar.setProgress(item.complete);
						item.setHandler(this);
						holder.progressBar.setVisibility(View.VISIBLE);
						holder.button.setText(R.string.download_pause);
						holder.button_icon.setBackgroundResource(R.drawable.icon_pause);
						break;
					}
				}
			}
		};
		String localfile = item.getLocalfile();

		// The shown name is the file name without its directory, cut at its last underscore if
		// that lies past the first character, otherwise with ".apk" removed: "/x/Game_12.apk" and
		// "/x/Game.apk" both give "Game".
		String textname = localfile.substring(localfile.lastIndexOf("/") + 1);
		if (textname.lastIndexOf("_") > 0) {
			textname = textname.substring(0, textname.lastIndexOf("_"));
		} else {
			textname = textname.replace(".apk", "");
		}

		// update install text state

		holder.name.setText(textname);

		// States outside 1 to 4 leave the texts, icon and bar as the recycled view last had them.
		switch (state) {
		case 1:
			holder.progressBar.setMax(item.fileSize);
			holder.progressBar.setProgress(item.complete);
			item.setHandler(mHandler);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.speed.setText("");
			holder.completed.setText("");
			holder.button.setText(R.string.download);
			holder.button_icon.setBackgroundResource(R.drawable.icon_start);
			break;
		case 2:
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.button.setText(R.string.download_install);
			holder.button_icon.setBackgroundResource(R.drawable.icon_install);
			holder.speed.setText(item.getTime());
			holder.completed.setText("");
			break;
		case 3:
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.button.setText(R.string.download_open);
			holder.button_icon.setBackgroundResource(R.drawable.icon_open);
			holder.speed.setText(item.getTime());
			holder.completed.setText("");
			break;
		case 4:
			holder.progressBar.setMax(item.fileSize);
			holder.progressBar.setProgress(item.complete);
			item.setHandler(mHandler);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.speed.setText("");
			holder.completed.setText("");
			holder.button.setText(R.string.download_pause);
			holder.button_icon.setBackgroundResource(R.drawable.icon_pause);
			break;

		}
		
		loader.displayRoundedImage(item.getImageUrl() ,holder.image);
		
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is reread at click time, so the action matches the game's present
				// state even if the row was drawn earlier; setContext is refreshed before each
				// action.
				state = Constants.getGameState(item.getGameId(), context);
				switch (state) {
				case 1:
					item.setContext(context);
					item.download();
					break;
				case 2:
					item.setContext(context);
					item.noRootInstall();
					break;
				case 3:
					item.setContext(context);
					item.openApp();
					break;
				case 4:
					item.setContext(context);
					item.pause();
					break;
				default:
					break;
				}
				state = Constants.getGameState("" + item.getGameId(), context);
			}
		};

		holder.button.setOnClickListener(listener);
		holder.button_icon.setOnClickListener(listener);
		holder.delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing comes before deletion. The item's current position is then
				// removed from the list and dismissed from the swipe list.
				item.pause();
				item.delete(item.getGameId());
				item.deleteDownloaded(item.getGameId());
				// The lookup is by reference, so a second tap after removal finds -1 and stops.
				// The same index serves the list removal and the swipe list's close and dismiss
				// calls.
				int index = DownloadAdapter.this.items.indexOf(item);
				if (index < 0) {
					return;
				}
				DownloadAdapter.this.items.remove(index);
				
				mSwipeListView.closeAnimate(index);
				mSwipeListView.dismiss(index);
				DownloadAdapter.this.notifyDataSetChanged();
			}
		});
		
		
		holder.detail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,GameDetailActivity.class);
				// The game id string must be numeric; Integer.parseInt throws otherwise.
				int gid=Integer.parseInt(item.getGameId());
				intent.putExtra("GAMEID", gid);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Holds a row's views and the item last bound to it; the handler compares that item field to
	 * drop stale messages.
	 */
	private class ViewHolder {
		public TextView name;
		public ImageView image;
		public ProgressBar progressBar;
		public TextView speed;
		public TextView completed;
		public TextView button;
		public TextView button_icon;
		public RelativeLayout delete;
		public RelativeLayout detail;
		public Downloader item;
		
		
	}
}
