/*
 * Shows a grid of categories loaded page by page from server request 1016, 60 entries per page,
 * and opens ClassifyListActivity with the chosen category's id and name. A loading overlay covers
 * the grid until the first reply and is then removed. Reaching the bottom of the scroll view
 * requests the next page while loadmore is true. Each reply appends its non-top-level entries to
 * items and pushes the whole list to the adapter. A failed reply rolls page back, so the same page
 * is asked for again.
 */
package com.talrinex.jiyouce;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.adapter.ClassifyItemAdapter;
import com.talrinex.jiyouce.view.MyScrollView;
import com.talrinex.jiyouce.vo.ClassifyVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassifyActivity extends BaseActivity {

    GridView gridView;
    ClassifyItemAdapter adapter;
    List<ClassifyVo> items;
    Context context;
    MyScrollView scrollView;
    RelativeLayout footer;
    boolean loadmore = true;
    int pageSize = 60;
    int page = 1;
    ViewGroup parentView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_classify;
    }

    @Override
    protected void setupView() {
        gridView = (GridView) findViewById(R.id.activity_classify_gridview);
        scrollView = (MyScrollView) findViewById(R.id.activity_classify_scrollView);
        footer = (RelativeLayout) findViewById(R.id.activity_classify_footer);

        initLoadingView();

        // The loading view is added as a sibling of the grid in the same parent, and the handler
        // removes it from there after the first reply.
        parentView = (ViewGroup) gridView.getParent();
        initLoadingView();
        parentView.addView(loadingView);

        // The spinner animates through the frame animation on the loading image's background,
        // which is started here.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView
                .findViewById(R.id.loading_view_loading).getBackground();
        animationDrawable.start();

        findViewById(R.id.activity_classify_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /*
     * @see com.talrinex.jiyouce.BaseActivity#initializedData()
     */
    @Override
    protected void initializedData() {
        // Kept so the item click listener can build its intent.
        context = this;
        items = new ArrayList<ClassifyVo>();
        adapter = new ClassifyItemAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                ClassifyVo item = (ClassifyVo) adapter.getItem(position);
                Intent intent = new Intent(context, ClassifyListActivity.class);
                // ClassifyListActivity receives the category as the CLASSIFYID and TITLE extras.
                intent.putExtra("CLASSIFYID", item.getId());
                intent.putExtra("TITLE", item.getName());
                startActivity(intent);
            }
        });

        // Requests the first page before any scroll listener can ask for more.
        loading();

        // On API levels below 9, the bottom is detected by hand when a touch ends; newer levels
        // use the scroll view's own bottom callback.
        if (Build.VERSION.SDK_INT < 9) {
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        int scrollY = scrollView.getScrollY();
                        int height = scrollView.getHeight();
                        int scrollViewMeasuredHeight = scrollView
                                .getChildAt(0).getMeasuredHeight()
                                - footer.getHeight();
                        // The footer's height is taken off the content height, so a load starts
                        // once the footer comes into view. For example, content 2000 and footer
                        // 100 give 1900; scrollY 1100 plus height 800 reaches 1900 and loads.
                        if (scrollY + height >= scrollViewMeasuredHeight) {
                            loading();
                        }
                    }
                    // Returning false lets the scroll view go on handling the touch itself.
                    return false;
                }
            });
        } else {
            scrollView
                    .setOnScrollToBottomLintener(new MyScrollView.OnScrollToBottomListener() {
                        @Override
                        public void onScrollBottomListener(boolean isBottom) {
                            if (isBottom) {
                                loading();
                            }
                        }
                    });
        }
    }

    private void loading() {
        // After a short page sets loadmore to false, further scroll triggers send nothing.
        if (loadmore) {
            JSONObject data = new JSONObject();
            try {
                data.put("PageSize", pageSize);
                data.put("PageIndex", page);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The reply comes back to handler; what 1 carries the page JSON and what 404 marks a
            // failure.
            serverDao.getData(1016, "", 0, data, handler, 1);
            // page moves on after each request. For example, the first call sends PageIndex 1 and
            // leaves page at 2; a 404 then puts it back to 1.
            page++;
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The failed page index is given back so the next request asks for it again. The fail
            // panel only shows while the loading view is still present, i.e. before the first
            // successful reply. Tapping the fail panel re-requests and brings the spinner back.
            case 404:
                page--;
                if (loadingView != null) {
                    final RelativeLayout loading = (RelativeLayout) loadingView
                            .findViewById(R.id.loading_view_loading);
                    final RelativeLayout fail = (RelativeLayout) loadingView
                            .findViewById(R.id.loading_view_fail);
                    loading.setVisibility(View.GONE);
                    fail.setVisibility(View.VISIBLE);

                    fail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loading();
                            loading.setVisibility(View.VISIBLE);
                            fail.setVisibility(View.GONE);
                        }
                    });
                }
                break;
            case 1:
                try {
                    // The reply is a JSON string whose categories sit under data.ClassList.
                    JSONObject data = new JSONObject((String) msg.obj);
                    data = data.getJSONObject("data");
                    JSONArray array = data.getJSONArray("ClassList");
                    List<ClassifyVo> list = new ArrayList<ClassifyVo>();
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject aobj = array.getJSONObject(i);
                        ClassifyVo item = new ClassifyVo(aobj);
                        // Entries whose ParentID is "0" are left out of the grid.
                        if (!item.getParentID().equals("0")) {
                            list.add(item);
                        }
                    }

                    // len counts every entry returned, including the skipped ones. A full page of
                    // 60 keeps paging on with the footer shown; 45 hides the footer and stops
                    // paging.
                    if (len < pageSize) {
                        footer.setVisibility(View.INVISIBLE);
                        loadmore = false;
                    } else {
                        footer.setVisibility(View.VISIBLE);
                        loadmore = true;
                    }

                    // items keeps every page loaded so far, and the whole list is given to the
                    // adapter each time.
                    items.addAll(list);
                    adapter.setItems(items);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This sits outside the try, so the overlay is removed after the first successful
                // reply even if its JSON could not be parsed.
                if (loadingView != null) {
                    parentView.removeView(loadingView);
                    loadingView = null;
                }
                break;
            }
        };
    };

}
