/*
 * Right-drawer fragment that shows stored user details and followed interest tags. Each onResume
 * re-reads the nickname and avatar from SharedPreferencesUtil and, while loadmore is set, asks
 * ServerDao for the interest list (request 1012). It then obtains the TalriNex instance with this
 * fragment as callback. Tapping the avatar opens PersionalCenterActivity for a registered user, or
 * calls showLogin otherwise. onResult then sends the active account's OpenID as request 1026. All
 * replies come back on one Handler, where an existing user's details are saved and an unknown user
 * is registered through request 1024.
 */
package com.talrinex.jiyouce.cc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.SettingActivity;
import com.talrinex.jiyouce.cc.adapter.InterestManageAdapter;
import com.talrinex.jiyouce.cc.login.SharedPreferencesUtil;
import com.talrinex.jiyouce.cc.tag.InterestManageActivity;
import com.talrinex.jiyouce.cc.usercenter.PersionalCenterActivity;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.vo.InterestVo;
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
 * Right drawer. It shows the user's name, avatar and followed interest tags, and logs in through
 * the TalriNex SDK. The login result arrives in onResult.
 */
public class RightFragmentTest extends Fragment implements TalriNexCallback {
	private ImageLoaderUtil loader;
	private TextView mUserName;
	private TextView mUserState;
	private ImageView profileImageView;
	private ImageButton settingBT;
	/**
	 * Message codes passed to ServerDao.getData and read back as msg.what in handler; the handler
	 * also switches on the literal values 1012 and 404.
	 */
	private static final int MSG_ADD_RETURN = 7;

	private static final int MSG_ADD_USERINFO = 4;

	private View view;
	private GridView gridView;
	/**
	 * Static, so the flag is shared by every instance of the fragment. loading sends nothing while
	 * it is false; the avatar tap and the interest branch set it true again.
	 */
	public static boolean loadmore = true;
	/**
	 * page is only ever set to 1, so each request asks for the first pageSize entries.
	 */
	int page = 1;
	int pageSize = 30;

	Account account;
	/**
	 * UserID is filled from a 1026 reply for an existing user; account keeps the SDK account so an
	 * unknown user can be registered.
	 */
	int UserID = 0;

	SharedPreferencesUtil sharedPreferencesUtil = null;
	private TalriNex mTalriNex;
	private Context context;
	private ServerDao serverDao;
	private Config mConfig;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		serverDao = new ServerDao(context);
		loader = new ImageLoaderUtil(getActivity());

		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(context);
		items = new ArrayList<InterestVo>();
		// Built once per fragment. The SDK instance that uses it is obtained only in onResume, so
		// mTalriNex is null until the first resume.
		mConfig = new Config("YOUR_APP_ID",
				"YOUR_APP_KEY", false);
		mConfig.setChannelId("YOUR_CHANNEL_ID");
		mConfig.setFullScreen(false);
		mConfig.addThirdKey(1, "YOUR_THIRD_KEY_1");
		mConfig.addThirdKey(2, "YOUR_THIRD_KEY_2");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.cc_right_fragment, null);
		profileImageView = (ImageView) view.findViewById(R.id.user_img);
		mUserName = (TextView) view.findViewById(R.id.user_name);
		mUserState = (TextView) view.findViewById(R.id.user_state);

		settingBT = (ImageButton) view.findViewById(R.id.bt_settings);

		gridView = (GridView) view
				.findViewById(R.id.activity_interest_manage_gridview);
		scrollView = (ScrollView) view
				.findViewById(R.id.activity_interest_manage_scrollView);

		// The adapter is both the grid's data source and its item click listener; the 1012 reply
		// fills it through setItems.
		adapter = new InterestManageAdapter(getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(adapter);

		profileImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getRegister chooses between the profile screen and the SDK login; showLogin
				// relies on mTalriNex, which onResume assigns.
				if (sharedPreferencesUtil.getRegister()) {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							PersionalCenterActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.cc_slide_in_right, R.anim.cc_slide_in_left);
				} else {

					// Resetting page and loadmore makes the next loading call fetch the first page
					// again.
					page = 1;
					loadmore = true;
					mTalriNex.showLogin();

				}
			}
		});
		settingBT.setOnClickListener(clickListener);
		return view;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.modified_interest) {
				page = 1;
				loadmore = true;
				Intent intent = new Intent();
				intent.setClass(getActivity(), InterestManageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.translate_from_right_to_center,
						R.anim.translate_null);

			} else if (i == R.id.bt_settings) {

				Intent intent1 = new Intent();
				intent1.setClass(getActivity(), SettingActivity.class);
				startActivity(intent1);
				getActivity().overridePendingTransition(
						R.anim.translate_from_right_to_center,
						R.anim.translate_null);

			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RightFragment");
		MobclickAgent.onPause(context);
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("RightFragment");
		MobclickAgent.onResume(context);
		// updateRelative runs before the SDK instance is fetched, so the header and tag request
		// refresh whether or not anyone is logged in.
		updateRelative();
		mTalriNex = TalriNex.getInstance(getActivity(), this, mConfig);

	}

	private void updateRelative() {
		loading();
		mUserName.setText(sharedPreferencesUtil.getNickname());
		mUserState
				.setText(!sharedPreferencesUtil.getRegister()
						&& sharedPreferencesUtil.getNickname().equals("点击登录") ? "享受更多精彩推荐"
						: "");
		loader.displayCircleUserPic(
				sharedPreferencesUtil.readString("Avatar"), profileImageView);

	}

	private void registerUser(Account user) {
		JSONObject obj = new JSONObject();
		try {
			// The SDK user id is sent as a string, together with this app's stored UserID, Gender
			// n, Source 3 and a minimum Birthday. A null or empty picture is sent as an empty
			// Avatar.
			obj.put("OpenID", user.getUserId() + "");
			obj.put("NickName", user.getName());
			obj.put("Gender", "n");
			if ((user.getPicture() == null)
					|| (user.getPicture().length() == 0)) {
				obj.put("Avatar", "");
			} else {
				obj.put("Avatar", user.getPicture());
			}

			obj.put("UserID", sharedPreferencesUtil.getUserid() + "");
			obj.put("Source", 3);
			obj.put("Birthday", "0001-01-01T00:00:00");
			sharedPreferencesUtil.saveString("NickName", user.getName());
			sharedPreferencesUtil.saveString("Gender", "n");
			sharedPreferencesUtil.saveString("Avatar", user.getPicture());

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The reply is handled in handler under MSG_ADD_RETURN.
		serverDao.getData(1024, "", 0, obj, handler,
				MSG_ADD_RETURN);
	}

	/**
	 * ID:1012获取标签以及关注信息
	 */
	InterestManageAdapter adapter;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 404:

				break;
			case 1012:
				// A list that comes after the menu left its activity has no grid to fill.
				if (getActivity() == null) {
					break;
				}
				try {
					JSONObject jo = new JSONObject((String) msg.obj);
					JSONObject data = jo.getJSONObject("data");
					JSONArray array = data.getJSONArray("IntereList");
					int arrayLen = array.length();
					// A short page means there are no further pages. For example, 12 entries with
					// pageSize 30 set loadmore false, so later loading calls send nothing until it
					// is reset.
					if (arrayLen < pageSize) {
						loadmore = false;
					} else {
						loadmore = true;
					}
					List<InterestVo> item = new ArrayList<InterestVo>();
					for (int i = 0; i < arrayLen; i++) {
						item.add(new InterestVo(array.getJSONObject(i)));
					}
					List<InterestVo> itemFocus = new ArrayList<InterestVo>();
					itemFocus.clear();
					// Only followed tags are kept, and one fixed extra InterestVo is appended
					// after them, so the grid always ends with that entry.
					for (InterestVo interestVo : item) {
						if (interestVo.isFocus())
							itemFocus.add(interestVo);
					}
					InterestVo i = new InterestVo(0, "更多", "more", true);
					itemFocus.add(i);

					items.clear();
					items.addAll(itemFocus);
					int t = (int) getActivity().getResources().getDimension(
							R.dimen.margin_bigger_large);
					// Grid width is six sevenths of the screen minus the margin on both sides,
					// split into four. For a 1080 px screen and a 30 px margin: 925 - 60 = 865,
					// and a quarter is 216 by integer division. That gives 194 px columns, 21 px
					// horizontal spacing and 43 px vertical spacing.
					int width = getResources().getDisplayMetrics().widthPixels * 6 / 7
							- t * 2;
					float overall_percent = 0.9f;
					gridView.setColumnWidth((int) (width / 4 * overall_percent));
					gridView.setHorizontalSpacing((int) (width / 4 * (1 - overall_percent)));
					gridView.setVerticalSpacing((int) (width / 4
							* (1 - overall_percent) * 2));
					adapter.setItems(items, (int) (width / 4 * overall_percent));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MSG_ADD_RETURN: {
				try {
					JSONObject jo = new JSONObject((String) msg.obj);
					JSONObject data = jo.getJSONObject("data");
					int Status = data.getInt("Status");

					// Any reply that parses marks the user registered, saves Status, enables
					// auto_login and redraws the header from the saved values.
					sharedPreferencesUtil.saveBoolean("register", true);
					sharedPreferencesUtil.saveInt("Status", Status);
					sharedPreferencesUtil.saveBoolean("auto_login", true);
					updateRelative();
					// The toast needs an activity context, so it is skipped once the fragment is
					// detached.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			case MSG_ADD_USERINFO: {

				try {
					JSONObject jo = new JSONObject((String) msg.obj);
					JSONObject data = jo.getJSONObject("data");
					boolean IsExistUser = data.getBoolean("IsExistUser");
					// For an existing user, every server field is copied into preferences and the
					// header is redrawn; otherwise the account kept from onResult is registered
					// through registerUser.
					if (IsExistUser) {
						sharedPreferencesUtil.saveString("OpenID",
								data.getString("OpenID"));
						sharedPreferencesUtil.saveString("NickName",
								data.getString("NickName"));
						sharedPreferencesUtil.saveString("Gender",
								data.getString("Gender"));
						sharedPreferencesUtil.saveString("Avatar",
								data.getString("Avatar"));
						sharedPreferencesUtil.saveInt("UserID",
								UserID = data.getInt("UserID"));
						sharedPreferencesUtil.saveInt("Source",
								data.getInt("Source"));
						sharedPreferencesUtil.saveString("Birthday",
								data.getString("Birthday"));

						updateRelative();
						sharedPreferencesUtil.saveBoolean("register", true);
						sharedPreferencesUtil.saveBoolean("auto_login", true);

					} else {
						registerUser(account);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			}
		}
	};
	List<InterestVo> items;

	private void loading() {
		// While loadmore is false no request goes out, and the grid keeps its current items.
		if (loadmore) {
			JSONObject json = new JSONObject();
			try {
				json.put("PageSize", pageSize);
				json.put("PageIndex", page);
				json.put("IsFirst", false);
				json.put("UserID", serverDao.getUserId());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The reply comes back with what equal to 1012, the same number as the request id.
			serverDao.getData(1012, "", 0,
					json, handler, 1012);
		}
	}

	ScrollView scrollView;

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler = null;
	}

	@Override
	public void onResult(int code, Config mconfig) {
		// Only a non-null active account triggers the lookup, and the code argument is not read.
		// The account is stored so that a 1026 reply for an unknown user can register it.
		Account mData = mconfig.getActive();
		if (mData != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("OpenID", mData.getUserId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			account = mData;
			serverDao.getData(1026, "", 0,
					json, handler, MSG_ADD_USERINFO);
		}
	}
}
