/*
 * A screen showing the games of one category. The title and category id come from the launching
 * intent. ClassifyListFragment is added in category mode and does the loading; the activity only
 * supplies the header, the back button and the analytics page hooks.
 */
package com.talrinex.jiyouce;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.umeng.analytics.MobclickAgent;

//分类下的游戏列表
public class ClassifyListActivity extends BaseActivity {

    /**
     * Each resume hook here is paired with the matching pause hook in onPause under the same page
     * name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        DCChannelAgent.onResume(this);
        DCPage.onEntry("ClassifyListActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        DCChannelAgent.onPause(this);
        DCPage.onExit("ClassifyListActivity");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_classify_list;
    }

    @Override
    protected void setupView() {
        findViewById(R.id.activity_classify_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initializedData() {
        ((TextView) findViewById(R.id.activity_classify_list_title)).setText(getIntent().getStringExtra("TITLE"));
        // TYPE 1 makes the fragment use the category request, since only TYPE_SEARCH (3) selects
        // search.
        ClassifyListFragment fragment = new ClassifyListFragment();
        Bundle bundle = new Bundle();
        // The intent's int id is passed on as a string, because the fragment reads CLASSID as a
        // string and parses it back. A missing extra gives "0".
        bundle.putString("CLASSID", "" + getIntent().getIntExtra("CLASSIFYID", 0));
        bundle.putInt("TYPE", 1);
        fragment.setArguments(bundle);
        // The loader is built here and set before the fragment's onCreate runs, so the fragment
        // does not create its own.
        fragment.setLoader(new ImageLoaderUtil(getApplicationContext()));
        getSupportFragmentManager().beginTransaction().add(R.id.activity_classify_list_content, fragment).commit();
    }
}
