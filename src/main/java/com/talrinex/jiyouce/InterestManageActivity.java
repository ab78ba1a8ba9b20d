/*
 * Lets the user pick interests from a paged grid fetched from the server and submit the chosen
 * ones. setupView wires the views, lays a loading overlay over the scroll view and asks for the
 * first page. Each scroll to the bottom asks for the next page through loading, which the loadmore
 * and requesting flags gate. Replies reach handler: case 1 appends a page to items and refreshes
 * the grid, case 2 handles the submit result, and case 404 handles failures. The focus flag on
 * each InterestVo in items is the selection state that both the grid clicks and the submit button
 * read.
 */
package com.talrinex.jiyouce;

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

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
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

	MyScrollView scrollView;
	RelativeLayout footer;
	GridView gridView;
	TextView commit, noChoose;
	Context context;

	List<InterestVo> items;
	InterestManageAdapter adapter;

	boolean enableRefresh;
	String focus = "", unFocus = "";

	HashMap<String, InterestVo> map;

	/**
	 * page is the next index to request and starts at 1; pageSize is also the threshold that marks
	 * a page as the last one.
	 */
	int page = 1, pageSize = 30;
	boolean loadmore = true;
	/** Set while a list page is on its way, so reaching the bottom again sends no second one. */
	boolean requesting = false;
	ViewGroup parentView;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("InterestManageActivity");
		MobclickAgent.onResume(this);
		DCChannelAgent.onResume(this);
		DCPage.onEntry("InterestManageActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InterestManageActivity");
		MobclickAgent.onPause(this);
		DCChannelAgent.onPause(this);
		DCPage.onExit("InterestManageActivity");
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

		// 提交已选兴趣
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebuilt from empty on every tap, so IDs from earlier taps do not pile up.
				focus = "";
				for (InterestVo vo : items) {
					if (vo.isFocus()) {
						focus += vo.getIntereID() + ",";
					}
				}
				// Drops the trailing comma, e.g. IDs 3 and 7 give "3,7," then "3,7"; with nothing
				// chosen focus stays empty and the array below parses as [].
				if (focus.length() != 0) {
					focus = focus.substring(0, focus.length() - 1);
				}

				JSONObject data = new JSONObject();

				try {
					// Wrapping the joined IDs in brackets lets JSONArray parse them as one array;
					// if parsing throws, the request below still goes out with whatever fields
					// were already put.
					JSONArray focusArray = new JSONArray("[" + focus + "]");
					data.put("FocusIntereIDs", focusArray);
					data.put("UserID", serverDao.getUserId());

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The server's answer comes back to handler as case 2.
				serverDao.getData(1013, "", 0, data, handler, 2);

				String interestID = "";
				String interestName = "";
				for (InterestVo vo : items) {
					if (vo.isFocus()) {
						interestID += vo.getIntereID() + ",";
						interestName += vo.getIntere() + ",";
					}
				}
				// lastIndexOf returns -1 when nothing is chosen, so both strings stay empty and no
				// trim is attempted.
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

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InterestVo item = (InterestVo) adapter.getItem(position);
				// Toggles the item's selection first, then roteItem updates that cell.
				item.setFocus(!item.isFocus());
				adapter.roteItem(position);
				// Keeps map in step with the toggle: the ID is added on one tap and removed on the
				// next.
				if (map.get(item.getIntereID() + "") == null) {
					map.put(item.getIntereID() + "", item);
				} else {
					map.remove(item.getIntereID() + "");
				}
				// Scans every item because others may still be chosen; the submit button shows
				// only while at least one item is focused.
				boolean temp = false;
				for (InterestVo vo : items) {
					if (vo.isFocus()) {
						temp = true;
						break;
					}
				}
				if (temp) {
					noChoose.setVisibility(View.GONE);
					commit.setVisibility(View.VISIBLE);
				} else {
					noChoose.setVisibility(View.VISIBLE);
					commit.setVisibility(View.GONE);
				}
			}
		});

		// Below API level 9 the bottom is detected by hand on finger lift; newer levels use
		// MyScrollView's bottom callback.
		if (Build.VERSION.SDK_INT < 9) {
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						int scrollY = scrollView.getScrollY();
						int height = scrollView.getHeight();
						// Footer height is left out, e.g. scrollY 700 plus height 800 reaches
						// content 1600 minus footer 100, so 1500 >= 1500 triggers a load.
						int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight() - footer.getHeight();
						if (scrollY + height >= scrollViewMeasuredHeight) {
							loading();
						}
					}
					return false;
				}
			});
		} else {
			scrollView.setOnScrollToBottomLintener(new MyScrollView.OnScrollToBottomListener() {
				@Override
				public void onScrollBottomListener(boolean isBottom) {
					if (isBottom)
						loading();
				}
			});
		}

		/** 跳转到登录 **/
		SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(context);
		// The arrow shows only when the user is unregistered and the nickname still holds the
		// placeholder text.
		if (!sharedPreferencesUtil.getRegister() && sharedPreferencesUtil.getNickname().equals("点击登录")) {
			findViewById(R.id.activity_interest_manage_arrow).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.activity_interest_manage_arrow).setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.activity_interest_manage_arrow).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancellation();
				// This screen finishes before LoginActivity starts, so back from login does not
				// return here.
				finish();
				Intent intent = new Intent(InterestManageActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				InterestManageActivity.this.startActivity(intent);
				InterestManageActivity.this.overridePendingTransition(R.anim.cc_slide_in_top_bottom, R.anim.cc_slide_in_top_bottom2);
			}
		});

		// The overlay is added to the scroll view's parent so that it sits over the grid until the
		// first reply arrives; the first page is requested at the end.
		parentView = (ViewGroup) scrollView.getParent();
		initLoadingView();
		parentView.addView(loadingView);
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.findViewById(R.id.loading_view_loading).getBackground();
		animationDrawable.start();
		loading();
	}

	/**
	 * Does nothing once a short page has cleared loadmore, or while a page is pending, so further
	 * scrolls to the bottom send no request.
	 */
	private void loading() {
		// E.g. on the first call page is 1, so PageIndex 1 is sent and page becomes 2 for the next
		// scroll to the bottom.
		if (loadmore && !requesting) {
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
			requesting = true;
			// Incremented at send time, so a later call asks for the following index even before
			// this reply arrives.
			page++;
		}
	}

	@Override
	protected void initializedData() {
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 兴趣列表
				// Cleared before parsing, so a malformed reply still lets the next scroll to the
				// bottom request again.
				requesting = false;
				JSONObject obj;
				try {
					obj = new JSONObject((String) msg.obj);
					JSONObject data = obj.getJSONObject("data");
					JSONArray array = data.getJSONArray("IntereList");
					int length = array.length();
					// A page shorter than pageSize, e.g. 12 of 30, hides the footer and ends
					// paging; a full page keeps both on.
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
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();
					// Spacing and cell size scale from a 480-pixel-wide base; e.g. a 1080 display
					// gives 1080 / 480 = 2.25, so spacing 90 and size 225.
					gridView.setVerticalSpacing((int) (width / 480.0 * 40));
					adapter.setItems(items, (int) (width / 480.0 * 100));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Same selection check as the grid click, so a reply that brings already-focused
				// items shows the submit button.
				boolean temp = false;
				for (InterestVo vo : items) {
					if (vo.isFocus()) {
						temp = true;
						break;
					}
				}
				if (temp) {
					noChoose.setVisibility(View.GONE);
					commit.setVisibility(View.VISIBLE);
				} else {
					noChoose.setVisibility(View.VISIBLE);
					commit.setVisibility(View.GONE);
				}
				// The overlay goes away after the first list reply only; nulling it makes later
				// replies and failures skip it.
				if (loadingView != null) {
					parentView.removeView(loadingView);
					loadingView = null;
				}
				break;
			case 2: // 添加兴趣列表返回
				JSONObject Nonerealobj;
				try {
					Nonerealobj = new JSONObject((String) msg.obj);
					JSONObject No_data = Nonerealobj.getJSONObject("data");
					int Status = No_data.getInt("Status");
					// Status 0 marks interest setup done, turns on auto login and returns to
					// MainActivity with CLEAR_TOP; any other status shows the server's Msg.
					if (Status == 0) {
						sharedPrefs.edit().putBoolean("IsFirstInterest", false).commit();
						SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(InterestManageActivity.this);
						sharedPreferencesUtil.saveBoolean("auto_login", true);
						Intent intent = new Intent();
						intent.setClass(InterestManageActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.translate_null, R.anim.translate_from_center_to_bottom);
					} else {
						String msge = No_data.getString("Msg");
						Toast.makeText(context, msge, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// A failed request swaps the overlay's spinner for a retry panel. Tapping that panel
			// sends the list request again, but this applies only while the overlay still exists.
			// A failed list page gives its index back, so the next request asks for it again.
			case 404:
				// Only a list request still pending counts as the one that failed; a failed submit
				// leaves page alone.
				if (requesting) {
					requesting = false;
					page--;
				}
				if (loadingView != null) {
					// Both panels are final so that the click listener below can swap them back
					// when the retry starts.
					final RelativeLayout loading = (RelativeLayout) loadingView.findViewById(R.id.loading_view_loading);
					final RelativeLayout fail = (RelativeLayout) loadingView.findViewById(R.id.loading_view_fail);
					loading.setVisibility(View.GONE);
					fail.setVisibility(View.VISIBLE);
					fail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							page--;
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
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, cancellation runs before the default key handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancellation();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void cancellation() {
	}
}
