/*
 * Drives a share from TalriNex.share through the share dialog and WXEntryActivity to each target's
 * SDK class, and checks which result type reaches the game's callback. Static result fields on
 * those SDK classes decide the outcome. setUp resets the TalriNex statics and registers keys for
 * QQ, Sina and WeChat. tearDown puts every static result back to a cancel or error value, so each
 * test sets only the results it needs.
 */
package talrinex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.share.core.third.ThirdPartyAccount;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;
import com.talrinex.gamebox.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.t.Weibo;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A game shares through TalriNex: the share dialog, the share screen (WXEntryActivity) and each
 * target's SDK stand-in; the result reaches the game's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class TalriNexShareTest {
	Application app;
	Activity activity;
	TalriNex nex;
	/**
	 * Callback types in arrival order. Asserting its string as one bracketed value checks that
	 * exactly one result came back.
	 */
	final List<Integer> types = new ArrayList<Integer>();
	final TalriNexCallback game = new TalriNexCallback() {
		@Override
		public void onResult(int type, Config config) {
			types.add(type);
		}
	};

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Clears the static singleton and started flag so that getInstance builds a fresh instance
		// holding this test's callback.
		TalriNex.instance = null;
		TalriNex.started = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Config config = new Config(TalriNexAccountTest.GAME_ID, TalriNexAccountTest.GAME_KEY, false);
		config.addThirdKey(GxConstant.THIRD_QQ, "100371282");
		config.addThirdKey(GxConstant.THIRD_SINA, "2045436852");
		config.addThirdKey(GxConstant.THIRD_WEIXIN, "wxd930ea5d5a258f4f");
		nex = TalriNex.getInstance(activity, game, config);
	}

	@After
	public void tearDown() {
		// Returns each static result to a cancel or error value so that no success leaks into the
		// next test.
		Tencent.shareResult = "cancel";
		Tencent.loginResult = "cancel";
		Weibo.sendResult = "error";
		WeiboAuth.authResult = "cancel";
		StatusesAPI.sendResult = "error";
		WXAPIFactory.respErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
	}

	void idle() throws InterruptedException {
		// Five rounds of idling the main looper, with a 5 ms sleep between them, so work finished
		// on other threads gets posted and then run.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** The game shares; the player picks the target's button in the dialog and sends from the share screen. */
	ActivityController<WXEntryActivity> share(String button) throws Exception {
		GxShareBuilder builder = new GxShareBuilder();
		// All four share targets are enabled, so the dialog offers a button for each one the tests
		// click.
		builder.addShareMethod(GxConstant.FLAG_SHARE_QQ | GxConstant.FLAG_SHARE_SINA | GxConstant.FLAG_SHARE_WEIXIN
				| GxConstant.FLAG_SHARE_TX_WEIBO);
		builder.addShareMessage("我在游戏里拿到了第一名");
		nex.share(activity, builder);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The button is found by resource name, so button must name an id in the app's resources,
		// such as gx2_share_qq.
		dialog.findViewById(app.getResources().getIdentifier(button, "id", app.getPackageName())).performClick();
		// The click must start WXEntryActivity for every target, not only WeChat.
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertNotNull(screen);
		assertEquals(WXEntryActivity.class.getName(), screen.getComponent().getClassName());
		ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class, screen).setup();
		// button2 on the share screen sends the message; the idle after it lets the result reach
		// the callback.
		controller.get().findViewById(android.R.id.button2).performClick();
		idle();
		return controller;
	}

	@Test
	public void qqShareReportsSuccess() throws Exception {
		Tencent.shareResult = "complete";
		share("gx2_share_qq");
		assertEquals("[" + TalriNexCallback.TYPE_SHARE_SUCCESS + "]", types.toString());
	}

	@Test
	public void weChatShareReportsSuccessWhenWeChatAnswers() throws Exception {
		WXAPIFactory.respErrCode = BaseResp.ErrCode.ERR_OK;
		// WeChat's answer arrives as a second start of WXEntryActivity. It is delivered to the
		// existing controller through newIntent rather than creating a new activity.
		ActivityController<WXEntryActivity> controller = share("gx2_share_weixin");
		// WeChat comes back to the same (singleTop) screen
		Intent answer = shadowOf(app).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		controller.newIntent(answer);
		idle();
		assertEquals("[" + TalriNexCallback.TYPE_SHARE_SUCCESS + "]", types.toString());
	}

	@Test
	public void tencentWeiboSignsInWithQqThenPosts() throws Exception {
		Tencent.loginResult = "complete";
		Weibo.sendResult = "complete";
		share("gx2_share_tqq");
		assertEquals("[" + TalriNexCallback.TYPE_SHARE_SUCCESS + "]", types.toString());
		// Signing in for Tencent Weibo stores a QQ account, which is found afterwards by its
		// platform.
		assertNotNull("the QQ account is kept", ThirdPartyAccount.findByPlatform(app, GxConstant.THIRD_QQ));
	}

	@Test
	public void sinaWeiboSignsInThenPosts() throws Exception {
		WeiboAuth.authResult = "complete";
		StatusesAPI.sendResult = "complete";
		share("gx2_share_sina");
		assertEquals("[" + TalriNexCallback.TYPE_SHARE_SUCCESS + "]", types.toString());
		assertNotNull("the Sina account is kept", ThirdPartyAccount.findByPlatform(app, GxConstant.THIRD_SINA));
	}

	@Test
	public void aFailedShareReportsFailure() throws Exception {
		// An error from the QQ share maps to TYPE_SHARE_FAIL, reported once.
		Tencent.shareResult = "error";
		share("gx2_share_qq");
		assertEquals("[" + TalriNexCallback.TYPE_SHARE_FAIL + "]", types.toString());
	}
}
