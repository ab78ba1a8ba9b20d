/*
 * Shows a game's comments in a list that fetches pageSize comments at a time from the server as
 * the user scrolls to the footer. It also lets a registered user who has the game installed open
 * the comment editor. Page requests go out through serverDao with what code 1 and come back on
 * handler, which appends the items, advances page and uses loadmore to decide whether another page
 * may follow. The requesting and stale flags keep one page request in flight and let reflash drop
 * a reply that belongs to the old list. An unregistered user gets the TalriNex login; onResult
 * then looks the account up on the server, and the handler stores the returned profile or
 * registers the account.
 */
package com.talrinex.jiyouce;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.adapter.CommentAdapter;
import com.talrinex.jiyouce.cc.RightFragmentTest;
import com.talrinex.jiyouce.cc.login.SharedPreferencesUtil;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.vo.CommentVo;
import com.umeng.analytics.MobclickAgent;

import talrinex.android.sdk.Config;
import talrinex.android.sdk.TalriNex;
import talrinex.android.sdk.TalriNexCallback;
import talrinex.android.sdk.account.Account;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged comment list for one game. It also acts as the TalriNex login callback, so a user who is
 * not registered can log in before writing a comment.
 */
public class GamePublicPraiseFragment extends Fragment implements TalriNexCallback{
	int id;
	protected SharedPreferences sharedPrefs;
	protected ServerDao serverDao;
	CommentAdapter commentAdapter;
    ListView listView;
    List<CommentVo> commentList;
    /**
     * Adapter position of the last row on screen; onScroll updates it and the scroll listener
     * compares it with the footer position when scrolling stops.
     */
    private int visibleLastIndex = 0;
    private int visibleItemCount;
    View loadMoreView;
    /**
     * One-based index of the next page to request; reflash resets it to 1.
     */
    int page = 1;
    int pageSize = 30;
    String packageName = "";
    /**
     * Cleared when a page comes back shorter than pageSize, which stops further loading until
     * reflash sets it again.
     */
    boolean loadmore = true;
    /**
     * True from the moment a page request is sent until the handler gets its reply or failure.
     */
    boolean requesting = false;
    /**
     * Set by reflash while a request is pending, so the handler discards that reply and asks for
     * page 1 instead.
     */
    boolean stale = false;
    int UserID = 0;
    TextView comment_hint;
    
    public void onResume() {
    	super.onResume();
    	DCPage.onEntry("GamePublicPraiseFragment");
    }
    
    public void onPause() {
    	super.onPause();
    	DCPage.onExit("GamePublicPraiseFragment");
    }
    /**
     * Can run before onCreate, while serverDao is still null; in that case onCreate makes the
     * first request itself if the fragment is visible.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
		
		if (isVisibleToUser) {
			if (serverDao != null) {
				loading();
			}
			MobclickAgent.onPageStart("GamePublicPraiseFragment");
		}else {
			MobclickAgent.onPageEnd("GamePublicPraiseFragment");
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments bundle must exist; a missing GAMEID key yields 0.
		id = getArguments().getInt("GAMEID");
		sharedPrefs = getActivity().getSharedPreferences("SHARE_PREFERENCES", 0);
		serverDao = new ServerDao(getActivity());
		commentList = new ArrayList<CommentVo>();
		commentAdapter = new CommentAdapter(getActivity());
		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(getActivity());
		mConfig = new Config("YOUR_APP_ID",
				"YOUR_APP_KEY", false);
		mConfig.setChannelId("99991200370004");// 渠道号
		mConfig.setFullScreen(false);
		mConfig.addThirdKey(1, "YOUR_THIRD_KEY_1");
		mConfig.addThirdKey(2, "YOUR_THIRD_KEY_2");
		// Passes this fragment as the TalriNexCallback, which is how onResult gets reached.
		mTalriNex = TalriNex.getInstance(getActivity(),this, mConfig);
		if (getUserVisibleHint()) {
			loading();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_game_publicpraise, container,
				false);
		TextView fragment_game_publicpraise_writecomment = (TextView)v.findViewById(R.id.fragment_game_publicpraise_writecomment);
		fragment_game_publicpraise_writecomment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty packageName, the initial value until setPackageName is called, makes
				// the button do nothing.
				if(packageName.length() != 0){	
					SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(getActivity());
					// Only a registered user gets past here; anyone else is sent to the TalriNex
					// login, and this tap does nothing more.
					if(!sharedPreferencesUtil.getRegister()){
						mTalriNex.showLogin();
					}else{
				PackageManager pm = getActivity().getPackageManager();
				ApplicationInfo info = null;
				// NameNotFoundException leaves info null, which is treated as the game not being
				// installed and leads to the toast below.
				try {
					info = pm.getApplicationInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
				}
				if (info != null) {
			Intent intent = new Intent(getActivity(), CommentActivity.class);
			intent.putExtra("GAMEID", id);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.translate_from_right_to_center,
					R.anim.translate_null);
				}else{
					   Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.comment_tip), Toast.LENGTH_LONG).show();
				   }

				}
				}}
		});
		comment_hint = (TextView)v.findViewById(R.id.fragment_game_publicpraise_comment_hint);

		// The footer stays invisible until a full page arrives, because only a full page means
		// more may follow.
		loadMoreView = getActivity().getLayoutInflater().inflate(R.layout.footer_commentlist, null);
		
		listView = (ListView)v.findViewById(R.id.fragment_game_publicpraise_commentlist);
		
		listView.addFooterView(loadMoreView); 
		loadMoreView.setVisibility(View.INVISIBLE);
		listView.setAdapter(commentAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, final int scrollState) {

				// Loading starts when scrolling stops with the footer as the last visible row.
				// With 30 comments, itemsLastIndex is 29 and the footer sits at position 30, so
				// visibleLastIndex must equal 30.
				int itemsLastIndex = commentAdapter.getCount() - 1; // 数据集最后一项的索引
				int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项

				// 滚动到底部，开始加载数据
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex) {
					loading();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCoun, int totalItemCount) {
				visibleItemCount = visibleItemCoun; // 可见的item项
				// Example: firstVisibleItem 22 and 9 visible rows give 22 + 9 - 1 = 30.
				visibleLastIndex = visibleItemCount + firstVisibleItem - 1; // 可见的最后一项的索引
			}
		});
				
		return v;
	}
	
	/**
	 * Only runs while loadmore is true and no page request is pending. page advances only when a
	 * page reply has been read successfully.
	 */
	private void loading() {
		// Both guards make repeated calls harmless: a call while requesting is true, or after the
		// last short page, sends nothing.
		if(loadmore && !requesting){
		JSONObject data = new JSONObject();
		try {
			data.put("GID", id);
			data.put("PageSize", pageSize);
			data.put("PageIndex", page);
			serverDao.getData(1006,
					"", 0, data, handler, 1);
			// Set only after getData returns; a JSONException while building data skips the
			// request and leaves requesting false.
			requesting = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
	}
	
	
	public void reflash(){
		try {
			loadmore = true;
			page = 1;
			commentList.clear();
			// If a request is pending, loading() below sends nothing because requesting is still
			// true. In that case stale makes the handler ignore the old reply and send the page-1
			// request once that reply arrives.
			stale = requesting;
			loading();
		} catch (Exception e) {
		}
	}
	
	SharedPreferencesUtil sharedPreferencesUtil = null;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Cleared first so that the loading() call for a stale reply is not blocked by its
				// own guard.
				requesting = false;
				if(stale){
					stale = false;
					loading();
					break;
				}
				try {
					List<CommentVo> items = new ArrayList<CommentVo>();
					JSONObject json = new JSONObject((String) msg.obj);
					
					JSONObject information = json.getJSONObject("data");
					
					JSONArray ja1 = information.getJSONArray("CommentList");
					
					int _length1 = ja1.length();
					for (int i = 0; i < _length1; i++) {
						items.add(new CommentVo(ja1.getJSONObject(i)));
					}
					// Items are appended to commentList, which reflash empties, so the adapter
					// receives the whole list loaded so far.
					commentList.addAll(items);
					commentAdapter.setItems(commentList);
					// Example with pageSize 30: a reply of 30 comments keeps loadmore true and
					// shows the footer, while 12 comments hide it and stop paging; page advances
					// in both cases.
					page +=1;
					if(_length1 < pageSize){
						loadMoreView.setVisibility(View.INVISIBLE);
						loadmore = false;
					}else{
						loadMoreView.setVisibility(View.VISIBLE);
						loadmore = true;
					}
					// comment_hint shows only when nothing has been loaded, for example when the
					// first page comes back empty.
					if(commentList.size() == 0){
						comment_hint.setVisibility(View.VISIBLE);
					}else{
						comment_hint.setVisibility(View.GONE);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// A failure is retried only if reflash marked the request stale. Otherwise page and
			// loadmore keep their values, so the next scroll to the footer asks for the same page
			// again.
			case ServerDao.FAIL:
				requesting = false;
				if(stale){
					stale = false;
					loading();
				}
				break;
			}
			// Login replies are matched here by their own what codes, separately from the
			// page-loading cases in the switch above.
			if(msg.what==MSG_ADD_RETURN){
				try{
				JSONObject json = new JSONObject((String) msg.obj);
				JSONObject information = json.getJSONObject("data");
				// This local copy shadows the field UserID, and its value is saved under "Status".
				int UserID = information.getInt("Status");
				sharedPreferencesUtil.saveBoolean("register", true);
				sharedPreferencesUtil.saveInt("Status", UserID);
				sharedPreferencesUtil.saveBoolean("auto_login", true);
				if(getActivity() != null){
					Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_LONG).show();
				}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}else if(msg.what == MSG_ADD_USERINFO){
				try{
				JSONObject json = new JSONObject((String) msg.obj);
				JSONObject information = json.getJSONObject("data");
				boolean IsExistUser = information.getBoolean("IsExistUser");
				// An existing server account has its profile copied into preferences; an unknown
				// one is registered from the TalriNex account that onResult kept.
				if(IsExistUser)
				{
					sharedPreferencesUtil.saveString("OpenID", information.getString("OpenID"));
					sharedPreferencesUtil.saveString("NickName", information.getString("NickName"));
					sharedPreferencesUtil.saveString("Gender", information.getString("Gender"));
					sharedPreferencesUtil.saveString("Avatar", information.getString("Avatar"));
					UserID = information.getInt("UserID");
					sharedPreferencesUtil.saveInt("UserID", UserID);
					// another user's followed tags: the menu asks for them again, as after a logout
					RightFragmentTest.loadmore = true;
					sharedPreferencesUtil.saveInt("Source", information.getInt("Source"));
					sharedPreferencesUtil.saveString("Birthday", information.getString("Birthday"));
					sharedPreferencesUtil.saveBoolean("register", true);
					sharedPreferencesUtil.saveBoolean("auto_login", true);
				}
				else{
					registerUser(account);
				}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}
	};

	public void setPackageName(String packageName){
		this.packageName = packageName;
	}
	
	private static final int MSG_ADD_RETURN = 7;
	private static final int MSG_ADD_USERINFO = 4;
	private TalriNex mTalriNex;
	private Config mConfig;
	/**
	 * Sends the TalriNex account's id, name and picture, with fixed Gender, Source and Birthday
	 * values, as server request 1024. The reply comes back as MSG_ADD_RETURN; name, gender and
	 * picture are saved locally before it arrives.
	 */
	private void registerUser(Account user){
		JSONObject data=new JSONObject();
		try { 
			data.put("OpenID", user.getUserId()+"");
			data.put("NickName", user.getName());
			data.put("Gender", "n");
			
			// A null or empty picture is sent as an empty Avatar.
			if(user.getPicture() != null && user.getPicture().length() != 0){
				data.put("Avatar", user.getPicture());
			}else{
				data.put("Avatar", "");
			}
			data.put("UserID", sharedPreferencesUtil.getUserid()+"");
			data.put("Source", 3);
			data.put("Birthday", "0001-01-01T00:00:00");
			sharedPreferencesUtil.saveString("NickName", user.getName());
			sharedPreferencesUtil.saveString("Gender", "n");
			sharedPreferencesUtil.saveString("Avatar", user.getPicture());
		} catch (Exception e) {
			e.printStackTrace();
		}
		serverDao.getData(1024,
				"", 0, data, handler, MSG_ADD_RETURN);
	}
	
	Account account;
	/**
	 * Type 1 reports an account switch. Type 2 starts the server lookup whose reply arrives as
	 * MSG_ADD_USERINFO, and it does nothing when there is no active account.
	 */
	public void onResult(int type, Config config) {
		switch (type) {
		   case 1:// 切换账号
			   Account active  = config.getActive();
			   if(active == null){
				   Toast.makeText(getActivity(), "error ", Toast.LENGTH_SHORT).show();
				   return ;
			   }
			   Toast.makeText(getActivity(), "账号已更换", Toast.LENGTH_SHORT).show();
			   break;
		   case 2:// 登录账号
			   Account user  = config.getActive();
			   if(user == null){
				   break;
			   }
			   JSONObject paramObject1 = new JSONObject();
				try {
						paramObject1.put("OpenID", user.getUserId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Kept for registerUser, which the handler calls if the lookup reports that the
				// user does not exist.
				account = user;
				serverDao.getData(1026,
						"", 0, paramObject1, handler, MSG_ADD_USERINFO );
			   break;
		}
		
	}
	
	
}
