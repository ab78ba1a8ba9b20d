/*
 * Shows a paged list of found items that loads more as the user scrolls and opens a detail screen
 * on tap. Each loading() call asks the server for one page of 30 and moves the page counter
 * forward. The shared handler adds each reply to one growing list and decides from the reply size
 * whether more pages exist. A full-screen overlay covers the list until the first page arrives,
 * and it becomes a tap-to-retry view if a request fails.
 */
package com.talrinex.jiyouce;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.adapter.FoundListViewAdapter;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.util.Logger;
import com.talrinex.jiyouce.vo.FoundVo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundListFragment extends Fragment {

	View loadingView;
	ViewGroup parentView;
	ListView listView;
	View listFooter;

	List<FoundVo> items;
 
	FoundListViewAdapter adapter;
	
	ServerDao serverDao;

	/**
	 * Holds the index of the next page to request; it starts at 1, and loading() advances it as
	 * soon as a request is sent.
	 */
	int page = 1;
	int pageSize = 30;
	/**
	 * Cleared once a reply holds fewer than pageSize items; while false, loading() sends nothing.
	 */
	boolean loadmore = true;
	
	private int visibleLastIndex = 0; // 最后的可视项索引
    private int visibleItemCount;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FoundListFragment");
		DCPage.onEntry("FoundListFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FoundListFragment");
		DCPage.onExit("FoundListFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		serverDao = new ServerDao(getActivity());
		items = new ArrayList<FoundVo>();
		WindowManager wm = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();  
		// Scales a 480-wide reference size to the screen width, so a 1080-pixel screen gives
		// (int)(2.25*450)=1012 by (int)(2.25*200)=450.
		adapter = new FoundListViewAdapter(this.getActivity(),(int)(width/480.0*450),(int)(width/480.0*200));
		// The instance survives configuration changes, so items, page and loadmore carry over
		// while onCreateView rebuilds the views.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_found_list, container, false);

		listView = (ListView) v.findViewById(R.id.activity_found_list_gridview);
		listFooter = getActivity().getLayoutInflater().inflate(R.layout.footer_commentlist, null);
		listView.addFooterView(listFooter, null, false);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The adapter is asked for the item at the clicked position, and its ID is passed
				// to FoundDetailActivity.
				FoundVo item = (FoundVo) adapter.getItem(arg2);
				Intent intent = new Intent(getActivity(), FoundDetailActivity.class);
				intent.putExtra("FOUNDID", item.getFoundID());
				getActivity().startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState){  
				// The footer sits just after the last data item, so its position equals
				// adapter.getCount().
				int itemsLastIndex = adapter.getCount()-1;  //数据集最后一项的索引  
				int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项  
				// A load starts only when scrolling stops with the footer as the last visible row,
				// e.g. 30 items and rows 22 to 30 visible.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex){  
					loading();
					Logger.i("ClassifyListFragment", "loadmore");
				}
			}  
			
            @Override  
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCoun, int totalItemCount){  
                visibleItemCount = visibleItemCoun;         
                // This saves the last visible position for onScrollStateChanged, e.g. first 22 and
                // count 9 give 30.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;  
            }  
		});
		
		parentView = (ViewGroup) listView.getParent();
		initLoadingView();
		// A view rebuilt after the last page sends nothing, so it gets no overlay to wait on.
		if (loadmore) {
			parentView.addView(loadingView);
		}
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.findViewById(R.id.loading_view_loading).getBackground();
		animationDrawable.start();
		// This requests the next page each time the view is built; if the last page has already
		// arrived, loading() sends nothing.
		loading();
		return v;
	}
	
	protected void initLoadingView() {
		loadingView = LayoutInflater.from(this.getActivity()).inflate(R.layout.loading_view, null);
		loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void loading(){
		if (loadmore) {
			JSONObject data = new JSONObject();
			try {
				data.put("PageSize", pageSize);
				data.put("PageIndex", page);
			} catch (Exception e) {
				e.printStackTrace();
			}
			serverDao.getData(1014, "", 0, data, handler, 1);
			page++;
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONArray array;
				try {
					JSONObject result = new JSONObject((String) msg.obj);
					// A reply is read as an object whose "data" object holds the "FoundList"
					// array.
					array = result.getJSONObject("data").getJSONArray("FoundList");
					int length = array.length();
					// A short page marks the end: the footer is hidden and no further requests are
					// sent. A full page of exactly 30 keeps paging on.
					if(length < pageSize){
						listFooter.setVisibility(View.INVISIBLE);
						loadmore = false;
					}else{
						listFooter.setVisibility(View.VISIBLE);
						loadmore = true;
					}
					List<FoundVo> item = new ArrayList<FoundVo>();
					for (int i = 0; i < length; i++) {
						item.add(new FoundVo(array.getJSONObject(i)));
					}
					// New rows are appended to the retained list, and the whole list is handed
					// back to the adapter.
					items.addAll(item);
					adapter.setItems(items);
					
					// The overlay is removed only once; after that, later failures show no retry
					// view.
					if(loadingView != null){
						parentView.removeView(loadingView);
						loadingView = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// a reply that can't be read fails like an unreachable server
					handler.sendEmptyMessage(404);
				} 
				break;
			case 404:
				// The failed page index is given back so the next request asks for it again. The
				// retry view appears only while the overlay is still present.
				page--;
				if (loadingView != null) {
					final RelativeLayout loading = (RelativeLayout) loadingView.findViewById(R.id.loading_view_loading);
					final RelativeLayout fail = (RelativeLayout) loadingView.findViewById(R.id.loading_view_fail);
					loading.setVisibility(View.GONE);
					fail.setVisibility(View.VISIBLE);
					fail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// A retry restarts from the first page, then shows the spinner again
							// in place of the failure view.
							page = 1;
							loading();
							loading.setVisibility(View.VISIBLE);
							fail.setVisibility(View.GONE);
						}
					});
				}
				break;
			}
		}
	};
}
