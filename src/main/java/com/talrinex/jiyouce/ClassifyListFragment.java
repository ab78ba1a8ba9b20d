/*
 * A paged game list for either a category or a search, chosen by the TYPE argument. onCreateView
 * puts a loading overlay over the list and requests the first page. Each request moves page
 * forward, and the handler appends the returned games and decides from the page length whether to
 * keep loading. Scrolling to the footer requests the next page. A failure on the first page turns
 * the overlay into a retry button; a later failure moves page back. A download-provider cursor
 * observer refreshes the rows whenever download state changes.
 */
package com.talrinex.jiyouce;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.adapter.ClassifyListViewAdapter;
import com.talrinex.jiyouce.cons.Constants;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.util.Logger;
import com.talrinex.jiyouce.vo.ClassifyDetailVo;
import com.mozillaonline.providers.downloads.DownloadManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏列表页：TYPE 3 为搜索（CLASSID 为关键字，带 "[tag]" 时按标签搜索），其他为分类（CLASSID 为分类ID）
 */
public class ClassifyListFragment extends Fragment {
	public static final int TYPE_SEARCH = 3;
	public static final String TAG_MARK = "[tag]";
	ServerDao serverDao;
	ImageLoaderUtil loader;
	ClassifyListViewAdapter adapter;
	List<ClassifyDetailVo> items;
	ListView listView;
	View listFooter;
	TextView empty;
	View loadingView;
	ViewGroup parentView;
	String classID;
	int type;
	/**
	 * Becomes false once a page comes back shorter than pageSize, and loading() then sends
	 * nothing.
	 */
	boolean loadmore = true;
	int pageSize = 20;
	/**
	 * The page number of the next request, starting at 1. It is incremented as each request is
	 * sent.
	 */
	int page = 1;
	/**
	 * Set by onScroll to the adapter position of the last visible row, footer included.
	 */
	int visibleLastIndex;
	private Cursor mCursor;
	private ContentObserver mContentObserver;

	public void setLoader(ImageLoaderUtil loader) {
		this.loader = loader;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		serverDao = new ServerDao(getActivity());
		classID = getArguments().getString("CLASSID");
		type = getArguments().getInt("TYPE");
		items = new ArrayList<ClassifyDetailVo>();
		// This covers the case where setLoader was not called before the fragment was created.
		if (loader == null) {
			loader = new ImageLoaderUtil(getActivity().getApplicationContext());
		}
		adapter = new ClassifyListViewAdapter(getActivity(), loader);
		// 下载状态变化时刷新按钮
		DownloadManager downloadManager = new DownloadManager(getActivity().getContentResolver(), getActivity().getPackageName());
		downloadManager.setAccessAllDownloads(true);
		mCursor = downloadManager.query(new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true));
		mContentObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				adapter.notifyDataSetChanged();
			}
		};
		mCursor.registerContentObserver(mContentObserver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		serverDao.cancelRequest();
		// The observer is removed before the cursor is closed, so no change callback reaches a
		// destroyed fragment's adapter.
		mCursor.unregisterContentObserver(mContentObserver);
		mCursor.close();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_classify_list, container, false);
		listView = (ListView) v.findViewById(R.id.fragment_classify_list_listview);
		empty = (TextView) v.findViewById(R.id.fragment_classify_list_empty);
		listFooter = inflater.inflate(R.layout.footer_commentlist, null);
		// The footer is not selectable and sits at position adapter.getCount(), after the last
		// game.
		listView.addFooterView(listFooter, null, false);
		listView.setAdapter(adapter);
		// 点击游戏进入详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), GameDetailActivity.class);
				intent.putExtra("GAMEID", ((ClassifyDetailVo) adapter.getItem(position)).getGID());
				getActivity().startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 底部加载更多：最后可见项为 footer 时加载下一页
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == adapter.getCount()) {
					loading();
					Logger.i("ClassifyListFragment", "loadmore");
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});

		// The overlay is added to the list's parent so it covers the list until the first page
		// arrives.
		parentView = (ViewGroup) listView.getParent();
		loadingView = inflater.inflate(R.layout.loading_view, null);
		loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		parentView.addView(loadingView);
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.findViewById(R.id.loading_view_loading).getBackground();
		animationDrawable.start();
		loading();
		return v;
	}

	private void loading() {
		if (loadmore) {
			JSONObject data = new JSONObject();
			int cmd;
			try {
				data.put("PageSize", pageSize);
				data.put("PageIndex", page);
				if (type == TYPE_SEARCH) {
					// 搜索：点击搜索的结果，标签搜索去掉标记按标签查找
					cmd = 1018;
					// A keyword ending in "[tag]" is a tag search. For example, "rpg[tag]" sends
					// Keyword "rpg" with IsTag true, while "rpg" sends IsTag false.
					boolean isTag = classID.endsWith(TAG_MARK);
					data.put("Keyword", isTag ? classID.substring(0, classID.length() - TAG_MARK.length()) : classID);
					data.put("IsTag", isTag);
					data.put("IsClick", true);
					data.put("Imsi", Constants.getIMSI(getActivity()));
					data.put("Mac", Constants.getMac(getActivity()));
					data.put("UserID", serverDao.getUserId());
				} else {
					// 分类下的游戏
					cmd = 1017;
					// A non-numeric CLASSID throws here. The catch returns before the request, and
					// page stays unchanged.
					data.put("ClassID", Integer.parseInt(classID));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// Replies arrive in handler as what 1 with the body string, or what 404 on failure.
			serverDao.getData(cmd, "", 0, data, handler, 1);
			page++;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					JSONArray array = new JSONObject((String) msg.obj).getJSONObject("data").getJSONArray("GameList");
					int length = array.length();
					// 不满一页即为最后一页
					if (length < pageSize) {
						listFooter.setVisibility(View.INVISIBLE);
						loadmore = false;
					} else {
						listFooter.setVisibility(View.VISIBLE);
						loadmore = true;
					}
					// Games are appended to the list from earlier pages, and the adapter is then
					// given the whole list.
					for (int i = 0; i < length; i++) {
						items.add(new ClassifyDetailVo(array.getJSONObject(i)));
					}
					adapter.setItems(items);
					empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only the first successful reply finds the overlay; it is removed and the field
				// is cleared, so later replies skip this.
				if (loadingView != null) {
					parentView.removeView(loadingView);
					loadingView = null;
				}
				break;
			case 404:
				// 首页加载失败时显示重试，点击重新加载
				if (loadingView != null) {
					final RelativeLayout loading = (RelativeLayout) loadingView.findViewById(R.id.loading_view_loading);
					final RelativeLayout fail = (RelativeLayout) loadingView.findViewById(R.id.loading_view_fail);
					loading.setVisibility(View.GONE);
					fail.setVisibility(View.VISIBLE);
					fail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The failed request had already moved page to 2, so it is reset
							// before retrying page 1.
							page = 1;
							loading();
							loading.setVisibility(View.VISIBLE);
							fail.setVisibility(View.GONE);
						}
					});
				} else {
					// 之后的页失败：退回页码，滑到底部时再试
					page--;
				}
				break;
			}
		}
	};
}
