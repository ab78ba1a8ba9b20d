/*
 * Adapter for a game's comment list. setItems replaces the contents with a copy of the given list.
 * getView inflates an item_comment row once, caches its three text views in a ViewHolder tag, and
 * fills in the user name, time and content for each position.
 */
package com.talrinex.jiyouce.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.vo.CommentVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏评论列表：用户名、时间、内容。
 */
public class CommentAdapter extends BaseAdapter {
	private List<CommentVo> items = new ArrayList<CommentVo>();
	private LayoutInflater layoutInflater;

	public CommentAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public void setItems(List<CommentVo> items) {
		// The copy is taken before clear(), so the result is the same whatever list is passed in.
		List<CommentVo> list = new ArrayList<CommentVo>(items);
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
		// A new row gets its text views looked up once and stored as the tag. A recycled row gets
		// them back from the tag, avoiding findViewById on every bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_comment, null);
			holder.name = (TextView) convertView.findViewById(R.id.item_comment_name);
			holder.time = (TextView) convertView.findViewById(R.id.item_comment_time);
			holder.content = (TextView) convertView.findViewById(R.id.item_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three fields are set on every bind, so a recycled row shows nothing from its
		// previous comment.
		CommentVo item = items.get(position);
		holder.name.setText(item.getUserName());
		holder.time.setText(item.getCommentTime());
		holder.content.setText(item.getCommentContent());
		return convertView;
	}

	private class ViewHolder {
		public TextView name, time, content;
	}
}
