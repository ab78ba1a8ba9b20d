/*
 * Hosts the account center screens as fragments keyed by string tags, showing one at a time inside
 * a single container. The SdkConfig travels through the static pendingAccountManager: start sets
 * it, onCreate takes and clears it, and after recreation it is rebuilt from the saved bundle.
 * Navigation views carry fragment tags; onClick and the launch flag feed those tags into
 * showFragment, which shows or creates the target and hides the previous one, while onBackPressed
 * maps detail screens back to their parent tabs. A DownloadReceiver registered here reads
 * downloadTasks and currentTag when a download completes.
 */
package talrinex.android.sdk.account;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import talrinex.android.sdk.SdkConfig;
import talrinex.android.sdk.account.ui.SelectionClickListener;
import talrinex.android.sdk.model.Achievement;
import talrinex.android.sdk.model.DownloadRecord;
import talrinex.android.sdk.model.GameInfo;
import talrinex.android.sdk.pay.PayHelper;
import talrinex.android.sdk.push.GameListManager;

import java.util.HashMap;
import java.util.List;

public class AccountManagerActivity extends FragmentActivity implements View.OnClickListener {

    static final String KEY_ID = "id";
    static final String TAG_HOME = "home";
    static final String TAG_SCORE = "socre";
    static final String TAG_RECOMMEND_GAME = "recome_game";
    static final String TAG_RESET_PWD = "reset_pwd";
    static final String TAG_SCORE_DETAIL = "socre_detial";
    static final String TAG_GAME_DETAIL = "game_detial";
    static final String KEY_FLAG = "flag";
    static final String KEY_MESSAGE = "message";
    /**
     * Static handoff from start to onCreate; a second start before the activity is created
     * overwrites the first value.
     */
    static SdkConfig pendingAccountManager;
    static final String KEY_GAME = "key_game";
    static final String KEY_HOT = "key_hot";

    public static final int FLAG_HOME = 0;
    public static final int FLAG_SCORE = 1;
    public static final int FLAG_PROFILE = 2;
    public static final int FLAG_RECOMMEND_GAME = 3;
    public static final int FLAG_RESET_PWD_ENTRY = 4;
    public static final int FLAG_HOME_BACK = 5;
    protected static final int FLAG_MODIFY_PWD = 6;
    protected static final int FLAG_GAME_DETAIL = 7;


    public static void start(Context context, int flag, SdkConfig accountManager) {
        pendingAccountManager = accountManager;
        Intent intent = new Intent();
        intent.setClass(context, AccountManagerActivity.class);
        intent.putExtra(KEY_FLAG, flag);
        context.startActivity(intent);
    }

    /**
     * The game is written into its own bundle under the "game" extra, which onCreate reads for
     * FLAG_GAME_DETAIL.
     */
    public static void start(Context context, GameInfo game, SdkConfig accountManager) {
        pendingAccountManager = accountManager;
        Intent intent = new Intent();
        intent.setClass(context, AccountManagerActivity.class);
        intent.putExtra(KEY_FLAG, FLAG_GAME_DETAIL);
        Bundle bundle = new Bundle();
        game.saveToBundle(bundle);
        intent.putExtra("game", bundle);
        context.startActivity(intent);
    }


    /**
     * Filled in onCreate; showFragment creates fragments from these classes through their
     * no-argument constructors.
     */
    private HashMap<String, Class<? extends Fragment>> fragmentClasses;
    private ResourceIdMapper resourceIds;
    private SdkConfig accountManager;
    /**
     * One bundle shared by every fragment shown, so keys written for one screen (flag, message,
     * game or achievement data) are still present for the next.
     */
    private Bundle arguments;
    /**
     * Tag of the fragment currently visible; DownloadReceiver also uses it to find the fragment to
     * notify.
     */
    String currentTag = null;

    protected int leftInAnim, leftOutAnim, rightInAnim, rightOutAnim;
    /**
     * Set only by showResetPassword, so back from the reset screen returns home in that case,
     * while a FLAG_RESET_PWD_ENTRY launch falls through to the default back handling.
     */
    private boolean resetPwdShown;
    
    private SelectionClickListener navigationBar;
    private AccountApi accountHelper;

    /**
     * Reuses a fragment already added under the tag by showing it, otherwise creates one and adds
     * it to the container at resourceIds.getResourceId(9); then hides the previously current
     * fragment when the tag differs, ignoring case. commitAllowingStateLoss lets this run even
     * after state has been saved. A tag with no mapped class leaves clz null, the inner catch
     * takes the exception, and nothing is added.
     */
    private void showFragment(String tag, Bundle arguments, int enterAnim, int outAnim) {
        if (isFinishing())
            return;
        try {
            // 通过TAG查找Fragment
            FragmentManager fm = getSupportFragmentManager();
            Fragment newFragment = fm.findFragmentByTag(tag);

            FragmentTransaction ft = fm.beginTransaction();
            // Both ids zero means no animation; the launch and restore paths pass 0, 0.
            if (enterAnim != 0 || outAnim != 0)
                ft.setCustomAnimations(enterAnim, outAnim);

            if (newFragment == null) {
                // 切换界面
                Class<? extends Fragment> clz = fragmentClasses.get(tag);
                try {
                    newFragment = clz.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (newFragment != null) {
                    newFragment.setArguments(arguments);
                    ft.add(resourceIds.getResourceId(9), newFragment, tag);
                }
            } else {

                ft.show(newFragment);
            }

            if (currentTag != null && !currentTag.equalsIgnoreCase(tag)) {
                // 隐藏另外的Fragment
                Fragment oldFragment = fm.findFragmentByTag(currentTag);
                if (oldFragment != null) {
                    ft.hide(oldFragment);
                }
            }
            currentTag = tag;
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only when the fragment under the tag is a DialogFragment.
     */
    private void dismissDialogByTag(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment oldFragment = fm.findFragmentByTag(tag);
        if (oldFragment != null && DialogFragment.class.isInstance(oldFragment)) {
            ((DialogFragment) oldFragment).dismiss();
        }
    }

    /**
     * Lets AccountInfoFragment consume back first; when it does, the bottom bar is shown again,
     * since false means not hidden.
     */
    private boolean handleFragmentBack() {
        boolean handled = false;
        // 查找当前Fragment
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentByTag(currentTag);
        if (currentFragment != null && AccountInfoFragment.class.isInstance(currentFragment)) {
            handled = ((AccountInfoFragment) currentFragment).goBack();
            if (handled)
                setBottomBarVisible(false);
        }
        return handled;
    }

    /** 跳转到重置密码界面 */
    protected final void showResetPassword() {
        resetPwdShown = true;
        // The account phone and FLAG_MODIFY_PWD go into the shared bundle to tell the reset screen
        // which mode and number to use.
        arguments.putString(KEY_MESSAGE, getActiveAccount().getPhone());
        arguments.putInt(KEY_FLAG, FLAG_MODIFY_PWD);
        setBottomBarVisible(true);
        showFragment(TAG_RESET_PWD, arguments, rightInAnim, rightOutAnim);
    }

    /** 显示我的成就的详细内容 */
    protected final void showScoreDetail(Achievement achievement) {
        setBottomBarVisible(true);
        // The achievement writes its data into the shared bundle, which the detail fragment
        // receives as its arguments.
        achievement.saveToBundle(arguments);
        showFragment(TAG_SCORE_DETAIL, arguments, rightInAnim, rightOutAnim);
    }

    protected final void showGameDetail(GameInfo game) {
        game.saveToBundle(arguments);
        setBottomBarVisible(true);
        showFragment(TAG_GAME_DETAIL, arguments, rightInAnim, rightOutAnim);
    }
    
    /** 显示或更新等待对话框 */
    protected final void showDialog(String message) {
        // A null message is stored as an empty string.
        if (message == null)
            arguments.putString(KEY_MESSAGE, "");
        else
            arguments.putString(KEY_MESSAGE, message);

        FragmentManager fm = getSupportFragmentManager();
        Fragment dialog = fm.findFragmentByTag("dialog");
        if (dialog == null) {
            try {
                dialog = WaitingDialogFragment.class.newInstance();
                dialog.setArguments(arguments);
                ((DialogFragment) dialog).show(fm, "dialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            ((DialogFragment) dialog).setShowsDialog(true);
    }

    @Override
    public void onBackPressed() {
        // Each detail screen returns to its parent tab with the left animations; anything else
        // goes to the current fragment and then to the default back behaviour.
        if (TAG_SCORE_DETAIL.equals(currentTag)) {
            showFragment(TAG_SCORE, arguments, leftInAnim, leftOutAnim);
            setBottomBarVisible(false);
        } else if (TAG_RESET_PWD.equals(currentTag) && resetPwdShown) {
            resetPwdShown = false;
            showFragment(TAG_HOME, arguments, leftInAnim, leftOutAnim);
            setBottomBarVisible(false);
        } else if (TAG_GAME_DETAIL.equals(currentTag)) {
            showFragment(TAG_RECOMMEND_GAME, arguments, leftInAnim, leftOutAnim);
            setBottomBarVisible(false);
        } else {
            if (!handleFragmentBack())
                super.onBackPressed();

        }
    }

    /** 控制底部导航按钮是否显示，参数为true时隐藏 */
    protected final void setBottomBarVisible(boolean hidden) {
        findViewById(android.R.id.toggle).setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
    
    /** 获取当前活动帐户 */
    protected final Account getActiveAccount() {
        // Returns null when the activity has no SdkConfig.
        return accountManager != null ? accountManager.getActive() : null;
    }

    protected final SdkConfig getAccountManager() {
        return accountManager;
    }

    /**
     * Created lazily and bound to the SdkConfig present at the first call.
     */
    protected final AccountApi getAccountHelper() {
        if (accountHelper == null)
            accountHelper = new AccountApi(accountManager);
        return accountHelper;
    }

    /** 关闭等待窗口 */
    protected final void dismissDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment dialog = fm.findFragmentByTag("dialog");
        if (dialog != null && DialogFragment.class.isInstance(dialog)) {
            ((DialogFragment) dialog).dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The view at getResourceId(8) closes the screen; every other bound view carries its
        // fragment tag as the view tag.
        int id = v.getId();
        if (id == resourceIds.getResourceId(8)) {
            finish();
        } else {
            String tag = String.valueOf(v.getTag());
            // These locals shadow the animation fields: the right-hand slide is the default, and
            // tapping the home view, or the score view while the recommend list is shown, slides
            // the other way.
            int leftInAnim = rightInAnim, leftOutAnim = rightOutAnim;
            if (id == resourceIds.getResourceId(5)
                    || (id == resourceIds.getResourceId(6) && currentTag != null && currentTag
                            .equals("recome_game"))) {
                leftInAnim = this.leftInAnim;
                leftOutAnim = this.leftOutAnim;
            }
            showFragment(tag, arguments, leftInAnim, leftOutAnim);
        }
    }



    private DownloadReceiver downloadReceiver;
    /**
     * Loaded only for a FLAG_GAME_DETAIL launch; while null, DownloadReceiver ignores completions.
     */
    List<DownloadRecord> downloadTasks;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved state itself becomes the shared arguments bundle.
        arguments = savedInstanceState;
        boolean isNew = true;
        // isNew is false only when launched through start; flag dispatch below runs only then,
        // because a recreated activity restores its screen in onRestoreInstanceState.
        if (pendingAccountManager != null) {
            arguments = new Bundle();
            accountManager = pendingAccountManager;
            pendingAccountManager = null;
            isNew = false;
        } else if (savedInstanceState != null) {
            accountManager = SdkConfig.fromBundle(this, savedInstanceState);
        }

        resourceIds = new ResourceIdMapper();
        resourceIds.loadResourceIds(this);

        // The layout id comes from the mapper, so ids must be loaded before setContentView.
        setContentView(resourceIds.getResourceId(1));

        // 导航按钮对应的fragment
        fragmentClasses = new HashMap<>(5);
        fragmentClasses.put(TAG_SCORE, MyScoreFragment.class);
        fragmentClasses.put(TAG_RECOMMEND_GAME, GameListFragment.class);
        fragmentClasses.put(TAG_HOME, AccountInfoFragment.class);
        fragmentClasses.put(TAG_RESET_PWD, ModifyPasswordFragment.class);
        fragmentClasses.put(TAG_SCORE_DETAIL, ScoreDetailFragment.class);
        fragmentClasses.put(TAG_GAME_DETAIL, GameDetailFragment.class);

        // 加载切换动画
        rightInAnim = PayHelper.getResourceId(this, "gx_an_push_right_in", "anim");
        rightOutAnim = PayHelper.getResourceId(this, "gx_an_push_right_out", "anim");
        leftInAnim = PayHelper.getResourceId(this, "gx_an_push_left_in", "anim");
        leftOutAnim = PayHelper.getResourceId(this, "gx_an_push_left_out", "anim");
        navigationBar = new SelectionClickListener(this);
        View home = findViewById(resourceIds.getResourceId(5));
        // Tags bound here are the ones onClick reads back through v.getTag().
        navigationBar.bindWithTag(home, TAG_HOME);
        navigationBar.bindWithTag(findViewById(resourceIds.getResourceId(6)), TAG_SCORE);
        navigationBar.bindWithTag(findViewById(resourceIds.getResourceId(7)), TAG_RECOMMEND_GAME);
        navigationBar.bind(findViewById(resourceIds.getResourceId(8)));
        if (!isNew) {
            // A launch without a flag extra opens the home tab.
            int flag = getIntent().getIntExtra(KEY_FLAG, FLAG_HOME);
            switch (flag) {
                case FLAG_HOME:
                    navigationBar.onClick(home);
                    break;
                case FLAG_RECOMMEND_GAME:
                    navigationBar.onClick(findViewById(resourceIds.getResourceId(7)));
                    break;
                case FLAG_SCORE:
                    navigationBar.onClick(findViewById(resourceIds.getResourceId(6)));
                    break;
                case FLAG_HOME_BACK:
                    // FLAG_HOME_BACK reaches the home fragment through the shared bundle, with the
                    // bottom bar hidden.
                    arguments.putInt(KEY_FLAG, flag);
                    setBottomBarVisible(true);
                    navigationBar.onClick(home);
                    break;
                case FLAG_GAME_DETAIL:
                    //访问游戏详情
                    arguments = getIntent().getBundleExtra("game");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        downloadTasks = GameListManager.loadDownloadList(this);
                    }
                    setBottomBarVisible(true);
                    showFragment(TAG_GAME_DETAIL, arguments, 0, 0);
                    // Because currentTag is TAG_HOME here, back skips the game-detail branch of
                    // onBackPressed and goes to handleFragmentBack, which looks for a home
                    // fragment.
                    currentTag = TAG_HOME;
                    break;
                case FLAG_RESET_PWD_ENTRY:
                    arguments.putInt(KEY_FLAG, flag);
                    setBottomBarVisible(true);
                    //弹出重置密码界面
                    showFragment(TAG_RESET_PWD, arguments, 0, 0);
                    break;
            }
        }
        // DownloadManager exists from API 9 (GINGERBREAD), so the receiver is registered only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            downloadReceiver = new DownloadReceiver(this);
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            registerReceiver(downloadReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the config reference is dropped here; the receiver is unregistered in onStop.
        accountManager = null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // Defaults to VISIBLE when no saved value exists.
        findViewById(android.R.id.toggle).setVisibility(inState.getInt("bottomBar", View.VISIBLE));
        // An id of 0 means no navigation view was selected, so none is restored.
        int id = inState.getInt("current");
        if (id != 0) {
            View btn = findViewById(id);
            navigationBar.selectQuietly(btn);
        }
        try {
            // The fragment for the restored tag is shown again without animation.
            currentTag = inState.getString("tag", null);
            showFragment(currentTag, arguments, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop unregisters and nulls the receiver, so it is re-registered here; the null check
        // avoids a second registration right after onCreate.
        if (downloadReceiver == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            downloadReceiver = new DownloadReceiver(this);
            registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("bottomBar", findViewById(android.R.id.toggle).getVisibility());
        outState.putString("tag", currentTag);
        outState.putInt("current", navigationBar.getSelectedId());
        // Lets onCreate rebuild the config with SdkConfig.fromBundle after recreation.
        accountManager.saveToBundle(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

}
