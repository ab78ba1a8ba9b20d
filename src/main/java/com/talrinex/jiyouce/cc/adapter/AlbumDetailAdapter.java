/*
 * Lists the games of one album; each row shows a logo, name, description and one action button
 * whose label and click handler follow the game's download state. getView reads that state through
 * Constants.getGameState and finds the game's download id in the shared Constants.download map. It
 * then builds the matching listener, which starts, resumes, restarts, pauses, installs or opens
 * the game. Starting a download enqueues a request, records its id in Constants.download under the
 * game id and calls notifyDataSetChanged, so the rows are rebuilt with the new state. Tapping a
 * logo or a row opens GameDetailActivity with the game id.
 */
package com.talrinex.jiyouce.cc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.GameDetailActivity;
import com.talrinex.jiyouce.cons.Constants;
import com.talrinex.jiyouce.util.CheckNetState;
import com.talrinex.jiyouce.util.CustomeDialog;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.vo.AlbumDetailVo;
import com.mozillaonline.providers.downloads.DownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides adapting rows, it implements AdapterView.OnItemClickListener, so a list that registers
 * it opens the game detail page for a tapped row.
 */
public class AlbumDetailAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	private LayoutInflater layoutInflater;
	private ArrayList<AlbumDetailVo> items;
	private ImageLoaderUtil loader;
	/**
	 * Pixel sizes are scaled from a 480-pixel-wide design to the current screen width; they are
	 * computed once in the constructor and applied to every bound row.
	 */
	private int image_width;
	private int text_width;
	int imageMargin;
	private DownloadManager mDownloadManager;
	/**
	 * The click handlers cast this to Activity to call overridePendingTransition, so it must be an
	 * Activity.
	 */
	private Context context;
	
	public AlbumDetailAdapter(Context context){
		items = new ArrayList<AlbumDetailVo>();
		layoutInflater = LayoutInflater.from(context);
		loader = new ImageLoaderUtil(context);
		
		this.context =  context;
		mDownloadManager = new DownloadManager(context.getContentResolver(),
				context.getPackageName());
		mDownloadManager.setAccessAllDownloads(true);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Example: on a 1080-pixel-wide display, image_width = 1080/480*60 = 135, text_width =
        // 1080/480*110 = 247.5, truncated to 247, and imageMargin = 1080/480*18 = 40.5, truncated
        // to 40.
        int width = wm.getDefaultDisplay().getWidth();
        image_width = (int)((double)width/480.0*60);
        text_width = (int)((double)width/480.0*110);
        imageMargin = (int)((double)width/480.0*18);
	}

	/**
	 * Clears first, then copies the given elements and redraws; an empty list empties the view,
	 * and a null list throws after the old rows are already cleared.
	 */
	public void setItems(List<AlbumDetailVo> _items){
		items.clear();
		items.addAll(_items);
		this.notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A fresh row is inflated once and its child views are cached in a ViewHolder tag; a
		// recycled row reuses them, so each bind must reset everything it sets or the previous
		// item's values would show.
		if (convertView == null) {
			holder = new ViewHolder(); 
			convertView = layoutInflater.inflate(R.layout.cc_item_ablum, null);
			
			holder.name = (TextView)convertView.findViewById(R.id.item_classify_listview_name);
			holder.imageView = (ImageView)convertView.findViewById(R.id.item_classify_listview_image);
			holder.install = (TextView)convertView.findViewById(R.id.item_classify_listview_install);
			holder.content = (TextView)convertView.findViewById(R.id.item_classify_listview_content);
			holder.logo = (TextView)convertView.findViewById(R.id.item_classify_listview_logo);
			holder.bt_ly = (RelativeLayout)convertView.findViewById(R.id.item_classify_listview_bt_ly);
			
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		} 
		
		final AlbumDetailVo item = (AlbumDetailVo) items.get(position);
		
		holder.name.setText(item.getName());
		LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(image_width, image_width); //这里定义的是一个LinearLayout布局的view
		params.setMargins(imageMargin, imageMargin, 0, imageMargin);
		holder.imageView.setLayoutParams(params);
		loader.displayRoundedImage(item.getLogo(), holder.imageView);
		// Called with 0 for every row and again with -80 only in case 4, so the -80 setting
		// follows the current item's state rather than what the recycled row last showed.
		loader.changeLight(holder.imageView,0);
		LinearLayout.LayoutParams params2 = new  LinearLayout.LayoutParams(text_width, LinearLayout.LayoutParams.WRAP_CONTENT); //这里定义的是一个LinearLayout布局的view
		holder.content.setLayoutParams(params2);
		holder.content.setText(item.getContent()+"");
		
		// Any exception in this block is swallowed. The row's click listeners are then cleared so
		// none is left over from a recycled row.
		try{
		// Recomputed on each bind from the game id in string form and written onto the item, so
		// notifyDataSetChanged alone refreshes a row's button after a download action.
		item.state = Constants.getGameState(""+item.getGID(),
				context);
		
		long total_size = 0;
		long bytes_so_far = 0;
		// A non-zero state means a download id is looked up in Constants.download under the game
		// id; the row's total and downloaded byte counts are read if the row exists, and the
		// cursor is closed either way.
		if(item.state!=0){
			DownloadManager.Query query = new DownloadManager.Query().setFilterById(
					Constants.download.get(""+item.getGID()));
			Cursor mCursord = mDownloadManager.query(query);
			if(mCursord.moveToFirst()){
				
				int left_size_col = mCursord.getColumnIndexOrThrow(
						DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
				total_size = mCursord.getLong(left_size_col);
				int bytes_so_far_col = mCursord.getColumnIndexOrThrow(
						DownloadManager.COLUMN_BYTES_SO_FAR);
				bytes_so_far = mCursord.getLong(bytes_so_far_col);
			}
			mCursord.close();
		}
		// Stays null for any state the switch does not handle, so assigning it below removes any
		// handler a recycled row carried.
		View.OnClickListener listener = null;
		switch(item.state){
		case 0: // not downloaded yet: start the download
			
			holder.install.setText(R.string.download);
			holder.logo.setBackgroundResource(R.drawable.item_main_start);
			
			listener = new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// When getAPNType returns anything other than 1, the download starts only after
				// the user confirms the net_tip dialog, and cancelling does nothing; with 1 it
				// starts at once, and both branches run the same steps.
				if(CheckNetState.getAPNType(context)!=1){
					CustomeDialog dia = new CustomeDialog(context);
					dia.showDialog(new CustomeDialog.ButtonCallBack() {
						
						@Override
						public void ready() {
							String txturl = item.getDownloadUrl();
							Uri srcUri = Uri.parse(txturl);
							DownloadManager.Request request = new DownloadManager.Request(srcUri);
							request.setDestinationInExternalPublicDir(Constants.SD_PATH, "/");

							request.setShowRunningNotification(false);
							request.setTitle(item.getName());
							// The description packs the game id, package name and logo URL
							// separated by spaces; the open handler in case 3 splits it and takes
							// the second field as the package to launch.
							request.setDescription(""+item.getGID() + " " + item.getPackageName()+" "+item.getLogo());
							long id = mDownloadManager.enqueue(request);
							// Records the new download id under the game id; every other state's
							// handler and the byte-count query find the download through this
							// entry.
							Constants.download.put(""+item.getGID(), id);
							Constants.umengGameCount(context, item.getGID()+"",item.getName(),item.getPackageName(),"gameStartDownload");
							notifyDataSetChanged();
						}
						
						@Override
						public void cancle() {
							
						}
					},context.getResources().getString(R.string.net_tip));
				}else{
					String txturl = item.getDownloadUrl();
					Uri srcUri = Uri.parse(txturl);
					DownloadManager.Request request = new DownloadManager.Request(srcUri);
					request.setDestinationInExternalPublicDir(Constants.SD_PATH, "/");

					request.setShowRunningNotification(false);
					request.setTitle(item.getName());
					request.setDescription(""+item.getGID() + " " + item.getPackageName()+" "+item.getLogo());
					long id = mDownloadManager.enqueue(request);
					Constants.download.put(""+item.getGID(), id);
					Constants.umengGameCount(context, item.getGID()+"",item.getName(),item.getPackageName(),"gameStartDownload");
					notifyDataSetChanged();
				}
			}
		};
			
			break;
		case 1: // paused: resume
			holder.install.setText(R.string.download);
			holder.logo.setBackgroundResource(R.drawable.item_main_start);
			
			listener =  new View.OnClickListener() {

				public void onClick(View v) {
					try{
					// This uses the same confirmation rule as starting a download; exceptions
					// thrown before the dialog appears or by a direct resume are printed and
					// ignored, but the dialog callback runs later, outside this try.
					if(CheckNetState.getAPNType(context)!=1){
						CustomeDialog dia = new CustomeDialog(context);
						dia.showDialog(new CustomeDialog.ButtonCallBack() {
							
							@Override
							public void ready() {
								mDownloadManager.resumeDownload(Constants.download.get(""+item.getGID()));
							}
							
							@Override
							public void cancle() {
								
							}
						},context.getResources().getString(R.string.net_tip));
					}else{
						mDownloadManager.resumeDownload(Constants.download.get(""+item.getGID()));
						
					}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			break;
		case 2: // downloaded: install
			holder.install.setText(R.string.download_install);
			holder.logo.setBackgroundResource(R.drawable.item_main_install);
			
			listener =  new View.OnClickListener() {

				public void onClick(View v) {
					DownloadManager.Query query = new DownloadManager.Query().setFilterById(
							Constants.download.get(""+item.getGID()));
					Cursor mCursord = mDownloadManager.query(query);
					// The installer is launched only if the download row still exists, while the
					// install event is logged either way.
					if(mCursord.moveToFirst()){
					openCurrentDownload(mCursord); 
					
					}
					mCursord.close();
					Constants.umengGameCount(context, item.getGID()+"",item.getName(),item.getPackageName(),"gameInstall");
				}
			};
			break;
		case 5: // failed: restart
			
			holder.install.setText(R.string.download);
			holder.logo.setBackgroundResource(R.drawable.item_main_start);
			
			listener =  new View.OnClickListener() {

				public void onClick(View arg0) {
					try{
					if(CheckNetState.getAPNType(context)!=1){
						CustomeDialog dia = new CustomeDialog(context);
						dia.showDialog(new CustomeDialog.ButtonCallBack() {
							
							@Override
							public void ready() {
								mDownloadManager.restartDownload(Constants.download.get(""+item.getGID()));
							}
							
							@Override
							public void cancle() {
								
							}
						},context.getResources().getString(R.string.net_tip));
					}else{
						mDownloadManager.restartDownload(Constants.download.get(""+item.getGID()));
						
					}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			
			break;
		case 4: // downloading: pause
			
			loader.changeLight(holder.imageView, -80);
			holder.install.setText(R.string.download_pause);
			holder.logo.setBackgroundResource(R.drawable.item_main_pause);
			
			listener =  new View.OnClickListener() {

				public void onClick(View v) {
					try{
					mDownloadManager.pauseDownload(Constants.download.get(""+item.getGID()));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			
			break;
		case 3: // installed: open
			
			holder.install.setText(R.string.download_open);
			holder.logo.setBackgroundResource(R.drawable.item_main_open);
			
			listener = new View.OnClickListener() {

				public void onClick(View arg0) {
					try{
						DownloadManager.Query query = new DownloadManager.Query().setFilterById(
								Constants.download.get(""+item.getGID()));
						Cursor mCursord = mDownloadManager.query(query);
						try{
						if(mCursord.moveToFirst()){
							String descriptionC = mCursord.getString(mCursord.getColumnIndexOrThrow(DownloadManager.COLUMN_DESCRIPTION));
							// Splitting the enqueue-time description on spaces gives game id,
							// package name and logo, e.g. "42 a.b.c logo.png" yields "a.b.c" at
							// index 1; getLaunchIntentForPackage returns null for a package with
							// no launcher activity, and the resulting exception is caught below.
							String[] description = descriptionC.split(" ");
							Intent sIntent = context.getPackageManager()
									.getLaunchIntentForPackage(description[1]);
							sIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(sIntent);
						}
						Constants.umengGameCount(context, item.getGID()+"",item.getName(),item.getPackageName(),"gameOpen");
						}finally{
							mCursord.close();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			break;
		}
      
		// Tapping the logo opens the game's detail page with its id under "GAMEID"; context must
		// be an Activity for the transition cast to succeed.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						GameDetailActivity.class
						);
				intent.putExtra("GAMEID",item.getGID());
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.translate_from_right_to_center, R.anim.translate_null);
			}
		});
		
		holder.install.setOnClickListener(listener);
		holder.bt_ly.setOnClickListener(listener);
		}catch(Exception e){
			holder.imageView.setOnClickListener(null);
			holder.install.setOnClickListener(null);
			holder.bt_ly.setOnClickListener(null);
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		public TextView name;
		public ImageView imageView;
		public TextView install;
		public TextView content;
		public RelativeLayout bt_ly;
		public TextView logo;
	}
	
	/**
	 * Opens an installer or viewer for a finished download from the cursor's current row; the
	 * caller moves the cursor to that row first and closes it afterwards.
	 */
	private void openCurrentDownload(final Cursor cursor) {
		try {
			Uri localUri = Uri.parse(cursor.getString(cursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)));
			// Opening and immediately closing a read descriptor checks that the downloaded file is
			// still reachable; if it is not, the exception skips the launch.
			context.getContentResolver().openFileDescriptor(localUri, "r")
					.close();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(localUri, cursor.getString(cursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE)));
			// NEW_TASK is required when starting from a non-activity context, and the read grant
			// lets the receiving app open the content URI.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses position directly as an index into items, then opens the same detail page as a logo
	 * tap.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		AlbumDetailVo item = items.get(position);
		Intent intent = new Intent(context,
				GameDetailActivity.class
				);
		intent.putExtra("GAMEID",item.getGID());
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.translate_from_right_to_center, R.anim.translate_null);
	}


}
