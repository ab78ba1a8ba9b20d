/*
 * Runs the game search screen. On start it asks the server for 15 hot search entries and draws
 * them in the SearchHotView grid. Each edit of the input box that leaves it non-empty sends a
 * suggestion request, and `handler` loads the returned games into the dropdown list. Pressing
 * Enter or tapping the search icon opens SearchListActivity with the typed text. Picking a
 * suggestion or a hot game opens GameDetailActivity instead. `handler` shares `hotItems` and
 * `searchItems` with the grid and the adapter, and the listeners and the handler switch between
 * the grid's ScrollView and the list. `initializedData` relies on the `context` and adapter that
 * `setupView` creates.
 */
package com.talrinex.jiyouce;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.adapter.SearchListAdapter;
import com.talrinex.jiyouce.cons.Constants;
import com.talrinex.jiyouce.view.SearchHotView;
import com.talrinex.jiyouce.vo.GameListVo;
import com.talrinex.jiyouce.vo.HotItemVo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索主页面
 */
public class SearchActivity extends BaseActivity {
    // 搜索按钮
    ImageView tx_search;
    // 输入框
    EditText ed_search;
    // searListView
    ListView list_search;
    // hotSearchView
    SearchHotView search_gridView;
    /**
     * Suggested games: cleared and refilled by handler case 2, then handed to `searchAdapter`.
     */
    List<GameListVo> searchItems;
    /**
     * Hot search entries: cleared and refilled by handler case 1, then handed to
     * `search_gridView`.
     */
    List<HotItemVo> hotItems;
    SearchListAdapter searchAdapter;

    String[] key_words;
    LinearLayout mainly;
    /**
     * Set to this activity in setupView; the anonymous listeners below use it to build intents,
     * animations and analytics events.
     */
    Context context;
    ScrollView gridViewLy;

    @Override
    public void onResume() {
        super.onResume();
        // The page name given to onPageStart must match the one given to onPageEnd in onPause so
        // the analytics library can pair the two calls.
        MobclickAgent.onPageStart("SearchFragment"); // 统计页面
        DCChannelAgent.onResume(this);
        DCPage.onEntry("SearchActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchFragment");
        DCChannelAgent.onPause(this);
        DCPage.onExit("SearchActivity");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void setupView() {
        // Must be set before initializedData runs, because the adapter below and every listener
        // registered there read it.
        context = this;
        searchItems = new ArrayList<GameListVo>();
        hotItems = new ArrayList<HotItemVo>();
        // Created here so initializedData can attach it to `list_search`; that call would get null
        // if the two methods ran in the other order.
        searchAdapter = new SearchListAdapter(context);
        findViewById(R.id.activity_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initializedData() {
        ed_search = (EditText) findViewById(R.id.activity_search_ed_search);
        tx_search = (ImageView) findViewById(R.id.activity_search_tx_search);
        list_search = (ListView) findViewById(R.id.activity_search_list_search);
        search_gridView = (SearchHotView) findViewById(R.id.activity_search_list_keywordsview);
        mainly = (LinearLayout) findViewById(R.id.activity_search_mainly);
        gridViewLy = (ScrollView) findViewById(R.id.activity_search_list_ly1);
        list_search.setAdapter(searchAdapter);
        // 搜索热词
        JSONObject data = new JSONObject();
        // Asks for page 1 with 15 entries; the reply is parsed by handler case 1, which matches
        // the trailing 1 passed to getData.
        try {
            data.put("PageSize", 15);
            data.put("PageIndex", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        serverDao.getData(1035, "", 0, data, handler,
                1);

        // Gives the box focus as the screen opens, so typing goes straight into it.
        ed_search.setFocusable(true);
        ed_search.setFocusableInTouchMode(true);
        ed_search.requestFocus();
        ed_search.requestFocusFromTouch();
        ed_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Shows the suggestion list only when the box gains focus and already holds text;
                // losing focus, or gaining it while empty, brings back the hot grid. Example:
                // touching the background moves focus to `mainly`, which sends hasFocus false here
                // and shows the grid again.
                if (hasFocus && ed_search.getText().toString().length() != 0) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.translate_from_top_to_center);
                    list_search.setVisibility(View.VISIBLE);
                    list_search.setAnimation(animation);
                    gridViewLy.setVisibility(View.GONE);
                } else {
                    gridViewLy.setVisibility(View.VISIBLE);
                    list_search.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.translate_from_top_to_center);
                    gridViewLy.setAnimation(animation);
                }
            }
        });
        // 输入框文字变化实时监听，重点
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. Once the box is emptied, nothing is sent and the visible
                // views stay as they are, so the list keeps showing until focus changes.
                if (ed_search.getText().toString().length() != 0) {
                    list_search.setVisibility(View.VISIBLE);
                    gridViewLy.setVisibility(View.GONE);
                    // Each keystroke sends a fresh request: page 1 with 10 items, the current
                    // keyword, IsClick false, and the device IMSI, MAC and user id.
                    JSONObject data = new JSONObject();
                    try {
                        data.put("Keyword", ed_search.getText().toString());
                        data.put("PageSize", 10);
                        data.put("PageIndex", 1);
                        data.put("IsClick", false);
                        data.put("Imsi", Constants.getIMSI(context));
                        data.put("Mac", Constants.getMac(context));
                        data.put("UserID", serverDao.getUserId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The reply is parsed by handler case 2, which refills the list adapter.
                    serverDao.getData(1018, "", 0, data,
                            handler, 2, false);
                }
            }
        });

        // Sets the soft keyboard's action key to show Search. The key listener below still reacts
        // only to KEYCODE_ENTER.
        ed_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH); // 软键盘的回车按钮为搜索
        ed_search.setOnKeyListener(new View.OnKeyListener() { // 点击软键盘上的回车（实际的搜索）时，做出响应
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Reacts to ACTION_DOWN only, so one press opens the result screen once rather
                // than again on key up. The event is consumed only when a search actually starts;
                // with an empty box, false lets Enter pass on.
                if ((KeyEvent.KEYCODE_ENTER == keyCode) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (ed_search.getText().toString().length() != 0) {
                        Intent intent = new Intent(context, SearchListActivity.class);
                        intent.putExtra("CONTENT", ed_search.getText().toString());
                        startActivity(intent);
                        overridePendingTransition(R.anim.translate_from_right_to_center, R.anim.translate_null);
                        // 自定义参数
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("searchText", ed_search.getText().toString());
                        MobclickAgent.onEvent(context, "searchText", map);
                        flag = true;
                    }
                }
                return flag;
            }
        });

        list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current items, which handler case 2 last set,
                // and the chosen game's id becomes GAMEID for the detail screen.
                GameListVo gameItem = (GameListVo) searchAdapter.getItem(position);
                Intent iDtl = new Intent(context, GameDetailActivity.class);
                iDtl.putExtra("GAMEID", gameItem.getGameId());
                startActivity(iDtl);
                overridePendingTransition(R.anim.translate_from_right_to_center, R.anim.translate_null);
                // 自定义参数
                HashMap<String, String> map = new HashMap<String, String>();
                // Records the typed text, not the chosen game's name.
                map.put("searchText", ed_search.getText().toString());
                MobclickAgent.onEvent(context, "searchText", map);
            }
        });

        // A touch anywhere on the main layout pulls focus out of the box, which shows the hot grid
        // through the focus listener, and hides the soft keyboard. Returning false lets the touch
        // keep going to child views.
        mainly.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mainly.setFocusable(true);
                mainly.setFocusableInTouchMode(true);
                mainly.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);
                return false;
            }
        });

        // Does the same as Enter on the keyboard, and does nothing while the box is empty.
        tx_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ed_search.getText().toString().length() != 0) {
                    Intent intent = new Intent(context, SearchListActivity.class);
                    intent.putExtra("CONTENT", ed_search.getText().toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.translate_from_right_to_center, R.anim.translate_null);
                    // 自定义参数
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("searchText", ed_search.getText().toString());
                    MobclickAgent.onEvent(context, "searchText", map);
                }

            }
        });

        // The clicked view's tag is read as a HotItemVo, and a null tag does nothing. "query"
        // searches its key string, "game" opens the detail page for its key id, and "tag" searches
        // its key string with "[tag]" appended. Example: tag "RPG" sends CONTENT "RPG[tag]", and
        // SearchListActivity strips the marker for its title. Any other type is ignored.
        search_gridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotItemVo item = (HotItemVo) v.getTag();
                if (item != null) {
                    String type = item.getType();
                    if (type.equals("query")) {
                        Intent intent = new Intent(context, SearchListActivity.class);
                        intent.putExtra("CONTENT", item.getKeyStr());
                        startActivity(intent);
                        overridePendingTransition(R.anim.translate_from_right_to_center, R.anim.translate_null);
                    } else if (type.equals("game")) {
                        Intent intent = new Intent(context, GameDetailActivity.class);
                        intent.putExtra("GAMEID", item.getKeyId());
                        startActivity(intent);
                        overridePendingTransition(R.anim.translate_from_right_to_center, R.anim.translate_null);
                    } else if (type.equals("tag")) {
                        Intent intent = new Intent(context, SearchListActivity.class);
                        intent.putExtra("CONTENT", item.getKeyStr() + "[tag]");
                        startActivity(intent);
                        overridePendingTransition(R.anim.translate_from_right_to_center, R.anim.translate_null);
                    }
                }

            }
        });
    }

    /**
     * Created without a Looper while the activity is constructed, so it runs on the main thread
     * and may touch the views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 推荐关键字
                    try {
                        // The reply is parsed into a local list first, so an exception partway
                        // through the array leaves the old hotItems untouched. The grid is still
                        // refreshed and shown below, whether or not parsing succeeded.
                        JSONObject jsonobj = new JSONObject((String) msg.obj);
                        List<HotItemVo> list = new ArrayList<HotItemVo>();
                        JSONArray array = jsonobj.getJSONObject("data").getJSONArray("SearchList");
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject aobj = array.getJSONObject(i);
                            HotItemVo item = new HotItemVo(aobj);
                            list.add(item);
                        }
                        hotItems.clear();
                        hotItems.addAll(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    search_gridView.setItems(hotItems);
                    search_gridView.init();
                    search_gridView.startAnima();

                    // After the hot entries load, the grid is shown and the suggestion list
                    // hidden, even if the box already holds text.
                    gridViewLy.setVisibility(View.VISIBLE);
                    list_search.setVisibility(View.GONE);
                    break;
                case 2:// 游戏联想搜索
                    try {
                        // Expects data.GameList as an array of game objects. Any parse failure
                        // clears searchItems, so the dropdown empties instead of keeping stale
                        // suggestions.
                        JSONObject jsonobj = new JSONObject((String) msg.obj);
                        List<GameListVo> list = new ArrayList<GameListVo>();
                        JSONArray array = jsonobj.getJSONObject("data").getJSONArray("GameList");
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject aobj = array.getJSONObject(i);
                            GameListVo item = new GameListVo(aobj);
                            list.add(item);
                        }
                        searchItems.clear();
                        searchItems.addAll(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        searchItems.clear();
                    }
                    searchAdapter.setItems(searchItems);
                    break;
                default:
                    break;
            }
        }
    };


}
