/*
 * Shows a paged grid of fun-game entries fetched from a server, four per page in two columns, and
 * keeps the host activity's sliding menu in step with the current page. onCreateView builds the
 * pager over a shared list of page views and posts a message that starts initData, whose
 * background thread sends the reply JSON as a string back to the handler. The handler parses
 * data.FoundList into items, rebuilds one GridView per page, refreshes the pager adapter and hides
 * the loading view; a failure shows a retry view that restarts the same fetch. The page listener,
 * onResume and onClosed share one rule: first page allows the left menu, last page the right,
 * pages between block dragging the menu open.
 */
package com.talrinex.jiyouce.cc.tag;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.MainActivity;
import com.talrinex.jiyouce.cc.adapter.FunFragmentAdapter;
import com.talrinex.jiyouce.cc.adapter.ViewPagerAdapter;
import com.talrinex.jiyouce.cc.util.CirclePageIndicator;
import com.talrinex.jiyouce.util.GetJsonTool;
import com.talrinex.jiyouce.vo.FunGameVo;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunFragment extends Fragment implements
		SlidingMenu.OnClosedListener {
	private static final int ALLGAMELIST = 4;
	/**
	 * Handler message codes: 5 starts a fetch through initData and 6 carries the reply string,
	 * while 404 is used as a literal code for the failure view.
	 */
	private static final int WHAT_IN_BACKGOUND = 5;
	private static final int WHAT_IN_FUNGAME_COM = 6;
	private MainActivity mActivity;
	private CirclePageIndicator mIndicator;
	/**
	 * Static, so it is shared by every instance; initData fetches whenever it is true, and
	 * otherwise only when items is empty.
	 */
	public static boolean loadmore = true;
	private ViewPager viewPager = null;
	private ViewPagerAdapter adapter = null;

	/**
	 * Holds the entries of the last reply that parsed; each page's grid adapter gets a subList of
	 * it, so the list is cleared and refilled in place before the new subLists are taken.
	 */
	public List<FunGameVo> items;
	private View loadingView;
	/**
	 * The same list object is handed to ViewPagerAdapter, so clearing and refilling it and then
	 * calling notifyDataSetChanged is what updates the pager.
	 */
	private List<View> views;
	/**
	 * True from onCreateView or onResume until onStop; onClosed changes the menu only while it is
	 * set.
	 */
	private boolean VisibleHint = true;

	private View view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		items = new ArrayList<FunGameVo>();
		views = new ArrayList<View>();
		// Height of one grid cell, combined with the pager's measured height to size the grid
		// spacing and padding.
		griditemHeight = (int) getActivity().getResources().getDimension(
				R.dimen.found_item_height);
		// Retaining the instance keeps items, views and this dimension across configuration
		// changes; onCreateView still builds a new pager and adapter over the kept views list.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		VisibleHint = true;
		view = inflater.inflate(R.layout.cc_fun_fragment, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.fun_viewpager);
		loadingView = view.findViewById(R.id.loading_view);
		mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		mActivity = (MainActivity) getActivity();
		// Registering for the menu's close event lets onClosed reapply the menu mode for the
		// current page.
		mActivity.sm.setOnClosedListener(this);
		adapter = new ViewPagerAdapter(views);
		viewPager.setVisibility(View.VISIBLE);
		viewPager.setAdapter(adapter);
//		手动设置目标宽高
		 ViewTreeObserver vto = viewPager.getViewTreeObserver();   
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {   

			        @Override   
			        public void onGlobalLayout() {   
			            ViewTreeObserver vt = viewPager.getViewTreeObserver();   
			            // Read later when grids are built, so grids built before the first layout
			            // pass see 0.
			            targetHeight = viewPager.getMeasuredHeight();
			            // The listener is removed only below API 16; on newer versions it stays
			            // registered and targetHeight follows every layout pass.
			            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {   
			                vt.removeGlobalOnLayoutListener(this);   
			            }   
			        }   

			    });

		mIndicator.setViewPager(viewPager);
		mIndicator.setOnPageChangeListener(pageChangeListener);
		loadingView.setVisibility(View.VISIBLE);
		AnimationDrawable animationDrawable = (AnimationDrawable) view
				.findViewById(R.id.loading_view_loading).getBackground();
		animationDrawable.start();
		// Starting the fetch through the handler makes initData run in a later main-thread
		// message, after this view has been returned.
		handler.sendEmptyMessage(WHAT_IN_BACKGOUND);
		
		return view;
	}

	private int targetHeight = 0;
	private int griditemHeight = 0;
	/**
	 * Created with the looper of the thread that constructs the fragment, so replies posted by the
	 * fetch threads are handled on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case WHAT_IN_BACKGOUND:
				initData();
				break;
			case WHAT_IN_FUNGAME_COM:
				// The reply can arrive after the fragment is detached; building grids needs an
				// activity, so the reply is dropped then.
				if (getActivity() == null) {
					break;
				}
				try {
					// This expects {"data":{"FoundList":[...]}}. A missing key throws
					// JSONException, which shows the failure view.
					JSONObject obj = new JSONObject((String) msg.obj);
					JSONObject data = obj.getJSONObject("data");
					JSONArray array = data.getJSONArray("FoundList");
					int length = array.length();
					List<FunGameVo> items = new ArrayList<FunGameVo>();
					for (int i = 0; i < length; i++) {
						items.add(new FunGameVo(array.getJSONObject(i)));
					}
					FunFragment.this.items.clear();
					FunFragment.this.items.addAll(items);
					// Pages is the ceiling of length / 4, with at least one: 9 entries give 9 % 4
					// = 1, so 9 / 4 + 1 = 3 pages, and 0 entries still give one empty page.
					int pages = 1;
					if (length < 4) {
						pages = 1;
					} else {
						if (length % 4 == 0) {
							pages = length / 4;
						} else {
							pages = length / 4 + 1;
						}
					}
					FunFragmentAdapter itemAdapter = null;
					GridView gridView = null;
					// Every reply discards the old grids and rebuilds all pages.
					views.clear();
					LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					int page = 1;
					int gridheight = 0;
					for (; page <= pages; page++) {
						gridView = new GridView(getActivity());
						// This value becomes the top padding of each grid.
						gridheight = (int) getActivity().getResources()
								.getDimension(R.dimen.found_margin_width);
						gridView.setNumColumns(2);
						gridView.setGravity(Gravity.CENTER);
						gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
						// Spare height is the pager height minus three cell heights, and a quarter
						// of it is used for both row spacing and side padding: 800 - 3 × 200 = 200
						// gives 50. The absolute value is taken, so a height of 0 gives -600 / 4 =
						// -150 and thus 150.
						int total_height = (targetHeight - griditemHeight
								* 3);
						int padding_space = total_height
								/ 4;
						gridView.setVerticalSpacing(padding_space > 0 ? padding_space
								: -padding_space);
						int pading = total_height / 4;
						gridView.setPadding(pading > 0 ? pading
								: -pading, gridheight,
								pading > 0 ? pading
										: -pading, 0);
						gridView.setLayoutParams(mParams);
						itemAdapter = new FunFragmentAdapter(getActivity());
						// Page p shows entries from 4(p-1) up to but not including min(4p, size);
						// with 9 entries page 3 gets index 8 only.
						itemAdapter.setItems(FunFragment.this.items.subList(
								(page - 1) * 4, page * 4 > FunFragment.this.items
										.size() ? FunFragment.this.items
										.size() : page * 4));
						gridView.setAdapter(itemAdapter);
						views.add(gridView);

					}

					// When the pager or its adapter is missing, loadmore is set so the next
					// initData call fetches again.
					if (viewPager != null && adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						loadmore = true;
					}
					loadingView.setVisibility(View.GONE);

				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(404);
				}
				break;

			case 404:
				// The failure and loading panels are looked up in the inflated layout, so this
				// relies on onCreateView having run.
				if (loadingView != null) {
					final RelativeLayout loading = (RelativeLayout) view
							.findViewById(R.id.loading_view_loading);
					final RelativeLayout fail = (RelativeLayout) view
							.findViewById(R.id.loading_view_fail);
					loading.setVisibility(View.GONE);
					fail.setVisibility(View.VISIBLE);
					// Retry re-enters the fetch through message 5 and shows the loading animation
					// until a reply or another failure arrives.
					fail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handler.sendEmptyMessage(WHAT_IN_BACKGOUND);
							loading.setVisibility(View.VISIBLE);
							fail.setVisibility(View.GONE);
						}

					});
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 从服务器获取游戏
	 */
	private void initData() {
		// With loadmore set, every call fetches and any exception brings up the failure view;
		// otherwise the server is asked only when no entries are held, and held entries just hide
		// the loading view.
		if (loadmore) {
			new Thread() {
				public void run() {
					try {
						JSONObject obj = GetJsonTool
								.getContent(
										"",
										"http://down.funbox.example/jiyouce/android_unit/jiyouce_fun_2.jsp");
						Message msg = new Message();
						msg.what = WHAT_IN_FUNGAME_COM;
						// The JSON goes across threads as a string and is parsed again on the
						// handler's thread.
						msg.obj = obj.toString();
						handler.sendMessage(msg);
					} catch (Exception e) {
						handler.sendEmptyMessage(404);
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			if (items.size() == 0) {
				new Thread() {
					public void run() {
						try {
							JSONObject obj = GetJsonTool
									.getContent(
											"",
											"http://down.funbox.example/jiyouce/android_unit/jiyouce_fun_2.jsp");
							Message msg = new Message();
							msg.what = WHAT_IN_FUNGAME_COM;
							msg.obj = obj.toString();
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else {
				loadingView.setVisibility(View.GONE);
			}
		}

	};

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			// With a single page the mode is left unchanged. With three pages, position 0 allows
			// only the left menu, 2 only the right, and 1 allows both but with TOUCHMODE_NONE, so
			// dragging the content opens neither.
			if (adapter != null && adapter.getCount() > 1) {
				if (position == 0) {
					mActivity.sm.setMode(SlidingMenu.LEFT);
					mActivity.sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				} else if (position == adapter.getCount() - 1) {
					mActivity.sm.setMode(SlidingMenu.RIGHT);
					mActivity.sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				} else {
					mActivity.sm.setMode(SlidingMenu.LEFT_RIGHT);
					mActivity.sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Set before the check so that coming back to the fragment reapplies the mode for the
		// current page.
		VisibleHint = true;
		// Paired with onPageEnd in onPause, so the analytics page time spans the resumed period.
		MobclickAgent.onPageStart("FunFragment");
		if (VisibleHint && adapter != null && adapter.getCount() > 1) {
			if (viewPager != null) {
				if (viewPager.getCurrentItem() == 0) {
					mActivity.sm.setMode(SlidingMenu.LEFT);
					mActivity.sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				} else if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
					mActivity.sm.setMode(SlidingMenu.RIGHT);
					mActivity.sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				} else {
					mActivity.sm.setMode(SlidingMenu.LEFT_RIGHT);
					mActivity.sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FunFragment");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the flag stops onClosed from changing the menu while this screen is away, and
		// the menu is reset to both sides with full-screen dragging.
		VisibleHint = false;
		mActivity.sm.setMode(SlidingMenu.LEFT_RIGHT);
		mActivity.sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	@Override
	public void onClosed() {
		// After the menu closes, the mode for the current page is restored by the same rule as
		// onPageSelected.
		if (VisibleHint && adapter != null && adapter.getCount() > 1) {
			if (viewPager != null) {
				if (viewPager.getCurrentItem() == 0) {
					mActivity.sm.setMode(SlidingMenu.LEFT);
					mActivity.sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				} else if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
					mActivity.sm.setMode(SlidingMenu.RIGHT);
					mActivity.sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				} else {
					mActivity.sm.setMode(SlidingMenu.LEFT_RIGHT);
					mActivity.sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				}
			}
		}
	}
}
