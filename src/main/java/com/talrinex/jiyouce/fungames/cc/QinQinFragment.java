/*
 * Runs a three-screen kiss test inside a fragment: the first screen picks a mode (man, woman or
 * own photo), the second animates a lip image over a head picture, and the third shows a random
 * score with a result text. Tapping the head starts a scale animation whose start callback plays a
 * sound, draws a score and loads a matching preset picture, which getFrontPicture masks and
 * compose stacks on a frame bitmap. A chosen photo instead goes through a gallery pick and a crop
 * activity, both returning through onActivityResult. Fields carry state between steps: oneState
 * holds the mode, mScore the score, and ratio_width the factor applied to every scaled drawable.
 */
package com.talrinex.jiyouce.fungames.cc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.PromoteGameListActivity;
import com.talrinex.jiyouce.cc.usercenter.CropImageActivity;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.fungames.ScreenshotUtil;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.util.UmengSharedUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Random;

/**
 * One onClick dispatches the buttons of all three screens, each found by view id.
 */
public class QinQinFragment extends Fragment implements OnClickListener {
	Context context;
	private RelativeLayout qinqinLayout;
	LinearLayout one_ly;
	ImageButton one_bt_man, one_bt_woman;
	TextView one_bt_choose;

	LinearLayout two_ly;
	ImageView two_head_sculpture, two_head_bottom, two_lip, two_tx_tap;
	ImageButton two_bt_chooseImage, qinqin_back;

	LinearLayout three_ly;
	TextView three_tx_result;
	ImageView three_imageView_result, three_bt_again, three_bt_share, three_lip;
	RelativeLayout three_img_rl;

	ImageLoaderUtil imageLoader;
	private int mScore;

	ImageView progressBar;
	int height;

	int width;
	/**
	 * Mode chosen on the first screen: 1 man, 2 woman, 3 own photo; it decides whether the
	 * animation loads a preset picture and whether the choose-photo button is shown.
	 */
	int oneState;

	/**
	 * Handles no message types; every message falls to the default branch and returns.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				return;
			}
		}
	};

	/**
	 * FRAME and MASK are indexes into resIds.
	 */
	private static final int FRAME = 0;
	private static final int MASK = 1;
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_CHOOSE_PHONE = 6;
	private static final int FLAG_MODIFY_FINISH = 7;

	/**
	 * Sentinel compared with resIds entries in getFrontPicture before a recycled frame or mask
	 * bitmap is decoded again.
	 */
	private final int WITHOUT = -1;
	/**
	 * Index 0 holds the frame drawable and index 1 the mask drawable.
	 */
	private int[] resIds = new int[] { R.drawable.qinqin_cro_bg, R.drawable.qinqin_black_crop };

	private Bitmap frameBitmap;
	private Bitmap maskBitmap;
	private Bitmap picBitmap;
	/**
	 * Created once at the mask's size and reused by every masking pass.
	 */
	private Bitmap resultBitmap;
	private Bitmap composedBitmap;

	/**
	 * Written by compose and copied to the result screen in onAnimationEnd.
	 */
	private BitmapDrawable composedDrawable;

	private View v;

	/**
	 * onCreate sets these from the screen size and onGlobalLayout replaces them with the measured
	 * layout size; scale and compose pass ratio_width for both axes, so images keep their aspect
	 * ratio.
	 */
	float ratio_width, ratio_height;

	MediaPlayer mp;

	ServerDao serverDao;

	/**
	 * The decoded cropped photo; once any photo has been cropped it stays non-null for later
	 * rounds.
	 */
	Bitmap bitmap_result;

	private ImageView openList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		serverDao = new ServerDao(context);
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

		// 初始化加载多图
		imageLoader = new ImageLoaderUtil(getActivity());
		// Preloads both picture lists, indexing womanPic with manPic's length, so womanPic must be
		// at least as long as manPic.
		for (int i = 0; i < QinqinResult.manPic.length; i++) {
			imageLoader.getBitmap(QinqinResult.manPic[i]);
			imageLoader.getBitmap(QinqinResult.womanPic[i]);
		}

		// For example a 720 by 1280 screen gives 1.5 and 1.6.
		ratio_width = width / 480f;
		ratio_height = height / 800f;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_qinqin, container, false);
		// All three screens must be initialised before switchView, which touches all three
		// layouts.
		initOneView(v);
		initTwoView(v);
		initThreeView(v);
		switchView(one_ly, 1);

		// Scaled backgrounds set during init use the screen-based ratio; this redoes them once the
		// real layout size is known.
		getScrollLayoutInfo();

		return v;
	}

	public void initOneView(View v) {
		qinqinLayout = (RelativeLayout) v.findViewById(R.id.qinqin_layout);
		one_ly = (LinearLayout) v.findViewById(R.id.one_ly);
		one_bt_man = (ImageButton) v.findViewById(R.id.one_bt_man);
		one_bt_woman = (ImageButton) v.findViewById(R.id.one_bt_woman);
		one_bt_choose = (TextView) v.findViewById(R.id.one_bt_choose);
		openList = (ImageView) v.findViewById(R.id.item_pull);

		one_bt_man.setOnClickListener(this);
		one_bt_woman.setOnClickListener(this);
		one_bt_choose.setOnClickListener(this);

		v.findViewById(R.id.a_title).setBackgroundDrawable(scale(R.drawable.qinqin_a_title));
		v.findViewById(R.id.a_pic).setBackgroundDrawable(scale(R.drawable.qinqin_a_pic));
		one_bt_man.setBackgroundDrawable(scale(R.drawable.qinqin_a_men));
		one_bt_woman.setBackgroundDrawable(scale(R.drawable.qinqin_a_women));

		openList.clearAnimation();
		// Plays the reverse slide on the pull tab; a tap plays the forward slide and only opens
		// the promoted game list when that animation ends.
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.translate_up_yuepao_rever);
		openList.startAnimation(animation);
		openList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				openList.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.translate_up_yuepao);
				openList.startAnimation(animation);
				animation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation anim) {
					}

					@Override
					public void onAnimationRepeat(Animation anim) {
					}

					@Override
					public void onAnimationEnd(Animation anim) {
						Intent intent = new Intent(getActivity(), PromoteGameListActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.translate_from_bottom_to_center, R.anim.translate_null);
					}
				});

			}
		});

	}

	public void initTwoView(View v) {
		two_ly = (LinearLayout) v.findViewById(R.id.two_ly);
		two_head_sculpture = (ImageView) v.findViewById(R.id.two_head_sculpture);
		two_head_bottom = (ImageView) v.findViewById(R.id.two_head_sculpture_two);
		two_lip = (ImageView) v.findViewById(R.id.two_lip);
		two_tx_tap = (ImageView) v.findViewById(R.id.two_tx_tap);
		two_bt_chooseImage = (ImageButton) v.findViewById(R.id.two_bt_chooseImage);
		qinqin_back = (ImageButton) v.findViewById(R.id.qinqin_back);

		v.findViewById(R.id.qinqin_back).setBackgroundDrawable(scale(R.drawable.qinqin_b_back));
		v.findViewById(R.id.b_title).setBackgroundDrawable(scale(R.drawable.qinqin_b_title));
		two_head_sculpture.setBackgroundDrawable(scale(R.drawable.qinqin_b_pic));
		two_head_bottom.setBackgroundDrawable(scale(R.drawable.qinqin_b_picbg));
		two_bt_chooseImage.setBackgroundDrawable(scale(R.drawable.qinqin_b_choice));
		two_tx_tap.setBackgroundDrawable(scale(R.drawable.qinqin_b_total));
		two_lip.setBackgroundDrawable(scale(R.drawable.qinqin_zui));

		two_bt_chooseImage.setOnClickListener(this);
		two_head_sculpture.setOnClickListener(this);
		qinqin_back.setOnClickListener(this);
	}

	public void initThreeView(View v) {
		three_ly = (LinearLayout) v.findViewById(R.id.three_ly);
		three_img_rl = (RelativeLayout) v.findViewById(R.id.tree_image_rl);
		three_tx_result = (TextView) v.findViewById(R.id.three_tx_result);
		three_imageView_result = (ImageView) v.findViewById(R.id.three_imageView_result);
		three_bt_again = (ImageView) v.findViewById(R.id.three_bt_again);
		three_bt_share = (ImageView) v.findViewById(R.id.three_bt_share);
		three_lip = (ImageView) v.findViewById(R.id.three_lip);

		v.findViewById(R.id.c_title).setBackgroundDrawable(scale(R.drawable.qinqin_c_title));
		three_imageView_result.setBackgroundDrawable(scale(R.drawable.qinqin_cro_bg));
		three_lip.setBackgroundDrawable(scale(R.drawable.qinqin_test_2));
		three_bt_again.setBackgroundDrawable(scale(R.drawable.qinqin_b_again));
		three_bt_share.setBackgroundDrawable(scale(R.drawable.qinqin_share));

		three_bt_again.setOnClickListener(this);
		three_bt_share.setOnClickListener(this);
	}

	/**
	 * Hides all three screens and shows v; index 2 resets the head picture, index 3 rebuilds the
	 * score overlay on the result screen.
	 */
	public void switchView(View v, int index) {
		one_ly.setVisibility(View.INVISIBLE);
		two_ly.setVisibility(View.INVISIBLE);
		three_ly.setVisibility(View.INVISIBLE);
		v.setVisibility(View.VISIBLE);

		if (index == 2) {
			two_lip.setVisibility(View.VISIBLE);
			// Drops the previous round's composed image so the default head picture shows again.
			two_head_sculpture.setImageBitmap(null);
			two_head_sculpture.setBackgroundDrawable(scale(R.drawable.qinqin_b_pic));
			reflashTwoView();
		} else if (index == 3) {

			// Clearing and re-adding the two fixed views removes the score overlay left by the
			// last round, so overlays never stack.
			three_img_rl.removeAllViews();
			three_img_rl.addView(three_imageView_result);
			three_img_rl.addView(three_lip);

			// Sized from three_img_rl's current laid-out size, which is zero if that layout has
			// not been measured yet.
			android.widget.LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(three_img_rl.getWidth(), three_img_rl.getHeight());
			RelativeLayout relativeLayout = new RelativeLayout(getActivity());
			relativeLayout.setLayoutParams(mParams);

			TextView textView = new TextView(getActivity());
			textView.setTextColor(Color.RED);
			textView.setTextSize(40);
			textView.setShadowLayer(2, 0, 0, Color.RED);
			textView.setText("" + mScore);

			// Positive scores map to index mScore / 2 (0 to 49); negative ones to (-mScore) / 2 +
			// 49 (49 to 98). For example 73 gives 36 and -73 gives 85, so resutl needs at least 99
			// entries.
			if (mScore < 0) {
				three_tx_result.setText(QinqinResult.resutl[(-mScore) / 2 + 49]);
			} else {
				three_tx_result.setText(QinqinResult.resutl[mScore / 2]);
			}

			LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Shifts the score right by 16 units for nonzero one-digit scores (1 to 9 or -9 to
			// -1); 0 keeps the base offset.
			int w = 0;
			if (mScore < 10 && mScore > 0) {
				w = 16;
			}
			if (mScore < 0 && mScore > -10) {
				w = 16;
			}
			System.out.println(" ===       ====" + width * (w + 236) / 480 + "   " + ((int) ratio_width * (w + 236)));
			// Integer math: on a 720 by 1280 screen the left margin is 720 * 236 / 480 = 354 (378
			// with the shift) and the bottom margin 1280 * 74 / 800 = 118.
			lp1.setMargins(width * (w + 236) / 480, 0, 0, height * 74 / 800);
			textView.setLayoutParams(lp1);
			// lp1 is the same object already set on the text view, so the rule also reaches the
			// addView call below.
			lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relativeLayout.addView(textView, lp1);
			three_img_rl.addView(relativeLayout);
		}
	}

	/**
	 * The choose-photo button is shown only in own-photo mode.
	 */
	public void reflashTwoView() {
		if (oneState == 3) {
			two_bt_chooseImage.setVisibility(View.VISIBLE);
		} else {
			two_bt_chooseImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.one_bt_man:
			oneState = 1;
			switchView(two_ly, 2);
			break;
		case R.id.one_bt_woman:
			oneState = 2;
			switchView(two_ly, 2);
			break;
		case R.id.one_bt_choose:
			oneState = 3;
			switchView(two_ly, 2);
			break;
		case R.id.qinqin_back:
			// Returns to the first screen and leaves oneState at 2 until a mode button is tapped
			// again.
			oneState = 2;
			switchView(one_ly, 1);
			break;
		case R.id.two_head_sculpture:

			two_lip.setVisibility(View.VISIBLE);
			// Grows the lip from nothing to full size about its centre; with two reverse repeats
			// it runs three 1000 ms passes (grow, shrink, grow), about three seconds.
			ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			animation.setDuration(1000);// 设置动画持续时间
			animation.setRepeatCount(2);// 设置动画的重复次数
			animation.setRepeatMode(Animation.REVERSE);

			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Sound, score and picture load all start together with the animation.
					playM(R.raw.qinqin);
					Random rand = new Random();
					// A coin flip picks the sign and a second draw the magnitude 0 to 99, so
					// scores run from -99 to 99.
					int n = rand.nextInt(2);
					if (n == 0) {
						n = rand.nextInt(100);
					} else {
						n = -rand.nextInt(100);
					}
					mScore = n;

					if (oneState == 1) {
						// Integer division truncates toward zero: 99 gives 5 - 4 = 1, 45 gives 3,
						// 0 gives 5, -45 gives 7 and -99 gives 9, so the picture arrays need at
						// least 10 entries.
						int index = 5 - mScore / 20;
						System.out.println(" index = " + index + "  msore=" + mScore + "  " + (mScore / 20));
						// Loading is asynchronous; the completion callback masks and composes the
						// picture, updating composedDrawable for onAnimationEnd.
						imageLoader.loadImage(QinqinResult.manPic[index], new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								getFrontPicture(loadedImage);
								compose();
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
					} else if (oneState == 2) {
						int index = 5 - mScore / 20;
						System.out.println(" index = " + index + "  msore=" + mScore + "  " + (mScore / 20));

						imageLoader.loadImage(QinqinResult.womanPic[index], new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								getFrontPicture(loadedImage);
								compose();
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					switchView(three_ly, 3);
					// Shows the composed image when a photo has ever been cropped or the mode is a
					// preset one; in photo mode without a crop the result keeps the background set
					// earlier.
					if (bitmap_result != null) {
						three_imageView_result.setBackgroundDrawable(composedDrawable);
					} else if (oneState != 3) {
						three_imageView_result.setBackgroundDrawable(composedDrawable);
					}
				}
			});
			// setAnimation attaches the animation and startNow sets its start time to the current
			// moment.
			two_lip.clearAnimation();
			two_lip.setAnimation(animation);

			animation.startNow();
			break;
		case R.id.two_bt_chooseImage:
			// Opens the gallery; the chosen image comes back in onActivityResult under
			// FLAG_CHOOSE_IMG.
			oneState = 3;
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, FLAG_CHOOSE_IMG);
			break;
		case R.id.three_bt_share:
			UmengSharedUtil umeng = new UmengSharedUtil(getActivity());
			// Passes the inverse of ratio_width, for example 1 / 1.5 on a 720-pixel-wide screen.
			Bitmap bitmap = ScreenshotUtil.takeScreenShot(getActivity(), 1 / ratio_width);
			// The share text is fixed and does not depend on the score.
			umeng.openBitmapShared("哎哟~我的亲吻结果是亲吻技巧生疏，需要磨练啊！亲亲测试可以揭晓到底谁才是接吻专家,而谁又是接吻菜鸟。这个测试还挺准的，据科学研究表明接吻有益身心健康，你是不是一个名副其实的接吻能手呢？亲们不妨一试测试一下！", bitmap);
			break;
		case R.id.three_bt_again:
			switchView(one_ly, 1);
			two_lip.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Two steps: a gallery pick is forwarded to the crop activity, and the crop result is
		// decoded and composed onto the head picture.
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				// A URI with an authority is resolved through the content resolver to a file path;
				// one without is used as a plain file path.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if (null == cursor) {
						Toast.makeText(context, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					// The path is read from the DATA column of the cursor's first row.
					cursor.moveToFirst();
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();

					Log.i("cc", "path=1" + path);
					Intent intent = new Intent(getActivity(), CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				} else {
					Log.i("cc", "path2=" + uri.getPath());
					Intent intent = new Intent(context, CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}
		} else if (requestCode == FLAG_MODIFY_FINISH && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String path = data.getStringExtra("path");
				Log.i("cc", "截取到的图片路径是 1= " + path);

				// Hides the lip and composes the cropped photo at once, so it shows on the head
				// before any tap.
				two_lip.setVisibility(View.INVISIBLE);
				bitmap_result = BitmapFactory.decodeFile(path);
				getFrontPicture(bitmap_result);
				compose();
			}
		}
	}

	/**
	 * The parameter shadows the picBitmap field, which stays untouched. The mask is decoded
	 * lazily, the picture is stretched to the mask's size, and pixels under the mask are cleared.
	 */
	private void getFrontPicture(Bitmap picBitmap) {
		if (maskBitmap == null || (maskBitmap.isRecycled() && resIds[MASK] != WITHOUT)) {
			maskBitmap = BitmapFactory.decodeResource(getResources(), resIds[MASK]);
		}
		if (maskBitmap != null) {
			// Both pixel arrays below are read with the mask's width and height, so the picture
			// must match that size.
			picBitmap = scaleTo(picBitmap, maskBitmap.getWidth(), maskBitmap.getHeight());
			if (frameBitmap == null || (frameBitmap.isRecycled() && resIds[FRAME] != WITHOUT)) {
				frameBitmap = BitmapFactory.decodeResource(getResources(), resIds[FRAME]);
			}

			int w = maskBitmap.getWidth();
			int h = maskBitmap.getHeight();
			if (resultBitmap == null) {
				resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			int[] picPixels = new int[w * h];
			int[] maskPixels = new int[w * h];

			picBitmap.getPixels(picPixels, 0, w, 0, 0, w, h);
			maskBitmap.getPixels(maskPixels, 0, w, 0, 0, w, h);
			for (int i = 0; i < maskPixels.length; i++) {
				// Only exact opaque black mask pixels match; the value written, 0x00ffffff, has
				// zero alpha, so those pixels become transparent and the frame shows through in
				// compose.
				if (maskPixels[i] == Color.BLACK) {
					picPixels[i] = 0xffffff;
				}
			}
			resultBitmap.setPixels(picPixels, 0, w, 0, 0, w, h);
		}
	}

	/**
	 * Stretches to the exact target size with filtering, so the aspect ratio can change.
	 */
	public Bitmap scaleTo(Bitmap bm, int width_Ratio, int height_Ratio) {
		Bitmap bmResult = Bitmap.createScaledBitmap(bm, width_Ratio, height_Ratio, true);
		return bmResult;
	}

	/**
	 * Requires getFrontPicture to have run, since it draws frameBitmap and resultBitmap. The
	 * masked picture is drawn over the frame, then scaled by ratio_width on both axes and set as
	 * the head background.
	 */
	private void compose() {
		composedBitmap = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(composedBitmap);
		cv.drawBitmap(frameBitmap, 0, 0, null);
		cv.drawBitmap(resultBitmap, 0, 0, null);
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		composedDrawable = new BitmapDrawable(getActivity().getResources(), scaleToFit(composedBitmap, ratio_width, ratio_width));
		two_head_sculpture.setBackgroundDrawable(composedDrawable);
	}

	// 获得qinqin的 控件尺寸
	private void getScrollLayoutInfo() {
		// Waits for the first full layout, then uses the measured size of the game layout for all
		// scaling.
		ViewTreeObserver vto = qinqinLayout.getViewTreeObserver();
		// 获取界面布局完成的监听
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				ratio_width = qinqinLayout.getMeasuredWidth() / 480f;
				ratio_height = qinqinLayout.getMeasuredHeight() / 800f;

				v.findViewById(R.id.a_title).setBackgroundDrawable(scale(R.drawable.qinqin_a_title));
				v.findViewById(R.id.a_pic).setBackgroundDrawable(scale(R.drawable.qinqin_a_pic));
				one_bt_man.setBackgroundDrawable(scale(R.drawable.qinqin_a_men));
				one_bt_woman.setBackgroundDrawable(scale(R.drawable.qinqin_a_women));

				v.findViewById(R.id.qinqin_back).setBackgroundDrawable(scale(R.drawable.qinqin_b_back));
				v.findViewById(R.id.b_title).setBackgroundDrawable(scale(R.drawable.qinqin_b_title));
				two_head_sculpture.setBackgroundDrawable(scale(R.drawable.qinqin_b_pic));
				two_head_bottom.setBackgroundDrawable(scale(R.drawable.qinqin_b_picbg));
				two_bt_chooseImage.setBackgroundDrawable(scale(R.drawable.qinqin_b_choice));
				two_tx_tap.setBackgroundDrawable(scale(R.drawable.qinqin_b_total));
				two_lip.setBackgroundDrawable(scale(R.drawable.qinqin_zui));

				v.findViewById(R.id.c_title).setBackgroundDrawable(scale(R.drawable.qinqin_c_title));
				three_imageView_result.setBackgroundDrawable(scale(R.drawable.qinqin_cro_bg));
				three_lip.setBackgroundDrawable(scale(R.drawable.qinqin_test_2));
				three_bt_again.setBackgroundDrawable(scale(R.drawable.qinqin_b_again));
				three_bt_share.setBackgroundDrawable(scale(R.drawable.qinqin_share));

				((ImageView) v.findViewById(R.id.item_pull)).setImageDrawable(scale(R.drawable.qinqin_pull));

				// Removing the listener makes this rescale run only once.
				qinqinLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

	}

	/**
	 * Decodes the resource and scales it by ratio_width on both axes; a 200 by 100 bitmap at ratio
	 * 1.5 becomes 300 by 150.
	 */
	public Drawable scale(int id) {
		return new BitmapDrawable(getActivity().getResources(), scaleToFit(BitmapFactory.decodeResource(getActivity().getResources(), id), ratio_width, ratio_width));
	}

	/**
	 * Scales through a Matrix with filtering; the result's size is the source size times the two
	 * ratios.
	 */
	public Bitmap scaleToFit(Bitmap bm, float width_Ratio, float height_Ratio) {

		int width = bm.getWidth();
		int height = bm.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(width_Ratio, height_Ratio);
		Bitmap bmResult = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return bmResult;
	}

	/**
	 * Releases any earlier player, then creates one from the raw resource and starts it; any
	 * exception is caught and ignored, so a failed playback leaves the game running silently.
	 */
	public void playM(int rs) {
		if (mp != null) {
			mp.release();
		}
		mp = new MediaPlayer();
		mp.reset();
		try {
			mp.release();
			mp = MediaPlayer.create(getActivity(), rs);
			if (mp != null)
				mp.stop();
			mp.prepare();
			mp.start();
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Replays the pull tab's reverse slide each time the fragment resumes, for example on
		// returning from the promoted game list.
		if (openList != null) {
			openList.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.translate_up_yuepao_rever);
			openList.startAnimation(animation);
		}
	}

	@Override
	public void onDestroy() {
		// Stops and frees the sound player so it does not outlive the fragment.
		if (mp != null) {
			mp.stop();
			mp.release();
		}
		super.onDestroy();
	}
}
