package com.talrinex.jiyouce.cc.tag;

import static com.talrinex.jiyouce.fungames.FunTestSupport.await;
import static com.talrinex.jiyouce.fungames.FunTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.MainActivity;
import com.talrinex.jiyouce.fungames.JiuGongFragment;
import com.talrinex.jiyouce.server.ContentServer;
import com.talrinex.jiyouce.vo.FunGameVo;

@RunWith(RobolectricTestRunner.class)
public class FunFragmentTest {

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	@Test
	public void funTabPagesTheGamesAndATapOpensItsPageWithAShortcut() throws Exception {
		startServer();
		// statics kept from other tests of the run: a fresh start on tab 4, fetching
		MainActivity.StatuTab = 4;
		FunFragment.loadmore = true;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final FunFragment fun = (FunFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		final ViewPager pager = (ViewPager) fun.getView().findViewById(R.id.fun_viewpager);
		await(() -> pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0)).getChildCount() > 0, 200);

		// five games: a page of four and a page of one
		assertEquals(5, fun.items.size());
		assertEquals("约跑测试", fun.items.get(0).getTitle());
		assertEquals(2, pager.getAdapter().getCount());
		GridView first = (GridView) pager.getChildAt(0);
		assertEquals(4, first.getAdapter().getCount());
		assertEquals("约跑测试", ((FunGameVo) first.getAdapter().getItem(0)).getTitle());

		// the edge pages leave their side's menu to the swipe
		pager.setCurrentItem(1);
		assertEquals(SlidingMenu.RIGHT, main.sm.getMode());
		pager.setCurrentItem(0);
		assertEquals(SlidingMenu.LEFT, main.sm.getMode());

		View icon = first.getChildAt(1);
		long t = SystemClock.uptimeMillis();
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		final Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(FunGameDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("id", 0));

		// the icon loads, then the launcher is asked for a shortcut back to this page
		await(() -> shortcuts().size() > 0, 200);
		Intent shortcut = shortcuts().get(0);
		assertEquals("九宫翻牌", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent back = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(2, back.getIntExtra("id", 0));
		assertEquals(FunGameDetailActivity.class.getName(),
				main.getPackageManager().resolveActivity(back, 0).activityInfo.name);

		FunGameDetailActivity detail = Robolectric.buildActivity(FunGameDetailActivity.class, open).setup().get();
		// the pager is put back in the page once the games have come
		await(() -> detail.findViewById(R.id.fun_viewpager) != null
				&& ((ViewPager) detail.findViewById(R.id.fun_viewpager)).getAdapter() != null, 200);
		final ViewPager games = (ViewPager) detail.findViewById(R.id.fun_viewpager);
		await(() -> games.getAdapter().getCount() > 0 && games.isShown(), 200);
		assertEquals(5, games.getAdapter().getCount());
		assertEquals(1, games.getCurrentItem());
		Fragment page = ((FragmentStatePagerAdapter) games.getAdapter()).getItem(1);
		assertTrue(page instanceof JiuGongFragment);
		assertTrue(page.getView().isShown());
	}

	private static List<Intent> shortcuts() {
		List<Intent> sent = new java.util.ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				sent.add(i);
			}
		}
		return sent;
	}
}
