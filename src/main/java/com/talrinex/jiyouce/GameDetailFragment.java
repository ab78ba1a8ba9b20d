/*
 * Shows one game's details: a long introduction, the version notes, and fields such as size,
 * category, update time and source. The game ID from the "GAMEID" argument is sent to the server.
 * The handler copies the reply into the text views. A request is sent when the fragment is created
 * while visible, and again each time it becomes visible afterwards.
 */
package com.talrinex.jiyouce;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.vo.GameDetailVo;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class GameDetailFragment extends Fragment {

	int id;

	protected SharedPreferences sharedPrefs;

	protected ServerDao serverDao;

	TextView tx_introduction;
	TextView tx_introduction_more;
	TextView tx_new_title;
	TextView tx_new_content;

	TextView tx_packagesize;
	TextView tx_classify;
	TextView tx_updatetime;
	TextView tx_version;
	TextView tx_require;
	TextView tx_website;
	TextView tx_from;

	@Override
	public void onResume() {
		super.onResume();
		DCPage.onEntry("GameDetailFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		DCPage.onExit("GameDetailFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// serverDao is null until onCreate runs, so a hint that arrives earlier sends nothing;
			// onCreate then sends the request itself if the hint is already true.
			if (serverDao != null) {
				requestDetail();
			}
			MobclickAgent.onPageStart("GameDetailFragment");
		} else {
			MobclickAgent.onPageEnd("GameDetailFragment");
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = this.getArguments().getInt("GAMEID");
		sharedPrefs = this.getActivity().getSharedPreferences("SHARE_PREFERENCES", Activity.MODE_PRIVATE);
		serverDao = new ServerDao(getActivity());
		if (getUserVisibleHint()) {
			requestDetail();
		}
	}

	private void requestDetail() {
		JSONObject data = new JSONObject();
		try {
			data.put("GID", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply comes back on the handler as message 1 with the JSON text in msg.obj.
		serverDao.getData(1005, "", 0, data, handler, 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_game_detail, container, false);
		tx_introduction = (TextView) v.findViewById(R.id.fragment_game_detail_introduction);
		tx_introduction_more = (TextView) v.findViewById(R.id.fragment_game_detail_introduction_more);
		tx_new_title = (TextView) v.findViewById(R.id.fragment_game_detail_new_title);
		tx_new_content = (TextView) v.findViewById(R.id.fragment_game_detail_new_content);
		tx_packagesize = (TextView) v.findViewById(R.id.fragment_game_detail_packagesize);
		tx_classify = (TextView) v.findViewById(R.id.fragment_game_detail_classify);
		tx_updatetime = (TextView) v.findViewById(R.id.fragment_game_detail_updatetime);
		tx_version = (TextView) v.findViewById(R.id.fragment_game_detail_version);
		tx_require = (TextView) v.findViewById(R.id.fragment_game_detail_require);
		tx_website = (TextView) v.findViewById(R.id.fragment_game_detail_website);
		tx_from = (TextView) v.findViewById(R.id.fragment_game_detail_from);

		tx_introduction_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The link's own label records the state. "更多" means the text is collapsed, so a
				// tap shows up to 20 lines; otherwise the text returns to 4 lines.
				if (tx_introduction_more.getText().equals("更多")) {
					tx_introduction.setMaxLines(20);
					tx_introduction_more.setText("收起");
				} else {
					tx_introduction.setMaxLines(4);
					tx_introduction_more.setText("更多");
				}
			}
		});
		return v;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONObject result;
				try {
					// Only the "data" object of the reply is used; GameDetailVo reads the fields
					// from it.
					result = new JSONObject((String) msg.obj).getJSONObject("data");
					GameDetailVo vo = new GameDetailVo(result);
					// The introduction is parsed as HTML, and each new reply collapses it back to
					// 4 lines.
					tx_introduction.setText(Html.fromHtml(vo.getIntroduce()));
					tx_introduction.setMaxLines(4);
					tx_introduction_more.setText("更多");

					tx_new_title.setText("版本" + vo.getPackversion() + "中的新功能");
					tx_new_content.setText(vo.getUpdatedesc());

					tx_packagesize.setText("大小    " + vo.getPacksize());
					tx_classify.setText("分类    " + vo.getClassName());
					tx_updatetime.setText("更新    " + vo.getDatetime());
					tx_version.setText("版本    " + vo.getPackversion());
					tx_require.setText("要求    " + vo.getRequire());
					tx_website.setText("网站    " + vo.getCompany());
					tx_from.setText("来自    " + vo.getSources());

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
