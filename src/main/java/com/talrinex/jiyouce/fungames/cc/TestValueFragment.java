/*
 * A slot-machine style "worth" game screen: three wheels of icon images spin idly while five intro
 * texts rotate, a start tap spins them to a stop, and a random valuation is shown when the third
 * wheel stops. A Handler drives the idle spin and the text carousel, and the scroll listener
 * reacts to the wheels stopping. All bitmaps are scaled by ratios of the screen size to a 480x800
 * base, which onCreate computes before onCreateView builds the wheels. The page1 flag ties the
 * carousel to the start and again buttons.
 */
package com.talrinex.jiyouce.fungames.cc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.wheel.test.OnWheelChangedListener;
import android.wheel.test.OnWheelScrollListener;
import android.wheel.test.WheelView;
import android.wheel.test.adapter.AbstractWheelAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.PromoteGameListActivity;
import com.talrinex.jiyouce.fungames.ScreenshotUtil;
import com.talrinex.jiyouce.util.UmengSharedUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TestValueFragment extends Fragment {

	/**
	 * Eleven equal slices of a number strip, filled by initNumBitmap and read by
	 * SlotMachineAdapter1, which uses slices 1 to 10.
	 */
	Bitmap[] iscore = new Bitmap[11];
	// Scales
	float ratio_width; // zoom width ratio
	float ratio_height;// zoom height ratio

	private View rootView;
	private RelativeLayout shenjiaRelative, twoRelative, bottomImg;
	private ImageView topImageView;
	private LinearLayout wheelLayout;
	private TextView resultText, textview1,textview2,textview3,textview4,textview5, test;
	private ImageView startBT, againBT, shareBT,openList,neiTopImg,xuanzongImg;
	private RelativeLayout layout;
	/**
	 * result holds the valuation text picked by showResult, and styledText holds the HTML built
	 * from it for resultText.
	 */
	private String result, styledText;
	private boolean shareEnable = false;
	/**
	 * Which of textview1..textview5 the carousel shows next; it is wrapped back to 0 once it
	 * reaches 5.
	 */
	private int pageIndex =0;
	/**
	 * True while the intro carousel should keep running; start clears it, and again sets it before
	 * re-posting message 3.
	 */
	private boolean page1 = true;
	private String shareText = "#集游策# 我在身价计算拿到了很好的自我价值评估，你也来跟我一起来玩吧";
	/**
	 * Message 0 starts a very long idle spin on all three wheels, message 3 runs one step of the
	 * intro carousel, and message 5 only reveals resultText.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Long round counts over hundreds of seconds keep the wheels turning slowly in the
				// background until a real spin is started.
				mixWheel(R.id.slot_1, 1200, 800000);
				mixWheel(R.id.slot_2, 1500, 1000000);
				mixWheel(R.id.slot_3, 1700, 1100000);
				break;
			case 3:
				if(page1){
					// Keeps pageIndex in 0..4 so the switch below always matches a case.
					if(pageIndex >= 5 ){
						pageIndex = 0;
					}
					resultText.setVisibility(View.INVISIBLE);
					test.setVisibility(View.INVISIBLE);
					switch (pageIndex) {
					case 0:
						textview1.setVisibility(View.VISIBLE);
						textview2.setVisibility(View.INVISIBLE);
						textview3.setVisibility(View.INVISIBLE);
						textview4.setVisibility(View.INVISIBLE);
						textview5.setVisibility(View.INVISIBLE);
						break;
					case 1:
						textview1.setVisibility(View.INVISIBLE);
						textview2.setVisibility(View.VISIBLE);
						textview3.setVisibility(View.INVISIBLE);
						textview4.setVisibility(View.INVISIBLE);
						textview5.setVisibility(View.INVISIBLE);
						break;
					case 2:
						textview1.setVisibility(View.INVISIBLE);
						textview2.setVisibility(View.INVISIBLE);
						textview3.setVisibility(View.VISIBLE);
						textview4.setVisibility(View.INVISIBLE);
						textview5.setVisibility(View.INVISIBLE);
						break;
					case 3:
						textview1.setVisibility(View.INVISIBLE);
						textview2.setVisibility(View.INVISIBLE);
						textview3.setVisibility(View.INVISIBLE);
						textview4.setVisibility(View.VISIBLE);
						textview5.setVisibility(View.INVISIBLE);
						break;
					case 4:
						textview1.setVisibility(View.INVISIBLE);
						textview2.setVisibility(View.INVISIBLE);
						textview3.setVisibility(View.INVISIBLE);
						textview4.setVisibility(View.INVISIBLE);
						textview5.setVisibility(View.VISIBLE);
						break;

					}
					// Advances the carousel and re-posts itself every 2000 ms; the chain ends when
					// page1 is false, because the else branch does not post again.
					pageIndex = pageIndex + 1;

						handler.sendEmptyMessageDelayed(3, 2000);

					
				}else{
					// After start, the next pending message 3 lands here: it hides the intro
					// texts, shows the "testing" label and ends the carousel.
					textview1.setVisibility(View.INVISIBLE);
					textview2.setVisibility(View.INVISIBLE);
					textview3.setVisibility(View.INVISIBLE);
					textview4.setVisibility(View.INVISIBLE);
					textview5.setVisibility(View.INVISIBLE);
					resultText.setVisibility(View.INVISIBLE);
					test.setVisibility(View.VISIBLE);
				}
				
				break;
			case 5:
				Random random = new Random();
				resultText.setVisibility(View.VISIBLE);
				break;
			}
		};
	};
	private boolean wheelScrolled = false;
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			// Only the third wheel triggers the result; the start button gives it 4000-4399 ms,
			// while the other two get at most 3399 ms.
			if(wheel ==  getWheel(R.id.slot_3)){//第三个滚轮结束时显示身价结果
				showResult();
				test.setVisibility(View.INVISIBLE);
				resultText.setVisibility(View.VISIBLE);
				// Shows the score and text that showResult has just put into styledText, then
				// shows the layout that holds the again and share buttons.
				resultText.setText(Html.fromHtml(styledText));
				startBT.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
			}
		}
	};
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Runs on each item change of any of the three wheels.
			test();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads the full display size so that every later scale() and conformBitmap() call uses
		// the same ratios.
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		ratio_width = width / 480f;
		ratio_height = height / 800f;

		// The icon background must be decoded here, before onCreateView, because the wheel
		// adapters made in initWheel compose each icon onto it.
		iconBg=BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.shenjia_icon_bg);
		
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.cc_shenjia_fragment, container, false);
		// Wires all views and starts the idle spin and the carousel, so the handler messages fire
		// only once the views exist.
		initView(rootView);
		return rootView;
	}

	private void initView(View view) {
		// The wheels are set up first; they are looked up through rootView, which onCreateView
		// assigns before it calls this method.
		initWheel();

		shenjiaRelative = (RelativeLayout) view.findViewById(R.id.relative);
		twoRelative = (RelativeLayout) view.findViewById(R.id.two_layout);
		bottomImg = (RelativeLayout) view.findViewById(R.id.bottom_layout);
		topImageView = (ImageView) view.findViewById(R.id.top);
		wheelLayout = (LinearLayout) view.findViewById(R.id.layout_wheel);
		bottomImg = (RelativeLayout) view.findViewById(R.id.bottom_layout);
		neiTopImg  = (ImageView) view.findViewById(R.id.neikuang_top);
		xuanzongImg = (ImageView) view.findViewById(R.id.xuanzhong);
		openList = (ImageView) rootView.findViewById(R.id.item_pull);
		textview1 = (TextView) view.findViewById(R.id.textview1);
		textview2 = (TextView) view.findViewById(R.id.textview2);
		textview3 = (TextView) view.findViewById(R.id.textview3);
		textview4 = (TextView) view.findViewById(R.id.textview4);
		textview5 = (TextView) view.findViewById(R.id.textview5);
		test = (TextView) view.findViewById(R.id.running);//显示"疯狂测试中"
		startBT = (ImageView) view.findViewById(R.id.start);
		againBT = (ImageView) view.findViewById(R.id.again);
		shareBT = (ImageView) view.findViewById(R.id.share);
		layout = (RelativeLayout) view.findViewById(R.id.relativelayout);
		resultText = (TextView) view.findViewById(R.id.result);

		// Each background is scaled by ratio_width on both axes, which keeps the art's aspect
		// ratio.
		startBT.setBackgroundDrawable(scale(R.drawable.shenjia_start));//开始测试按钮
		againBT.setBackgroundDrawable(scale(R.drawable.shenjia_again));//重新测试按钮
		shareBT.setBackgroundDrawable(scale(R.drawable.shenjia_share_bt));//直接分享
		topImageView.setBackgroundDrawable(scale(R.drawable.shenjia_bg_top));//顶部背景
		wheelLayout.setBackgroundDrawable(scale(R.drawable.shenjia_nei_kuang));//内框
		twoRelative.setBackgroundDrawable(scale(R.drawable.shenjia_wai_kuang));//整个外框
		neiTopImg.setBackgroundDrawable(scale(R.drawable.shenjia_nei_kuang_top));//内框滚轮上框
		xuanzongImg.setBackgroundDrawable(scale(R.drawable.shenjia_wheel_xuanzhong));//滚轮选中框
		
		((ImageView) rootView.findViewById(R.id.item_pull)).setImageDrawable(scale(R.drawable.shenjia_pull));//菜单拉杆按钮
		
		startBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Random spin: slot_1 gets 50-89 rounds over 2000-2399 ms, slot_2 gets 70-119 over
				// 3000-3399 ms, and slot_3 gets 100-159 over 4000-4399 ms, so the wheels stop left
				// to right.
				mixWheel(R.id.slot_1, (int) (Math.random() * 40) + 50, (int) (Math.random() * 400) + 2000);
				mixWheel(R.id.slot_2, (int) (Math.random() * 50) + 70, (int) (Math.random() * 400) + 3000);
				mixWheel(R.id.slot_3, (int) (Math.random() * 60) + 100, (int) (Math.random() * 400) + 4000);
				// Clearing page1 makes the next message 3 switch from the carousel to the
				// "testing" label.
				page1 = false;
				startBT.setVisibility(View.GONE);
				textview1.setVisibility(View.INVISIBLE);
				textview2.setVisibility(View.INVISIBLE);
				textview3.setVisibility(View.INVISIBLE);
				textview4.setVisibility(View.INVISIBLE);
				textview5.setVisibility(View.INVISIBLE);
				resultText.setVisibility(View.INVISIBLE);
				test.setVisibility(View.VISIBLE);//显示疯狂测试中
				test.setText("疯狂测试中");

			}
		});
		againBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the state to the intro: page1 true so message 3 loops again, and message
				// 0 restarts the idle spin.
				shareEnable = false;
				page1 = true;
				handler.sendEmptyMessage(0);
				handler.sendEmptyMessage(3);

				layout.setVisibility(View.GONE);
				startBT.setVisibility(View.VISIBLE);

			}
		});
		shareBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UmengSharedUtil umeng = new UmengSharedUtil(getActivity());
				// Passes the inverse of the width ratio, for example 1/1.5, about 0.667, to the
				// screenshot helper.
				Bitmap bitmap = ScreenshotUtil.takeScreenShot(getActivity(),1/ratio_width);
				umeng.openBitmapShared(shareText, bitmap);
			}
		});
		// 游戏菜单
		openList.clearAnimation();

		// The pull handle plays the reverse animation on setup and again in onResume, so it is
		// back in place when the user returns.
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.translate_up_yuepao_rever);
		openList.startAnimation(animation);

		openList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				openList.clearAnimation();

				// The list activity opens only when the forward animation ends, so the handle
				// finishes moving first.
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.translate_up_yuepao);
				openList.startAnimation(animation);

				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						Intent intent = new Intent(getActivity(),
								PromoteGameListActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.translate_from_bottom_to_center,
								R.anim.translate_null);
					}
				});

			}
		});

		// Kicks off the idle spin and the first carousel step as soon as the views are wired.
		handler.sendEmptyMessage(0);
		handler.sendEmptyMessage(3);
	}

	@Override
	public void onResume() {
		super.onResume();

		// openList is null until initView has run, so the animation is replayed only when the view
		// exists.
		if (openList != null) {
			openList.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.translate_up_yuepao_rever);
			openList.startAnimation(animation);
		}

	}

	@Override
	public void onDestroyView() {
		// Drops the self-posting message 3 and any other pending messages so that none touches
		// views after they are destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	private void showResult() {
		Random rand = new Random();
		int randomTemp = rand.nextInt(100);
		String score ;
		// randomTemp is 0..99, so values 33..99 (67 of 100) pick one of the first 51 entries of
		// the main tables, and 0..32 (33 of 100) pick one of the first 14 of the probol tables.
		if (randomTemp > 32) {
			int temp = rand.nextInt(51);
			result = TestResult.result[temp];
			score = TestResult.resultScore[temp];
		} else {
			int temp = rand.nextInt(14);
			score =""+TestResult.probolScore[temp] ;
			result = TestResult.probalResult[temp];
		}
		// The score is wrapped in a bold colored font tag and the text follows after a line break,
		// ready for Html.fromHtml.
		styledText = "经过专业测算，你的价值高达: <font color='#FFDEAD' style='font-weight:bold'>"
				+ score
				+ "</font><br>"
				+ result;
	}

	private void initWheel() {
		initWheel(R.id.slot_1, 1);
		initWheel(R.id.slot_2, 2);
		initWheel(R.id.slot_3, 3);

	}

	/**
	 * n picks the icon set of the adapter (1, 2 or 3); the wheel is cyclic, shows three rows, and
	 * gets both shared listeners.
	 */
	private void initWheel(int id, int n) {
		WheelView wheel = getWheel(id);
		wheel.setBackgroundDrawable(scale(R.drawable.shenjia_wheel_bg));//滚轮背景
		wheel.setViewAdapter(new SlotMachineAdapter(getActivity(), n));
		// The starting item is a random 0..8.
		wheel.setCurrentItem((int) (Math.random() * 9));
		wheel.setVisibleItems(3);
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
		wheel.setCyclic(true);
		wheel.setEnabled(false);
	}

	private WheelView getWheel(int id) {
		return (WheelView) rootView.findViewById(id);
	}

	/**
	 * Forwards the round count and duration in ms to WheelView.scroll.
	 */
	private void mixWheel(int id, int round, int time) {
		WheelView wheel = getWheel(id);
		wheel.scroll(round, time);

	}

	/**
	 * Same slow-spin pattern as message 0 but with 30 rounds each.
	 */
	private void slowScroll() {
		mixWheel(R.id.slot_1, 30, 90000);
		mixWheel(R.id.slot_2, 30, 150000);
		mixWheel(R.id.slot_3, 30, 300000);
	}

	//滚轮变化时调用
	private void test() {
		// Joins the three current indices into one string, for example 2, 0 and 5 give "205".
		String res = "" + getWheel(R.id.slot_1).getCurrentItem()
				+ getWheel(R.id.slot_2).getCurrentItem()
				+ getWheel(R.id.slot_3).getCurrentItem();
		if(!shareEnable){
		}
	}
	int widthItem =0;
	int heightItem = 0;
	/**
	 * Shrinks the strip to 0.8 of the screen ratios and cuts it into 11 equal columns; with
	 * ratio_width 1.5 and a 550 px strip the result is 660 px, so each slice is 60 px wide, and
	 * any remainder from the integer division is dropped at the right edge.
	 */
	public void initNumBitmap(Bitmap bm) {
		Bitmap bitmap =  scaleToFit(bm, ratio_width*0.8f, ratio_height*0.8f);
		widthItem = bitmap.getWidth()/11;
		heightItem = bitmap.getHeight();
		
		Matrix matrix = new Matrix();

		for(int i=0;i<11;i++){
			Bitmap bmResult = Bitmap.createBitmap(bitmap, i*widthItem, 0, widthItem, heightItem, matrix,
					true);
			bmResult= loadImage(bmResult);
			iscore[i] = bmResult;
		}
	}
	final int IMAGE_WIDTH = 190;
	public static int IMAGE_HEIGHT = 190;
	/**
	 * Resizes a slice to 190x190 and recycles the source, so the caller must use only the returned
	 * bitmap.
	 */
	private Bitmap loadImage(Bitmap bitmap) {
		Bitmap tmpBitmap = Bitmap.createScaledBitmap(bitmap, IMAGE_WIDTH, IMAGE_HEIGHT, true);
		bitmap.recycle();
		return tmpBitmap;
	}

	/**
	 * 显示数字图片的滚轮adapter
	 */
	private class SlotMachineAdapter1 extends AbstractWheelAdapter {

		// Cached images
		private List<SoftReference<Bitmap>> images;
		/**
		 * Eleven slices minus the unused slice 0 give ten wheel items.
		 */
		int length ;
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);

		private Context context;

		/**
		 * iscore must already be filled by initNumBitmap, or the cached references hold nulls.
		 */
		public SlotMachineAdapter1(Context context, int n) {
			this.context = context;
			length = iscore.length;
			images = new ArrayList<SoftReference<Bitmap>>(length-1);
			for (int i = 1; i < length; i++) {
				images.add(new SoftReference<Bitmap>(iscore[i]));
			}

		}

		@Override
		public int getItemsCount() {
			return length -1;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			ImageView img;
			if (cachedView != null) {
				img = (ImageView) cachedView;
			} else {
				img = new ImageView(context);
			}
			img.setLayoutParams(params);
			
			// Item index i shows iscore[i + 1]; if the soft reference was cleared, it is refilled
			// from the same array slot.
			SoftReference<Bitmap> bitmapRef = images.get(index);
			Bitmap bitmap1 = bitmapRef.get();
			if (bitmap1 == null) {
				bitmap1 = iscore[index+1];
				images.set(index, new SoftReference<Bitmap>(bitmap1));
			}

			img.setImageBitmap(bitmap1);
			return img;
		}

	}
	/**
	 * Wheel adapter for the three icon sets; each icon is drawn onto iconBg and kept in a soft
	 * cache so that it can be rebuilt if the memory is reclaimed.
	 */
	private class SlotMachineAdapter extends AbstractWheelAdapter {

		// Cached images
		private List<SoftReference<Bitmap>> images;

		// Slot machine symbols
		private final int items1[] = new int[] { 
				R.drawable.shenjia_icon_wz, 
				R.drawable.shenjia_icon_pc, 
				R.drawable.shenjia_icon_dvd,
				R.drawable.shenjia_icon_kh, 
				R.drawable.shenjia_icon_ksf, 
				R.drawable.shenjia_icon_wsz};
		private final int items2[] = new int[] {  
				R.drawable.shenjia_icon_dns, 
				R.drawable.shenjia_icon_xbw,  
				R.drawable.shenjia_icon_ggx, 
				R.drawable.shenjia_icon_ipad,
				R.drawable.shenjia_icon_bs,
				R.drawable.shenjia_icon_zai};
		
		private final int items3[] = new int[] {  
				R.drawable.shenjia_icon_abc, 
				R.drawable.shenjia_icon_ny, 
				R.drawable.shenjia_icon_sj,
				R.drawable.shenjia_icon_dqm, 
				R.drawable.shenjia_icon_xne, 
				R.drawable.shenjia_icon_zsj};
		
		/**
		 * Any n other than 1..3 leaves this empty, which gives a wheel with zero items.
		 */
		private int[] nItem = new int[0];
		private Context context;

		public SlotMachineAdapter(Context context, int n) {
			this.context = context;
			if(n==1){
				nItem = items1;
			}else if(n==2){
				nItem = items2;
			}else if(n==3){
				nItem = items3;
			}

			// Create initial cache of images
			images = new ArrayList<SoftReference<Bitmap>>(nItem.length);
			// Builds every composited icon up front, one per symbol, so that the first scroll does
			// not decode resources.
			for (int id : nItem) {
				images.add(new SoftReference<Bitmap>(conformBitmap(id)));
			}
		}

		@Override
		public int getItemsCount() {
			return nItem.length;
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			ImageView img;
			if (cachedView != null) {
				img = (ImageView) cachedView;
			} else {
				img = new ImageView(context);
			}
			// A cleared reference is rebuilt from the same resource id with conformBitmap and
			// stored back at the same index.
			SoftReference<Bitmap> bitmapRef = images.get(index);
			Bitmap bitmap = bitmapRef.get();
			if (bitmap == null) {
				bitmap = conformBitmap(nItem[index]);
				images.set(index, new SoftReference<Bitmap>(bitmap));
			}
			// The cell is square, with both sides at 0.9 of the bitmap width, for example 180 px
			// gives 162x162.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( (int) (bitmap.getWidth()*0.9) ,(int) (bitmap.getWidth()*0.9));
			img.setLayoutParams(params);
			img.setImageBitmap(bitmap);
			return img;
		}
	}
	
	private Bitmap iconBg;
	
	/**
	 * Recomputes both ratios from the measured size of shenjiaRelative after the first layout
	 * pass, then unregisters itself so it runs only once.
	 */
	private void getScrollLayoutInfo() {
		ViewTreeObserver vto = shenjiaRelative.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				ratio_width = shenjiaRelative.getMeasuredWidth() / 480f;
				ratio_height = shenjiaRelative.getMeasuredHeight() / 800f;

				shenjiaRelative.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * Decodes a resource and scales it by ratio_width on both axes; at 1.5, a 200x100 image
	 * becomes 300x150.
	 */
	public Drawable scale(int id) {
		return new BitmapDrawable(getActivity().getResources(),
				scaleToFit(BitmapFactory.decodeResource(getActivity().getResources(), id),
						ratio_width, ratio_width));
	}

	public Bitmap scaleBitmap(int id) {
		return scaleToFit(BitmapFactory.decodeResource(getActivity().getResources(), id),
				ratio_width, ratio_width);
	}

	/**
	 * Centers the icon on the iconBg size with integer math; for a 120x120 background and an 80x60
	 * icon it is drawn at (20, 30).
	 */
	public Bitmap conformBitmap(int id){
		Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(), id);

		int bgWidth = iconBg.getWidth();
		int bgHeight = iconBg.getHeight();
		Bitmap newbmp = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newbmp);
		cv.drawBitmap(iconBg, 0, 0, null);
		cv.drawBitmap(bmp, bgWidth / 2 - bmp.getWidth() / 2, bgHeight / 2
				- bmp.getHeight() / 2, null);
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		cv.restore();// 恢复
		
		Matrix matrix = new Matrix();
		// The composite is scaled uniformly by ratio_height, so the icon tracks screen height
		// rather than width.
		matrix.postScale(ratio_height, ratio_height); // 长和宽放大缩小的比例
		Bitmap bmResult = Bitmap.createBitmap(newbmp, 0, 0, bgWidth, bgHeight, matrix,
				true);
		System.out.println("  bmResult w ="+bmResult.getWidth()+"  "+bmResult.getHeight()+"  new w="+newbmp.getWidth());
		return bmResult;
	}

	/**
	 * Returns a new bitmap from the full source with the matrix applied, so the output size is
	 * about width*width_Ratio by height*height_Ratio.
	 */
	public Bitmap scaleToFit(Bitmap bm, float width_Ratio, float height_Ratio) {
		int width = bm.getWidth();
		int height = bm.getHeight();

		Matrix matrix = new Matrix();
		matrix.postScale(width_Ratio, height_Ratio); // 长和宽放大缩小的比例

		Bitmap resizeBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);

		return resizeBitmap;
	}
}
