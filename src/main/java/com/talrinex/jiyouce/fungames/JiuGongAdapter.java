package com.talrinex.jiyouce.fungames;

import java.util.ArrayList;
import java.util.List;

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

/**
 * The nine cards: face down they show the back of the chosen sex's theme, face up their picture
 * and name. After a pick, play() turns the others face up, dimmed, around the picked card.
 */
public class JiuGongAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ImageLoaderUtil loader;
	private List<JiuGongVo> items = new ArrayList<JiuGongVo>();
	private int width = 0;
	private boolean isBoy = true;
	/** the picked card while its round is revealed, else null */
	private JiuGongVo picked;
	private boolean good;

	public JiuGongAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		loader = new ImageLoaderUtil(context);
	}

	/**
	 * Copies the entries (the caller keeps and reuses its lists); a width of 0 keeps the sizes
	 * from the layout file.
	 */
	public void setItems(List<JiuGongVo> items, int width) {
		this.items = new ArrayList<JiuGongVo>(items);
		this.width = width;
		picked = null;
		notifyDataSetChanged();
	}

	public void setSex(boolean isBoy) {
		this.isBoy = isBoy;
		notifyDataSetChanged();
	}

	/**
	 * Reveals the round: the face-up card is the pick, the rest turn face up dimmed; good marks
	 * the pick as a lucky one.
	 */
	public void play(boolean good) {
		this.good = good;
		picked = null;
		for (JiuGongVo item : items) {
			if (item.isFocus() && picked == null) {
				picked = item;
			}
			item.setFocus(true);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JiuGongVo item = items.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_jiugong, null);
			holder.image = (ImageView) convertView.findViewById(R.id.item_jiugong_image);
			holder.name = (TextView) convertView.findViewById(R.id.item_jiugong_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (width != 0) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
			holder.image.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
		}
		if (item.isFocus()) {
			loader.displayImage(item.getIcon(), holder.image);
			holder.name.setText(item.getName());
			holder.name.setVisibility(View.VISIBLE);
			boolean other = picked != null && item != picked;
			convertView.setAlpha(other ? 0.5f : 1f);
			convertView.setBackgroundResource(item == picked
					? (good ? R.color.jiugong_pick_good : R.color.jiugong_pick) : 0);
		} else {
			holder.image.setImageResource(isBoy ? R.drawable.jiugong_card_2 : R.drawable.jiugong_card_1);
			holder.name.setVisibility(View.INVISIBLE);
			convertView.setAlpha(1f);
			convertView.setBackgroundResource(0);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
	}
}
