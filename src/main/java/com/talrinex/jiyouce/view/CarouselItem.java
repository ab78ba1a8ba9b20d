package com.talrinex.jiyouce.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrinex.jiyouce.util.ImageLoaderUtil;

/**
 * One card of the {@link Carousel}: the card image at a fixed width and height. index is the
 * card's position in the carousel's adapter.
 */
public class CarouselItem extends FrameLayout {

	private final int itemWidth;
	private final int itemHeight;
	private int index;

	public CarouselItem(Context context, int width, int height, ImageLoaderUtil loader, String url) {
		super(context);
		itemWidth = width;
		itemHeight = height;
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(image, new LayoutParams(width, height));
		if (loader != null) {
			loader.displayImage(url, image);
		}
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
	}
}
