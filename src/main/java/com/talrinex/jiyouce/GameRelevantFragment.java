/*
 * Fetches games related to one game in two sets, recommended and "help choose", and shows each set
 * as a horizontal row in a GridView placed inside its own LinearLayout. onCreate scales the column
 * width and spacing from a 480-pixel-wide baseline. onCreateView builds the grids around empty
 * lists, and the request runs once the views exist and the fragment is visible. The handler
 * replaces both lists with the reply, widens each grid to fit its items and hands the lists to the
 * adapters. Tapping a game finishes the current activity and opens GameDetailActivity for that
 * game.
 */
package com.talrinex.jiyouce;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.adapter.GameListAdapter;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.vo.GameListVo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRelevantFragment extends Fragment {
	int id;
	protected SharedPreferences sharedPrefs;
	protected ServerDao serverDao;
	GameListAdapter recommendAdapter;
	GameListAdapter chooseAdapter;
	/**
	 * Base column width in pixels for a 480-pixel-wide screen; onCreate rescales it in place.
	 */
	int COLUMNWIDTH = 80;
	int VERTICALSPACE = 20;
	List<GameListVo> recommendList;
	List<GameListVo> chooseList;
	LinearLayout ly_recommend;
	LinearLayout ly_choose;
	GridView recommendGridView;
	GridView chooseGridView;
	
	
	public void onResume() {
    	super.onResume();
    	DCPage.onEntry("GameRelevantFragment");
    }
    
    public void onPause() {
    	super.onPause();
    	DCPage.onExit("GameRelevantFragment");
    }
	
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		if (isVisibleToUser) {
			// recommendList is created in onCreateView, so a null list means the views don't exist
			// yet, and onCreateView makes the request instead.
			if (serverDao != null && recommendList != null) {
				requestRelevant();
			}
			MobclickAgent.onPageStart("GameRelevantFragment");
		}else {
			MobclickAgent.onPageEnd("GameRelevantFragment");
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	private void requestRelevant() {
		JSONObject paramObject = new JSONObject();
		try {
			paramObject.put("GID", id);
			// Each of the two lists is requested with 7 entries.
			paramObject.put("RecommendCount", 7);
			paramObject.put("HelpChooseCount", 7);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		serverDao.getData(1008,
				"", 0, paramObject, handler, 1);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getArguments().getInt("GAMEID");
		sharedPrefs = getActivity().getSharedPreferences("SHARE_PREFERENCES", 0);
		serverDao = new ServerDao(getActivity());
		WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		// The display width is in pixels, so a 1080-pixel-wide screen gives a factor of 1080 / 480
		// = 2.25.
		int width = wm.getDefaultDisplay().getWidth();
		// Example: 80 * 2.25 gives 180 and 20 * 2.25 gives 45; the int cast drops any fraction.
		COLUMNWIDTH = (int)((width/480.0)*COLUMNWIDTH);
		VERTICALSPACE = (int)((width/480.0)*VERTICALSPACE);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_game_relevant, container,
				false);
		recommendList = new ArrayList<GameListVo>();
		chooseList = new ArrayList<GameListVo>();
		ly_recommend = (LinearLayout)v.findViewById(R.id.fragment_game_relevant_ly_recommend);
		ly_choose = (LinearLayout)v.findViewById(R.id.fragment_game_relevant_ly_choose);
		recommendGridView = new GridView(getActivity());
		chooseGridView = new GridView(getActivity());
		recommendGridView.setColumnWidth(COLUMNWIDTH);
		// AUTO_FIT derives the column count from the grid's width, so the width the handler sets
		// decides how many items share a row.
		recommendGridView.setNumColumns(GridView.AUTO_FIT);
		recommendGridView.setGravity(Gravity.CENTER);
		recommendGridView.setHorizontalSpacing(VERTICALSPACE);
		recommendGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The list was just created empty, so this width is 0 until the handler sets a real one.
		int width = COLUMNWIDTH * recommendList.size();
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		recommendGridView.setLayoutParams(layoutParams);
		chooseGridView.setColumnWidth(COLUMNWIDTH);
		chooseGridView.setNumColumns(GridView.AUTO_FIT);
		chooseGridView.setGravity(Gravity.CENTER);
		chooseGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		chooseGridView.setHorizontalSpacing(VERTICALSPACE);
		int width2 = COLUMNWIDTH * chooseList.size();
		ViewGroup.LayoutParams layoutParams2 = new ViewGroup.LayoutParams(width2,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		chooseGridView.setLayoutParams(layoutParams2);
		ly_recommend.addView(recommendGridView);
		ly_choose.addView(chooseGridView);
		recommendAdapter = new GameListAdapter(getActivity());
		chooseAdapter = new GameListAdapter(getActivity());
		recommendGridView.setAdapter(recommendAdapter);
		chooseGridView.setAdapter(chooseAdapter);
		
		recommendGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GameListVo vo = (GameListVo)recommendAdapter.getItem(position);
				Intent intent = new Intent(getActivity(),
						GameDetailActivity.class);
				intent.putExtra("GAMEID", vo.getGameId());
				// The current activity finishes before the detail screen starts, so going back
				// does not return to this game's page.
				getActivity().finish();
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.translate_from_right_to_center,R.anim.translate_null);
			}
		});
		
		chooseGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GameListVo vo = (GameListVo)chooseAdapter.getItem(position);
				Intent intent = new Intent(getActivity(),
						GameDetailActivity.class);
				intent.putExtra("GAMEID", vo.getGameId());
				getActivity().finish();
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.translate_from_right_to_center,R.anim.translate_null);
			}
		});
		
		if (getUserVisibleHint()) {
			requestRelevant();
		}
		return v;
	}
	

	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// Each array is parsed into a temporary list before its target list is
					// cleared. A JSON error therefore leaves the list it came from unchanged, and
					// the exception is only printed.
					List<GameListVo> ritems = new ArrayList<GameListVo>();
					List<GameListVo> citems = new ArrayList<GameListVo>();
					JSONObject json = new JSONObject((String) msg.obj);
					
					JSONObject information = json.getJSONObject("data");
					JSONArray jysjar = information.getJSONArray("RecommendList");
					
					int jysjlength = jysjar.length();
					for (int i = 0; i < jysjlength; i++) {
						ritems.add(new GameListVo(jysjar.getJSONObject(i)));
					}
					recommendList.clear();
					recommendList.addAll(ritems);
					JSONArray jysjar2 = information.getJSONArray("HelpChooseList");
					
					int jysjlength2 = jysjar2.length();
					for (int i = 0; i < jysjlength2; i++) {
						citems.add(new GameListVo(jysjar2.getJSONObject(i)));
					}
					chooseList.clear();
					chooseList.addAll(citems);
					// Example with COLUMNWIDTH 180 and VERTICALSPACE 45: seven games give 7 * 180
					// + 7 * 45 = 1575 pixels, enough for seven columns and six gaps (1530).
					int width = COLUMNWIDTH * recommendList.size()+VERTICALSPACE * (recommendList.size());
					// LinearLayout.LayoutParams are used because the grid's parent is a
					// LinearLayout.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					recommendGridView.setLayoutParams(layoutParams);
					int width2 =  COLUMNWIDTH * chooseList.size()+VERTICALSPACE * (chooseList.size());
					LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width2,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					chooseGridView.setLayoutParams(layoutParams2);
					// The adapters receive the lists only after both grids have their new widths.
					recommendAdapter.setItems(recommendList);
					chooseAdapter.setItems(chooseList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

}
