/*
 * Shows a paged grid of albums inside a scroll view. Each call to loading() asks the server
 * (request 1036) for pageSize albums at the current page and advances page. The reply arrives at
 * handler, which appends the albums, hides the footer and clears loadmore once a page comes back
 * short, and removes the loading overlay. Releasing a touch near the bottom of the scroll view
 * asks for the next page, and a failed or unreadable reply swaps the overlay's spinner for a
 * tap-to-retry panel.
 */
package com.talrinex.jiyouce.cc.tag;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.adapter.AlbumListViewAdapter;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.vo.AlbumVo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListFragment extends Fragment {
	GridView gridView;
	ScrollView scrollView;
	RelativeLayout footer;
	ViewGroup parentView;
	List<AlbumVo> items;
	AlbumListViewAdapter adapter;
	/**
	 * Next page index to request, starting at 1. It is raised after each send and lowered again by
	 * the 404 case.
	 */
	int page = 1;
	int pageSize = 30;
	ServerDao serverDao;
	View loadingView;
	/**
	 * Goes false once a reply holds fewer than pageSize albums. From then on, loading() sends
	 * nothing unless the list is empty.
	 */
	boolean loadmore = true;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AlbumListFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AlbumListFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		serverDao = new ServerDao(getActivity());
		items = new ArrayList<AlbumVo>();
		adapter = new AlbumListViewAdapter(getActivity());
		// Retained across configuration changes, so items, adapter and page survive while
		// onCreateView rebuilds the views.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.cc_fragme_album_list, container,
				false);
		gridView = (GridView) v.findViewById(R.id.activity_found_list_gridview);
		scrollView = (ScrollView) v
				.findViewById(R.id.activity_found_list_scrollView);
		footer = (RelativeLayout) v
				.findViewById(R.id.activity_found_list_gridview_footer);
		gridView.setAdapter(adapter);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_UP) {
					int scrollY = scrollView.getScrollY();
					int height = scrollView.getHeight();
					// Content height minus the footer, so the list counts as scrolled to the end
					// once the footer starts to show. With content 2000, footer 100 and view
					// height 800, a release triggers from scrollY 1100 on.
					int scrollViewMeasuredHeight = scrollView.getChildAt(0)
							.getMeasuredHeight()
							- footer.getHeight();
					if (scrollY + height >= scrollViewMeasuredHeight) {
						loading();
					}
				}
				// Returning false leaves the touch to the scroll view, so scrolling itself is
				// unaffected.
				return false;
			}
		});
		parentView = (ViewGroup) scrollView.getParent();

		initLoadingView();
		// The overlay is added as a sibling of the scroll view and fills the parent. It stays
		// until a reply succeeds or loading() finds nothing more to load.
		parentView.addView(loadingView);
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingView
				.findViewById(R.id.loading_view_loading).getBackground();
		animationDrawable.start();

		// Every creation of the view sends one request straight away.
		loading();
		return v;
	}


	private void loading() {
		if (loadmore) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("PageSize", pageSize);
				jo.put("PageIndex", page);
			} catch (Exception e) {
				e.printStackTrace();
			}
			serverDao.getData(1036, "", 0, jo, this.handler,
					1);
			// Advanced as soon as the request is sent, before any reply arrives.
			page++;
		} else {
			if (this.items.size() == 0) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("PageSize", pageSize);
					jo.put("PageIndex", 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				serverDao.getData(1036, "", 0, jo,
						this.handler, 1);
			}
			// With nothing left to load, the overlay is dropped at once.
			if (loadingView != null) {
				parentView.removeView(loadingView);
				loadingView = null;
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Swaps the spinner for the failure panel, but only while the overlay still exists.
			// Tapping the panel resets to page 1 and retries. A failed paged request gives its page
			// index back so the next request asks for it again.
			case 404:
				if (loadmore) {
					page--;
				}
				if (loadingView != null) {
					final RelativeLayout loading = (RelativeLayout) loadingView
							.findViewById(R.id.loading_view_loading);
					final RelativeLayout fail = (RelativeLayout) loadingView
							.findViewById(R.id.loading_view_fail);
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
			case 1:
				JSONObject jo;
				try {
					jo = new JSONObject((String) msg.obj);
					JSONArray list = jo.getJSONObject("data").getJSONArray(
							"AlbumList");
					int length = list.length();
					// A page of 30 albums keeps paging on, while 29 hides the footer and stops it.
					// A last page of exactly 30 leads to one more request, which returns fewer and
					// stops paging.
					if (length < pageSize) {
						footer.setVisibility(View.INVISIBLE);
						loadmore = false;
					} else {
						footer.setVisibility(View.VISIBLE);
						loadmore = true;
					}
					List<AlbumVo> item = new ArrayList<AlbumVo>();
					for (int i = 0; i < length; i++) {
						AlbumVo detailVo = new AlbumVo(list.getJSONObject(i));
						item.add(detailVo);
					}
					// Appends, so pages accumulate in the order their replies arrive.
					items.addAll(item);
					adapter.setItems(items);
					if (loadingView != null) {
						parentView.removeView(loadingView);
						loadingView = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// a reply that can't be read fails like an unreachable server
					handler.sendEmptyMessage(404);
				}
			default:
				break;
			}
		}
	};

	protected void initLoadingView() {
		// Inflated without a parent, so its layout parameters are set here to fill the parent it
		// is later added to.
		loadingView = LayoutInflater.from(getActivity()).inflate(
				R.layout.loading_view, null);
		loadingView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
