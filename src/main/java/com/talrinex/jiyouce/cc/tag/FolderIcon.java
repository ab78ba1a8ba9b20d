/*
 * An ImageView that, given a count and a list of image URLs, draws up to that many small
 * thumbnails in a three-column grid over its normal image. setImg fetches the bitmaps on a
 * background AsyncTask, and the finished task hands the list to onDraw. setNotifContent sets how
 * many slots are drawn. Nothing extra is drawn while the count is 0 or before any bitmaps have
 * loaded.
 */
package com.talrinex.jiyouce.cc.tag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.login.tencent.Util;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class FolderIcon extends ImageView {

	public static final int NUM_COL = 3;
	private static final int MARGIN = 7;
	private static final int PADDING = 1;
	/**
	 * Number of thumbnail slots drawn. A value of 0 or less draws none and makes isFolderIcon
	 * return false.
	 */
	public int ICON_COUNT = 0;
	/**
	 * Replaced whole by each finished DoInBackTask rather than changed in place.
	 */
	private List<Bitmap> bitmaps =new  ArrayList<Bitmap>();
	private final int[] defaultIconResIds = new int[] {
			R.drawable.ic_launcher, R.drawable.ic_launcher,
			R.drawable.ic_launcher, R.drawable.ic_launcher,
			R.drawable.ic_launcher, R.drawable.ic_launcher,
			R.drawable.ic_launcher, R.drawable.ic_launcher,
			R.drawable.ic_launcher };
	private List<String> mICon;

	public FolderIcon(Context context) {
		super(context);

	}

	public FolderIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public FolderIcon(Context context,List<String> s ) {
		super(context);
		mICon = s;
	}

	public FolderIcon(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	@Override
	protected boolean onSetAlpha(int alpha) {
		return super.onSetAlpha(alpha);
	}
	public void setImg(List<String> imgurl){
		// Each call starts a new task; if several run at once, the one finishing last decides the
		// bitmaps.
		new DoInBackTask(imgurl).execute();
	}

	public void setNotifContent(int content) {
		this.ICON_COUNT = content;
		invalidate();
	}

	public int getNotifiContent() {
		return this.ICON_COUNT;
	}
	public boolean isFolderIcon(){

		return ICON_COUNT<=0? false:true;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (ICON_COUNT > 0) {



			int iconWidth = 50;// 这里使用固定值试试
			int iconHeight = 50;

			int posX = 0;
			int posY = 0;

			int row = 0;
			int col = 0;

			int width = 10;
			int height = 10;

			Matrix matrix = new Matrix();
			// 10 / 50 gives 0.2, so each 50x50 copy is drawn at 10x10.
			float scale =width / (float) 50;
			Log.d("test", "iconWidth =" + iconWidth + " iconHeight="
					+ iconHeight + " scale=" + scale);
			matrix.postScale(scale, scale);

			for (int i = 0; i < ICON_COUNT; i++) {

				row = i / NUM_COL;
				col = i % NUM_COL;
				// Each cell is 10 pixels wide with 1 pixel of padding on each side, after a
				// 7-pixel margin. For i = 4 (row 1, col 1), posX = 10 + 2 + 1 + 7 = 20, and posY
				// is the same.
				posX = col * width + 2 * col * PADDING + PADDING + MARGIN;
				posY = row * height + 2 * row * PADDING + PADDING + MARGIN;
				float g = posX;
				float t = posY;
				if (bitmaps == null ||bitmaps.size() <= 0) {
					return;
				}
				// Stops once the count exceeds the loaded bitmaps. A null bitmap leaves its slot
				// empty but keeps the later icons in their own slots.
				if (i >= bitmaps.size()) {
					break;
				}
				if (bitmaps.get(i) == null) {
					continue;
				}
				Bitmap scalebmp = Bitmap
						.createBitmap(
								scaleBmp(bitmaps.get(i),iconWidth, iconHeight),
								 0,
								0,
								iconWidth,
								iconHeight, matrix, true);
				canvas.drawBitmap(
						scalebmp,
						g, t,
						null);

			}
		}

	}
	private Bitmap scaleBmp(Bitmap bitmap,int w, int h) {

		Bitmap b = Bitmap.createScaledBitmap(bitmap, w, h, true);

		return b;

	}
	private class DoInBackTask extends AsyncTask<Void, Void, Void>{

		List<String>  imgurl;
		List<Bitmap> loaded = new ArrayList<Bitmap>();
		public DoInBackTask(List<String> s) {
			this.imgurl =s;
		}
		@Override
		protected Void doInBackground(Void... params) {

			for (String s : imgurl) {


				// Runs off the main thread and collects into a local list; onPostExecute then
				// replaces the drawn bitmaps with it.
				loaded.add(Util.getbitmap(s));
				System.out.println("cc=="+s);
			}

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the swap and the redraw happen on the thread where
			// onDraw reads the list.
			bitmaps = loaded;
			invalidate();
		}
	}

}
