/*
 * Application subclass that stores itself in a static field and the screen size in pixels during
 * onCreate, and creates two of the fragments up front. It also keeps a list of activities:
 * addActivity first drops any listed activity that is finishing, and exit finishes every listed
 * one and then ends the process. The fragment getters return the stored fragment unless it is null
 * or being removed, in which case they return null. getTestFragemtn instead returns a new
 * ContentFragment.
 */
package com.talrinex.jiyouce.cc;

import android.app.Activity;
import android.app.Application;

import com.talrinex.jiyouce.FoundListFragment;
import com.talrinex.jiyouce.MainFragment;
import com.talrinex.jiyouce.cc.tag.AlbumListFragment;
import com.talrinex.jiyouce.cc.tag.FunFragment;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
	/**
	 * Read from display metrics once in onCreate; both stay 0 before that and this class never
	 * updates them afterwards.
	 */
	public static int screenw;
	public static int screenh;
	private static MyApplication instance;

	/** Fragments */
	private MainFragment mGuessFragment;
	private FoundListFragment mFoundListFragment;

	private FunFragment mFunFragment;
	private AlbumListFragment mAlbumListFragment;
	private ContentFragment mTestFragment;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		screenw = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		screenh = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
		mGuessFragment = new MainFragment();
		mFoundListFragment = new FoundListFragment();
	}

	public static MyApplication getInstance() {
		if (null == instance) {
			instance = new MyApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Iterator.remove drops finishing activities during the loop without a
		// ConcurrentModificationException, which removing through the list itself would raise.
		for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Ends the process right after finish is requested on each listed activity.
		System.exit(0);
	}

	public MainFragment getGuessFragment() {
		return mGuessFragment != null && !mGuessFragment.isRemoving() ? mGuessFragment
				: null;
	}

	public FoundListFragment getFoundListFragment() {
		return mFoundListFragment != null && !mFoundListFragment.isRemoving() ? mFoundListFragment
				: null;
	}

	public FunFragment getFunFragment() {
		return mFunFragment != null && !mFunFragment.isRemoving() ? mFunFragment
				: null;
	}

	public AlbumListFragment getAlbumListFragment() {
		return mAlbumListFragment != null && !mAlbumListFragment.isRemoving() ? mAlbumListFragment
				: null;
	}

	public ContentFragment getTestFragemtn() {
		return mTestFragment != null && !mTestFragment.isRemoving() ? mTestFragment
				: new ContentFragment("test test test ");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
