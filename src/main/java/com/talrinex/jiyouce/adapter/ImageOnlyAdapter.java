/*
 * Adapter for a grid of images only, such as screenshots, given as a list of addresses. Each cell
 * is inflated once from item_imageonly and sized to the width and height given to the constructor.
 * Each bind then hands the position's address to the shared loader.
 */
package com.talrinex.jiyouce.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 只显示图片的格子（游戏截图），每格 width × height。
 */
public class ImageOnlyAdapter extends BaseAdapter {
	private List<String> items = new ArrayList<String>();
	private LayoutInflater layoutInflater;
	private ImageLoaderUtil loader;
	private int height, width;

	/**
	 * The constructor takes height before width.
	 */
	public ImageOnlyAdapter(Context context, ImageLoaderUtil loader, int height, int width) {
		layoutInflater = LayoutInflater.from(context);
		this.loader = loader;
		this.height = height;
		this.width = width;
	}

	/**
	 * The copy is made before clear(), so the same list can be passed again safely.
	 */
	public void setItems(List<String> items) {
		List<String> list = new ArrayList<String>(items);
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
		// Recycled views come from item_imageonly, whose root is cast to ImageView below, so this
		// cast holds.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = (ImageView) layoutInflater.inflate(R.layout.item_imageonly, parent, false);
			// The inflated layout params are replaced with fixed-size AbsListView params, so every
			// cell is width by height whatever the layout file says.
			imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
		}
		loader.displayImage(items.get(position), imageView);
		return imageView;
	}
}
