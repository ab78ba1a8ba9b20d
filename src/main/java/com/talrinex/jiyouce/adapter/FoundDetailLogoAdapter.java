/*
 * Adapter for the strip of game logos at the top of the found-detail page. Each cell is a
 * code-built ImageView of the given width and height. The logo is loaded as a rounded image, and
 * the cell at selectItem gets the highlight background. setSelectItem changes the highlight and
 * redraws the strip.
 */
package com.talrinex.jiyouce.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.vo.FoundDetailVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现详情顶部的游戏图标条，选中的图标加框高亮
 */
public class FoundDetailLogoAdapter extends BaseAdapter {
	private List<FoundDetailVo> items = new ArrayList<FoundDetailVo>();
	private Context context;
	private ImageLoaderUtil loader;
	private int width;
	private int height;
	/**
	 * Starts at 0, so the first logo is highlighted until setSelectItem is called.
	 */
	private int selectItem = 0;

	public FoundDetailLogoAdapter(Context context, int width, int height) {
		this.context = context;
		this.loader = new ImageLoaderUtil(context);
		this.width = width;
		this.height = height;
	}

	public void setItems(List<FoundDetailVo> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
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
		// Every recycled view is an ImageView created below, so the cast holds.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The padding is a twelfth of the width on every side. For example, a width of 120
			// gives 10 px.
			int pad = width / 12;
			imageView.setPadding(pad, pad, pad, pad);
		}
		loader.displayRoundedImage(items.get(position).getLogo(), imageView);
		// Setting background 0 clears the frame on a recycled view that was highlighted at its
		// previous position.
		imageView.setBackgroundResource(position == selectItem ? R.drawable.bg_found_logo_selected : 0);
		return imageView;
	}
}
