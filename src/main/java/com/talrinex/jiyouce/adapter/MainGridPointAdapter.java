/*
 * Supplies one round dot view per card, drawing the dot at the selected index in COLOR_SELECTED
 * and every other dot in COLOR_NORMAL. setItems replaces the cards and setSelected moves the
 * highlight, and both call notifyDataSetChanged, so the host asks getView again for every dot and
 * the colours follow the new state.
 */
package com.talrinex.jiyouce.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrinex.jiyouce.vo.CardsVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The dots under the main carousel: one per card, the selected card's dot highlighted.
 */
public class MainGridPointAdapter extends BaseAdapter {
	private static final int COLOR_SELECTED = 0xFFFF8A00;
	private static final int COLOR_NORMAL = 0xFFC8C8C8;

	private Context context;
	private int height;
	private int width;
	private int selected = 0;
	private List<CardsVo> items = new ArrayList<CardsVo>();

	public MainGridPointAdapter(Context context, int height, int width) {
		this.context = context;
		this.height = height;
		this.width = width;
	}

	/**
	 * 重新设置数据
	 */
	public void setItems(List<CardsVo> newItems) {
		items.clear();
		items.addAll(newItems);
		// Keeps the highlight on a dot that exists: with 5 cards and selected at 4, refilling with
		// 3 cards resets selected to 0.
		if (selected >= items.size()) {
			selected = 0;
		}
		notifyDataSetChanged();
	}

	/** Highlights the dot at position. */
	public void setSelected(int position) {
		selected = position;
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
		// A recycled view already carries the width-by-height layout params, so only a newly made
		// ImageView needs them set.
		ImageView point = (ImageView) convertView;
		if (point == null) {
			point = new ImageView(context);
			point.setLayoutParams(new AbsListView.LayoutParams(width, height));
		}
		// A fresh oval drawable is made on each call, so a recycled view never keeps the colour of
		// the position it showed before.
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(position == selected ? COLOR_SELECTED : COLOR_NORMAL);
		point.setImageDrawable(dot);
		// Marks the view's selected state to match the colour it was just given.
		point.setSelected(position == selected);
		return point;
	}
}
