/*
 * Adapter for a single row of games, each showing a logo and a name. It can share an
 * ImageLoaderUtil from the caller or build its own. Rows are inflated from item_game_list once,
 * and their views are cached in a ViewHolder tag. Each bind sets the name and asks the loader to
 * show the logo.
 */
package com.talrinex.jiyouce.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.vo.GameListVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 单行游戏条（图标 + 名字），用于游戏详情的“更多游戏”和相关游戏。
 */
public class GameListAdapter extends BaseAdapter {
	private List<GameListVo> items = new ArrayList<GameListVo>();
	private LayoutInflater layoutInflater;
	private ImageLoaderUtil loader;

	public GameListAdapter(Context context) {
		// Without a loader from the caller, a new ImageLoaderUtil is built for this adapter.
		this(context, new ImageLoaderUtil(context));
	}

	public GameListAdapter(Context context, ImageLoaderUtil loader) {
		layoutInflater = LayoutInflater.from(context);
		this.loader = loader;
	}

	public void setItems(List<GameListVo> items) {
		// 调用方可能传入自己持有的同一个列表，先复制
		List<GameListVo> list = new ArrayList<GameListVo>(items);
		this.items.clear();
		this.items.addAll(list);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are stored in the tag. A recycled row takes them
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_game_list, null);
			holder.name = (TextView) convertView.findViewById(R.id.item_game_list_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_game_list_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GameListVo item = items.get(position);
		holder.name.setText(item.getGameName());
		// The logo is reloaded on every bind, so a recycled row gets this position's image.
		loader.displayImage(item.getGameLogo(), holder.imageView);
		return convertView;
	}

	private class ViewHolder {
		public TextView name;
		public ImageView imageView;
	}
}
