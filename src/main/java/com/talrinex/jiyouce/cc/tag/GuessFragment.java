/*
 * Shows a grid of collected games followed by a page of suggested games, filled either from two
 * cache files or from the server through ServerDao. Every result comes back as a Message to one
 * Handler, which parses the JSON and passes the lists to GuessFragmentAdapter. On a network load
 * the collect list is fetched first, and its reply triggers the request for the suggestion page.
 * That page is sized to fill ALLGAMELIST cells minus the collected count. The guess button and
 * pull-to-refresh both rerun this chain through GetDataTask, and the button adds a slide-up and
 * slide-back animation. The handler cases share the two lists and the counters and flags below.
 */
package com.talrinex.jiyouce.cc.tag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.MainActivity;
import com.talrinex.jiyouce.cc.MyApplication;
import com.talrinex.jiyouce.cc.adapter.GuessFragmentAdapter;
import com.talrinex.jiyouce.cc.login.GuideActivity;
import com.talrinex.jiyouce.cc.login.SharedPreferencesUtil;
import com.talrinex.jiyouce.cc.pull.lib.internal.PullToRefreshBase;
import com.talrinex.jiyouce.cc.pull.lib.internal.PullToRefreshScrollView;
import com.talrinex.jiyouce.cc.util.MyGridView;
import com.talrinex.jiyouce.cons.Constants;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.vo.CollectListVo;
import com.talrinex.jiyouce.vo.GuessGameVo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kept alive across configuration changes by setRetainInstance in onCreate, so the lists, adapter
 * and handler outlive the views that onCreateView rebuilds.
 */
@SuppressLint("ValidFragment")
public class GuessFragment extends Fragment {

	private View view;
	private TextView mTextView;
	private ImageView loadImageView;
	/**
	 * Target number of grid cells: 9, 16 or 20 as set by initGridView. The suggestion request asks
	 * for this minus NCollectList, so 20 cells with 3 collected games asks for 17.
	 */
	public static int ALLGAMELIST = 4 * 4;
	/**
	 * Copied from MainActivity.targetHeight in the handler cases before initGridView runs, so it
	 * stays 0 until one of those cases has run.
	 */
	private int TargerHeight = 0;
	// 获取PullToRefreshScrollView ,和ScrollView
	private MyGridView gridView;
	private ScrollView mScrollView;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private LinearLayout loadView;
	AnimationDrawable animationDrawable;

	/**
	 * Codes on the single handler; the code 404 handled at the end of the switch is the failure
	 * reply.
	 */
	private final static int WHAT_IN_BACKGOUND = 4;
	private final static int WHAT_IN_LOADING_COLLECT_GAME = 5;
	private final static int WHAT_IN_LOADING_GUESS_GAME = 6;
	private final static int WHAT_IN_COLLECT_GAME_COM = 7;
	private final static int WHAT_IN_GUESS_GAME_COM = 8;
	private final static int WHAT_IN_READ_COLLECT_GAME = 9;
	private final static int WHAT_IN_READ_GUESS_GAME = 10;
	private GuessFragmentAdapter guessFragmentAdapter;
	private List<GuessGameVo> gameVos;
	private List<CollectListVo> gameListVos;
	/**
	 * Suggestion page number, starting at 1. It advances after each non-empty server page and goes
	 * back to 1 on an empty one; being static, all instances share it.
	 */
	private static int guessGameIndex = 1;
	private ServerDao serverDao;
	private int actionbar_h;
	/**
	 * Number of collected games from the last parsed collect list, subtracted from the requested
	 * page size.
	 */
	private int NCollectList = 0;
	/**
	 * Set false by case 404 and true again by a button press and by GetDataTask.onPreExecute;
	 * while false, an empty page does not restart from page 1.
	 */
	private boolean netWork = true;
	/**
	 * True only after the button slide-up has ended; decides whether a reply finishes with
	 * clearGuessAnimaiton or reveals the grid directly. Pull-to-refresh sets it false.
	 */
	private boolean guessPress = false;
	SharedPreferencesUtil sharedPreferencesUtil;
	private TranslateAnimation taTop, taBottom;
	private GuessButtonView guessFrameLayout;
	private int guess_btnh;
	/**
	 * Bottom edge of the grid in pixels, refreshed after layouts and data loads for readers
	 * outside this class.
	 */
	public static int GetGideViewB = 0;// 获取猜我喜欢的grideview底部值
	private int game_h;// 游戏高度
	/**
	 * Bound to the Looper of the thread that constructs the fragment; every case touches views, so
	 * that must be the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// First message after onCreate: sizes the grid, then loads from cache or the network.
			case WHAT_IN_BACKGOUND:
				initGridView();
				loadApps();
				break;
			case WHAT_IN_COLLECT_GAME_COM:
				// Replies can arrive after the fragment has left its activity, and CollectListVo
				// needs the activity.
				if (getActivity() == null) {
					break;
				}
				try {
					// Expects {"data":{"CollectList":[...]}}. A missing key throws before clear()
					// runs, so the previous list stays shown.
					JSONObject json = new JSONObject((String) msg.obj);
					JSONObject jsonObject = json.getJSONObject("data");
					JSONArray jsonArray = jsonObject
							.getJSONArray("CollectList");
					int N = jsonArray.length();
					gameListVos.clear();
					if (N > 0) {
						for (int i = 0; i < N; i++) {
							CollectListVo gameVo = new CollectListVo(
									jsonArray.getJSONObject(i), getActivity());
							gameListVos.add(gameVo);
						}
					}
					// Set for an empty list too, as in the cached-read case, which also
					// stores zero.
					NCollectList = N;
					guessFragmentAdapter.addCollectList(gameListVos);
					// The cache is written whenever the server response parses.
					Constants.saveFile((String) msg.obj, getActivity(),
							"guess_collect_list");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent even when parsing failed or the list was empty, so the guess page is always
				// requested after the collect step. An empty response sets NCollectList to zero.
				handler.sendEmptyMessage(WHAT_IN_LOADING_GUESS_GAME);
				break;
			// Cached collect list read by loadApps. Unlike the server case it neither saves the
			// file nor requests the server.
			case WHAT_IN_READ_COLLECT_GAME:
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					System.out.println();
					JSONObject jsonObject = json.getJSONObject("data");
					JSONArray jsonArray = jsonObject
							.getJSONArray("CollectList");
					int N = jsonArray.length();
					gameListVos.clear();
					for (int i = 0; i < N; i++) {
						CollectListVo gameVo = new CollectListVo(
								jsonArray.getJSONObject(i), getActivity());
						gameListVos.add(gameVo);
					}
					NCollectList = N;
					TargerHeight = MainActivity.targetHeight;
					guessFragmentAdapter.addCollectList(gameListVos);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Chains to the cached suggestion page, so cached suggestions are parsed after the
				// cached collect list.
				File fileName = new File(getActivity().getFilesDir(), "guesslist");
				if (fileName.exists()) {
					 Message msg1 = new Message();
				      String sb = Constants.readFromFile("guesslist", getActivity());
				       msg1.obj = sb;
				       msg1.what = WHAT_IN_READ_GUESS_GAME;
				       handler.sendMessage(msg1);
				}
				
				break;
			case WHAT_IN_LOADING_COLLECT_GAME:
				getCollectListData();
				break;
			case WHAT_IN_LOADING_GUESS_GAME:
				getGameListDate();
				break;
			// Server reply for a suggestion page.
			case WHAT_IN_GUESS_GAME_COM:
				if (getActivity() == null) {
					break;
				}
				try {
					// Resizes before parsing so ALLGAMELIST matches the screen for the next
					// request.
					TargerHeight = MainActivity.targetHeight;
					initGridView();
					JSONObject json = new JSONObject((String) msg.obj);
					JSONObject jsonObject = json.getJSONObject("data");
					// Expects {"data":{"GameList":[...]}}.
					JSONArray jsonArray = jsonObject.getJSONArray("GameList");
					int N = jsonArray.length();
					// An empty page resets the index to 1 and asks again, but only while netWork
					// is true and the index is past page 1. Case 404 sets it false.
					if (N > 0) {
						// Cleared only for a non-empty page, so an empty reply leaves the previous
						// games on screen.
						gameVos.clear();
						for (int i = 0; i < N; i++) { // 解析json数据，并显示
							GuessGameVo gameVo = new GuessGameVo(
									jsonArray.getJSONObject(i));
							gameVos.add(gameVo);
						}
						guessFragmentAdapter.addGuessGameData(gameVos); // 将数据设为显示数据
						guessFragmentAdapter.notifyDataSetChanged(); // 告诉他数据已经改变
						/*** 清除动画 **/
						if (guessPress) {
							clearGuessAnimaiton();
						} else {
							if (gridView != null) {
								gridView.setVisibility(View.VISIBLE);
								gridView.startLayoutAnimation();
							}
							if (guessFrameLayout != null) {
								guessFrameLayout.stopAnim();
								guessFrameLayout.setClickable(true);
							}
						}
						// The loading overlay hides when either list has items; otherwise it shows
						// the loading text with the spinner running.
						if (gameVos.size() > 0 || gameListVos.size() > 0) {
							if (loadView != null) {
								loadView.setVisibility(View.GONE);
								animationDrawable.stop();
							}
						} else {
							if (loadView != null) {
								animationDrawable.start();
								loadView.setVisibility(View.VISIBLE);
								mTextView.setText(R.string.loading);
							}
						}
						// Only non-empty pages are cached, so a later cold start shows the last
						// good page.
						Constants.saveFile((String) msg.obj, getActivity(),
								"guesslist");
						// Example: after pages 1 and 2 load, the index is 3. If page 3 comes back
						// empty while netWork is true, the index is reset to 1 and page 1 is
						// requested again.
						guessGameIndex++;
						if (gridView != null) {
							GetGideViewB = gridView.getBottom();
						}

					} else {
						// The index > 1 test keeps an empty page 1 from requesting itself again.
						if (netWork && guessGameIndex > 1) {
							guessGameIndex = 1;
							getGameListDate();
						} else if (guessPress) {
							clearGuessAnimaiton();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (guessPress) {
						clearGuessAnimaiton();
					}
				}
				// Ends the pull spinner whether the page parsed, was empty or failed.
				if (pullToRefreshScrollView != null) {
					pullToRefreshScrollView.onRefreshComplete();
				}
				break;
			// Cached suggestion page. Unlike the server case it clears gameVos even for an empty
			// array, and it does not advance guessGameIndex or touch the button.
			case WHAT_IN_READ_GUESS_GAME:
				try {
					TargerHeight = MainActivity.targetHeight;
					// initGridView calls setNumColumns on small screens, which needs the grid to
					// exist.
					if (gridView != null) {
						initGridView();
					}
					JSONObject json = new JSONObject((String) msg.obj);
					JSONObject jsonObject = json.getJSONObject("data");
					JSONArray jsonArray = jsonObject.getJSONArray("GameList");
					int N = jsonArray.length();
					gameVos.clear();
					for (int i = 0; i < N; i++) { // 解析json数据，并显示
						GuessGameVo gameVo = new GuessGameVo(
								jsonArray.getJSONObject(i));
						gameVos.add(gameVo);
					}
					guessFragmentAdapter.addGuessGameData(gameVos); // 将数据设为显示数据
					guessFragmentAdapter.notifyDataSetChanged(); // 告诉他数据已经改变
					if (gameVos.size() > 0 || gameListVos.size() > 0) {
						if (loadView != null) {
							loadView.setVisibility(View.GONE);
							animationDrawable.stop();
						}
					} else {
						if (loadView != null) {
							animationDrawable.start();
							loadView.setVisibility(View.VISIBLE);
							mTextView.setText(R.string.loading);
						}
					}
					if (gridView != null) {
						GetGideViewB = gridView.getBottom();
					}
					
					guessFragmentAdapter.notifyDataSetChanged();
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Failure reply: data already on screen is kept. With nothing to show, the overlay
			// switches to the failure text with the spinner stopped.
			case 404:
				if (getActivity() == null) {
					break;
				}
				TargerHeight = MainActivity.targetHeight;
				initGridView();
				// Blocks the restart-from-page-1 retry until the next button press or refresh.
				netWork = false;
				if (gameVos.size() > 0 || gameListVos.size() > 0) {
					if (loadView != null) {
						loadView.setVisibility(View.GONE);
						animationDrawable.stop();
					}
				} else {
					if (loadView != null) {
						loadView.setVisibility(View.VISIBLE);
						animationDrawable.stop();
						mTextView.setText(R.string.loading_fail_guess);
					}
				}
				if (guessPress) {
					clearGuessAnimaiton();
				}
				if (pullToRefreshScrollView != null) {
					pullToRefreshScrollView.onRefreshComplete();
				}
			}

		};
	};

	/**
	 * Sets ALLGAMELIST from the screen height and TargerHeight. Screens of 480 px or less get 3
	 * columns and 9 cells. Any taller screen takes the second branch. That branch compares
	 * TargerHeight with the height of five rows plus the spacing and the button. Example: game_h
	 * 100, PadX 10, guess_btnh 150 gives 5×130+40+150 = 840. A TargerHeight of 900 gives 5 rows,
	 * so 20 cells; 800 gives 16. Above 1700 the result is forced to 20.
	 */
	public void initGridView() {

		int h = MyApplication.screenh;
		if (h <= 480) {
			gridView.setNumColumns(3);
			ALLGAMELIST = 9;
		} else if ((h > 480)
				|| (TargerHeight < 1700)) {
			int C_N = 5;
			int PadX = (int) getActivity().getResources().getDimension(
					R.dimen.home_grideview_v_sp);
			float gameView = (float) (game_h * 1.3);
			int coverHeight = (int) (gameView * 5 + PadX * 4 + guess_btnh);
			if (TargerHeight > coverHeight) {
				C_N = 5;
			} else {
				C_N = 4;
			}
			ALLGAMELIST = C_N * 4;
		}
		if (TargerHeight > 1700) {
			ALLGAMELIST = 20;
		}
	}

	/**
	 * Adds a listener to the transition animation. When the transition ends, the staggered grid
	 * animation is set only on the first transition in the app, tracked through
	 * MainActivity.first; later transitions set none.
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		try {
			Animation anim = AnimationUtils.loadAnimation(getActivity(),
					nextAnim);
			Animation.AnimationListener animationListener = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (gridView != null && guessFragmentAdapter != null) {
						if (MainActivity.first) {
							MainActivity.first = false;
							gridView.setLayoutAnimation(lac);
						} else {
							gridView.setLayoutAnimation(null);
						}

					}
				}
			};
			anim.setAnimationListener(animationListener);
			return anim;
		} catch (Resources.NotFoundException e) {
			if (gridView != null && guessFragmentAdapter != null) {
				gridView.setAdapter(guessFragmentAdapter);
			}
		}

		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	/**
	 * Because the instance is retained, this runs once while onCreateView may run many times. The
	 * lists, DAO, adapter and dimensions must exist before the first handler message.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		gameVos = new ArrayList<GuessGameVo>();
		gameListVos = new ArrayList<CollectListVo>();
		serverDao = new ServerDao(getActivity());
		guessFragmentAdapter = new GuessFragmentAdapter(getActivity());
		sharedPreferencesUtil = SharedPreferencesUtil
				.getInstance(getActivity());
		actionbar_h = (int) getActivity().getResources().getDimension(
				R.dimen.actionbar_h);
		game_h = (int) getActivity().getResources().getDimension(
				R.dimen.home_game_wh);
		guess_btnh = (int) getActivity().getResources().getDimension(
				R.dimen.home_guess_view_h);
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.cc_slide_right);
		lac = new GridLayoutAnimationController(anim);

		// Each row starts 0.75 of the animation duration after the previous one. A column delay of
		// 0 makes a whole row slide in together.
		lac.setRowDelay(0.75f);
		lac.setColumnDelay(0.00f);
		lac.setDirectionPriority(GridLayoutAnimationController.PRIORITY_NONE);
		// Handled after onCreate returns, on the next pass of the looper.
		handler.sendEmptyMessage(WHAT_IN_BACKGOUND);

	}

	/**
	 * Fixed tag for this page.
	 */
	public String getText() {
		return "guess";
	}

	/**
	 * Returns the pull-to-refresh wrapper, with the inflated content added inside its ScrollView,
	 * rather than the content itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.cc_guess_fragment, null);
		gridView = (MyGridView) view.findViewById(R.id.gridview);
		gridView.setLayoutAnimation(null);
		gridView.setAdapter(guessFragmentAdapter);
		guessFrameLayout = (GuessButtonView) view
				.findViewById(R.id.guess_layout);
		loadView = (LinearLayout) view.findViewById(R.id.guess_loading);
		mTextView = (TextView) view.findViewById(R.id.loading_textview);
		loadImageView = (ImageView) view.findViewById(R.id.loading_progress);
		// The progress image background must be an AnimationDrawable, or this cast fails.
		animationDrawable = (AnimationDrawable) loadImageView.getBackground();
		animationDrawable.start();
		// When the view is rebuilt for a retained instance that already has data, the overlay
		// starts hidden.
		if (gameVos.size() > 0 || gameListVos.size() > 0) {
			loadView.setVisibility(View.GONE);
			animationDrawable.stop();
		} else {
			loadView.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.loading);
		}
		View refreshLayout = inflater.inflate(
				R.layout.pull_to_refresh_scrollview, null);
		pullToRefreshScrollView = (PullToRefreshScrollView) refreshLayout
				.findViewById(R.id.pull_refresh_scrollview);
		mScrollView = pullToRefreshScrollView.getRefreshableView();
		mScrollView.addView(view);
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						MobclickAgent.onEvent(getActivity(),
								"Pull_Refresh_Button");
						guessPress = false;
						new GetDataTask().execute();
					}
				});
		/** 开始猜你动画 **/
		int gridY = MyApplication.screenh - guess_btnh - actionbar_h;
		int offsetY = -(gridY / 2);
		taTop = new TranslateAnimation(Animation.ABSOLUTE,
				0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, offsetY);
		taTop.setDuration(400);
		taTop.setInterpolator(new AccelerateDecelerateInterpolator());
		// No fill-after, so the end handler moves the button with layout() to keep it raised.
		taTop.setFillAfter(false);
		// 设置动画监听
		taTop.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				gridView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				int left = guessFrameLayout.getLeft();
				int top = guessFrameLayout.getTop() + offsetY;
				int width = guessFrameLayout.getWidth();
				int height = guessFrameLayout.getHeight();
				guessFrameLayout.clearAnimation();
				// Blocks repeated taps during the load. The server reply or clearGuessAnimaiton
				// enables clicks again.
				guessFrameLayout.setClickable(false);
				guessFrameLayout.layout(left, top, left + width, top + height);
				guessFrameLayout.startAnim();
				guessPress = true;
				// Starts the reload only after the slide-up ends, so guessPress is true when the
				// reply arrives.
				new GetDataTask().execute();

			}
		});
		guessFrameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The first press opens the guide instead and is consumed.
				if (guideView()) {
					MobclickAgent.onEvent(getActivity(), "Guess_Button");
					netWork = true;
					guessFrameLayout.startAnimation(taTop);
				}
			}
		});

		ViewTreeObserver vto = gridView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				gridView.getViewTreeObserver();
				GetGideViewB = gridView.getBottom();
				// Before Jelly Bean the listener removes itself after one call; on later versions
				// it stays and updates on every layout.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					gridView.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
			}
		});
		return refreshLayout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Built in onCreate. It is applied by onCreateAnimation on the first transition and by
	 * GetDataTask before each reload.
	 */
	GridLayoutAnimationController lac;

	/**
	 * Reads cache first and uses the network only when neither cache file exists. With a cache
	 * present, fresh data waits for the button or a pull.
	 */
	private void loadApps() {
		File file = new File(getActivity().getFilesDir(),
				"guess_collect_list");
		File fileName = new File(getActivity().getFilesDir(), "guesslist");
		if (file.exists() || fileName.exists()) {
			if (file.exists()) {
				Message msg = new Message();
				String sb = Constants.readFromFile("guess_collect_list", getActivity());
			       msg.obj = sb;
			       msg.what = WHAT_IN_READ_COLLECT_GAME;
			       handler.sendMessage(msg);
			      
			}
			if (fileName.exists()) {
				Message msg1 = new Message();
			      String sb = Constants.readFromFile("guesslist", getActivity());
			       msg1.obj = sb;
			       msg1.what = WHAT_IN_READ_COLLECT_GAME;
			       handler.sendMessage(msg1);
			
			}
		} else {
			handler.sendEmptyMessage(WHAT_IN_LOADING_COLLECT_GAME);
		}
	}

	/** 获取猜你喜欢的游戏列表 */
	private void getGameListDate() {
		// Example: ALLGAMELIST 16 with 4 collected games requests PageSize 12 for the current
		// PageIndex. A collected count at or above ALLGAMELIST sends zero or a negative size as
		// is.
		JSONObject object_data = new JSONObject();
		try {
			object_data.put("PageSize", ALLGAMELIST - NCollectList);
			object_data.put("PageIndex", guessGameIndex);
			object_data.put("UserID", sharedPreferencesUtil.getUserid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Request 1019. The reply arrives as WHAT_IN_GUESS_GAME_COM.
		serverDao.getData(1019, "", 0, object_data, handler,
				WHAT_IN_GUESS_GAME_COM, true);
	}

	/** 获取收藏列表 */
	private void getCollectListData() {
		// Both counts are sent as 0. Request 1002 replies with WHAT_IN_COLLECT_GAME_COM, whose
		// handler then requests the suggestion page.
		JSONObject object_data = new JSONObject();
		try {
			object_data.put("CollectCount", 0);
			object_data.put("CollectGameCount", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		serverDao.getData(1002, "", 0, object_data, handler,
				WHAT_IN_COLLECT_GAME_COM, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause for page-time analytics.
		MobclickAgent.onPageStart("GuessFragment");
		if (guessFragmentAdapter != null) {
			guessFragmentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GuessFragment");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Reverses the slide-up with the same offsetY formula, so the button returns to its original
	 * place. It runs in 200 ms, half the time of the rise.
	 */
	public void clearGuessAnimaiton() {
		/** 清楚猜你动画 **/
		int gridY = MyApplication.screenh - guess_btnh - actionbar_h;
		int offsetY = -(gridY / 2);
		taBottom = new TranslateAnimation(Animation.ABSOLUTE,
				0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, offsetY,
				Animation.ABSOLUTE, 0f);
		taBottom.setDuration(200);
		taBottom.setFillAfter(false);
		taBottom.setInterpolator(new AccelerateDecelerateInterpolator());
		// 设置动画监听
		taBottom.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				guessFrameLayout.stopAnim();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				int left = guessFrameLayout.getLeft();
				// Subtracting the negative offset moves the button back down by the distance taTop
				// raised it.
				int top = guessFrameLayout.getTop() - offsetY;
				int width = guessFrameLayout.getWidth();
				int height = guessFrameLayout.getHeight();
				guessFrameLayout.clearAnimation();
				guessFrameLayout.layout(left, top, left + width, top + height);
				guessFrameLayout.setClickable(true);
				guessFragmentAdapter.notifyDataSetChanged();
				// The grid was hidden when the slide-up started; it reappears here with its layout
				// animation.
				gridView.setVisibility(View.VISIBLE);
				gridView.startLayoutAnimation();
			}
		});
		guessFrameLayout.startAnimation(taBottom);
	}

	/** 引导页 */
	public boolean guideView() {
		sharedPreferencesUtil = SharedPreferencesUtil
				.getInstance(getActivity());
		if (!sharedPreferencesUtil.readBoolean("guide")) {
			sharedPreferencesUtil.saveBoolean("guide", true);
			Intent intent = new Intent();
			intent.setClass(getActivity(), GuideActivity.class);
			intent.putExtra("Type", "main");
			startActivity(intent);
			return false;
		}
		return true;
	}

	/**
	 * Restarts the collect-then-suggestions chain after a two-second pause in the background.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Long> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the pause, re-enabling the empty-page retry.
			netWork = true;
		}

		@Override
		protected Long doInBackground(Void... params) {
			try {
				// Only delays; an interruption just ends the wait early.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return (long) 0;
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			// Sets the staggered animation so the reloaded grid animates in.
			gridView.setLayoutAnimation(lac);
			getCollectListData();
		}
	}
}
