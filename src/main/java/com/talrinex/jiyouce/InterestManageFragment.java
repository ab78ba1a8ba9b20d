/*
 * Loads interest entries from the server one page at a time (request 1012) and shows them in a
 * four-column grid. Tapping a cell toggles its focus flag. The commit button sends every focused
 * ID (request 1013); on success it stores IsFirstInterest as false and switches the main tab to 1.
 * The fields page, loadmore, requesting and items are shared between loading() and the handler,
 * and the handler tells replies apart by msg.what (1 list page, 2 commit, 404 failure). onCreate
 * must run before onCreateView, because serverDao is created there and onCreateView already sends
 * the first request.
 */
package com.talrinex.jiyouce;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.adapter.InterestManageAdapter;
import com.talrinex.jiyouce.cc.MainActivity;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.view.MyScrollView;
import com.talrinex.jiyouce.vo.InterestVo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestManageFragment extends Fragment {

    /**
     * Rebuilt on each commit click as the comma-joined IDs of focused items, for example "3,7".
     */
    String focus = ""; // 关注
    String unFocus = ""; // 取消关注

    /**
     * One-based index of the next page to ask for; loading() raises it when sending and a 404
     * lowers it again.
     */
    int page = 1;
    int pageSize = 30;
    /**
     * Turns false once a reply holds fewer than pageSize entries, which ends paging.
     */
    boolean loadmore = true;
    /** Set while a list page is on its way, so reaching the bottom again sends no second one. */
    boolean requesting = false;

    GridView gridView;

    MyScrollView scrollView;

    boolean enableRefresh;

    InterestManageAdapter adapter;

    ViewGroup parentView;

    List<InterestVo> items;

    /**
     * Keyed by the ID as a string; an item tapped while absent is added and one tapped while
     * present is removed, so it holds the items whose flag differs from how they loaded.
     */
    HashMap<String, InterestVo> map; // 临时存放关注游戏

    RelativeLayout footer;
    TextView commit;
    TextView noChoose;

    protected SharedPreferences sharedPrefs;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("InterestManageFragment");
        DCPage.onEntry("InterestManageFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("InterestManageFragment");
        DCPage.onExit("InterestManageFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreateView calls loading(), which reads serverDao.
        serverDao = new ServerDao(getActivity());
        sharedPrefs = getActivity().getSharedPreferences("SHARE_PREFERENCES", 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_interest_manage, container, false);

        gridView = (GridView) v.findViewById(R.id.activity_interest_manage_gridview);
        commit = (TextView) v.findViewById(R.id.activity_interest_manage_choose);
        noChoose = (TextView) v.findViewById(R.id.activity_interest_manage_nonechoose);
        scrollView = (MyScrollView) v.findViewById(R.id.activity_interest_manage_scrollView);
        footer = (RelativeLayout) v.findViewById(R.id.activity_interest_manage_gridview_footer);

        items = new ArrayList<InterestVo>();
        map = new HashMap<String, InterestVo>();
        adapter = new InterestManageAdapter(getActivity());
        gridView.setAdapter(adapter);

        commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cleared first so IDs from an earlier click are not appended twice.
                focus = "";

                for (InterestVo vo : items) {
                    if (vo.isFocus()) {
                        focus = focus + vo.getIntereID() + ",";
                    }
                }

                // Drops the trailing comma: "3,7," becomes "3,7"; with nothing focused the string
                // stays empty.
                if (focus.length() != 0) {
                    focus = focus.substring(0, focus.length() - 1);
                }

                JSONObject data = new JSONObject();

                try {
                    // Wraps the ID list as JSON array text, "[3,7]"; an empty selection sends an
                    // empty array.
                    JSONArray array = new JSONArray("[" + focus + "]");
                    data.put("FocusIntereIDs", array);
                    data.put("UserID", serverDao.getUserId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The reply comes back to handler with what 2.
                serverDao.getData(1013, "", 0, data, handler, 2);

                // MobAgent
                String onoff = "";
                String intere = "";

                for (InterestVo vo : items) {
                    if (vo.isFocus()) {
                        onoff = onoff + vo.getIntereID() + ",";
                        intere = intere + vo.getIntere() + ",";
                    }
                }

                // Both strings are trimmed at their last comma; with nothing focused both stay
                // empty and no substring is taken.
                if (onoff.lastIndexOf(",") > 0) {
                    onoff = onoff.substring(0, onoff.lastIndexOf(","));
                    intere = intere.substring(0, intere.lastIndexOf(","));
                }

                // This local map shadows the field map and only carries the analytics event
                // parameters.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("interestID", onoff);
                map.put("interestName", intere);
                MobclickAgent.onEvent(getActivity(), "interestSelected", map);

            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The loop below scans items, so it sees this toggle only if the adapter returns
                // the same objects it was given.
                InterestVo item = (InterestVo) adapter.getItem(position);
                item.setFocus(!item.isFocus());
                adapter.roteItem(position);

                if (map.get(item.getIntereID() + "") == null) {
                    map.put(item.getIntereID() + "", item);
                } else {
                    map.remove(item.getIntereID() + "");
                }

                // The commit button shows while at least one item is focused; otherwise the
                // no-choice hint shows.
                boolean bool = false;

                for (InterestVo vo : items) {
                    if (vo.isFocus()) {
                        bool = true;
                        break;
                    }
                }

                if (bool) {
                    noChoose.setVisibility(View.GONE);
                    commit.setVisibility(View.VISIBLE);
                } else {
                    noChoose.setVisibility(View.VISIBLE);
                    commit.setVisibility(View.GONE);
                }

            }
        });

        // Below API 9 the bottom is detected on finger release; scrollY 800 plus height 600
        // reaches content 1500 minus a 100 footer (1400), so the next page loads.
        if (Build.VERSION.SDK_INT < 9) {
            scrollView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        int scrollY = scrollView.getScrollY();
                        int height = scrollView.getHeight();
                        int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight() - footer.getHeight();

                        if (scrollY + height >= scrollViewMeasuredHeight) {
                            loading();
                        }
                    }
                    // Returning false leaves the touch to the scroll view, so scrolling still
                    // works.
                    return false;
                }
            });
        } else {
            // From API 9 onward MyScrollView reports reaching the bottom itself.
            scrollView.setOnScrollToBottomLintener(new MyScrollView.OnScrollToBottomListener() {

                @Override
                public void onScrollBottomListener(boolean isBottom) {
                    if (isBottom) {
                        loading();
                    }
                }
            });
        }

        // The loading overlay goes on the scroll view's parent and covers it until the first page
        // arrives.
        parentView = (ViewGroup) scrollView.getParent();

        initLoadingView();
        parentView.addView(loadingView);

        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.findViewById(R.id.loading_view_loading).getBackground();
        animationDrawable.start();

        // Requests the first page.
        loading();

        return v;
    }


    /**
     * Acts only when hosted by MainActivity, and only if the requested tab is not already the
     * static StatuTab.
     */
    private void switchFragment(int position) {
        if (getActivity() instanceof MainActivity) {
            MainActivity mainAct = (MainActivity) getActivity();
            if (MainActivity.StatuTab != position) {
                mainAct.initFragment(position, false);
            }
        }
    };

    /**
     * Sends one list page request with PageSize, PageIndex, IsFirst false and UserID; the reply
     * arrives with what 1.
     */
    private void loading() {

        // Stops paging once a short page has been seen, and waits while a page is pending.
        if (!loadmore || requesting) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("PageSize", pageSize);
            data.put("PageIndex", page);
            data.put("IsFirst", false);
            data.put("UserID", serverDao.getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        serverDao.getData(1012, "", 0, data, handler, 1);
        requesting = true;
        // The page number advances when the request is sent, not when it answers, so the next
        // call asks for the following page.
        page++;
    }

    /**
     * Replies from serverDao arrive here: what 1 is a list page, 2 is the commit result and 404 is
     * a failure.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Cleared before parsing, so a malformed reply still lets the next scroll ask
                    // again.
                    requesting = false;
                    try {
                        JSONObject obj = new JSONObject((String) msg.obj);
                        JSONObject data = obj.getJSONObject("data");

                        JSONArray array = data.getJSONArray("IntereList");
                        int length = array.length();

                        // A short page is taken as the last one: 30 of 30 keeps the footer and
                        // paging on, while 12 hides the footer and stops paging.
                        if (length < pageSize) {
                            footer.setVisibility(View.INVISIBLE);
                            loadmore = false;
                        } else {
                            footer.setVisibility(View.VISIBLE);
                            loadmore = true;
                        }

                        List<InterestVo> item = new ArrayList<InterestVo>();

                        for (int i = 0; i < length; i++) {
                            item.add(new InterestVo(array.getJSONObject(i)));
                        }

                        // Pages are appended, so the adapter always receives the full list
                        // gathered so far.
                        items.addAll(item);

                        // Sizes use integer division of the width: for width 400, width/4 is 100,
                        // which gives column 90, horizontal spacing 10 and vertical spacing 20.
                        int width = gridView.getWidth();
                        float scales = 0.9f;
                        gridView.setColumnWidth((int) ((width / 4) * scales));
                        gridView.setHorizontalSpacing((int) ((width / 4) * (1 - scales)));
                        gridView.setVerticalSpacing((int) ((width / 4) * ((1 - scales) * 2)));

                        adapter.setItems(items, (int) ((width / 4) * scales));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The button state is recomputed, since new entries can arrive already
                    // focused.
                    boolean bool = false;

                    for (InterestVo vo : items) {
                        if (vo.isFocus()) {
                            bool = true;
                            break;
                        }
                    }

                    if (bool) {
                        noChoose.setVisibility(View.GONE);
                        commit.setVisibility(View.VISIBLE);
                    } else {
                        noChoose.setVisibility(View.VISIBLE);
                        commit.setVisibility(View.GONE);
                    }

                    // The overlay is removed after the first reply and is not shown for later
                    // pages.
                    if (loadingView != null) {
                        parentView.removeView(loadingView);
                        loadingView = null;
                    }
                    break;
                case 2:
                    try {
                        JSONObject obj = new JSONObject((String) msg.obj);
                        JSONObject data = obj.getJSONObject("data");
                        int status = data.getInt("Status");

                        // Status 0 means success; any other status shows the server's Msg, but
                        // only while the fragment is attached.
                        if (status == 0) {
                            sharedPrefs.edit().putBoolean("IsFirstInterest", false).commit();
                            switchFragment(1);
                        } else {
                            String msge = data.getString("Msg");
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), msge, Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 404:
                    // A failed list page gives its index back, so the next request asks for it again.
                    if (requesting) {
                        requesting = false;
                        page--;
                    }
                    // The retry panel exists only while the overlay is still up, that is, before
                    // the first page has loaded.
                    if (loadingView != null) {
                        final RelativeLayout loading = (RelativeLayout) loadingView.findViewById(R.id.loading_view_loading);
                        final RelativeLayout fail = (RelativeLayout) loadingView.findViewById(R.id.loading_view_fail);

                        loading.setVisibility(View.GONE);
                        fail.setVisibility(View.VISIBLE);

                        fail.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A retry restarts from the first page and swaps the failure panel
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
        loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_view, null);
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Null once the overlay has been removed; the handler checks this before touching it.
     */
    View loadingView;
    ServerDao serverDao;
}
