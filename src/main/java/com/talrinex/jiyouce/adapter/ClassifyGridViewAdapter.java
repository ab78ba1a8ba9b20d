/*
 * Grid adapter for game entries: each cell shows a name and logo, dims the logo and adds a label
 * according to the state from Constants.getGameState, and handles taps by that state. State 2
 * opens the finished download through the download manager, state 3 launches the installed game by
 * the package name stored in the download's description, and any other state opens the detail
 * screen with the game id.
 */
package com.talrinex.jiyouce.adapter;

import android.content.ActivityNotFoundException;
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
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.GameDetailActivity;
import com.talrinex.jiyouce.cons.Constants;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.vo.ClassifyDetailVo;
import com.mozillaonline.providers.downloads.DownloadManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClassifyGridViewAdapter extends BaseAdapter{
	private List<ClassifyDetailVo> items = new ArrayList<ClassifyDetailVo>();
	private LayoutInflater layoutInflater;
	private ImageLoaderUtil loader;
	Context context;
	int state;
	/**
	 * Reassigned at the start of every getView, so it is meaningful only within that call.
	 */
	ViewHolder holder;
	private DownloadManager mDownloadManager;
	public ClassifyGridViewAdapter(Context context,ImageLoaderUtil ll){
		layoutInflater=LayoutInflater.from(context);
		this.loader = ll;
		this.context = context;
		mDownloadManager = new DownloadManager(context.getContentResolver(), context.getPackageName());
		mDownloadManager.setAccessAllDownloads(true);
	}
	public void setItems(List<ClassifyDetailVo> items) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		holder=null;
		// A cell is inflated only when none is being recycled; the holder cached in the tag avoids
		// repeated view lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_game_list, null);
			holder.name = (TextView)convertView.findViewById(R.id.item_game_list_name);
			holder.imageView = (ImageView)convertView.findViewById(R.id.item_game_list_image);
			holder.tag = (TextView)convertView.findViewById(R.id.item_game_list_image_gray);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ClassifyDetailVo item=items.get(position);
		holder.name.setText(item.getName());
		loader.displayImage(item.getLogo(), holder.imageView);
		state = Constants.getGameState(item.getGID()+"", context);
		// 点击时使用本条目的状态，而不是最后绘制条目的状态
		final int itemState = state;
		// Every branch sets both brightness and label visibility because a recycled cell keeps the
		// settings of the row it last showed. State 0 shows normal brightness with no label; 2 and
		// 3 are dimmed with the install or open label; any other non-zero state is dimmed with no
		// label.
		if(state!=0){
			loader.changeLight(holder.imageView, -80);
			if(state==2){
				holder.tag.setVisibility(View.VISIBLE);
				holder.tag.setText(R.string.download_install);
			}else if(state==3){
				holder.tag.setVisibility(View.VISIBLE);
				holder.tag.setText(R.string.download_open);
			}else{
				holder.tag.setVisibility(View.GONE);
			}
		}else{
			loader.changeLight(holder.imageView, 0);
			holder.tag.setVisibility(View.GONE);
		}
		//圖片點擊事件
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemState==2){
					// Constants.download maps the game id, as a string, to the id of its download
					// record.
					DownloadManager.Query query=new DownloadManager.Query().setFilterById(Constants.download.get(item.getGID()+""));
					Cursor mCursord = mDownloadManager.query(query);
					// With no matching row nothing opens, but the install event is still counted.
					if(mCursord.moveToFirst()){
						openCurrentDownload(mCursord);
					}
					mCursord.close();
					Constants.umengGameCount(context, item.getGID()+"", item.getName(), item.getPackageName(), "gameInstall");
				}else if(itemState==3){
					Cursor mCursord = null;
					try{
						DownloadManager.Query query=new DownloadManager.Query().setFilterById(Constants.download.get(item.getGID()+""));
						mCursord = mDownloadManager.query(query);
						mCursord.moveToFirst();
						String description = mCursord.getString(mCursord.getColumnIndexOrThrow("description"));
						// The package name is expected as the second space-separated token: "name
						// pkg" yields "pkg". A missing token, an empty cursor or an uninstalled
						// package (null launch intent) throws, and the catch only prints it.
						String packageName = description.split(" ")[1];
						Intent intent;
						intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						Constants.umengGameCount(context, item.getGID()+"", item.getName(), item.getPackageName(), "gameOpen");
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						if(mCursord!=null){
							mCursord.close();
						}
					}
				}else{
					Intent intent = new Intent(context,GameDetailActivity.class);
					intent.putExtra("GAMEID",item.getGID());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	//打开下载app
	private void openCurrentDownload(Cursor cursor) {
		// The file is opened only to confirm it exists. A FileNotFoundException aborts, while
		// other IO errors are ignored and the view intent still starts.
		Uri localUri = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("local_uri")));
		try {
			ParcelFileDescriptor file = context.getContentResolver().openFileDescriptor(localUri,"r");
			file.close();
		} catch (FileNotFoundException exc) {
			exc.printStackTrace();
			return;
		} catch (IOException e) {
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(localUri,cursor.getString(cursor.getColumnIndexOrThrow("media_type")));
		// The read grant lets the receiving app open the content URI from the download provider.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}
	private class ViewHolder {
		public TextView name,tag;
		public ImageView imageView;
	}
}
