/*
 * Shows the search suggestions as one row per game, with each row's text set to the game's name.
 * setItems copies the given list into the adapter's own list and refreshes, so later changes to
 * the caller's list reach the rows only when setItems is called again.
 */
package com.talrinex.jiyouce.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.vo.GameListVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索联想列表：每行一个游戏名
 */
public class SearchListAdapter extends BaseAdapter {
	private List<GameListVo> items = new ArrayList<GameListVo>();
	private LayoutInflater layoutInflater;

	public SearchListAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public void setItems(List<GameListVo> items) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the width and height set on the row layout's root in the
			// XML are not applied.
			convertView = layoutInflater.inflate(R.layout.item_search_list, null);
		}
		// Looked up on every call because rows keep no holder, and the id must exist in
		// item_search_list.
		TextView name = (TextView) convertView.findViewById(R.id.item_search_list_name);
		name.setText(items.get(position).getGameName());
		return convertView;
	}
}
