/*
 * Shows the about screen: the installed version name, links to the detail page, the user agreement
 * and two fixed web pages, plus an update check. BaseActivity calls setupView to wire the views
 * and then initializedData. initializedData registers a listener with the Umeng update agent and
 * starts a check; the result sets the version hint text and the isUpdate flag that the
 * check-update row reads. Each resume and pause reports page start and end to two analytics
 * agents. A rightward swipe on the main layout closes the screen.
 */
package com.talrinex.jiyouce;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutActivity extends BaseActivity implements
        View.OnTouchListener {
    /**
     * Set only by the update listener; while it is false, tapping the check-update row does
     * nothing.
     */
    boolean isUpdate = false;
    String s_content;
    String downloadUrl;
    String versionName;
    int versionCode;
    TextView versionHint;

    @Override
    public void onResume() {
        super.onResume();
        // The page name passed here must match the one in onPause so each analytics agent can pair
        // the start and end of the visit.
        MobclickAgent.onPageStart("AboutActivity");
        MobclickAgent.onResume(this);
        DCChannelAgent.onResume(this);
        DCPage.onEntry("AboutActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AboutActivity");
        MobclickAgent.onPause(this);
        DCChannelAgent.onPause(this);
        DCPage.onExit("AboutActivity");
    }

    @Override
    public void onDestroy() {
        // Drops the listener registered in initializedData, so the static update agent stops
        // holding this activity and a late reply cannot write to its views.
        UmengUpdateAgent.setUpdateListener(null);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void setupView() {
        versionHint = (TextView) findViewById(R.id.activity_about_checkupdate_version);

        // Closing goes through BaseActivity.finish, so the screen slides out to the right.
        findViewById(R.id.activity_about_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // Touches anywhere on the main layout go to onTouch, which closes the screen on a swipe.
        findViewById(R.id.activity_about_mainly).setOnTouchListener(this);

        findViewById(R.id.activity_about_checkupdate_ly).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Turns the agent's own dialog back on only after a check has found an
                        // update, then forces the update flow from here.
                        if (isUpdate) {
                            UmengUpdateAgent.setUpdateAutoPopup(true);
                            UmengUpdateAgent.forceUpdate(AboutActivity.this);
                        }
                    }
                });

        // If the package lookup fails, the stack trace is printed and the version text keeps
        // whatever the layout set.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            ((TextView) findViewById(R.id.activity_about_version))
                    .setText(pi.versionName);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        findViewById(R.id.activity_about_introduce).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AboutActivity.this,
                                AboutDetailActivity.class);
                        startActivity(intent);
                    }
                });
        findViewById(R.id.activity_about_impression).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AboutActivity.this,
                                UserAgreementActivity.class);
                        startActivity(intent);
                    }
                });
        findViewById(R.id.activity_about_website).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("http://www.gamesite.example/");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        // Hands the address to whichever app handles ACTION_VIEW for it;
                        // BaseActivity's override adds the slide-in animation.
                        startActivity(it);
                    }
                });
        findViewById(R.id.activity_about_weibo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("http://weibo.com/u/0000000000");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                });
    }

    @Override
    protected void initializedData() {
        // Allows checks on any network type.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // Turns off the agent's automatic dialog, so a check only changes the hint text until the
        // user taps the row.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                    UpdateResponse updateInfo) {
                // Only statuses 0 and 1 are handled; any other status leaves isUpdate and the hint
                // as they were.
                switch (updateStatus) {
                case 0: // has update
                    isUpdate = true;
                    versionHint.setText(R.string.update_hint2);
                    break;
                case 1: // has no update
                    isUpdate = false;
                    versionHint.setText(R.string.update_hint);
                    break;
                }
            }
        });

        // Starts the check; the result arrives through the listener set above.
        UmengUpdateAgent.update(this);
    }

    // Raw x position where the current touch started, used for swipe-to-close
    float xDown = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            xDown = event.getRawX();
            break;
        case MotionEvent.ACTION_UP:
            float xUp = event.getRawX();
            // A rightward drag of more than 200 raw pixels closes the screen. For example, down at
            // x=100 and up at x=350 gives 250, which closes it; a leftward drag gives a negative
            // difference and never closes it.
            if (xUp - xDown > 200) {
                finish();
            }
            break;
        }
        // Returning true on ACTION_DOWN is what makes the view deliver the later ACTION_UP here,
        // so every touch on this layout is consumed.
        return true;
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                try {
                    // Message 1 compares the installed versionCode with the versionCode field and
                    // chooses between the same two hint strings the update listener uses. For
                    // example, installed 5 and field 6 shows update_hint2.
                    if (getClientVersion() < versionCode) {
                        versionHint.setText(R.string.update_hint2);
                    } else {
                        versionHint.setText(R.string.update_hint);
                    }
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
        };
    };

    /**
     * Reads this package's own versionCode and passes NameNotFoundException on to the caller.
     */
    private int getClientVersion() throws NameNotFoundException {
        PackageManager pm = getPackageManager();
        PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
        return pi.versionCode;
    }
}
