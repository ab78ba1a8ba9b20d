/*
 * Hosts the four main pages in one content frame inside a sliding menu that has a left menu and a
 * right panel. initFragment picks the fragment for an index, taking MyApplication's instance when
 * it has one and otherwise building and keeping its own. It then swaps that fragment into
 * main_content, sets the title and marks the matching menu entry. Tapping the title opens a
 * PopupMenuView whose entries come back through getFragment by their tag, and the two header
 * buttons open either side. StatuTab and targetHeight are static, so the last page shown and the
 * content height outlive this activity.
 */
package com.talrinex.jiyouce.cc;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.InterestManageFragment;
import com.talrinex.jiyouce.cc.util.PopupMenuView;
import com.talrinex.jiyouce.cc.tag.AlbumListFragment;
import com.talrinex.jiyouce.cc.tag.FunFragment;
import com.talrinex.jiyouce.cc.tag.GuessFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面：左边菜单（MenuFragment），右边个人中心（RightFragmentTest），中间四个页面：1 猜你喜欢，2 兴趣/专辑，
 * 3 发现，4 趣味。点击标题弹出其余三个页面。
 * 还没选过兴趣（"IsFirstInterest"）时，1 是猜你喜欢（GuessFragment），2 是选兴趣（InterestManageFragment）；
 * 选过之后，1 是按兴趣推荐的卡片首页（MyApplication 的 MainFragment），2 是专辑。
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Index of the current page, from 1 to 4, and static, so a new MainActivity opens the page
	 * that was last shown.
	 */
	public static int StatuTab = 1;
	/**
	 * Height of the content frame in pixels, refreshed on every layout pass by the listener set up
	 * in onCreate.
	 */
	public static int targetHeight;
	public static boolean first = true;
	public SlidingMenu sm;
	private MenuFragment menuFragment;
	private GuessFragment guessFragment;
	private InterestManageFragment interestFragment;
	private AlbumListFragment albumListFragment;
	private FunFragment funFragment;
	private SharedPreferences sharedPrefs;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cc_main_activity);
		// This is the preferences file that holds IsFirstInterest, which is read again at every
		// page switch.
		sharedPrefs = getSharedPreferences("SHARE_PREFERENCES", 0);

		sm = new SlidingMenu(this);
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// The left frame gets MenuFragment and the right frame gets RightFragmentTest in the
		// transaction below.
		sm.setMenu(R.layout.cc_main_menu_frame);
		sm.setSecondaryMenu(R.layout.cc_main_right_frame);
		sm.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menuFragment = new MenuFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_menu_frame, menuFragment)
				.replace(R.id.main_right_frame, new RightFragmentTest())
				.commit();

		title = (TextView) findViewById(R.id.main_title);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on each tap and is given StatuTab, so it knows which page
				// is showing.
				PopupMenuView popup = new PopupMenuView(MainActivity.this, title, null);
				popup.setIndex(StatuTab);
				popup.setMenuEvent();
			}
		});
		findViewById(R.id.main_left_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		findViewById(R.id.main_right_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sm.showSecondaryMenu();
			}
		});
		final View content = findViewById(R.id.main_content);
		// The listener is never removed, so targetHeight follows every later layout change and not
		// only the first one.
		content.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						targetHeight = content.getHeight();
					}
				});
		// Shows the page chosen last, or page 1 on a first launch, without closing a menu.
		initFragment(StatuTab, false);
	}

	/** 显示第 index 个页面；从菜单来时收起菜单 */
	public void initFragment(int index, boolean fromMenu) {
		StatuTab = index;
		// Defaults to true, so until the preference is written as false, pages 1 and 2 show
		// GuessFragment and the interest picker.
		boolean firstInterest = sharedPrefs.getBoolean("IsFirstInterest", true);
		MyApplication app = MyApplication.getInstance();
		Fragment fragment = null;
		int titleId = R.string.cc_guess;
		if (index == 1) {
			// Once interests are chosen the application's shared fragment is preferred, and a null
			// from it falls back to this activity's own GuessFragment.
			fragment = firstInterest ? null : app.getGuessFragment();
			if (fragment == null) {
				if (guessFragment == null) {
					guessFragment = new GuessFragment();
				}
				fragment = guessFragment;
			}
		} else if (index == 2) {
			titleId = R.string.cc_album;
			if (firstInterest) {
				if (interestFragment == null) {
					interestFragment = new InterestManageFragment();
				}
				fragment = interestFragment;
			} else {
				fragment = app.getAlbumListFragment();
				if (fragment == null) {
					if (albumListFragment == null) {
						albumListFragment = new AlbumListFragment();
					}
					fragment = albumListFragment;
				}
			}
		} else if (index == 3) {
			titleId = R.string.cc_discovery;
			// Page 3 has no local fallback, so a null from the application leaves the screen
			// unchanged through the check below.
			fragment = app.getFoundListFragment();
		} else if (index == 4) {
			titleId = R.string.cc_fun;
			fragment = app.getFunFragment();
			if (fragment == null) {
				if (funFragment == null) {
					funFragment = new FunFragment();
				}
				fragment = funFragment;
			}
		}
		// Covers an index outside 1 to 4 or a null page 3: StatuTab already holds the new index,
		// but the title and the content stay as they were.
		if (fragment == null) {
			return;
		}
		title.setText(titleId);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content, fragment).commitAllowingStateLoss();
		highlightMenu();
		if (fromMenu) {
			sm.showContent();
		}
	}

	private void highlightMenu() {
		// The menu fragment may have no view yet, for example during onCreate, because its commit
		// runs later; onResume calls this again so the highlight catches up.
		if (menuFragment.getView() != null) {
			menuFragment.selectedIndex(StatuTab);
		}
	}

	public void toggle() {
		sm.toggle();
	}

	/** 标题弹出菜单的入口：按 tag 切换页面 */
	public void getFragment(View v) {
		// Tags are compared with equals, so a missing or unknown tag does nothing.
		Object tag = v.getTag();
		if ("guess".equals(tag)) {
			initFragment(1, false);
		} else if ("interest".equals(tag)) {
			initFragment(2, false);
		} else if ("discover".equals(tag)) {
			initFragment(3, false);
		} else if ("fun".equals(tag)) {
			initFragment(4, false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the menu entry for StatuTab again each time the activity comes back into view.
		highlightMenu();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
