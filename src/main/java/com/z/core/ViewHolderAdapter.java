/*
 * Backs a ListView with a list of items and builds each row from a layout id and an ItemHolder
 * class. getView inflates the layout and creates a holder by reflection only for new rows, keeps
 * the holder in the row's tag, and asks it to bind the position on every call. The layout id must
 * be set through select, setItemLayout or setLayoutId before rows are drawn. Every change to the
 * item list ends with notifyDataSetChanged.
 */
package com.z.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are made by an ItemHolder class.
 */
public class ViewHolderAdapter<E> extends BaseAdapter {
	private final Class<? extends ItemHolder> holderClass;
	private final List<E> items = new ArrayList<E>();
	/**
	 * Stays 0 until one of the three layout setters runs, so getView needs one of them called
	 * first.
	 */
	private int layoutId;
	/**
	 * Read only by loadImage; set through filter or setCacheDir.
	 */
	private String cacheDir;
	private View.OnClickListener clickListener;

	public ViewHolderAdapter(Class<? extends ItemHolder> holderClass) {
		this.holderClass = holderClass;
	}

	public void select(int itemLayoutId) {
		this.layoutId = itemLayoutId;
	}

	public void setItemLayout(int itemLayoutId) {
		select(itemLayoutId);
	}

	public void setLayoutId(int itemLayoutId) {
		select(itemLayoutId);
	}

	public void filter(String dir) {
		this.cacheDir = dir;
	}

	public void setCacheDir(String dir) {
		filter(dir);
	}

	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public void setItems(List<E> list) {
		items.clear();
		// addItems then notifies the list view once for both the clear and the add.
		addItems(list);
	}

	public void addItems(List<E> list) {
		if (list != null) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void addAll(List<E> list) {
		addItems(list);
	}

	public void removeAll(List<E> list) {
		if (list != null) {
			// Drops every element equal to one in list, duplicates included.
			items.removeAll(list);
		}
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

	/**
	 * Shows url in view; an AsyncImageView loads it in the background through the cache folder.
	 */
	public void loadImage(ImageView view, String url, boolean cache) {
		if (view instanceof AsyncImageView && url != null) {
			AsyncImageView image = (AsyncImageView) view;
			if (cache && cacheDir != null) {
				image.setCachePath(cacheDir);
			}
			image.setPicturePath(url);
		}
	}

	public static void clearCache() {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
			try {
				// The holder class needs an accessible no-argument constructor; any reflection
				// failure surfaces as IllegalStateException.
				holder = holderClass.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			holder.initViews(convertView, clickListener);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.bind(this, position);
		return convertView;
	}
}
