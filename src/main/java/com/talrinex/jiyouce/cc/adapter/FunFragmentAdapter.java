/*
 * Fills a grid with square game tiles whose logos come from the image loader, and turns each
 * tile's touch stream into a press effect and a launch. Pressing darkens the tile through
 * changeLight. Releasing restores it and, for items whose type is not 3, may first add a
 * home-screen shortcut once per title, then logs an analytics event and opens
 * FunGameDetailActivity. The shortcut flag is kept in shared preferences under the item title, so
 * it outlives the adapter. The context must be an Activity, since it is cast for the shortcut and
 * for the transition animation.
 */
package com.talrinex.jiyouce.cc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.login.SharedPreferencesUtil;
import com.talrinex.jiyouce.cc.tag.FunGameDetailActivity;
import com.talrinex.jiyouce.cc.util.IconPagerAdapter;
import com.talrinex.jiyouce.cc.util.ShortcutUtil;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.vo.FunGameVo;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FunFragmentAdapter extends BaseAdapter implements IconPagerAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<FunGameVo> items = new ArrayList<FunGameVo>();
	private ImageLoaderUtil loader;
	private Context context;
	private SharedPreferencesUtil preferencesUtil;
	/**
	 * Scale of the screen width against a 480-pixel baseline; on a 720-pixel-wide screen it is
	 * 1.5, so each tile becomes 225 by 225 pixels.
	 */
	float ratio_width;// 分辨率比例

	public FunFragmentAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
		loader = new ImageLoaderUtil(context);
		this.context = context;
		preferencesUtil = SharedPreferencesUtil.getInstance(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		ratio_width = (width / 480f);
	}

	/**
	 * Replaces the whole list rather than appending, so after the refresh the grid shows exactly
	 * the given items.
	 */
	public void setItems(List<FunGameVo> vos) {
		items.clear();
		items.addAll(vos);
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
	public View getView(final int position, View view, ViewGroup parent) {
		ImageView imageView = (ImageView) view;
		// Tile size is set only when a new view is inflated; recycled views keep the size they
		// were given here.
		if (view == null) {
			imageView = (ImageView) layoutInflater.inflate(
					R.layout.item_imageonly, parent, false);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					(int) (150 * ratio_width), (int) (150 * ratio_width));

			imageView.setLayoutParams(params);
		}
		final FunGameVo item = items.get(position);
		// The listener is set again on every bind so that a recycled tile launches the item at its
		// current position. Returning true consumes every event, so the grid's own item click
		// never fires and this listener handles all taps.
		imageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					changeLight((ImageView) view, -80);
					break;
				case MotionEvent.ACTION_UP:
					changeLight((ImageView) view, 0);
					// Type 3 items only get the press feedback; nothing is launched for them.
					if (item.getType() != 3) {
						// The saved value is the result of createShortCut, so a failed attempt
						// stores false and the shortcut is tried again on the next tap.
						if (!preferencesUtil.readBoolean(item.getTitle())) {
							loader.loadImage(item.getIcon(),
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(
												String imageUri, View view) {

										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {

										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											// Runs when the icon finishes loading, which can be
											// after the detail screen below has already been
											// started.
											boolean b = ShortcutUtil.createShortCut(
													(Activity) context,
													item.getTitle(),
													loadedImage,
													item.getFoundID());
											preferencesUtil.saveBoolean(
													item.getTitle(), b);
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {

										}
									});
						}
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("gameName", item.getTitle());
						MobclickAgent.onEvent(context, "fun_game_onclick", map);
						Intent intent = new Intent(context,
								FunGameDetailActivity.class);
						intent.putExtra("id", item.getFoundID());
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								R.anim.cc_slide_in_right,
								R.anim.cc_slide_in_left);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					changeLight((ImageView) view, 0);
					break;
				case MotionEvent.ACTION_OUTSIDE:
					break;
				}
				return true;
			}
		});
		loader.displayImage(item.getLogo(), imageView);
		return imageView;
	}

	/**
	 * Adds brightness to each of red, green and blue and leaves alpha untouched. With -80 a
	 * channel at 200 drops to 120, and values below 80 clamp to 0; with 0 the matrix is the
	 * identity and the effect is cleared.
	 */
	private void changeLight(ImageView imageView, int brightness) {
		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
				brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
	}

	@Override
	public int getIconResId(int index) {
		// Every index reports 0, so no tile supplies an icon resource through this interface.
		return 0;
	}

}
