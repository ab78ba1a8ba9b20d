/*
 * Shows a static detail page with a back button that closes it. It has no data to load, and it
 * reports page entry and exit to the same two analytics agents as the about screen.
 */
package com.talrinex.jiyouce;

import android.view.View;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
import com.umeng.analytics.MobclickAgent;

public class AboutDetailActivity extends BaseActivity {

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AboutDetailActivity");
        MobclickAgent.onResume(this);
        DCChannelAgent.onResume(this);
        // The page name here must match the one passed on exit in onPause.
        DCPage.onEntry("AboutDetailActivity");

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AboutDetailActivity");
        MobclickAgent.onPause(this);
        DCChannelAgent.onPause(this);
        DCPage.onExit("AboutDetailActivity");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_detail;
    }

    @Override
    protected void setupView() {
        findViewById(R.id.activity_about_detail_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });
    }

    /**
     * Left empty because the screen loads nothing; BaseActivity still calls it after setupView.
     */
    @Override
    protected void initializedData() {

    }
}
