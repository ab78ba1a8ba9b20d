/*
 * Fills the grid of suggested games inside a FolderView, each cell a rounded icon and a name. Data
 * arrives through addGuessGameData. Touching an icon dims it; releasing closes the folder and
 * opens GameDetailActivity for the game whose position is stored in the icon's tag.
 */
package com.talrinex.jiyouce.cc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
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
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.vo.GuessGameVo;

import java.util.ArrayList;
import java.util.List;

public class FolderViewFragmentAdapter extends BaseAdapter{

	private LayoutInflater layoutInflater;
	ImageLoaderUtil loader;
	private Context mContext;
	private List<GuessGameVo> gameVos;
	private FolderView folderView;
	
	public FolderViewFragmentAdapter(Context context, FolderView fView) {
		layoutInflater = LayoutInflater.from(context);
		loader = new ImageLoaderUtil(context);
		gameVos = new ArrayList<GuessGameVo>();
		mContext = context;
		folderView = fView;
		
	}
	
	public void setData(List<Object> obj){
		if(obj!=null){
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Replaces the list only when given non-null data, but redraws in every case.
	 */
	public void addGuessGameData(List<GuessGameVo> obj){
		if(obj!=null){
			gameVos.clear();
			gameVos.addAll(obj);
		}
		notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {
		return gameVos.size();
	}

	@Override
	public Object getItem(int position) {
		return gameVos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.cc_folder_gridview_item, null);
			holder = new ViewHolder();
			holder.appName = (TextView)convertView.findViewById(R.id.name);
			holder.appImg = (ImageView)convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		//如果传入positon前所有ICON已经加到页面完成
		if(parent.getChildCount() == position){
			holder.appName.setText(gameVos.get(position).getGameName());
			loader.displayRoundedImage(gameVos.get(position).getGameLogo(), holder.appImg);
			// The shared touch listener reads this position tag to pick the game.
			holder.appImg.setTag(position);
			holder.appImg.setOnTouchListener(onTouchListener);
		}
		return convertView;
	}
	
	/**
	 * One listener is shared by all icons; it returns true, consuming every event.
	 */
	public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
			// 按下, 闪灰
			case MotionEvent.ACTION_DOWN:
				changeLight((ImageView)v,-80);
				break;
				
			// 离开, 不闪灰
			case MotionEvent.ACTION_UP:
				int k = (Integer)v.getTag();
				// The folder is dismissed before the detail page starts, and the brightness reset
				// comes after the launch.
				folderView.dismiss();
				Intent intent = new Intent(mContext,
						GameDetailActivity.class
						);
				intent.putExtra("GAMEID",gameVos.get(k).getGameID());
				mContext.startActivity(intent);
				changeLight((ImageView)v, 0); 
				break;
			case MotionEvent.ACTION_CANCEL:
				changeLight((ImageView)v, 0);
				break;
			}
			return true;
		} 
         
	};
    
    /**
     * 设置ImageView的亮度
     */
	private void changeLight(ImageView imageView, int brightness) {
		// Brightness is added to the red, green and blue offsets, so -80 dims the icon while
		// pressed and 0 restores it.
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
				brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
	}
	
	private static class ViewHolder {
        protected ImageView appImg;
        protected TextView appName;
    }
	
}
