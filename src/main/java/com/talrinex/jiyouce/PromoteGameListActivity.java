/*
 * Fetches one list of promoted games (request 1033) and shows it in a ListView, under a loading
 * overlay with a retry panel. A download manager cursor carries a content observer, and a
 * broadcast receiver listens for install completion; both only redraw the list. The cursor is
 * opened in onCreate, closed in onPause and queried again in onResume if closed, and the receiver
 * follows the same pause and resume cycle. Finishing plays a slide-down exit animation.
 */
package com.talrinex.jiyouce;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.adapter.PromoteGameListAdapter;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.vo.PromoteGameListVo;
import com.mozillaonline.providers.downloads.DownloadManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoteGameListActivity extends Activity {

    int page = 1;
    int pageSize = 30;
    private int visibleItemCount;
    private int visibleLastIndex = 0;// 最后一个visibleItem的index
    boolean loadmore = true;
    private DownloadManager mDownloadManager;
    /**
     * Built during construction, so its Handler delivers onChange on the thread that created the
     * activity.
     */
    private MyContentObserver mContentObserver = new MyContentObserver();
    private Cursor mCursor;
    ViewGroup parentView;
    ImageLoaderUtil loader;
    List<PromoteGameListVo> items;
    int type;
    String id;
    int listType;
    protected SharedPreferences sharedPrefs;
    ServerDao serverDao;
    View loadingView;
    ListView listView;
    PromoteGameListAdapter listAdapter;


    Context context;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ClassifyListFragment");
        // Redraws rows on return, because download or install state may have changed while paused.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        // The cursor closed at the last pause is queried again, so download changes redraw the list.
        if (mCursor != null && mCursor.isClosed()) {
            mCursor = mDownloadManager.query(new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true));
            mCursor.registerContentObserver(mContentObserver);
        }
        // Registration failures are swallowed by the empty catch.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.talrinex.jiyouce.ROOT_INSTALL_COMPLETE");
            context.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
        }
        DCChannelAgent.onResume(PromoteGameListActivity.this);
        DCPage.onEntry("PromoteGameListActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ClassifyListFragment");
        try {
            // The cursor, observer and receiver are released together, and only when a cursor
            // exists.
            if (mCursor != null) {
                mCursor.close();
                context.getContentResolver().unregisterContentObserver(mContentObserver);
                context.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
        }
        DCChannelAgent.onPause(this);
        DCPage.onExit("PromoteGameListActivity");
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition with a slide toward the bottom.
        overridePendingTransition(R.anim.translate_null, R.anim.translate_from_center_to_bottom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        serverDao = new ServerDao(context);
        sharedPrefs = context.getSharedPreferences("SHARE_PREFERENCES", 0);

        // Queries only downloads marked visible in the downloads UI, with access to all downloads
        // enabled.
        mDownloadManager = new DownloadManager(context.getContentResolver(), context.getPackageName());
        mDownloadManager.setAccessAllDownloads(true);
        DownloadManager.Query baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);

        // The cursor is registered before the layout is set, so download changes trigger redraws
        // from the start.
        mCursor = mDownloadManager.query(baseQuery);
        mCursor.registerContentObserver(mContentObserver);

        setContentView(R.layout.activity_promote_gamelist);

        // A plain method here, called once after the content view is set.
        onCreateView();
    }

    public void onCreateView() {
        listView = (ListView) findViewById(R.id.fragment_classify_list_listview);
        items = new ArrayList<>();
        listAdapter = new PromoteGameListAdapter(context);
        listView.setAdapter(listAdapter);

        // The request goes out before the overlay is added below.
        loading();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }


        });

        // The overlay is attached to the list's parent so it covers the list until the reply
        // comes.
        parentView = (ViewGroup) listView.getParent();

        initLoadingView();
        parentView.addView(loadingView);

        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.findViewById(R.id.loading_view_loading).getBackground();
        animationDrawable.start();
        // button1 closes the screen with the exit animation.
        this.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void setLoader(ImageLoaderUtil loader) {
        this.loader = loader;
    }

    /**
     * Redraws the list when an install-complete broadcast arrives, but only while a cursor exists.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals("com.talrinex.jiyouce.ROOT_INSTALL_COMPLETE")) {

                if (mCursor != null) {
                    listAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * Redraws the list whenever the download cursor's data changes.
     */
    private class MyContentObserver extends ContentObserver {

        public MyContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            try {
                if (mCursor != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }

    }

    BroadcastReceiver receiver = new MyBroadcastReciver();

    /**
     * Always asks for page 1 with 20 entries as user 0; the reply comes to mHandler with what 1.
     */
    private void loading() {
        JSONObject data = new JSONObject();
        try {
            data.put("UserID", 0);// Int 用户ID
            data.put("PageIndex", 1);// Int 页数
            data.put("PageSize", 20);// Int 每页数目
        } catch (Exception e) {
            e.printStackTrace();
        }
        serverDao.getData(1033, "", 0, data, mHandler, 1);
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject obj = new JSONObject((String) msg.obj);
                        JSONObject data = obj.getJSONObject("data");
                        JSONArray array = data.getJSONArray("GameList");
                        int length = array.length();

                        List<PromoteGameListVo> item = new ArrayList<PromoteGameListVo>();

                        for (int i = 0; i < length; i++) {
                            item.add(new PromoteGameListVo(array.getJSONObject(i)));
                        }
                        // Each reply replaces the list rather than appending to it.
                        items.clear();
                        items.addAll(item);
                        listAdapter.setItems(items);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (loadingView != null) {
                        parentView.removeView(loadingView);
                        loadingView = null;
                    }

                    break;
                case 404:
                    // The retry panel appears only while the overlay is still attached.
                    if (loadingView != null) {
                        final RelativeLayout loading = (RelativeLayout) loadingView.findViewById(R.id.loading_view_loading);
                        final RelativeLayout fail = (RelativeLayout) loadingView.findViewById(R.id.loading_view_fail);
                        loading.setVisibility(View.GONE);
                        fail.setVisibility(View.VISIBLE);
                        fail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A retry sends the same request again and swaps the failure panel
                                // back to the spinner.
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


    /**
     * Inflated without a parent, so fill-parent layout params are set explicitly.
     */
    protected void initLoadingView() {
        loadingView = LayoutInflater.from(context).inflate(R.layout.loading_view, null);
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

}
