/*
 * Shows the results of one search. The CONTENT extra, sent by SearchActivity, becomes the title
 * and the fragment argument. The ViewPager holds a single ClassifyListFragment that receives the
 * text as CLASSID, TYPE 3 and a shared image loader. `setupView` finds the pager, and
 * `initializedData` then builds the fragment and installs the adapter.
 */
package com.talrinex.jiyouce;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

//搜索ViewPage滑动页面
public class SearchListActivity extends BaseActivity {
    ImageLoaderUtil loader;
    ClassifyListFragment old_fragment;
    int classID;
    List<Fragment> fragmentList;
    ViewPager viewPager;
    String content;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        DCChannelAgent.onResume(this);
        DCPage.onEntry("SearchListActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        DCChannelAgent.onPause(this);
        DCPage.onExit("SearchListActivity");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_list;
    }

    @Override
    protected void setupView() {
        viewPager = (ViewPager) findViewById(R.id.activity_search_list_viewpager);
        findViewById(R.id.activity_search_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void initializedData() {
        fragmentList = new ArrayList<Fragment>();
        old_fragment = new ClassifyListFragment();

        // Callers must supply CONTENT. getStringExtra returns null for a missing extra, and the
        // contains call would then throw.
        content = getIntent().getStringExtra("CONTENT");
        // Only the title drops the "[tag]" marker. Example: "RPG[tag]" shows the title "RPG",
        // while the fragment still receives "RPG[tag]" in CLASSID.
        if(content.contains("[tag]")){
            ((TextView) findViewById(R.id.activity_search_list_title)).setText(content.replace("[tag]",""));
        }else{
            ((TextView) findViewById(R.id.activity_search_list_title)).setText(content);
        }

        Bundle bundle = new Bundle();
        bundle.putString("CLASSID", content);
        bundle.putInt("TYPE", 3);
        old_fragment.setArguments(bundle);

        // Built from the application context and given to the fragment before the adapter exists,
        // so the fragment holds it when the pager first creates its view.
        loader = new ImageLoaderUtil(getApplicationContext());
        old_fragment.setLoader(loader);

        fragmentList.add(old_fragment);

        // With one fragment in the list, the pager has exactly one page.
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragmentList));
    }

    /**
     * Serves pages straight from the list it was given. Its count is the list size, and it is 0
     * for a null list, so getItem is not asked for a page in that case.
     */
    class MyPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentList;
        private FragmentManager fm;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for an empty or null list. With a non-empty list, a position past the
            // end would throw from get.
            if (fragmentList != null && fragmentList.size() != 0) {
                return fragmentList.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }
    }

}
