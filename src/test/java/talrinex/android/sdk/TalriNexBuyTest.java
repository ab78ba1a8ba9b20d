/*
 * Exercises buying and charging through TalriNex under Robolectric against a SignInServer whose
 * billing part records each charge request and can mark it paid. setUp registers a buyer through
 * the login dialog and waits for that single result. It then clears the types, statuses and orders
 * lists so each test reads only its own callbacks by index. The await helpers poll the main
 * looper, moving its clock by a given step, and sleep in real time so replies from worker threads
 * can land. The dialog helpers find the charge dialog's channel tiles, amount rows and title bar
 * by resource name. tearDown resets the static results of PayTask and UpaySms.
 */
package talrinex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.upay.pay.upay_sms.UpaySms;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import talrinex.android.sdk.account.SignInServer;

/**
 * Buying as a game does it through TalriNex.buy, against the sign-in stand-in and its billing desk.
 */
@RunWith(RobolectricTestRunner.class)
public class TalriNexBuyTest {
	static final String GAME_ID = "20001";
	static final String GAME_KEY = "k9f3a7c2";

	SignInServer server;
	Activity activity;
	TalriNex nex;
	final List<Integer> types = new ArrayList<Integer>();
	/**
	 * Order status and order of each callback, index-aligned with types.
	 */
	final List<Integer> statuses = new ArrayList<Integer>();
	final List<Order> orders = new ArrayList<Order>();
	final TalriNexCallback game = new TalriNexCallback() {
		@Override
		public void onResult(int type, Config config) {
			types.add(type);
			statuses.add(config.getOrderStatus());
			orders.add(config.getOrder());
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new SignInServer(GAME_ID, GAME_KEY);
		System.setProperty("talrinex.sdk.host", "127.0.0.1");
		// The port returned by server.start(0) reaches the SDK through this property, so all
		// purchase and charge requests go to the local server.
		System.setProperty("talrinex.sdk.port", String.valueOf(server.start(0)));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TalriNex.instance = null;
		TalriNex.started = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		nex = TalriNex.getInstance(activity, game, new Config(GAME_ID, GAME_KEY, false));
		// a player registers in the login dialog
		nex.showLogin();
		idle(10);
		clickIn(loginPage(), android.R.id.button1);
		clickIn(loginPage(), android.R.id.button3);
		((EditText) loginPage().findViewById(id("gx_name"))).setText("buyer01");
		((EditText) loginPage().findViewById(id("gx_password"))).setText("secret1");
		clickIn(loginPage(), android.R.id.button1);
		// Waits only for the registration callback; the lists are cleared afterwards so index 0 in
		// each test is that test's first callback.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return types.size() == 1;
			}
		});
		types.clear();
		statuses.clear();
		orders.clear();
	}

	@After
	public void tearDown() {
		// Both results are static and some tests set them, so they are put back to "fail" and
		// "4000" to keep one test's value out of the next.
		UpaySms.result = "fail";
		PayTask.resultStatus = "4000";
		server.stop();
	}

	static int id(String name) {
		Application app = RuntimeEnvironment.getApplication();
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper (stepping its clock by step ms) until done holds; replies come from worker threads. */
	static void await(Callable<Boolean> done, long step) throws Exception {
		// At most 600 passes. With step 0 each pass runs only due tasks without moving the clock;
		// with step 500 the looper clock can move 300 s over the whole loop.
		for (int i = 0; i < 600 && !done.call(); i++) {
			idle(step);
			Thread.sleep(10);
		}
		// Calls done once more, so a condition that became true on the last pass still passes.
		assertTrue("the SDK did not get there", done.call());
	}

	static void await(Callable<Boolean> done) throws Exception {
		await(done, 0);
	}

	static View loginPage() {
		ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		ViewGroup container = (ViewGroup) root.getChildAt(0);
		return container.getChildAt(container.getChildCount() - 1);
	}

	/** The login dialog takes one tap per half second (wall clock). */
	static void clickIn(View page, int id) throws InterruptedException {
		Thread.sleep(510);
		idle(10);
		page.findViewById(id).performClick();
	}

	static Order order(String sn, int price) {
		// The order is built from the SN and a zero byte; price varies per test, and the fixed
		// title appears in the SMS prompt checked in openSmsPurchase.
		Order order = new Order(sn, (byte) 0);
		order.title = "宝石";
		order.price = price;
		order.count = 1;
		order.remark = "s1";
		order.extra = "gem";
		return order;
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** A text of the charge dialog's title bar (the list rows hold views with the same ids). */
	static String barText(Dialog charge, int id) {
		return ((TextView) charge.findViewById(id("gx_dialog_title")).findViewById(id)).getText().toString();
	}

	static Callable<Boolean> showing(final String name, final String expected) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// A missing dialog, or a view that is not a TextView, counts as not yet showing,
				// so the poll keeps going instead of failing.
				View v = d == null ? null : d.findViewById(id(name));
				return v instanceof TextView && ((TextView) v).getText().toString().contains(expected);
			}
		};
	}

	/** Buys goods dearer than the empty balance, and takes the offer to charge. */
	Dialog openChargeFromPurchase(int price) throws Exception {
		nex.buy(order("SN" + price, price));
		await(showing("gx_title", "余额不足"));
		// gx_btn_two on the low-balance prompt accepts the offer to charge; the first test
		// declines with gx_btn_one instead.
		ShadowDialog.getLatestDialog().findViewById(id("gx_btn_two")).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// the amounts of the first channel show once every tile is in
				Dialog d = ShadowDialog.getLatestDialog();
				return d.findViewById(id("gx_pay_method_type")) != null && !rows(d).isEmpty();
			}
		});
		idle(10);
		return ShadowDialog.getLatestDialog();
	}

	static List<String> tileTitles(Dialog charge) {
		ViewGroup tiles = (ViewGroup) charge.findViewById(id("gx_pay_method_type"));
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tiles.getChildCount(); i++) {
			titles.add(((TextView) tiles.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
		}
		return titles;
	}

	static List<String> rows(Dialog charge) {
		ListView list = (ListView) charge.findViewById(android.R.id.list);
		List<String> rows = new ArrayList<String>();
		// Skips header and footer views so the returned list holds only row texts; positionOf adds
		// the header count back for clicks.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row is either a bare TextView or a layout that keeps its text in
			// android.R.id.message.
			TextView t = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(android.R.id.message);
			rows.add(t.getText().toString());
		}
		return rows;
	}

	static void clickRow(Dialog charge, int position) throws InterruptedException {
		ListView list = (ListView) charge.findViewById(android.R.id.list);
		Thread.sleep(100);
		// performItemClick with a null view passes only the position, which must already include
		// the header count.
		list.performItemClick(null, position, 0);
		idle(10);
	}

	static void clickTile(Dialog charge, String title) throws InterruptedException {
		ViewGroup tiles = (ViewGroup) charge.findViewById(id("gx_pay_method_type"));
		for (int i = 0; i < tiles.getChildCount(); i++) {
			View tile = tiles.getChildAt(i);
			if (title.equals(((TextView) tile.findViewById(android.R.id.text1)).getText().toString())) {
				Thread.sleep(300);
				tile.performClick();
				idle(10);
				return;
			}
		}
		throw new AssertionError("no tile " + title);
	}

	static int positionOf(Dialog charge, String row) {
		ListView list = (ListView) charge.findViewById(android.R.id.list);
		int index = rows(charge).indexOf(row);
		// Fails with the rows currently shown when the label is absent, before any click is
		// attempted.
		assertTrue(row + " not in " + rows(charge), index >= 0);
		return list.getHeaderViewsCount() + index;
	}

	/** Picks the mobile top-up card and its 10 元 face value, types number and password and confirms. */
	static void chargeByCard(Dialog charge, String number, String password) throws Exception {
		// Each position is looked up only after the previous click, against the rows shown at that
		// moment.
		clickTile(charge, "充值卡");
		clickRow(charge, positionOf(charge, "移动充值卡"));
		clickRow(charge, positionOf(charge, "￥10"));
		((EditText) charge.findViewById(id("gx_card_sn"))).setText(number);
		((EditText) charge.findViewById(id("gx_card_psd"))).setText(password);
		Thread.sleep(100);
		charge.findViewById(android.R.id.button2).performClick();
		idle(10);
		// No toast means the form accepted the 17-digit number and 18-digit password; a wrong
		// length toasts instead, as cardFormRefusesANumberOfTheWrongLength checks.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	Callable<Boolean> chargeTaken() {
		return new Callable<Boolean>() {
			public Boolean call() {
				// True only while exactly one charge is recorded, so a second request would keep
				// the wait from passing.
				return server.billing.charges().size() == 1;
			}
		};
	}

	static Callable<Boolean> chargeMessage(final Dialog charge, final String expected) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return barText(charge, android.R.id.message).contains(expected);
			}
		};
	}

	@Test
	public void purchaseBeforeSignInShowsTheLoginThenItsOrderIsPaidFor() throws Exception {
		// the game starts again, and the player buys before signing in, as README's example does
		TalriNex.instance = null;
		nex = TalriNex.getInstance(Robolectric.buildActivity(Activity.class).setup().get(), game,
				new Config(GAME_ID, GAME_KEY, false));
		// Counts the dialogs already shown, so exactly one new one (the login page) is expected
		// from a buy made before sign-in.
		int shown = ShadowDialog.getShownDialogs().size();
		nex.buy(order("SN1001", 100));
		idle(10);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		EditText name = (EditText) loginPage().findViewById(id("gx_name"));
		name.setText("buyer01");
		// typed text reads dark on the page's light background
		assertTrue(Color.luminance(name.getCurrentTextColor()) < 0.5f);
		((EditText) loginPage().findViewById(id("gx_password"))).setText("secret1");
		clickIn(loginPage(), android.R.id.button2);
		// signed in, the order comes to the pay dialog; the player declines to charge
		await(showing("gx_title", "余额不足"));
		// The login's TYPE_ACCOUNT comes first; the buy result is found with indexOf rather than
		// at a fixed index.
		assertEquals(TalriNexCallback.TYPE_ACCOUNT, (int) types.get(0));
		ShadowDialog.getLatestDialog().findViewById(id("gx_btn_one")).performClick();
		// Steps 200 ms per pass so delayed work after declining to charge can run before the buy
		// result is checked.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return types.contains(TalriNexCallback.TYPE_BUY_RESULT);
			}
		}, 200);
		assertEquals("SN1001", orders.get(types.indexOf(TalriNexCallback.TYPE_BUY_RESULT)).getSN());
	}

	@Test
	public void purchaseWithoutBalanceOffersTheChargeChannelsAndAmounts() throws Exception {
		Dialog charge = openChargeFromPurchase(100);
		List<String> expected = new ArrayList<String>();
		for (String t : new String[] { "支付宝", "银行卡", "短信", "Mo9", "充值卡" }) {
			expected.add(t);
		}
		// The tile order is compared exactly, so adding or reordering a channel changes this
		// expected list.
		assertEquals(expected, tileTitles(charge));
		// the first channel (Alipay) is chosen, with its amounts
		assertTrue(rows(charge).toString(), rows(charge).contains("￥500"));
	}

	@Test
	public void cardChargeSendsTheCardAndEndsUnpaid() throws Exception {
		Dialog charge = openChargeFromPurchase(100);
		chargeByCard(charge, "12345678901234567", "123456789012345678");
		await(chargeTaken());
		JSONObject sent = server.billing.charges().get(0);
		// The card kind and face value picked in chargeByCard arrive at the server as type e_szx
		// and money 10.00.
		assertEquals("e_szx", sent.getString("type"));
		assertEquals("10.00", sent.getString("money"));
		assertEquals("12345678901234567", sent.getString("cardno"));
		// the stand-in never gets paid: the status poll gives up when its window closes
		await(chargeMessage(charge, "暂未获取到充值结果"), 500);
		assertEquals("充值结果", barText(charge, android.R.id.title));
		// The recorded charge keeps status 0, and the game gets no callback because the charge
		// never completed.
		assertEquals(0, sent.getInt("status"));
		assertTrue(types.isEmpty());
	}

	@Test
	public void paidChargeIsFoundByThePollAndThePurchaseReachesTheGame() throws Exception {
		Dialog charge = openChargeFromPurchase(100);
		chargeByCard(charge, "12345678901234567", "123456789012345678");
		await(chargeTaken());
		// Lets 3.5 s of polling pass before the charge is marked paid, so the poll finds it paid
		// on a later round rather than the first.
		idle(3500);
		server.billing.markPaid(server.billing.charges().get(0).getString("chargeid"));
		await(chargeMessage(charge, "恭喜您已经成功充值!"), 500);
		// the charge dialog closes and the purchase comes back, now affordable
		await(showing("gx_btn_two", "立即购买"), 200);
		ShadowDialog.getLatestDialog().findViewById(id("gx_btn_two")).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !types.isEmpty();
			}
		}, 200);
		assertEquals(TalriNexCallback.TYPE_BUY_RESULT, (int) types.get(0));
		assertEquals(TalriNexCallback.ORDER_STATUS_PAY_SUCCESS, (int) statuses.get(0));
	}

	@Test
	public void chargeShowsInTheBalanceAndTheRecords() throws Exception {
		// chargeForId opens the charge dialog directly, with no purchase behind it.
		nex.chargeForId(activity, 0);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// the amounts of the first channel show once every tile is in
				Dialog d = ShadowDialog.getLatestDialog();
				return d.findViewById(id("gx_pay_method_type")) != null && !rows(d).isEmpty();
			}
		});
		final Dialog charge = ShadowDialog.getLatestDialog();
		chargeByCard(charge, "12345678901234567", "123456789012345678");
		await(chargeTaken());
		server.billing.markPaid(server.billing.charges().get(0).getString("chargeid"));
		await(chargeMessage(charge, "恭喜您已经成功充值!"), 500);
		// The expected status is ten times the charged yuan: 10.00 gives 100 here, as ¥20 gives
		// 200 in the Alipay test.
		assertEquals(100, nex.sdkManager.getStatus());
		// After 2 s of looper time, the charge dialog that showed success must have closed itself.
		idle(2000);
		assertTrue(!charge.isShowing());

		nex.chargeForId(activity, 0);
		idle(10);
		final Dialog again = ShadowDialog.getLatestDialog();
		Thread.sleep(100);
		// The records view first shows its empty-records text; gx_charge_detial then switches to
		// the charge list, which must hold the one charge made above.
		again.findViewById(id("gx_buy_list")).performClick();
		idle(1000);
		final View records = again.findViewById(id("gx_buy_list_content"));
		await(showing("gx2_empty", "暂无记录"));
		records.findViewById(id("gx_charge_detial")).performClick();
		final ListView list = (ListView) records.findViewById(id("gx2_buy_list"));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() - list.getFooterViewsCount() == 1;
			}
		});
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("充值成功", ((TextView) row.findViewById(android.R.id.message)).getText().toString());
		assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().contains("10.00元"));
	}

	Dialog openCharge() throws Exception {
		nex.showChargePanle();
		await(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d.findViewById(id("gx_pay_method_type")) != null && !rows(d).isEmpty();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void chargePanelOpensAgainAfterACharge() throws Exception {
		Dialog charge = openCharge();
		chargeByCard(charge, "12345678901234567", "123456789012345678");
		await(chargeTaken());
		server.billing.markPaid(server.billing.charges().get(0).getString("chargeid"));
		await(chargeMessage(charge, "恭喜您已经成功充值!"), 500);
		// the game opens the panel again while the result shows
		nex.showChargePanle();
		idle(3000);
		assertTrue(charge.isShowing());
		clickTile(charge, "银行卡");
		assertTrue(rows(charge).toString(), rows(charge).contains("￥50"));
	}

	static EditText focusCustomAmount(Dialog charge) {
		EditText input = (EditText) charge.findViewById(id("gx_input_money"));
		// Calls the focus listener directly because setText alone gives no focus under
		// Robolectric; this is what selects the custom amount.
		input.getOnFocusChangeListener().onFocusChange(input, true);
		return input;
	}

	static void confirm(Dialog charge) throws InterruptedException {
		Thread.sleep(100);
		charge.findViewById(android.R.id.button2).performClick();
		idle(10);
	}

	@Test
	public void cardFormRefusesANumberOfTheWrongLength() throws Exception {
		Dialog charge = openCharge();
		clickTile(charge, "充值卡");
		clickRow(charge, positionOf(charge, "移动充值卡"));
		clickRow(charge, positionOf(charge, "￥10"));
		EditText number = (EditText) charge.findViewById(id("gx_card_sn"));
		assertEquals("请输入位数为17位的卡号", number.getHint().toString());
		number.setText("1234567890123456");
		((EditText) charge.findViewById(id("gx_card_psd"))).setText("123456789012345678");
		confirm(charge);
		assertEquals("请正确输入卡号和密码", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		assertTrue(server.billing.charges().isEmpty());
	}

	@Test
	public void customAmountEarnsTheChannelsPremiumAndAlipayLeavesItUnpaid() throws Exception {
		// Sets a premium of 150 for a_quick before the dialog loads, so 30 is expected to give 450
		// instead of the plain rate seen in the Alipay test, where ¥20 gives 200.
		server.billing.channels.put("a_quick", 150);
		Dialog charge = openCharge();
		focusCustomAmount(charge).setText("30");
		assertEquals("本次充值您将获得450盛米", text(charge, android.R.id.button3));
		confirm(charge);
		await(chargeTaken());
		assertEquals("WS_SECURE_PAY", server.billing.charges().get(0).getString("type"));
		assertEquals("30.00", server.billing.charges().get(0).getString("money"));
		// PayTask.resultStatus keeps its reset value here, so the Alipay step is expected to end
		// in the failure message.
		await(chargeMessage(charge, "充值失败"), 100);
	}

	@Test
	public void switchingChannelDropsTheCustomAmount() throws Exception {
		Dialog charge = openCharge();
		focusCustomAmount(charge);
		clickTile(charge, "银行卡");
		confirm(charge);
		// Changing channel drops the focused custom amount, so confirming with nothing chosen must
		// toast the no-amount message.
		assertEquals("请选择金额", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noChannelEnabledIsSaid() throws Exception {
		// With no channel in billing.channels, the dialog must say charging is not open and add no
		// tiles.
		server.billing.channels.clear();
		nex.chargeForId(activity, 0);
		await(showing("gx2_refersh", "当前游戏还未开放充值"), 10);
		ViewGroup tiles = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(id("gx_pay_method_type"));
		assertEquals(0, tiles.getChildCount());
	}

	Callable<Boolean> gameHeard() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return !types.isEmpty();
			}
		};
	}

	/** The SMS purchase page, once the server said whether SMS buying is open. */
	void openSmsPurchase() throws Exception {
		// The fixed 50 passes of 10 ms give the server's SMS status reply time to arrive before
		// the dialog is checked.
		nex.buyDirection(order("SN7", 60));
		for (int i = 0; i < 50; i++) {
			idle(10);
			Thread.sleep(10);
		}
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The prompt text includes the title set in order().
		assertEquals("购买宝石将使用短信支付业务扣费6元,是否购买?", text(ShadowDialog.getLatestDialog(), id("gx_waitting_toast")));
	}

	@Test
	public void smsPurchasePaidByUpayIsToldToTheServer() throws Exception {
		UpaySms.result = "success";
		openSmsPurchase();
		ShadowDialog.getLatestDialog().findViewById(id("gx_btn_two")).performClick();
		await(gameHeard(), 200);
		assertEquals(TalriNexCallback.ORDER_STATUS_SMS_PAY_SUCCESS, (int) statuses.get(0));
	}

	@Test
	public void smsPurchaseClosedByTheServerIsRefused() throws Exception {
		// With smsStatus 0 the server closes SMS buying, so even a successful UpaySms result is
		// reported as ORDER_STATUS_SMS_PAY_CLOSED.
		server.billing.smsStatus = 0;
		UpaySms.result = "success";
		openSmsPurchase();
		ShadowDialog.getLatestDialog().findViewById(id("gx_btn_two")).performClick();
		await(gameHeard(), 200);
		assertEquals(TalriNexCallback.ORDER_STATUS_SMS_PAY_CLOSED, (int) statuses.get(0));
	}

	@Test
	public void bankChargeOpensItsPageAndAsksWhetherItWasPaid() throws Exception {
		Dialog charge = openCharge();
		clickTile(charge, "银行卡");
		clickRow(charge, positionOf(charge, "￥50"));
		confirm(charge);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The AlertDialog asking whether the page was paid appears only after the bank
				// charge request was sent and its page was started.
				return ShadowDialog.getLatestDialog() instanceof AlertDialog;
			}
		});
		JSONObject sent = server.billing.charges().get(0);
		assertEquals("Y_MOBILE", sent.getString("type"));
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The page URL is built from the configured host and the chargeid of the recorded charge.
		assertEquals("http://127.0.0.1/charge/" + sent.getString("chargeid"), page.getDataString());
		// The charge is marked paid before the positive button is pressed, so the check that
		// follows finds it paid.
		server.billing.markPaid(sent.getString("chargeid"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(chargeMessage(charge, "恭喜您已经成功充值!"), 100);
	}

	@Test
	public void alipayChargeIsPolledUntilTheServerHasItPaid() throws Exception {
		// With this PayTask result the charge goes on to the status poll, unlike the custom-amount
		// test, where the reset value ends in failure.
		PayTask.resultStatus = "9000";
		Dialog charge = openCharge();
		// No tile click is needed because the first channel, Alipay, is already selected when the
		// dialog opens.
		clickRow(charge, positionOf(charge, "￥20"));
		assertEquals("本次充值您将获得200盛米", text(charge, android.R.id.button3));
		confirm(charge);
		await(chargeTaken());
		// The title bar shows the waiting message while the poll runs, before the charge is marked
		// paid.
		await(chargeMessage(charge, "正在获取充值结果"));
		server.billing.markPaid(server.billing.charges().get(0).getString("chargeid"));
		await(chargeMessage(charge, "恭喜您已经成功充值!"), 500);
		assertEquals(200, nex.sdkManager.getStatus());
	}
}
