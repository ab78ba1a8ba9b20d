package com.talrinex.jiyouce.cc.tag;

import static com.talrinex.jiyouce.fungames.FunTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.PromoteGameListActivity;
import com.talrinex.jiyouce.cc.MainActivity;
import com.talrinex.jiyouce.cc.StartRunner;
import com.talrinex.jiyouce.cc.usercenter.CropImageActivity;
import com.talrinex.jiyouce.fungames.JiuGongFragment;
import com.talrinex.jiyouce.fungames.YuePaoFragment;
import com.talrinex.jiyouce.fungames.cc.ChuiNiuFragment;
import com.talrinex.jiyouce.fungames.cc.QinQinFragment;
import com.talrinex.jiyouce.fungames.cc.TestValueFragment;
import com.talrinex.jiyouce.server.ContentServer;
import com.talrinex.jiyouce.vo.FunGameVo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FunFragmentTest {

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	@Test
	public void aGameOpenedWithoutTheServerLeavesItsSpinnerForTheMoreGamesButton() throws Exception {
		// a shortcut opens the page while the server can't be reached
		ActivityController<FunGameDetailActivity> detail = Robolectric.buildActivity(FunGameDetailActivity.class,
				new Intent().putExtra("id", 4)).setup();
		final Activity page = detail.get();
		await(() -> page.findViewById(R.id.gamelist) != null, 200);
		assertTrue(onScreen(page.findViewById(R.id.gamelist)));
		detail.pause().stop().destroy();
	}

	@Test
	public void funTabPagesTheGamesAndATapOpensItsPageWithAShortcut() throws Exception {
		startServer();
		// statics kept from other tests of the run: a fresh start on tab 1, the fun tab fetching
		MainActivity.StatuTab = 1;
		FunFragment.loadmore = true;
		MainActivity main = (MainActivity) StartRunner.launch();
		main.findViewById(R.id.fun).performClick();
		StartRunner.idle(500);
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

		View icon = first.getChildAt(3);
		long t = SystemClock.uptimeMillis();
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		final Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(FunGameDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(4, open.getIntExtra("id", 0));

		// the icon loads, then the launcher is asked for a shortcut back to this page
		await(() -> shortcuts().size() > 0, 200);
		Intent shortcut = shortcuts().get(0);
		assertEquals("亲亲测试", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent back = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(4, back.getIntExtra("id", 0));
		assertEquals(FunGameDetailActivity.class.getName(),
				main.getPackageManager().resolveActivity(back, 0).activityInfo.name);

		ActivityController<FunGameDetailActivity> controller = Robolectric.buildActivity(FunGameDetailActivity.class, open);
		FunGameDetailActivity detail = controller.setup().get();
		// the pager is put back in the page once the games have come
		await(() -> detail.findViewById(R.id.fun_viewpager) != null
				&& ((ViewPager) detail.findViewById(R.id.fun_viewpager)).getAdapter() != null, 200);
		final ViewPager games = (ViewPager) detail.findViewById(R.id.fun_viewpager);
		await(() -> games.getAdapter().getCount() > 0 && games.isShown(), 200);
		assertEquals(5, games.getAdapter().getCount());
		assertEquals(3, games.getCurrentItem());
		Fragment page = ((FragmentStatePagerAdapter) games.getAdapter()).getItem(3);
		assertTrue(page instanceof QinQinFragment);
		assertTrue(page.getView().isShown());

		// a kiss as the man: its score shows whole inside the result picture
		final View kiss = page.getView();
		kiss.findViewById(R.id.one_bt_man).performClick();
		assertFalse(kiss.findViewById(R.id.two_bt_chooseImage).isShown()); // a photo is chosen only in photo mode
		kiss.findViewById(R.id.two_head_sculpture).performClick();
		await(() -> {
			drawFrame(kiss);
			return redNumber((ViewGroup) kiss.findViewById(R.id.tree_image_rl)) != null;
		}, 100);
		assertTrue(wholeOnScreen(redNumber((ViewGroup) kiss.findViewById(R.id.tree_image_rl))));

		// 更多游戏 and back: the same pages, their dots and the result are still there
		detail.findViewById(R.id.gamelist).performClick();
		assertEquals(PromoteGameListActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().restart().resume();
		assertEquals(5, games.getAdapter().getCount());
		assertTrue(detail.findViewById(R.id.indicator).isShown());
		assertEquals(3, games.getCurrentItem());
		assertTrue(wholeOnScreen(redNumber((ViewGroup) kiss.findViewById(R.id.tree_image_rl))));

		// an own photo: the gallery's picture and the crop's answer come back to this page while the
		// screen was away, and the kiss shows the photo in its result
		kiss.findViewById(R.id.three_bt_again).performClick();
		kiss.findViewById(R.id.one_bt_choose).performClick();
		kiss.findViewById(R.id.two_bt_chooseImage).performClick();
		ShadowActivity host = shadowOf(detail);
		Intent pick = host.getNextStartedActivityForResult().intent;
		controller.pause().stop().restart();
		host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(detail, Color.rgb(0, 128, 96)))));
		controller.resume();
		Intent cropIntent = host.getNextStartedActivityForResult().intent;
		controller.pause().stop();
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		crop.findViewById(R.id.crop_ok).performClick();
		controller.restart();
		host.receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		controller.resume();
		kiss.findViewById(R.id.two_head_sculpture).performClick();
		await(() -> {
			drawFrame(kiss);
			return kiss.findViewById(R.id.three_bt_again).isShown();
		}, 100);
		// the photo fills the mask's circle, left of the score
		Bitmap result = ((BitmapDrawable) kiss.findViewById(R.id.three_imageView_result).getBackground()).getBitmap();
		int centre = result.getPixel(result.getWidth() * 140 / 360, result.getHeight() * 140 / 300);
		assertTrue(Color.green(centre) > Color.red(centre) + 100);

		// YuePao and JiuGong: the button that turns into share says so, and its first word comes back
		final View yuepao = turnTo(games, YuePaoFragment.class);
		TextView test = (TextView) yuepao.findViewById(R.id.button1);
		((EditText) yuepao.findViewById(R.id.editText)).setText("张小明");
		test.performClick();
		await(() -> yuepao.findViewById(R.id.again).isShown(), 200);
		assertEquals("分享", test.getText().toString());
		yuepao.findViewById(R.id.again).performClick();
		assertEquals("测一测", test.getText().toString());

		final View jiugong = turnTo(games, JiuGongFragment.class);
		final GridView cards = (GridView) jiugong.findViewById(R.id.gridView);
		await(() -> cards.getChildCount() > 0, 100);
		jiugong.findViewById(R.id.choose_man).performClick();
		// the grid spins until the man's cards have come
		await(() -> cards.getAnimation() == null, 100);
		cards.performItemClick(cards.getChildAt(0), 0, 0);
		TextView man = (TextView) jiugong.findViewById(R.id.choose_man);
		assertEquals("分享", man.getText().toString());
		jiugong.findViewById(R.id.playagain).performClick();
		assertEquals("男生", man.getText().toString());

		// TestValue and ChuiNiu: each start button's word shows while the button does, and only then
		View value = turnTo(games, TestValueFragment.class);
		ArrayList<View> words = new ArrayList<View>();
		value.findViewsWithText(words, "开始测试", View.FIND_VIEWS_WITH_TEXT);
		startWordGoesWithItsButton(value, words.get(0));
		View niu = turnTo(games, ChuiNiuFragment.class);
		startWordGoesWithItsButton(niu, niu.findViewById(R.id.start_word));
		// leaving the screen ends the games' idle loops, which would hold later tests' tasks
		controller.pause().stop().destroy();
	}

	/** The word shows on start, goes while the game runs and is back once again is pressed. */
	private static void startWordGoesWithItsButton(final View page, View word) throws Exception {
		final View start = page.findViewById(R.id.start);
		await(() -> onScreen(start), 100);
		assertTrue(onScreen(word));
		start.performClick();
		StartRunner.idle(500);
		assertFalse(onScreen(word));
		await(() -> page.findViewById(R.id.again).isShown(), 200);
		page.findViewById(R.id.again).performClick();
		StartRunner.idle(100);
		assertTrue(onScreen(word));
	}

	private static View turnTo(ViewPager games, Class<? extends Fragment> type) {
		FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) games.getAdapter();
		int i = 0;
		while (!type.isInstance(pages.getItem(i))) {
			i++;
		}
		games.setCurrentItem(i, false);
		return pages.getItem(i).getView();
	}

	private static List<Intent> shortcuts() {
		List<Intent> sent = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				sent.add(i);
			}
		}
		return sent;
	}
}
