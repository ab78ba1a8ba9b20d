/*
 * Binds a list of interest entries to square cells, each showing a circular icon and a name, for
 * an AbsListView such as a grid. setItems copies the entries and the cell side length, then
 * refreshes; roteItem marks one position whose cell plays a RotateAnimation when it is bound.
 * Entries whose isFocus() is true show the selected marker and hide both text views.
 */
package com.talrinex.jiyouce.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.view.RotateAnimation;
import com.talrinex.jiyouce.vo.InterestVo;

import java.util.ArrayList;
import java.util.List;

public class InterestManageAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	ImageLoaderUtil loader;
	/**
	 * Cell side length in pixels; 0 leaves the sizes from the inflated layout untouched.
	 */
	int width = 0;
	/**
	 * Position to animate, or -1 for none. It stays set until roteItem is called again, so the
	 * cell animates again on each bind of that position.
	 */
	int rotePosition = -1;
	List<InterestVo> items = new ArrayList<InterestVo>();

	public InterestManageAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		this.loader = new ImageLoaderUtil(context);
	}

	/**
	 * The entries are copied into this adapter's own list, so later adds or removals on the
	 * caller's list don't reach the view until setItems is called again.
	 */
	public void setItems(List<InterestVo> items, int width) {
		this.items.clear();
		this.items.addAll(items);
		this.width = width;
		notifyDataSetChanged();
	}

	public void roteItem(int position){
		this.rotePosition = position;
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
		InterestVo item = items.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_interest_manage,
					null);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_interest_manage_name);
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_interest_manage_image);
			holder.selected = (ImageView) convertView
					.findViewById(R.id.item_interest_manage_selected);
			holder.name_tag = (TextView) convertView
					.findViewById(R.id.item_interest_manage_name_tag);
			convertView.setTag(holder);

			// Only a newly inflated cell gets its image sized width by width; a recycled cell
			// keeps the image params it was given when it was created.
			if (width != 0) {
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width);
				convertView.setLayoutParams(params);
				RelativeLayout.LayoutParams rims = new RelativeLayout.LayoutParams(
						width, width);
				holder.image.setLayoutParams(rims);
			}

			loader.displayCircleImage(items.get(position).getIcon(), holder.image);
		} else {
			if (width != 0) {
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width);
				convertView.setLayoutParams(params);
			}

			holder = (ViewHolder) convertView.getTag();
			
			
			
			loader.displayCircleImage(items.get(position).getIcon(), holder.image);
		}
		holder.name.setText(item.getIntere());
		
		if(rotePosition == position){
			float centerX = convertView.getWidth() / 2.0f;
            float centerY = convertView.getHeight() / 2.0f;

             RotateAnimation rotateAnim = null;

               rotateAnim = new RotateAnimation(centerX, centerY, true);

             rotateAnim.setFillAfter(true);
             convertView.startAnimation(rotateAnim);
		}
		
		// INVISIBLE rather than GONE keeps the hidden texts' space, so the cell layout does not
		// shift when focus toggles.
		if (item.isFocus()) {
			holder.selected.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.INVISIBLE);
			holder.name_tag.setVisibility(View.INVISIBLE);
		} else {
			holder.selected.setVisibility(View.INVISIBLE);
			holder.name.setVisibility(View.VISIBLE);
			holder.name_tag.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView name, name_tag;
		public ImageView image, selected;
	}
}
