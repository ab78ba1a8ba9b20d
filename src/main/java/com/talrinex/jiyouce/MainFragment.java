/*
 * Shows a carousel of cards fetched from a server and a grid of games that belong to the selected
 * card. onCreateView first restores the last cached card and game replies, then requests the card
 * list (reply message 100). Selecting or swiping away a card sets cardId and cardType and requests
 * that card's games (reply message 1). A shared handler receives every reply and also writes the
 * caches. While a request runs, startAnimate and GuessButton2AnimUtil play a spinning-button
 * animation; stopAnimation ends it and only then sends message 2, which hands the loaded games to
 * the grid.
 */
package com.talrinex.jiyouce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.adapter.CarouselImageAdapter;
import com.talrinex.jiyouce.adapter.MainGridGameAdapter;
import com.talrinex.jiyouce.adapter.MainGridPointAdapter;
import com.talrinex.jiyouce.cc.MyApplication;
import com.talrinex.jiyouce.cc.login.SharedPreferencesUtil;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.util.Logger;
import com.talrinex.jiyouce.view.Carousel;
import com.talrinex.jiyouce.view.CarouselAdapter;
import com.talrinex.jiyouce.view.CarouselSwipeDismissTouchListener;
import com.talrinex.jiyouce.view.MyScrollView;
import com.talrinex.jiyouce.vo.CardGameVo;
import com.talrinex.jiyouce.vo.CardsVo;
import com.mozillaonline.providers.downloads.DownloadManager;
import com.mozillaonline.providers.downloads.Downloads;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {
	/**
	 * Request tag passed to ServerDao by initUserID; the handler's case for it stores the returned
	 * UserID.
	 */
	private static final int MSG_LJ_USERID = 8;
	protected SharedPreferences sharedPrefs;
	Carousel carousel;
	GridView pointGridView, gridView_game;
	MyScrollView scrollView;
	CarouselImageAdapter carouselImageAdapter;
	MainGridPointAdapter pointImageAdapter;
	MainGridGameAdapter gameGridAdapter;
	CardsUtil cardsUtil;
	List<CardsVo> cardsItems;
	List<CardGameVo> gameItems;
	RelativeLayout footer;
	ImageView guessButton, guessButton2;
	View guessWord;
	RelativeLayout guessButton2_bg;
	GuessButton2AnimUtil guessButton2AnimUtil;
	RelativeLayout main_ly;
	TextView cardName;
	/**
	 * cardId and cardType identify the selected card for loading(). page is the next 1-based
	 * PageIndex to request: it advances after each game request and returns to 1 on a short page
	 * or a new selection.
	 */
	int cardId, page = 1, pageSize = 20, listType;
	String cardType;
	ImageLoaderUtil loader;
	ViewGroup parentView;

	View loadingView;
	boolean loadmore = true;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainFragment");
		// Redraws the game grid whenever the fragment comes back, since download state may have
		// changed while it was paused.
		gameGridAdapter.notifyDataSetChanged();
		if (carousel != null) {
			// Message 101 makes the handler call carousel.requestLayout after 100 ms, so the
			// carousel is laid out again once it is back on screen.
			handler.sendEmptyMessageDelayed(101, 100);
		}
		DCPage.onEntry("MainFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainFragment");
		DCPage.onExit("MainFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Closes the download cursor and removes the observer and receiver registered in
			// onCreate; any exception thrown here is swallowed.
			if (mCursor != null) {
				mCursor.close();
				getActivity().getContentResolver().unregisterContentObserver(
						mContentObserver);
				getActivity().unregisterReceiver(receiver);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Same delayed relayout as onResume, triggered when the fragment becomes visible to the
		// user.
		if (isVisibleToUser && carousel != null) {
			handler.sendEmptyMessageDelayed(101, 100);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Chooses which cards appear in the carousel and which card replaces a dismissed one. count is
	 * the index in items to try next; length is the item count fixed at construction.
	 */
	class CardsUtil {
		List<CardsVo> items;
		int count, length;

		public CardsUtil(List<CardsVo> items) {
			this.items = items;
			this.length = items.size();
		}

		/**
		 * Puts every card named "流行" first, then adds cards whose keyID differs from the first of
		 * those, in list order, until the list holds four. For example, A, B(流行), C, D, E gives B,
		 * A, C, D. With no such card it returns a subList view of the first four items, and with
		 * fewer than four items it returns items itself; every path resets count to 0.
		 */
		public List<CardsVo> getFourCards() {
			List<CardsVo> list;
			if (length >= 4) {
				count = 0;
				list = new ArrayList<CardsVo>();
				for (CardsVo vo : items) {
					if (vo.getName().equals("流行")) {
						list.add(vo);
					}
				}
				if (list.size() == 0) {
					return items.subList(0, 4);
				} else {
					int keyId = list.get(0).getKeyID();
					for (CardsVo vo : items) {
						if (vo.getKeyID() != keyId) {
							list.add(vo);
							if (list.size() >= 4) {
								return list;
							}
						}
					}
				}
			} else {
				count = 0;
				list = items;
			}
			return list;
		}

		/**
		 * Walks items round-robin from count. When more than four cards exist, it skips any card
		 * whose keyID is already shown by the carousel adapter. Example: keyIDs 1..6 with 1, 2, 3,
		 * 4 shown and count 0. Candidates 1 to 4 each match, so it returns 5 and leaves count at
		 * 5. With four or fewer cards it returns items[count] even if that card is shown.
		 */
		public CardsVo getNextCard() {
			if (count >= length) {
				count = 0;
			}
			List<CardsVo> items2 = carouselImageAdapter.getItems();
			CardsVo item = items.get(count);
			if (length > 4) {
				for (int i = 0; i < items2.size(); i++) {
					if (items2.get(i).getKeyID() == item.getKeyID()) {
						count++;
						if (count >= length) {
							count = 0;
						}
						Logger.i("", "adapterItem:" + items2.get(i).getKeyID()
								+ "," + items2.get(i).getName());
						Logger.i("", "paoqiItem:" + item.getKeyID() + ","
								+ item.getName());
						item = items.get(count);
						Logger.i("", "xinItem:" + item.getKeyID() + ","
								+ item.getName());
						// Setting i to -1 restarts the scan at 0, because the new candidate may
						// match a card earlier in the adapter.
						i = -1;
					}
				}
			}
			// count now points past the returned card, so the next call starts after it.
			count++;
			Logger.i("", "xinCount:" + count);
			return item;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same preferences file that CacheUtil reads and writes.
		sharedPrefs = getActivity().getSharedPreferences("SHARE_PREFERENCES",
				Context.MODE_PRIVATE);
		serverDao = new ServerDao(getActivity());
		mDownloadManager = new DownloadManager(getActivity()
				.getContentResolver(), getActivity().getPackageName());
		mDownloadManager.setAccessAllDownloads(true);
		DownloadManager.Query baseQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true);

		// Keeps a cursor over downloads visible in the downloads UI so that MyContentObserver
		// hears of changes; onDestroy closes it.
		mCursor = mDownloadManager.query(baseQuery);
		mCursor.registerContentObserver(mContentObserver);
		loader = new ImageLoaderUtil(getActivity());
		cacheUtil = new CacheUtil(getActivity());
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction("com.talrinex.jiyouce.ROOT_INSTALL_COMPLETE");
			intentFilter.addAction("com.talrinex.jiyouce.INTEREST_CHANGED");
			getActivity().registerReceiver(receiver, intentFilter);
			// notifyForDescendants is true, so a change to any single download under
			// Downloads.CONTENT_URI also triggers the observer.
			getActivity().getContentResolver().registerContentObserver(
					Downloads.CONTENT_URI, true, mContentObserver);
		} catch (Exception e) {

		}
		// Registration runs only while the device is not marked registered; the reply arrives as
		// MSG_LJ_USERID.
		if (!SharedPreferencesUtil.getInstance(getActivity()).getRegister()) {
			initUserID(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		carousel = (Carousel) v.findViewById(R.id.fragment_main_carousel);
		pointGridView = (GridView) v
				.findViewById(R.id.fragment_main_gridview);
		gridView_game = (GridView) v
				.findViewById(R.id.fragment_main_gridview_game);
		scrollView = (MyScrollView) v
				.findViewById(R.id.fragment_main_scrollView);
		footer = (RelativeLayout) v
				.findViewById(R.id.fragment_main_gridview_footer);
		guessButton = (ImageView) v
				.findViewById(R.id.fragment_main_guessbutton);
		guessWord = v.findViewById(R.id.fragment_main_guessword);
		guessButton2 = (ImageView) v
				.findViewById(R.id.fragment_main_animation);
		main_ly = (RelativeLayout) v.findViewById(R.id.fragment_main_ly);
		cardName = (TextView) v.findViewById(R.id.fragment_main_cardname);
		guessButton2_bg = (RelativeLayout) v
				.findViewById(R.id.fragment_main_animation_bg);
		guessButton2AnimUtil = new GuessButton2AnimUtil(guessButton2_bg,
				guessButton2, guessButton);
		gameItems = new ArrayList<CardGameVo>();
		gameGridAdapter = new MainGridGameAdapter(getActivity(), loader);

		gridView_game.setAdapter(gameGridAdapter);

		carousel.setGravity(Gravity.TOP);
		cardsItems = new ArrayList<CardsVo>();
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Sizes are scaled from a 480-pixel-wide design. On a 720-pixel screen the carousel is
		// 720x330, each card image 300x300 and each dot 12x12. The dot grid is (12 + 15) * 4 = 108
		// pixels wide, which fits four dots with 10-design-pixel gaps.
		int carousel_width = (int) (width / 480.0 * 480);
		int carousel_height = (int) (width / 480.0 * 220);

		int carouselImage_width1 = (int) (width / 480.0 * 200);
		int carouselImage_height1 = (int) (width / 480.0 * 200);

		int carouselImage_width2 = (int) (width / 480.0 * 8);
		int carouselImage_height2 = (int) (width / 480.0 * 8);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				carousel_width, carousel_height);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				(int) ((carouselImage_width2 + width / 480.0 * 10) * 4),
				carouselImage_height2);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		carousel.setLayoutParams(params);
		pointGridView.setLayoutParams(params2);
		carouselImageAdapter = new CarouselImageAdapter(getActivity(), loader,
				carouselImage_height1, carouselImage_width1);
		pointImageAdapter = new MainGridPointAdapter(getActivity(),
				carouselImage_height2, carouselImage_width2);
		pointGridView.setAdapter(pointImageAdapter);
		pointGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				carousel.scrollToChild(position);
			}
		});

		carousel.setSelected(true);

		// The loading overlay goes into the scroll view's parent so it covers the content until
		// card data, cached or fresh, removes it.
		parentView = ((ViewGroup) scrollView.getParent());
		initLoadingView();
		parentView.addView(loadingView);
		((AnimationDrawable) loadingView.findViewById(
				R.id.loading_view_loading).getBackground()).start();
		carousel.setOnItemClickListener(new CarouselAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(CarouselAdapter<?> parent, View view,
					int position, long id) {
			}
		});
		carousel.setOnItemSelectedListener(new CarouselAdapter.OnItemSelectedListener() {

			@Override
			public void onItemSelected(CarouselAdapter<?> parent, View view,
					int position, long id) {
				// Highlights the matching dot, makes the card current, restarts at page 1 and
				// loads its games. Exceptions, such as a missing adapter item, are ignored.
				try {
					pointImageAdapter.setSelected(position);
					CardsVo item = (CardsVo) carouselImageAdapter
							.getItem(position);
					cardId = item.getKeyID();
					cardType = item.getDataType();
					page = 1;
					cardName.setText(item.getName());
					loading();
				} catch (Exception e) {

				}
			}

			@Override
			public void onNothingSelected(CarouselAdapter<?> parent) {
			}

		});
		carousel.setOnTouchListener(new CarouselSwipeDismissTouchListener(
				carousel, new CarouselSwipeDismissTouchListener.DismissCallbacks() {

					@Override
					public boolean canDismiss(int position) {
						return true;
					}

					@Override
					public void onDismiss(Carousel mCarousel, int position) {
						// getNextCard runs before replace, so the dismissed card still counts as
						// shown and cannot come straight back. The new card is then selected
						// exactly as in onItemSelected.
						carouselImageAdapter.replace(position,
								carouselImageAdapter.getCarousel(
										cardsUtil.getNextCard(), position));
						try {
							pointImageAdapter.setSelected(position);
							CardsVo item = (CardsVo) carouselImageAdapter
									.getItem(position);
							cardId = item.getKeyID();
							cardType = item.getDataType();
							page = 1;
							cardName.setText(item.getName());
							loading();
						} catch (Exception e) {

						}
						Logger.i(getTag(), "Position:" + position
								+ ",adapterCount:"
								+ carouselImageAdapter.getCount());
						carouselImageAdapter.notifyDataSetChanged();
						pointImageAdapter.notifyDataSetChanged();
						View view = carousel.getChildAt(position);
						float height = carousel.getHeight();
						long mAnimationTime = getResources().getInteger(
								android.R.integer.config_shortAnimTime);
						// The new card's view starts one carousel height below its place, then
						// slides up to full alpha over the system short animation time. Below API
						// level 14 it simply appears.
						if (Build.VERSION.SDK_INT >= 14) {
							/** 动画 */
							view.setTranslationY(height);
							view.animate()
									.translationY(0)
									.alpha(1)
									.setDuration(mAnimationTime)
									.setListener(null);
						}
					}
				}));

		guessButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loading();// 觉着牌开始动画,装载好新数据
			}
		});
		guessButton2_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the spinning overlay ends the animation early, which also pushes
				// whatever gameItems holds to the grid through message 2.
				stopAnimation();
			}
		});
		/** 加载缓存数据 */
		loadCache();

		// Cached content is shown at once while a fresh card request runs under the spinner.
		loadingCards();
		startAnimate();
		return v;
	}

	/**
	 * Parses the same JSON shapes that handler cases 1 and 100 handle. An empty cache string skips
	 * that part. A games parse error empties the grid. Cached cards fill the carousel and remove
	 * the loading overlay immediately.
	 */
	private void loadCache() {
		try {
			String string = cacheUtil.getGamesCache();
			if (string.length() != 0) {
				JSONObject obj = new JSONObject(string);
				JSONObject data = obj.getJSONObject("data");
				JSONArray array = data.getJSONArray("GameList");
				int length = array.length();
				if (length < pageSize) {
					page = 1;
				}
				List<CardGameVo> item = new ArrayList<CardGameVo>();
				for (int i = 0; i < length; i++) {
					item.add(new CardGameVo(array.getJSONObject(i)));
				}
				gameItems.clear();
				gameItems.addAll(item);
				// Cached games go straight into the adapter, whereas network games wait for
				// message 2.
				gameGridAdapter.setItems(gameItems);
			}
		} catch (JSONException e) {
			gameItems.clear();
			gameGridAdapter.setItems(gameItems);
			e.printStackTrace();
		}
		try {
			String string = cacheUtil.getBannerCache();
			if (string.length() == 0) {
				return;
			}
			JSONObject obj = new JSONObject(string);
			JSONObject data = obj.getJSONObject("data");
			JSONArray array = data.getJSONArray("CardList");
			int length = array.length();
			List<CardsVo> item = new ArrayList<CardsVo>();
			for (int i = 0; i < length; i++) {
				item.add(new CardsVo(array.getJSONObject(i)));
			}
			cardsItems.clear();
			cardsItems.addAll(item);

			cardsUtil = new CardsUtil(cardsItems);

			// getFourCards is called twice, but items is unchanged between calls, so the carousel
			// and the dots receive the same cards.
			carouselImageAdapter.setItems(cardsUtil.getFourCards());
			carousel.setAdapter(carouselImageAdapter);
			handler.sendEmptyMessageDelayed(101, 100);
			pointImageAdapter.setItems(cardsUtil.getFourCards());
			if (loadingView != null) {
				parentView.removeView(loadingView);
				loadingView = null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setLoader(ImageLoaderUtil loader) {
		this.loader = loader;
	}

	/**
	 * Requests one page of games for the selected card with reply tag 1, then advances page. With
	 * pageSize 20, the first call sends PageIndex 1 and leaves page at 2. Repeated taps on the
	 * guess button therefore step through pages until a short page resets it.
	 */
	private void loading() {
		// No card is selected yet, so the cards are asked for first; selecting one loads its games.
		if (cardType == null) {
			loadingCards();
			return;
		}
		startAnimate();
		JSONObject data = new JSONObject();

		try {
			data.put("UserID", serverDao.getUserId());
			data.put("PageSize", pageSize);
			data.put("PageIndex", page);
			// Interest cards send their id as InterestID and other cards send it as MatchCardID;
			// the unused field is 0.
			if (cardType.equals("interestCard")) {
				data.put("MatchCardID", 0);
				data.put("InterestID", cardId);
			} else {
				data.put("MatchCardID", cardId);
				data.put("InterestID", 0);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		serverDao.getData(1038, "", 0, data, handler, 1);
		page++;
	}

	/**
	 * Uses the same request code as loading() with both ids 0; the reply is tagged 100, and that
	 * handler case reads CardList. It does not start the animation itself.
	 */
	public void loadingCards() {
		JSONObject data = new JSONObject();
		try {
			data.put("UserID", serverDao.getUserId());
			data.put("PageSize", pageSize);
			data.put("PageIndex", page);
			data.put("MatchCardID", 0);
			data.put("InterestID", 0);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		serverDao.getData(1038, "", 0, data, handler,
				100);
	}

	protected void initLoadingView() {
		loadingView = LayoutInflater.from(getActivity()).inflate(
				R.layout.loading_view, null);
		loadingView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Slides the guess button up 40% of its parent's height over 300 ms, makes it unclickable and
	 * hides the word. When the slide ends and isStartAnim is still true, it hides the button and
	 * starts the overlay spin. If stopAnimation ran during the slide, the chain stops there.
	 */
	private void startAnimate() {
		isStartAnim = true;
		guessButton.clearAnimation();
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
				-0.4f);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isStartAnim) {
					guessButton.clearAnimation();
					guessButton.setVisibility(View.GONE);
					guessButton2AnimUtil.startAnimation();
				}
			}
		});
		guessButton.startAnimation(animation);
		guessButton.setClickable(false);
		guessWord.setVisibility(View.INVISIBLE);
	}

	private void stopAnimation() {
		// Clearing the flag first keeps pending start callbacks from starting or continuing the
		// endless spin.
		isStartAnim = false;
		guessButton2AnimUtil.stopAnimation();
	}

	/**
	 * bg is the overlay that scales in, role is the image that spins inside it, and guessButton is
	 * the button hidden while they show.
	 */
	class GuessButton2AnimUtil {

		ImageView guessButton, role;
		RelativeLayout bg;

		public GuessButton2AnimUtil(RelativeLayout bg, ImageView roles,
				ImageView guessButton) {
			this.bg = bg;
			this.role = roles;
			this.guessButton = guessButton;
		}

		public void startAnimation() {
			// Runs only after startAnimate has hidden the button.
			if (guessButton.getVisibility() != View.VISIBLE) {
				bg.setVisibility(View.VISIBLE);
				bg.clearAnimation();
				role.clearAnimation();
				ScaleAnimation scraleAnimation = new ScaleAnimation(0f, 1.0f,
						0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scraleAnimation.setDuration(300);
				scraleAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Spins role endlessly, one turn per 300 ms, but only if loading has not
						// already stopped.
						if (isStartAnim) {
							bg.clearAnimation();
							RotateAnimation rotateAnimation = new RotateAnimation(
									0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.5f);
							rotateAnimation
									.setRepeatCount(Animation.INFINITE);
							rotateAnimation.setDuration(300);
							role.startAnimation(rotateAnimation);
						}
					}
				});
				bg.startAnimation(scraleAnimation);
			}
		}

		/**
		 * Spins role once over 500 ms, then hides the overlay, shows the button and sends message
		 * 2 to publish gameItems. Finally the button slides down from 40% above its place. The
		 * button's clicks and the guess word return only when that slide ends.
		 */
		public void stopAnimation() {
			guessButton.clearAnimation();
			bg.clearAnimation();
			role.clearAnimation();
			bg.setVisibility(View.VISIBLE);
			guessButton.setVisibility(View.GONE);
			RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(500);
			rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					bg.setVisibility(View.GONE);
					guessButton.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(2);
					TranslateAnimation anim_traslate = new TranslateAnimation(
							Animation.RELATIVE_TO_PARENT, 0.0f,
							Animation.RELATIVE_TO_PARENT, 0.0f,
							Animation.RELATIVE_TO_PARENT, -0.4f,
							Animation.RELATIVE_TO_PARENT, 0.0f);
					anim_traslate.setDuration(300);
					anim_traslate.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							guessButton.clearAnimation();
							guessButton.setClickable(true);
							guessWord.setVisibility(View.VISIBLE);
						}
					});
					guessButton.startAnimation(anim_traslate);
				}
			});
			role.startAnimation(rotateAnimation);
		}
	}

	protected ServerDao serverDao;
	/**
	 * Every ServerDao reply and the delayed relayout arrive here; msg.what is the tag given to
	 * getData, and msg.obj holds the reply text.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				carousel.requestLayout();
				break;
			case MSG_LJ_USERID:
				try {
					SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil
							.getInstance(MyApplication.getInstance());
					JSONObject obj = new JSONObject((String) msg.obj);
					JSONObject data = obj.getJSONObject("data");
					// Both UserID and OldUserID receive the id returned by registration.
					sharedPreferencesUtil.saveInt("UserID",
							data.getInt("UserID"));
					sharedPreferencesUtil.saveInt("OldUserID",
							data.getInt("UserID"));// 新UserID
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					// The reply is cached before parsing, and the cache is written at most once
					// per day.
					cacheUtil.setGamesCache((String) msg.obj);
					JSONObject obj = new JSONObject((String) msg.obj);
					JSONObject data = obj.getJSONObject("data");
					JSONArray array = data.getJSONArray("GameList");
					int length = array.length();
					// A page shorter than pageSize means the last page was reached, so the next
					// request starts again at page 1.
					if (length < pageSize) {
						page = 1;
					}
					List<CardGameVo> item = new ArrayList<CardGameVo>();
					for (int i = 0; i < length; i++) {
						item.add(new CardGameVo(array.getJSONObject(i)));
					}
					// Each reply replaces the list rather than appending to it. The grid sees the
					// list only when stopAnimation sends message 2.
					gameItems.clear();
					gameItems.addAll(item);
				} catch (JSONException e) {
					// On a parse error the grid is emptied immediately rather than after the
					// animation.
					gameItems.clear();
					gameGridAdapter.setItems(gameItems);
					e.printStackTrace();
				}
				stopAnimation();
				break;
			case 2:
				gameGridAdapter.setItems(gameItems);
				break;
			case 100:
				try {
					cacheUtil.setBannerCache((String) msg.obj);
					JSONObject obj = new JSONObject((String) msg.obj);
					JSONObject data = obj.getJSONObject("data");
					JSONArray array = data.getJSONArray("CardList");
					int length = array.length();
					List<CardsVo> item = new ArrayList<CardsVo>();
					for (int i = 0; i < length; i++) {
						item.add(new CardsVo(array.getJSONObject(i)));
					}
					cardsItems.clear();
					cardsItems.addAll(item);

					// A fresh CardsUtil restarts the rotation from the new card list.
					cardsUtil = new CardsUtil(cardsItems);

					carouselImageAdapter.setItems(cardsUtil.getFourCards());
					carousel.setAdapter(carouselImageAdapter);
					handler.sendEmptyMessageDelayed(101, 100);
					pointImageAdapter.setItems(cardsUtil.getFourCards());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The overlay is removed even when parsing failed, so the first reply always
				// uncovers the content.
				if (loadingView != null) {
					parentView.removeView(loadingView);
					loadingView = null;
				}
				stopAnimation();
				break;
			// The failure panel is shown only while the first-load overlay exists; tapping it
			// retries the card request from page 1. After that, a failure only stops the
			// animation.
			case 404:
				if (loadingView != null) {
					final RelativeLayout loading = (RelativeLayout) loadingView
							.findViewById(R.id.loading_view_loading);
					final RelativeLayout fail = (RelativeLayout) loadingView
							.findViewById(R.id.loading_view_fail);
					loading.setVisibility(View.GONE);
					fail.setVisibility(View.VISIBLE);
					fail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							page = 1;
							loadingCards();
							loading.setVisibility(View.VISIBLE);
							fail.setVisibility(View.GONE);
						}
					});
				}
				stopAnimation();
				break;
			}
		};
	};
	CacheUtil cacheUtil;

	/**
	 * Keeps the last card and game replies in SharedPreferences under "banner" and "games". The
	 * entries "date" and "date2" hold the yyyy-MM-dd day on which each was written.
	 */
	class CacheUtil {
		SharedPreferences sharedPrefs;
		String banner = "banner", games = "games";

		public CacheUtil(Context context) {
			sharedPrefs = context.getSharedPreferences("SHARE_PREFERENCES",
					Context.MODE_PRIVATE);
		}

		public void setBannerCache(String banner) {
			SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
			String nowtime = d.format(new Date());
			String oldtime = sharedPrefs.getString("date", "");
			// Only the first reply of each day is stored. A later call on the same day finds
			// nowtime equal to oldtime and skips the write, so the cache can lag behind the
			// screen.
			if (!nowtime.equals(oldtime)) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(this.banner, banner);
				editor.putString("date", nowtime);
				editor.commit();
			}
		}

		public void setGamesCache(String games) {
			SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
			String nowtime = d.format(new Date());
			String oldtime = sharedPrefs.getString("date2", "");
			if (!nowtime.equals(oldtime)) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(this.games, games);
				editor.putString("date2", nowtime);
				editor.commit();
			}
		}

		/**
		 * Returns "" when nothing was stored, which loadCache treats as no cache.
		 */
		public String getBannerCache() {
			return sharedPrefs.getString(banner, "");
		}

		public String getGamesCache() {
			return sharedPrefs.getString(games, "");
		}
	}

	/**
	 * True while the loading animation should continue; the end callbacks of the start animations
	 * read it.
	 */
	boolean isStartAnim = true;

	/**
	 * Registers the device with user id "0", its Wi-Fi MAC and subscriber id; the splash calls it
	 * on the program's start, before this fragment is shown. JSONObject.put
	 * removes the key when a value is null, so a missing value is left out of the request.
	 */
	public void initUserID(Context context) {
		JSONObject data = new JSONObject();
		WifiManager wifi = (WifiManager) context.getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		try {
			data.put("UserID", "0");
			data.put("Mac", info.getMacAddress());
			data.put("Imsi", imsi);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Uses its own ServerDao built from the given context; the reply is tagged MSG_LJ_USERID.
		new ServerDao(context).getData(1021, "", 0, data, handler, MSG_LJ_USERID);
	}

	private Cursor mCursor;
	private MyContentObserver mContentObserver = new MyContentObserver();
	private DownloadManager mDownloadManager;

	/**
	 * Its Handler binds to the looper of the thread that built the fragment, and change callbacks
	 * run there. Each download change redraws the game grid.
	 */
	private class MyContentObserver extends ContentObserver {

		public MyContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			try {
				if (mCursor != null) {
					gameGridAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {

			}
		}
	}

	BroadcastReceiver receiver = new MyBroadcastReciver();

	/**
	 * One action redraws the game grid after an install completes; the other reloads the card list
	 * after interests change.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.talrinex.jiyouce.ROOT_INSTALL_COMPLETE")) {
				if (mCursor != null) {
					gameGridAdapter.notifyDataSetChanged();
				}
			}
			if (action.equals("com.talrinex.jiyouce.INTEREST_CHANGED")) {
				// The cards are reloaded only once onCreateView has set up the carousel.
				if (carousel != null) {
					loadingCards();
				}
			}
		}
	}

}
