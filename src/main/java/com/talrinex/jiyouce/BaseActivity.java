/*
 * Common base for the app's screens. It fixes the creation order, owns a ServerDao and a
 * shared-preferences handle for subclasses, and animates every screen change. onCreate sets the
 * layout from getLayoutId, installs an uncaught-exception handler, creates serverDao, and then
 * calls setupView before initializedData. Subclasses can therefore look up views in setupView and
 * use them, and serverDao, in initializedData. serverDao's requests are cancelled on both pause
 * and destroy.
 */
package com.talrinex.jiyouce;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.util.UncaughtExceptionHandler;

public abstract class BaseActivity extends FragmentActivity {

    protected ServerDao serverDao;
    protected SharedPreferences sharedPrefs;
    protected View loadingView;

    @Override
    public void finish() {
        super.finish();
        // Each closing screen slides out to the right while the screen underneath stays still.
        overridePendingTransition(R.anim.translate_null,
                R.anim.translate_from_center_to_right);
    }

    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Each new screen slides in from the right.
        overridePendingTransition(R.anim.translate_from_right_to_center,
                R.anim.translate_null);
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(getLayoutId());
        // Replaces the process-wide default handler each time any subclass is created.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());
        sharedPrefs = getSharedPreferences("SHARE_PREFERENCES",
                Context.MODE_PRIVATE);
        // Created before setupView and initializedData, because subclasses send requests from
        // there.
        serverDao = new ServerDao(this);
        setupView();
        initializedData();
    }

    @Override
    protected void onPause() {
        // Cancelled before the platform pause runs, each time the screen leaves the foreground.
        serverDao.cancelRequest();
        super.onPause();
    }

    protected void show(String paramString) {
        Toast.makeText(getApplicationContext(), paramString, Toast.LENGTH_LONG)
                .show();
    }

    @Override
    protected void onDestroy() {
        serverDao.cancelRequest();
        super.onDestroy();
    }

    protected abstract void initializedData();

    protected abstract void setupView();

    protected abstract int getLayoutId();

    protected void initLoadingView() {

        // Inflating with no parent gives the view no layout params, so full-size params are set
        // here before a subclass adds it to a container.
        loadingView = LayoutInflater.from(this).inflate(R.layout.loading_view,
                null);
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
