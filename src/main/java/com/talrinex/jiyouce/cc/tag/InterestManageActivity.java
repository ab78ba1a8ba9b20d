/*
 * Shows a paged grid of interest tags that the user can mark or unmark, then sends the marked IDs
 * to the server. loading() asks serverDao for a page (request 1012), and the reply comes back
 * through handler as message 1, which appends the page to items and refreshes the adapter. The
 * commit button sends request 1013, and message 2 either moves on to MainActivity or shows the
 * server's message. The fields page, requesting and loadmore are shared by loading() and the
 * handler so that scroll-to-bottom events fetch each page once and stop after the last. A loading
 * overlay covers the screen until the first page arrives, or becomes a retry view on message 404.
 */
package com.talrinex.jiyouce.cc.tag;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.BaseActivity;
import com.talrinex.jiyouce.adapter.InterestManageAdapter;
import com.talrinex.jiyouce.cc.MainActivity;
import com.talrinex.jiyouce.cc.login.LoginActivity;
import com.talrinex.jiyouce.cc.login.SharedPreferencesUtil;
import com.talrinex.jiyouce.view.MyScrollView;
import com.talrinex.jiyouce.vo.InterestVo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestManageActivity extends BaseActivity {

	GridView gridView;
	TextView commit;
	TextView noChoose;
	ViewGroup parentView;
	Context context;
	MyScrollView scrollView;
	RelativeLayout footer;
	List<InterestVo> items;
	HashMap<String, InterestVo> map;
	InterestManageAdapter adapter;

	boolean enableRefresh;
	String focus = "";
	String unFocus = "";
	/**
	 * One-based index of the next page to ask for; loading() advances it after each send and
	 * message 404 rolls it back.
	 */
	int page = 1;
	int pageSize = 30;
	/**
	 * Cleared once a page returns fewer than pageSize entries, which ends paging.
	 */
	boolean loadmore = true;
	/** Set while a list page is on its way, so reaching the bottom again sends no second one. */
	boolean requesting = false;

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("InterestManageActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InterestManageActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_interest_manage;
	}

	@Override
	protected void setupView() {
		context = this;
		gridView = (GridView) findViewById(R.id.activity_interest_manage_gridview);
		commit = (TextView) findViewById(R.id.activity_interest_manage_choose);
		noChoose = (TextView) findViewById(R.id.activity_interest_manage_nonechoose);
		scrollView = (MyScrollView) findViewById(R.id.activity_interest_manage_scrollView);
		footer = (RelativeLayout) findViewById(R.id.activity_interest_manage_gridview_footer);
		items = new ArrayList<InterestVo>();
		map = new HashMap<String, InterestVo>();
		adapter = new InterestManageAdapter(context);
		gridView.setAdapter(adapter);
		// Joins the marked IDs with commas, for example IDs 3 and 7 give "3,7" and then the JSON
		// array [3,7], or [] when none is marked, and sends them as request 1013 whose reply
		// arrives as message 2.
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				focus = "";
				for (InterestVo interestVo : items) {
					if (interestVo.isFocus()) {
						focus += interestVo.getIntereID() + ",";
					}
				}
				if (focus.length() != 0) {
					focus = focus.substring(0,	focus.length() - 1);
				}
				JSONObject data = new JSONObject();
				try {
					JSONArray focusArray = new JSONArray("[" + focus + "]");
					data.put("FocusIntereIDs", focusArray);
					data.put("UserID", serverDao.getUserId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				serverDao.getData(1013, "", 0, data, handler, 2);
				
				// Builds the same selection again, with names as well, for the analytics event;
				// trimming at the last comma drops the trailing separator.
				String interestID = "";
				String interestName = "";
				for (InterestVo interestVo : items) {
					if (interestVo.isFocus()) {
						interestID += interestVo.getIntereID() + ",";
						interestName += interestVo.getIntere() + ",";
					}
				}
				if (interestID.lastIndexOf(",") > 0) {
					interestID = interestID.substring(0, interestID.lastIndexOf(","));
					interestName = interestName.substring(0, interestName.lastIndexOf(","));
				}
				HashMap<String, String> params = new HashMap<String, String>();
	    		params.put("interestID", interestID);
	    		params.put("interestName", interestName);
	    		MobclickAgent.onEvent(InterestManageActivity.this, "interestSelected", params);
			}
		});

		// Toggles the tapped item's mark and has the adapter redraw that cell.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				InterestVo interestVo = (InterestVo) adapter.getItem(arg2);
				interestVo.setFocus(!interestVo.isFocus());
				adapter.roteItem(arg2);
				// Keys are the ID as a string; a second tap removes what the first added, so the
				// map holds the items tapped an odd number of times.
				if(map.get(interestVo.getIntereID() + "") == null) {
					map.put(interestVo.getIntereID() + "", interestVo);
				}else {
					map.remove(interestVo.getIntereID() + "");
				}
				// The commit button shows only while at least one loaded item is marked; otherwise
				// the no-choice text takes its place.
				boolean isChoose = false;
				for (InterestVo interestVoT : items) {
					if (interestVoT.isFocus()) {
						isChoose = true;
						break;
					}
				}
				if (isChoose) {
					noChoose.setVisibility(View.GONE);
					commit.setVisibility(View.VISIBLE);
				} else {
					noChoose.setVisibility(View.VISIBLE);
					commit.setVisibility(View.GONE);
				}
			}
		});
		// Below API 9 the bottom is checked on finger lift: with scrollY 900, height 600, content
		// 1600 and footer 100, 900 + 600 >= 1500 and a page is requested.
		if(Build.VERSION.SDK_INT < 9) {
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_UP) {
						int scrollY = scrollView.getScrollY();
						int height = scrollView.getHeight();
						int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight() - footer.getHeight();
						if (scrollY + height >= scrollViewMeasuredHeight) {
							loading();
						}
					}
					return false;
				}
			});
		}else {
			// On newer systems MyScrollView reports reaching the bottom itself.
			scrollView.setOnScrollToBottomLintener(new MyScrollView.OnScrollToBottomListener() {
				@Override
				public void onScrollBottomListener(boolean isBottom) {
					if (isBottom) {
						loading();
					}
				}
			});
		}
		
		
		SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(context);
		// The arrow shows only for an unregistered user whose stored nickname is still the
		// placeholder "点击登录".
		if (!sharedPreferencesUtil.getRegister() && sharedPreferencesUtil.getNickname().equals("点击登录")) {
			findViewById(R.id.activity_interest_manage_arrow).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.activity_interest_manage_arrow).setVisibility(View.INVISIBLE);
		}
		// The arrow leaves this screen for LoginActivity; SINGLE_TOP reuses that activity if it is
		// already on top.
		findViewById(R.id.activity_interest_manage_arrow).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cancellation();
				InterestManageActivity.this.finish();
				Intent intent = new Intent(InterestManageActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.cc_slide_in_top_bottom, R.anim.cc_slide_in_top_bottom2);
			}
		});
		
		// The loading overlay is added beside the scroll view so that it covers it, its frame
		// animation starts, and the first page is requested.
		parentView = (ViewGroup) scrollView.getParent();
		initLoadingView();
		parentView.addView(loadingView);
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.findViewById(R.id.loading_view_loading).getBackground();
		animationDrawable.start();
		loading();
	}

	@Override
	protected void initializedData() {

	}

	private void loading() {
		// loadmore gates every request, including those from the scroll listeners, so reaching the
		// bottom after the last page, or while a page is pending, sends nothing.
		if (loadmore && !requesting) {
			// The request body carries the page size, the one-based page index, a fixed IsFirst of
			// false and the user ID.
			JSONObject data = new JSONObject();
			try {
				data.put("PageSize", pageSize);
				data.put("PageIndex", page);
				data.put("IsFirst", false);
				data.put("UserID", serverDao.getUserId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			serverDao.getData(1012, "", 0, data, handler, 1);
			// Set after the send so that repeated bottom events are ignored until message 1 or 404
			// clears it.
			requesting = true;
			page++;
		}
	}

	/**
	 * Built on the activity's thread, so every reply below runs there and may touch views
	 * directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				requesting = false;
				try {
					JSONObject obj = new JSONObject((String) msg.obj);
					JSONObject data = obj.getJSONObject("data");

					JSONArray array = data.getJSONArray("IntereList");
					int length = array.length();

					// A short page marks the end; with pageSize 30, a page of 12 hides the footer
					// and stops further requests.
					if (length < pageSize) {
						footer.setVisibility(View.INVISIBLE);
						loadmore = false;
					} else {
						footer.setVisibility(View.VISIBLE);
						loadmore = true;
					}

					List<InterestVo> item = new ArrayList<InterestVo>();
					for (int i = 0; i < length; i++) {
						item.add(new InterestVo(array.getJSONObject(i)));
					}

					items.addAll(item);

					// Spacing and cell size scale from a 480-pixel base: a 1080-pixel-wide screen
					// gives spacing 1080 / 480 * 40 = 90 and size 225.
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					//获取屏幕的宽
					int width = wm.getDefaultDisplay().getWidth();
					gridView.setVerticalSpacing((int)((double)width / 480 * 40));
					adapter.setItems(items, (int)((double)width / 480 * 100));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Loaded items may already be marked, so the commit and no-choice visibility is
				// worked out again after each page.
				boolean isChoose = false;
				for (InterestVo interestVo : items) {
					if (interestVo.isFocus()) {
						isChoose = true;
						break;
					}
				}
				if (isChoose) {
					noChoose.setVisibility(View.GONE);
					commit.setVisibility(View.VISIBLE);
				} else {
					noChoose.setVisibility(View.VISIBLE);
					commit.setVisibility(View.GONE);
				}
				// The overlay goes away after the first successful page; loadingView is null from
				// then on.
				if (null != loadingView) {
					parentView.removeView(loadingView);
					loadingView = null;
				}
				break;
			case 2:
				try {
					JSONObject obj = new JSONObject((String) msg.obj);
					JSONObject data = obj.getJSONObject("data");
					int status = data.getInt("Status");
					// Status 0 means the choice was saved: the first-run flag is cleared, auto
					// login is enabled, MainActivity is brought forward with CLEAR_TOP, other
					// listeners are told through the INTEREST_CHANGED broadcast, and this screen
					// closes.
					if (status == 0) {
						sharedPrefs.edit().putBoolean("IsFirstInterest", false).commit();
						SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(InterestManageActivity.this);
						sharedPreferencesUtil.saveBoolean("auto_login", true);
						Intent intent = new Intent();
						intent.setClass(InterestManageActivity.this,MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						
						Intent intent1=new Intent();
						intent1.setAction("com.talrinex.jiyouce.INTEREST_CHANGED");
						sendBroadcast(intent1);
						
						InterestManageActivity.this.finish();
						overridePendingTransition(R.anim.translate_null, R.anim.translate_from_center_to_bottom);
					}else {
						// Any other status shows the server's Msg text and leaves the screen open,
						// so the user can commit again.
						String msge = data.getString("Msg");
						Toast.makeText(context, msge, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 404:
				// A failed list page gives its index back, so the next request asks for it again.
				if (requesting) {
					requesting = false;
					page--;
				}
				// A failure while the overlay is still up means the first page never arrived, so
				// the spinner becomes a retry view; tapping it resets page to 1 and asks again.
				if (null != loadingView) {
					final RelativeLayout loading = (RelativeLayout) loadingView.findViewById(R.id.loading_view_loading);
					final RelativeLayout fail = (RelativeLayout) loadingView.findViewById(R.id.loading_view_fail);
					loading.setVisibility(View.GONE);
					fail.setVisibility(View.VISIBLE);
					fail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							page = 1;
							loading();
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
	 * Back still passes to the default handling after cancellation(), so the activity closes as
	 * usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancellation();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void cancellation() {
		
	}
	
}
