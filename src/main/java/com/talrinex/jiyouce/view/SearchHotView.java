/*
 * Lays out keyword chips in rows that wrap like text: init makes a single-line TextView per item,
 * measures its natural width, and puts it in the first row getLayout finds with room, adding a new
 * row otherwise. startAnima then slides the rows in. Call setItems and setOnClickListener before
 * init, and init before startAnima.
 */
package com.talrinex.jiyouce.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.vo.HotItemVo;

import java.util.ArrayList;
import java.util.List;

public class SearchHotView extends LinearLayout {

	List<HotItemVo> items;
	/**
	 * Applied to each chip in init, not to this view, so setting it after init leaves existing
	 * chips without it.
	 */
	private OnClickListener itemClickListener;

	public SearchHotView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public SearchHotView(Context context) {
		super(context);
	}

	public void init() {

		setOrientation(LinearLayout.VERTICAL);

		layouts = new ArrayList<LayoutUtil>();

		for (int i = 0; i < items.size(); i++) {
			TextView tx = new TextView(getContext());
			tx.setOnClickListener(itemClickListener);
			tx.setText(items.get(i).getKeyStr());
			tx.setTextColor(Color.parseColor("#444444"));
			tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tx.setGravity(Gravity.CENTER);
			tx.setBackgroundResource(R.drawable.bg_search_hot);
			tx.setSingleLine(true);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, margin, margin, margin);
			tx.setLayoutParams(lp);
			// The tag holds the chip's item, so the shared listener can get the item back from the
			// clicked view.
			tx.setTag(items.get(i));
			int w = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
			int h = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
			tx.measure(w, h);
			tx.getMeasuredHeight();
			int width = tx.getMeasuredWidth();

			// place the item in the first row that still has room
			LayoutUtil layoutUtil = getLayout(width);
			layoutUtil.getLayout().addView(tx);

		}

	}

	int margin = 0;

	/**
	 * A row accepts the chip when its length plus the width plus two margins is strictly below
	 * this view's width, and that sum becomes the row's new length. With a 300 px view and margin
	 * 0, a row at 200 takes an 80 px chip (280). A 30 px chip would then give 310, so a new row
	 * starts at 30.
	 */
	public LayoutUtil getLayout(int width) {
		for (int i = 0; i < layouts.size(); i++) {
			int allLength = layouts.get(i).getCurrentLength() + width + margin
					* 2;
			if (allLength < getWidth()) {
				layouts.get(i).setCurrentLength(allLength);
				return layouts.get(i);
			}
		}
		LayoutUtil layoutUtil = new LayoutUtil();
		layouts.add(layoutUtil);
		layoutUtil.setCurrentLength(width);
		addView(layoutUtil.getLayout());
		return layoutUtil;

	}

	List<LayoutUtil> layouts;

	/**
	 * Row i starts 500·i ms late and rises from one parent height below over 500 ms, so row 2
	 * begins after one second.
	 */
	public void startAnima() {
		int offset = 500;
		for (int i = 0; i < layouts.size(); i++) {

			TranslateAnimation transAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 1f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
			transAnimation.setDuration(500);
			transAnimation.setStartOffset(offset * i);
			layouts.get(i).getLayout().startAnimation(transAnimation);
		}
	}

	class LayoutUtil {
		LinearLayout layout;
		int currentLength;

		public LayoutUtil() {
			layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(params);
		}

		public int getCurrentLength() {
			return currentLength;
		}

		public void setCurrentLength(int currentLength) {
			this.currentLength = currentLength;
		}

		public LinearLayout getLayout() {
			return layout;
		}
	}

	public void setItems(List<HotItemVo> items) {
		this.items = items;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		this.itemClickListener = listener;
	}

}
