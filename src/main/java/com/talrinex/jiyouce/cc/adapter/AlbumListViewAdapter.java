/*
 * Shows album cover tiles, each a title over an image whose height is scaled to the screen width.
 * A touch listener on each image dims it while pressed and, on release, opens AlbumDetailActivity
 * with the album's id, title and logo; a cancelled touch only restores the brightness.
 */
package com.talrinex.jiyouce.cc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.tag.AlbumDetailActivity;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.vo.AlbumVo;

import java.util.ArrayList;
import java.util.List;

public class AlbumListViewAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<AlbumVo> items;
	private ImageLoaderUtil loader;
	private int imageWidth;
	private int imageHeight;
	private Context context;
	
	public AlbumListViewAdapter(Context context){
		items = new ArrayList<AlbumVo>();
		layoutInflater = LayoutInflater.from(context);
		loader = new ImageLoaderUtil(context);
		this.context= context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        imageWidth = (int)((double)width/480.0*220);
        // Scaled from a 480-pixel design: on a 720-pixel-wide screen imageHeight is 720/480*180 =
        // 270.
        imageHeight = (int)((double)width/480.0*180);
	}

	/**
	 * Replaces the contents of the adapter's own list and redraws; a null argument throws after
	 * the old items are already cleared.
	 */
	public void setItems(List<AlbumVo> _items){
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
		if (convertView == null){
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.cc_item_album_list, null);
			holder.name = (TextView)convertView.findViewById(R.id.menu_special_title);
			holder.imageView = (ImageView)convertView.findViewById(R.id.menu_special_pic);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final AlbumVo item = items.get(position);
		holder.name.setText(item.getTitle());
		// The image fills the row's width at the scaled height; the params assume a RelativeLayout
		// parent.
		RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,imageHeight);
		holder.imageView.setLayoutParams(params);
		// The listener is replaced on each bind so it captures the current item; returning true
		// consumes every event, so a click listener on the image would not be reached.
		holder.imageView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
                // 按下, 闪灰
                case MotionEvent.ACTION_DOWN:
                    changeLight((ImageView) v, -80);
                    break;
                // 离开, 不闪灰
                case MotionEvent.ACTION_UP:
                    // The album opens on any ACTION_UP, wherever the finger is lifted; context
                    // must be an Activity for the transition cast.
                    changeLight((ImageView) v, 0);
                    Intent intent = new Intent(context,
										AlbumDetailActivity.class
										);
                    intent.putExtra("AlbumID",item.getAlbumID());
                    intent.putExtra("Title",item.getTitle());
                    intent.putExtra("Logo", item.getLogo());
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.translate_from_right_to_center, R.anim.translate_null);
                    
                    break;
                case MotionEvent.ACTION_CANCEL:
                	changeLight((ImageView) v, 0);
                	break;
				}
				return true;
			}
		});
		loader.displayImage(item.getLogo(), holder.imageView);
		
		
		return convertView;
	}

	/**
	 * Adds brightness to the red, green and blue offsets of a 4x5 color matrix and leaves alpha
	 * unchanged; -80 darkens each channel by 80 of 255, clamped at 0, and 0 gives the identity.
	 */
	private void changeLight(ImageView imageView, int brightness) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
                brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
        imageView
                .setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }
	
	private class ViewHolder {
		public TextView name;
		public ImageView imageView;
	}
	
}
