/*
 * Shows one "found" collection. On startup it asks the server for that collection's game list,
 * then fills a horizontal strip of logos and a pager with one detail fragment per game, keeping
 * the highlighted logo and the visible page in step in both directions. A loading view covers the
 * screen until the reply arrives, and a 404 message turns it into a tap-to-retry panel. A
 * download-manager cursor, a content observer and a broadcast receiver make every fragment refresh
 * its progress bar whenever download rows change or a root install completes.
 */
package com.talrinex.jiyouce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.adapter.FoundDetailLogoAdapter;
import com.talrinex.jiyouce.vo.FoundDetailVo;
import com.mozillaonline.providers.downloads.DownloadManager;
import com.mozillaonline.providers.downloads.Downloads;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundDetailActivity extends BaseActivity{
	HorizontalScrollView scrollView;
	ViewPager viewPager;
	List<Fragment> fragmentList;
	GridView gridView;
	LinearLayout h_ly;
	TextView title;
	int foundID;
	FoundDetailLogoAdapter logoAdapter;
	/**
	 * COLUMNWIDTH and VERTICALSPACE start as pixel sizes for a 480-pixel-wide screen and are
	 * rescaled once in initializedData.
	 */
	int COLUMNWIDTH = 60;
	int VERTICALSPACE = 16;
	int SCREENWIDTH;
	ViewGroup parentView;
	List<FoundDetailVo> items;
	private Cursor mCursor;
	private DownloadManager mDownloadManager;
	
	@Override
	public void onResume() {
		super.onResume();
		// mCursor is only set at the end of initializedData, so the resolver observer is
		// registered only once that setup has run; any failure here is swallowed.
		if(mCursor != null){
			try{
				this.getContentResolver().registerContentObserver(Downloads.CONTENT_URI, true, mContentObserver);
				initProgressBar();
			}catch(Exception e){
			}
		}
		IntentFilter myIntentFilter = new IntentFilter();    
 		myIntentFilter.addAction("com.talrinex.jiyouce.ROOT_INSTALL_COMPLETE");
		this.registerReceiver(receiver, myIntentFilter);    
		
		MobclickAgent.onResume(this);
		DCChannelAgent.onResume(this);
		DCPage.onEntry("FoundDetailActivity"); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mCursor != null){
			try{
				this.getContentResolver().unregisterContentObserver(mContentObserver);
			}catch(Exception e){
			}
		}
		// Pairs with registerReceiver in onResume, which registers the receiver again on every
		// resume, so the two calls must stay balanced.
		this.unregisterReceiver(receiver);
		MobclickAgent.onPause(this);
		DCChannelAgent.onPause(this);
		DCPage.onExit("FoundDetailActivity");
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        if(mCursor != null){
        	mCursor.close();
        }
    }
	
	/**
	 * Casts every entry to FoundDetailFragment, which holds because the handler's success case is
	 * the only code that adds fragments. Before the reply arrives the list is empty and nothing
	 * happens.
	 */
	private void initProgressBar() {
		int length = fragmentList.size();
		for (int i = 0; i < length; ++i){
			FoundDetailFragment fragment = (FoundDetailFragment) fragmentList.get(i);
			fragment.initProgressBar();
		}
    }
	
	Handler handler = new Handler() {
	 	@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// Case 1 treats msg.obj as the raw JSON reply string, with the game array
					// under data.GameList and the heading under data.Title.
					JSONObject jo = new JSONObject((String) msg.obj);
					JSONObject dataJ = jo.getJSONObject("data");
					JSONArray data = dataJ.getJSONArray("GameList");
					int length = data.length();
					List<FoundDetailVo> item = new ArrayList<FoundDetailVo>();
					for (int i = 0; i < length; ++i) {
						item.add(new FoundDetailVo(data.getJSONObject(i)));
					}
					
					// Items is emptied and refilled, so the logo adapter shows only the games from
					// this reply.
					items.clear();
					items.addAll(item);
					logoAdapter.setItems(items);
					// The strip is sized to fit every logo: (column + spacing) × count. On a
					// 720-pixel screen the column is 90 and the spacing 24, so 5 games give 570 px
					// wide and 171 px tall.
					gridView.setLayoutParams(new LinearLayout.LayoutParams((COLUMNWIDTH + VERTICALSPACE) * items.size(), (int)(COLUMNWIDTH * 1.9)));
					gridView.setGravity(Gravity.BOTTOM);
					
					for (int i = 0; i < items.size(); ++i) {
						FoundDetailFragment fdf = new FoundDetailFragment();
						fdf.setItem(items.get(i));
						fragmentList.add(fdf);
					}
	
					// The adapter is attached only after fragmentList is filled, so its first
					// getCount already sees every page.
					viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragmentList));
					
					title.setText(dataJ.getString("Title"));
					title.setSelected(true);
					HashMap<String,String> map = new HashMap<String,String>();  
					map.put("foundID", foundID + ""); 
					map.put("foundName", dataJ.getString("Title"));
					MobclickAgent.onEvent(FoundDetailActivity.this,"foundClick",map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The loading view is removed whether or not parsing succeeded, so a malformed
				// reply leaves an empty screen instead of a spinner.
				if(loadingView != null){
					parentView.removeView(loadingView);
					loadingView = null;
				}
				break;
			case 404:
				if(loadingView != null){
					// On failure the spinner is swapped for the fail panel. A tap resends the
					// request and restores the spinner, and the view stays attached so a later
					// success can remove it.
					final RelativeLayout loading = (RelativeLayout)loadingView.findViewById(R.id.loading_view_loading);
					final RelativeLayout fail = (RelativeLayout)loadingView.findViewById(R.id.loading_view_fail);
					loading.setVisibility(View.GONE);
					fail.setVisibility(View.VISIBLE);
					fail.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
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
	
	private class MyContentObserver extends ContentObserver{
		public MyContentObserver(){
			// The Handler binds to the looper of the thread that builds this observer, and
			// onChange calls are posted there.
			super(new Handler());
		}
		
		@Override
	    public void onChange(boolean selfChange){
			initProgressBar();
		}
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver{
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Skips the refresh until the download cursor exists.
	        if(intent.getAction().equals("com.talrinex.jiyouce.ROOT_INSTALL_COMPLETE")){
	        	if(mCursor != null)initProgressBar();
	        }
	    }
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_found_detail;
	}

	@Override
	protected void setupView() {
		viewPager = (ViewPager)findViewById(R.id.activity_found_detail_viewpager);
		h_ly = (LinearLayout)findViewById(R.id.activity_found_detail_horizontal_ly);
		scrollView = (HorizontalScrollView)findViewById(R.id.activity_found_detail_scrollview);
		title = (TextView)findViewById(R.id.activity_found_detail_title);
		findViewById(R.id.activity_found_detail_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FoundDetailActivity.this.finish();
			}
		});
		
		// parentView is kept so the handler can remove the loading view from the same container
		// after the reply.
		parentView = (ViewGroup)viewPager.getParent();
		initLoadingView();
		parentView.addView(loadingView);
		// The loading element's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.findViewById(R.id.loading_view_loading).getBackground();  
        animationDrawable.start(); 
	}

	@Override
	protected void initializedData() {
		WindowManager windowM = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = windowM.getDefaultDisplay().getWidth();
		SCREENWIDTH = width;
		// Scales by screen width over 480. For example, a 1080-pixel screen gives a factor of
		// 2.25, so the column is 135 and the spacing 36.
		COLUMNWIDTH = (int) ((width / (double)480) * COLUMNWIDTH);
		VERTICALSPACE = (int) ((width / (double)480) * VERTICALSPACE);
		
		Bundle extras = getIntent().getExtras();
    	foundID = extras.getInt("FOUNDID");
		fragmentList = new ArrayList<Fragment>();
		items = new ArrayList<FoundDetailVo>();
		logoAdapter = new FoundDetailLogoAdapter(getApplicationContext(), COLUMNWIDTH, COLUMNWIDTH * 1);
		
		// loading only sends the request; the results are applied later in the handler.
		loading();
		
		gridView = new GridView(this);
		gridView.setColumnWidth(COLUMNWIDTH);
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setGravity(Gravity.CENTER);
		gridView.setHorizontalSpacing(VERTICALSPACE);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Items is still empty here, so the width starts at zero until the handler resizes the
		// strip.
		gridView.setLayoutParams(new LinearLayout.LayoutParams(COLUMNWIDTH * items.size(), (int)(COLUMNWIDTH * 1.9)));
		gridView.setAdapter(logoAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A logo tap moves the pager, and the pager's page listener then selects the same
				// logo again and scrolls the strip.
				logoAdapter.setSelectItem(position);
				viewPager.setCurrentItem(position);
			}
		});
		
		h_ly.addView(gridView);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The negative bottom margin of 0.7 column widths pulls the following content up over the
		// lower part of the strip.
		layoutParams.setMargins(0, 0, 0, -(int)(COLUMNWIDTH * 0.7));
		h_ly.setLayoutParams(layoutParams);
		
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		mDownloadManager = new DownloadManager(getContentResolver(), this.getPackageName());
        mDownloadManager.setAccessAllDownloads(true);
        // Only downloads shown in the downloads UI are queried, across all downloads because of
        // setAccessAllDownloads.
        DownloadManager.Query baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
        mCursor = mDownloadManager.query(baseQuery);
        // This cursor observer is registered once for the activity's life, while the resolver
        // observer is added and removed around each resume.
        mCursor.registerContentObserver(mContentObserver);
	}
	
	/**
	 * Holds the activity's fragment list by reference. getItem returns null on an empty list, but
	 * getCount is then 0, so the pager never asks for a page.
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter {  
		private List<Fragment> fragmentList;
		private FragmentManager fm;
          
        public MyPagerAdapter(FragmentManager fm,List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
            this.fm = fm;
        }  

        @Override
        public Fragment getItem(int index) {
            if(fragmentList == null || fragmentList.size() == 0) {
            	return null;
            }
            return fragmentList.get(index);  
        }  
          
        @Override  
        public int getCount() {  
        	if(this.fragmentList == null){
        		return 0;
        	}
            return fragmentList.size();  
        }
    }  
	
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int position) {
			try{
				logoAdapter.setSelectItem(position);
				// keep the selected logo visible in the horizontal strip
				if((position + 2) * (COLUMNWIDTH + VERTICALSPACE) > SCREENWIDTH){
					scrollView.scrollTo((position + 2) * (COLUMNWIDTH + VERTICALSPACE) - SCREENWIDTH, 0);
				}else{
					scrollView.scrollTo(0, 0);
				}
			}catch(Exception e){
			}
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	
	private void loading(){
		JSONObject json = new JSONObject();
    	try {
			// Requests the first page of at most 30 games, which caps the logos and pages shown.
			json.put("PageSize", 30);
			json.put("PageIndex", 1);
			json.put("FoundID", foundID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		serverDao.getData(1015, "", 0, json, handler, 1);		
	}
	
	/**
	 * Field initializers run when the activity is constructed, so both listeners exist before
	 * initializedData and onResume register them.
	 */
	private MyContentObserver mContentObserver = new MyContentObserver();
	BroadcastReceiver receiver = new MyBroadcastReciver();
}
