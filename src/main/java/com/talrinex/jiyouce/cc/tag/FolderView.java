/*
 * A full-screen popup that shows up to nine games of one collection. Construction sends request
 * 1003 for page 1, size 9, of the given collectID, then inflates the title and grid. The handler
 * parses the reply's GameList into GuessGameVo items, gives them to the adapter and attaches the
 * adapter to the grid. A touch on the grid, a click on the background, the menu key, or the back
 * key while showing all close the popup, and setFolderViewEvent opens it as a drop-down from the
 * parent view.
 */
package com.talrinex.jiyouce.cc.tag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.adapter.FolderViewFragmentAdapter;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.vo.GuessGameVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * <br>
 * 功能描述: 点击文件夹后的绘制
 * <br>
 */
@SuppressLint("ResourceAsColor")
public class FolderView extends PopupWindow {
	/**
	 * The parent view this FolderView anchors to.
	 */
	private View mParent;
	private Context mContext;

	private TranslateAnimation taLeft;
	private TranslateAnimation taRight;
	private TranslateAnimation taTop;
	private TranslateAnimation taBlow;
	private GridView gridView;
	private List<GuessGameVo> gameVos;
	private FolderViewFragmentAdapter folderViewFragmentAdapter;
	 /**
	  * Read by initDate, so it must be set before initDate runs in the constructor.
	  */
	 private int collectID = 0;
	public FolderView(Context context) {
		super(context);
	}

	public FolderView(Context context, View parent, int collectID, String title) {
		// Only the parent view goes to PopupWindow; the context is kept separately for inflation
		// and the server call.
		super(parent);
		this.mParent = parent;
		this.mContext = context;
		this.collectID = collectID;
		// The request needs mContext and collectID, which are assigned just above.
		initDate();
		InitAnima();
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.cc_folder_view, null);
		TextView text = (TextView) view.findViewById(R.id.folder_title);
		text.setText(title);
		gridView = (GridView) view.findViewById(android.R.id.list);
		// The adapter holds a reference to this popup, and it is set on the grid only once the
		// reply arrives.
		folderViewFragmentAdapter = new FolderViewFragmentAdapter(mContext, this);
		gridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dismisses on the first touch of any kind; returning false still lets the grid
				// handle the event.
				dismiss();
				return false;
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		gridView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU)
						|| (keyCode == KeyEvent.KEYCODE_BACK && isShowing())) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		this.setAnimationStyle(R.style.Animations_FolderView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setContentView(view);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // Focus lets the popup receive key events, which the grid's key listener depends on.
        this.setFocusable(true);
	}

	/**
	 * Sends {"PageSize":9,"PageIndex":1,"CollectID":id}, and the reply arrives at handler with
	 * what 1.
	 */
	public void initDate(){
		gameVos = new ArrayList<GuessGameVo>();
		ServerDao serverDao = new ServerDao(mContext);
		JSONObject jo = new JSONObject();
		try {
			jo.put("PageSize", 9);
			jo.put("PageIndex", 1);
			jo.put("CollectID", collectID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		serverDao.getData(1003, "", 0,
				jo, handler, 1);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				JSONObject jo;
				try {
					jo = new JSONObject((String) msg.obj);
					JSONArray list = jo.getJSONObject("data").getJSONArray(
							"GameList");
					int length = list.length();
					// Cleared first so a repeated reply does not duplicate games. A reply missing
					// data or GameList throws before this line and changes nothing.
					gameVos.clear();
					for (int i = 0; i < length; i++) {
						gameVos.add(new GuessGameVo(list.getJSONObject(i)));
					}
					folderViewFragmentAdapter.addGuessGameData(gameVos);
					folderViewFragmentAdapter.notifyDataSetChanged();
					// Because the adapter is attached only here, after its data, the grid stays
					// empty until the first good reply.
					gridView.setAdapter(folderViewFragmentAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	private void InitAnima() {
		// Each animation slides one parent width or height into place over 1000 ms: taLeft from
		// the right, taRight from the left, taTop from below and taBlow from above.
		taLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		taRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		taTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		taBlow = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
	

		taLeft.setDuration(1000);
		taRight.setDuration(1000);
		taTop.setDuration(1000);
		taBlow.setDuration(1000);


	}

	public void setFolderViewEvent() {
		if (this != null && !this.isShowing()) {
			// Does nothing while the popup is already showing, so repeated calls do not show it
			// twice.
			this.showAsDropDown(mParent);
		}
	}

}
