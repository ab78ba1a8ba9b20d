/*
 * Shows a game's screenshots in one horizontally sized grid and a row of other games in a second
 * grid, filling both from two server requests made in onCreateView. onCreate must run first: it
 * reads the game id, scales the base spacing values to the screen width and makes sure an image
 * loader exists. The shared handler receives both replies, refills imageList or gameList and
 * widens each grid so every item fits side by side. Tapping a game closes the current activity and
 * opens that game's detail screen.
 */
package com.talrinex.jiyouce;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.adapter.GameListAdapter;
import com.talrinex.jiyouce.adapter.ImageOnlyAdapter;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.util.CheckNetState;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.vo.GameListVo;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏截图Fragment
 * 
 */
public class GameScreenshotFragment extends Fragment {
	GridView category;

	/**
	 * Base sizes in pixels for a 480-pixel-wide screen; onCreate rescales COLUMNWIDTH and both
	 * spacings by the real width.
	 */
	int COLUMNWIDTH = 80;
	/**
	 * Overwritten once the first screenshot loads, from the screenshot area's height and that
	 * image's orientation.
	 */
	int SCREENWIDTH = 150;
	/**横向分离度*/
	int VERTICALSPACE = 20;
	/**图片横向分离度*/
	int SCREENVERTICALSPACE = 2;
	/**
	 * Full display height, used in onCreateView to choose the compact layout below 480.
	 */
	int screenHeight;

	/**
	 * Game id taken from the "GAMEID" argument and sent as "GID" in the screenshot request.
	 */
	int id;
	Context context;
	List<GameListVo> gameList;
	List<String> imageList;
	GameListAdapter gameListAdapter;
	ImageOnlyAdapter adapter;
	ServerDao serverDao;
	GridView gridView;
	ImageLoaderUtil loader;
	LinearLayout screen_ly, ly_game;

	SharedPreferences sharedPrefs;

	/**
	 * Pager adapter that inflates one image view per URL and loads it through the fragment's
	 * shared loader.
	 */
	public class MyAdapter extends PagerAdapter {

		Context context;
		List<String> items;

		public MyAdapter(List<String> items, Context context) {
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its own view, so identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = null;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_imageonly, null);
			}
			loader.displayImage(items.get(position), (ImageView) view);
			container.addView(view);

			return view;
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Redraws the screenshot area on every scroll step so it follows the moving page.
			if (screen_ly != null)
				screen_ly.invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Runs on the thread that created the fragment; what 1 carries the screenshot reply and what 2
	 * the game list reply, each as a JSON string in obj.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					List<String> items = null;
					items = new ArrayList<String>();
					JSONObject jsonObject = new JSONObject((String) msg.obj)
							.getJSONObject("data");
					// PicUrls is one comma-separated string, so each piece becomes one URL in
					// order.
					String[] strs = jsonObject.getString("PicUrls").split(",");
					for (String e : strs) {
						items.add(e);
					}
					// Cleared and refilled in place because the callback below reads imageList,
					// not the local list.
					imageList.clear();
					imageList.addAll(items);
					try{
					if (imageList.size() != 0)
						loader.loadImage(imageList.get(0),
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(
											String arg0, View arg1) {
									}

									@Override
									public void onLoadingFailed(
											String arg0, View arg1,
											FailReason arg2) {
										
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										// 处理竖屏
										boolean isSuitable = true;
										// A null bitmap counts as portrait; only a wider-than-tall
										// first image switches to the landscape width.
										if (loadedImage != null && loadedImage.getWidth() > loadedImage.getHeight())
											isSuitable = false;
										// With a 260-pixel screenshot area, portrait gives
										// 15/26*260 = 150 and landscape 36/26*260 = 360.
										if(isSuitable)
										SCREENWIDTH = (int) ((15/26.0)*screen_ly.getHeight());
										else
										SCREENWIDTH = (int) ((36/26.0)*screen_ly.getHeight());
										category.setColumnWidth(SCREENWIDTH);
										adapter = new ImageOnlyAdapter(
												context, loader,screen_ly.getHeight(),SCREENWIDTH);
										// The grid is made exactly wide enough for one row; for
										// example 4 portrait images at 150 plus 2 spacing give 608
										// pixels.
										int width = (int) imageList
												.size()
												* (SCREENWIDTH + SCREENVERTICALSPACE);
										category.setLayoutParams(new LinearLayout.LayoutParams(
												width,
												LinearLayout.LayoutParams.MATCH_PARENT));

										adapter.setItems(imageList);
										category.setAdapter(adapter);
									}

									@Override
									public void onLoadingCancelled(
											String arg0, View arg1) {
										
									}
								});
					
					}catch(Exception e){
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {

					List<GameListVo> items = new ArrayList<GameListVo>();
					JSONArray jArray = new JSONObject((String) msg.obj)
							.getJSONObject("data").getJSONArray("GameList");
					int j = jArray.length();
					for (int i = 0; i < j; i++) {
						JSONObject jObject = jArray.getJSONObject(i);
						GameListVo gVo = new GameListVo(jObject);
						items.add(gVo);
					}
					gameList.clear();
					gameList.addAll(items);
					// Same one-row sizing; at a 720-pixel screen each game takes 120 + 30 = 150,
					// so 7 games need 1050 pixels.
					int width = gameList.size()
							* (COLUMNWIDTH + VERTICALSPACE);
					gridView.setLayoutParams(new LinearLayout.LayoutParams(
							width, LinearLayout.LayoutParams.WRAP_CONTENT));
					gameListAdapter.setItems(items);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		DCPage.onEntry("GameScreenshotFragment");
	}

	@Override
	public void onPause() {
		super.onPause();

		DCPage.onExit("GameScreenshotFragment");
	}
	 
	/**
	 * The page-start or page-end event is reported before the superclass records the new
	 * visibility.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			MobclickAgent.onPageStart("GameScreenshotFragment");
		} else {
			MobclickAgent.onPageEnd("GameScreenshotFragment");
		}

		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws if the fragment was created without arguments, so callers must always pass
		// GAMEID.
		id = getArguments().getInt("GAMEID");
		serverDao = new ServerDao(getActivity());
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		// Scale factor is width/480; a 720-pixel screen gives 1.5, so COLUMNWIDTH 80 becomes 120,
		// VERTICALSPACE 20 becomes 30 and SCREENVERTICALSPACE 2 becomes 3.
		COLUMNWIDTH = (int) ((width / 480.0) * COLUMNWIDTH);
		context = getActivity();
		VERTICALSPACE = (int) ((width / 480.0) * VERTICALSPACE);
		SCREENVERTICALSPACE = (int) ((width / 480.0) * SCREENVERTICALSPACE);
		// Keeps a loader already supplied through setImageLoader and creates one only when none
		// was given.
		if (loader == null) {
			loader = new ImageLoaderUtil(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		if (screenHeight < 480)
			rootView = inflater.inflate(R.layout.fragment_game_screenshot_min,
					container, false);
		else
			rootView = inflater.inflate(R.layout.fragment_game_screenshot,
					container, false);
		screen_ly = (LinearLayout) rootView
				.findViewById(R.id.fragment_game_screedshot_screenly);
		ly_game = (LinearLayout) rootView
				.findViewById(R.id.fragment_game_screedshot_linearLayout1);

		// The lists are created here, before any request is sent, because the handler clears and
		// fills them when replies arrive.
		gameList = new ArrayList<GameListVo>();
		imageList = new ArrayList<String>();
		sharedPrefs = getActivity().getSharedPreferences("SHARE_PREFERENCES",
				Context.MODE_PRIVATE);
		
		category = (GridView) rootView
				.findViewById(R.id.fragment_game_screedshot_screengrid);
		category.setNumColumns(GridView.AUTO_FIT);
		category.setGravity(Gravity.CENTER);
		category.setSelector(new ColorDrawable(Color.TRANSPARENT));
		category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}
		});

		gameListAdapter = new GameListAdapter(this.getActivity(),
				loader);
		gridView = (GridView) rootView
				.findViewById(R.id.fragment_game_screedshot_gridview);
		gridView.setColumnWidth(COLUMNWIDTH);
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setGravity(Gravity.CENTER);
		gridView.setHorizontalSpacing(VERTICALSPACE);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(gameListAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				GameListVo item = (GameListVo) gameListAdapter.getItem(arg2);
				Intent intent = new Intent(getActivity(),
						GameDetailActivity.class);
				intent.putExtra("GAMEID", item.getGameId());
				// The current activity finishes before the detail activity starts, so going back
				// does not return to this screen.
				getActivity().finish();
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.translate_from_right_to_center,
						R.anim.translate_null);
			}
		});

		// 请求游戏截图和游戏列表
		JSONObject getData = new JSONObject();
		JSONObject itemData = new JSONObject();
		try {
			getData.put("GID", id);
			// Asks for the first page of 7 games.
			itemData.put("PageSize", 7);
			itemData.put("PageIndex", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 按网络状态决定是否加载截图
		if (CheckNetState.getAPNType(getActivity()) == 1) {
			serverDao.getData(1020, "", 0, getData, handler, 1);
		} else {
			// When the network type is not 1, screenshots are requested only if the "screenshot"
			// preference is stored as false; the default true skips the request.
			if ( !sharedPrefs.getBoolean("screenshot", true) ) {
				serverDao.getData(1020, "", 0, getData, handler, 1);
			}
		}

		serverDao.getData(1019, "", 0, itemData, handler, 2);

		rootView.getHeight();
		
		return rootView;
	}

	// 接收上层传值加载图片
	public void setImageLoader(ImageLoaderUtil imageLoader){
		// Must be called before onCreate for the supplied loader to be used instead of a new one.
		loader = imageLoader;
	}
}
