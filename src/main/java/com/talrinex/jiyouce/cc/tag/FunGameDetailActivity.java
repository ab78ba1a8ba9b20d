/*
 * Shows fun games as swipeable pages, each a fragment chosen from a server list, with a button to
 * a promoted game list and a page indicator. setupView reads the requested id, builds an empty
 * pager, hides the pager's siblings behind a loading view and starts init. The handler turns each
 * FoundList entry into a fragment, keeps titles and imgUris aligned with fragments by index,
 * installs a new adapter on the page for the id and restores the content views. Each time the
 * adapter creates a page it calls createShort, which asks ShortcutUtil for a shortcut with that
 * entry's title and icon at most until one succeeds.
 */
package com.talrinex.jiyouce.cc.tag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.BaseActivity;
import com.talrinex.jiyouce.PromoteGameListActivity;
import com.talrinex.jiyouce.cc.MainActivity;
import com.talrinex.jiyouce.cc.login.SharedPreferencesUtil;
import com.talrinex.jiyouce.cc.util.CirclePageIndicator;
import com.talrinex.jiyouce.cc.util.IconPagerAdapter;
import com.talrinex.jiyouce.cc.util.ShortcutUtil;
import com.talrinex.jiyouce.fungames.JiuGongFragment;
import com.talrinex.jiyouce.fungames.YuePaoFragment;
import com.talrinex.jiyouce.fungames.cc.ChuiNiuFragment;
import com.talrinex.jiyouce.fungames.cc.QinQinFragment;
import com.talrinex.jiyouce.fungames.cc.TestValueFragment;
import com.talrinex.jiyouce.util.GetJsonTool;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.util.UmengSharedUtil;
import com.talrinex.jiyouce.vo.FunGameVo;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunGameDetailActivity extends BaseActivity {
	/**
	 * Static and 1-based: page index funGameId - 1 is selected after loading, and setupView
	 * overwrites the value from the intent's id extra.
	 */
	private static int funGameId = 1;
	private List<Fragment> fragments;
	private ViewPager viewPager = null;
	private CirclePageIndicator mIndicator;
	private Button button;
	private boolean loadmore = true;
	/**
	 * titles and imgUris hold one entry per fragment at the same index, and getItem reads them by
	 * page position.
	 */
	private List<String> titles;
	private List<String> imgUris;
	private Context context;
	private ViewGroup parentView;
	private UmengSharedUtil umeng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: {
				try {

					JSONObject obj = new JSONObject((String) msg.obj);
					JSONObject data = obj.getJSONObject("data");
					JSONArray array = data.getJSONArray("FoundList");
					int len = array.length();
					List<FunGameVo> items = new ArrayList<FunGameVo>();
					for (int i = 0; i < len; i++) {
						items.add(new FunGameVo(array.getJSONObject(i)));
					}
					titles.clear();
					imgUris.clear();
					FunGameVo vo = null;
					// Each entry adds its title and icon first, and if no fragment was added for
					// it they are removed again, keeping the three lists the same length. For
					// entries of type 2, type 1 named JiuGongFragment, and type 3, two pages
					// result and the third entry's title is dropped.
					for (int i = 0; i < len; i++) {
						vo = items.get(i);
						int type = vo.getType();
						int before = fragments.size();
						titles.add(items.get(i).getTitle());
						imgUris.add(items.get(i).getIcon());
						// Type 2 uses a generic detail fragment bound to the entry, type 1 names
						// one of five built-in game fragments, and any other type or name yields
						// no page.
						if (type == 2) {
							FunGameDetailFragment sDetailFragment = new FunGameDetailFragment();
							sDetailFragment.setFunGame(items.get(i));
							fragments.add(sDetailFragment);

						} else if (type == 1) {
							if (items.get(i).getFragment()
									.equals("YuePaoFragment")) {
								YuePaoFragment sDetailFragment = new YuePaoFragment();
								fragments.add(sDetailFragment);
							} else if (items.get(i).getFragment()
									.equals("JiuGongFragment")) {
								JiuGongFragment sDetailFragment = new JiuGongFragment();
								fragments.add(sDetailFragment);
							} else if (items.get(i).getFragment()
									.equals("ChuiNiuFragment")) {
								ChuiNiuFragment sDetailFragment = new ChuiNiuFragment();
								fragments.add(sDetailFragment);
							} else if (items.get(i).getFragment()
									.equals("QinQinFragment")) {
								QinQinFragment sDetailFragment = new QinQinFragment();
								fragments.add(sDetailFragment);
							} else if (items.get(i).getFragment()
									.equals("TestValueFragment")) {
								TestValueFragment sDetailFragment = new TestValueFragment();
								fragments.add(sDetailFragment);
							} 
						}
						if (fragments.size() == before) {
							titles.remove(titles.size() - 1);
							imgUris.remove(imgUris.size() - 1);
						}
					}
					// funGameId - 1 indexes the filtered fragment list, so the id counts only
					// entries that produced a page: id 3 opens the third page.
					if (len > 0) {
						viewPager
								.setAdapter(new MyPagerAdapter(
										getSupportFragmentManager(), fragments));
						viewPager.setCurrentItem(funGameId - 1);
						mIndicator.setViewPager(viewPager);
						mIndicator.setCurrentItem(funGameId - 1);
						loadmore = false;
					} else {
						loadmore = true;
					}
					// Success and parse failure both end with the content views shown, even when
					// there are no pages.
					showContentViews();

				} catch (JSONException e) {
					e.printStackTrace();
					showContentViews();
				}
				break;

			}
			case 404:
				showContentViews();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The network call runs off the main thread, and the JSON goes back as a String in message 1.
	 * The 404 message puts the pager, button and indicator back without content.
	 */
	private void init() {
		new Thread() {
			public void run() {
				try {
					JSONObject obj = GetJsonTool
							.getContent(
									"",
									"http://down.funbox.example/jiyouce/android_unit/jiyouce_fun_2.jsp");
					Message msg = new Message();
					msg.what = 1;
					msg.obj = obj.toString();
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(404);
				}
			}
		}.start();
	}

	/**
	 * FragmentStatePagerAdapter may destroy pages far from the current one and call getItem again
	 * to recreate them, so createShort can run several times for one position; the stored flag in
	 * createShort limits this to one successful shortcut per title.
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter implements
			IconPagerAdapter {

		private FragmentManager fm;
		private List<Fragment> fragmentList;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		public void setItem(List<Fragment> list) {
			if (list != null)
				fragmentList.clear();
			this.fragmentList = list;
		}

		public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragmentList = fragments;
			this.fm = fm;

		}

		@Override
		public Fragment getItem(int pos) {
			Fragment fragment = null;
			// A null or empty list gives null here; getCount is then 0, so the pager does not ask
			// for items.
			if ((fragmentList == null || fragmentList.size() == 0)) {
				return fragment;
			} else {
				// pos + 1 hands a 1-based page number to the shortcut.
				createShort(titles.get(pos), imgUris.get(pos), pos + 1);
				return fragmentList.get(pos);
			}
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}

		@Override
		public int getIconResId(int index) {
			return 0;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/* 使用SSO授权必须添加如下代码 */
		UMSocialService mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void finish() {
		// Every exit returns through MainActivity, started after this activity finishes, with a
		// slide transition.
		super.finish();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_in_right, R.anim.push_out_left);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.cc_fundetail_activity;
	}

	private void showContentViews() {
		// loadingView is set to null after the swap, so later calls do nothing and the three views
		// are added only once; that is why success, parse errors and 404 can all call it.
		if (loadingView != null) {
			parentView.removeView(loadingView);
			parentView.addView(viewPager);
			parentView.addView(button);
			parentView.addView(mIndicator);
			loadingView = null;
		}
	}

	private void createShort(final String title, String imgUrl, final int pos) {
		final SharedPreferencesUtil util = SharedPreferencesUtil
				.getInstance(context);
		// A stored true for the title means a shortcut was made before; a failed attempt stores
		// false, so it is tried again the next time that page is created.
		if (util.readBoolean(title)) {
			return;
		}
		ImageLoaderUtil imageloader = new ImageLoaderUtil(context);
		// Only a completed image load leads to a shortcut; failed or cancelled loads store
		// nothing.
		imageloader.loadImage(imgUrl, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				boolean isWin = ShortcutUtil.createShortCut(
						(Activity) context, title, loadedImage,
						pos);
				util.saveBoolean(title, isWin);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

	}

	@Override
	protected void setupView() {
		Intent intent = getIntent();
		funGameId = intent.getIntExtra("id", 0);
		context = this;
		fragments = new ArrayList<Fragment>();
		titles = new ArrayList<String>();
		imgUris = new ArrayList<String>();
		viewPager = (ViewPager) findViewById(R.id.fun_viewpager);
		// The pager starts with an adapter over the same fragments list that the handler fills
		// later, which is empty at this point.
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(),
				fragments));

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(viewPager);
		button = (Button) findViewById(R.id.gamelist);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FunGameDetailActivity.this,
						PromoteGameListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_from_right_to_center, R.anim.translate_null);
			}
		});
		// The parent is kept so showContentViews can add the pager, button and indicator back to
		// it.
		parentView = (ViewGroup) viewPager.getParent();
		// The layout shows only the loading view until a reply to the request puts the pager,
		// button and indicator back.
		parentView.removeAllViews();
		initLoadingView();
		parentView.addView(loadingView);
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingView
				.findViewById(R.id.loading_view_loading).getBackground();
		animationDrawable.start();
		// The fetch starts last, after the loading view is in place, because the reply path
		// removes that view.
		init();
	}

	@Override
	protected void initializedData() {
	}
}
