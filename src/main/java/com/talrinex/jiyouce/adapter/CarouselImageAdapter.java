/*
 * Backs a carousel whose views are built ahead of time: setItems creates one CarouselItem per
 * card, and getView returns those stored views while ignoring any recycled view. items holds the
 * card data at the same indices as mImages. getCarousel builds a replacement view and updates the
 * card at that position; replace then swaps the view in.
 */
package com.talrinex.jiyouce.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.view.CarouselItem;
import com.talrinex.jiyouce.vo.CardsVo;

import java.util.ArrayList;
import java.util.List;

public class CarouselImageAdapter extends BaseAdapter{

	private List<CarouselItem> mImages;
	private Context mContext;
	ImageLoaderUtil loader;
	int imageHeight = 260;
	int imageWidth = 150;
	List<CardsVo> items = new ArrayList<CardsVo>();
	public CarouselImageAdapter(Context context,ImageLoaderUtil ll,int h,int w) {
		loader = ll;
		imageHeight = h;//图片高
		imageWidth = w;//图片宽
		mContext = context;
	}

	/**
	 * 重新设置数据
	 * @param newItems
	 */
	public void setItems(List<CardsVo> newItems) {
		items.clear();
		items.addAll(newItems);
		mImages = new ArrayList<CarouselItem>();
		for (int i = 0; i < newItems.size(); i++) {
			CarouselItem mMyImageView = new CarouselItem(mContext,imageWidth,imageHeight, loader, newItems.get(i).getLogo());
			mMyImageView.setIndex(i);
			mImages.add(mMyImageView);
		}
	}
	public CarouselItem getCarousel(CardsVo citem,int position){
		CarouselItem item = new CarouselItem(mContext,imageWidth,imageHeight, loader, citem.getLogo());
		item.setIndex(position);
		// set only overwrites an existing index and throws if position is out of range; it never
		// appends.
		items.set(position,citem);
		return item;
	}
	public void replace(int index,CarouselItem item){
		mImages.set(index, item);
	}
	@Override
	public int getCount() {
		// mImages is created only in setItems, so setItems must run before the widget asks for the
		// count or views.
		return mImages.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}
	
	public List<CardsVo> getItems(){
		return items;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View arg0, ViewGroup arg1) {
		return mImages.get(position);
	}
}
