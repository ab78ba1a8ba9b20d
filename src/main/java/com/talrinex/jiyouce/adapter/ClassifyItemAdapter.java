/*
 * Adapter for a grid of category cells. It keeps its own copy of the categories given to setItems
 * and shows each one's name in an inflated item_classify view, reusing recycled views.
 */
package com.talrinex.jiyouce.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.vo.ClassifyVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类网格：每格一个分类名
 */
public class ClassifyItemAdapter extends BaseAdapter {
	private List<ClassifyVo> items = new ArrayList<ClassifyVo>();
	private LayoutInflater layoutInflater;

	public ClassifyItemAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * The entries are copied into the adapter's own list, so later changes to the caller's list
	 * are not shown until setItems is called again.
	 */
	public void setItems(List<ClassifyVo> items) {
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
		// Ids are simply positions, so they change when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused, and only the name text is rebound.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_classify, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.item_classify_name);
		name.setText(items.get(position).getName());
		return convertView;
	}
}
