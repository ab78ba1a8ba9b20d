/*
 * Lays out interest tiles as square circular icons with a title below, sized from a width passed
 * in with the data, and handles item clicks for the grid. The final position is the "更多" tile: it
 * gets an empty image URI instead of an icon, and clicking it sets RightFragmentTest.loadmore and
 * opens InterestManageActivity with a slide-in transition. The context must be an Activity,
 * because it is cast for that transition.
 */
package com.talrinex.jiyouce.cc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.RightFragmentTest;
import com.talrinex.jiyouce.cc.tag.InterestManageActivity;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.vo.InterestVo;

import java.util.ArrayList;
import java.util.List;

public class InterestManageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private LayoutInflater layoutInflater;
	ImageLoaderUtil loader;
	List<InterestVo> items = new ArrayList<InterestVo>();
	int width = 0;
	int textSize;
	int rotePosition = -1;

	public InterestManageAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
		loader = new ImageLoaderUtil(context);
		// Sum of two dimension resources in pixels, used as the room left under the icon for the
		// title.
		textSize = (int) context.getResources().getDimension(R.dimen.text_little_little_small)
				+ (int) context.getResources().getDimension(R.dimen.cc_sr_interest_title_sp);
		this.context = context;
	}

	/**
	 * width is the side of each square icon in pixels; 0 leaves the inflated layout sizes
	 * untouched.
	 */
	public void setItems(List<InterestVo> vos, int width) {
		items.clear();
		items.addAll(vos);
		this.width = width;
		notifyDataSetChanged();
	}

	/**
	 * Stores the position and makes every visible tile rebind.
	 */
	public void roteItem(int position) {
		rotePosition = position;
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
	public View getView(int position, View view, ViewGroup parent) {
		InterestVo item = items.get(position);
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.cc_item_interest_manage, null);
			holder.name = (TextView) view.findViewById(R.id.title);
			holder.image = (ImageView) view.findViewById(R.id.pic);
			view.setTag(holder);
			if (width != 0) {
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width);
				view.setLayoutParams(params);
				RelativeLayout.LayoutParams imagParams = new RelativeLayout.LayoutParams(width, width);
				holder.image.setLayoutParams(imagParams);
			
				// Cell height adds 1.2 times the title space to the icon side; width 100 and
				// textSize 30 give a 100 by 136 cell, replacing the square params set just above.
				AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(width, (int) (width+textSize*1.2));
				view.setLayoutParams(params1);
			}
			// The last position, or any item titled "更多", shows an empty image instead of its
			// icon.
			if (position + 1 != getCount() && !items.get(position).getIntere().equals("更多")) {
				loader.displayCircleInterest(items.get(position).getIcon(), holder.image);
			} else {
				loader.displayCircleInterest("", holder.image);
			}
		} else {
		
			// Recycled cells get their height again, since width may have changed through
			// setItems.
			if (width != 0) {
				
				AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(width, (int) (width+textSize*1.2));
				view.setLayoutParams(params1);
			}
			holder = (ViewHolder) view.getTag();
			if (position + 1 != getCount() && !items.get(position).getIntere().equals("更多")) {
				loader.displayCircleInterest(items.get(position).getIcon(), holder.image);
			} else {
				loader.displayCircleInterest("", holder.image);
			}
		}
		holder.name.setText(item.getIntere());
		return view;
	}

	private class ViewHolder {
		public ImageView image;
		public TextView name;
	}

	private Context context;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Only the last position reacts; taps on other tiles do nothing here.
		if (getCount() == position + 1) {
			RightFragmentTest.loadmore = true;
			Intent intent = new Intent();
			intent.setClass(context, InterestManageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.translate_from_right_to_center,
					R.anim.translate_null);
		}

	}


}
