package talrinex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
	final List<Integer> statuses = new ArrayList<Integer>();
	final TalriNexCallback game = new TalriNexCallback() {
		@Override
		public void onResult(int type, Config config) {
			types.add(type);
			statuses.add(config.getOrderStatus());
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new SignInServer(GAME_ID, GAME_KEY);
		System.setProperty("talrinex.sdk.host", "127.0.0.1");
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
		await(new Callable<Boolean>() {
			public Boolean call() {
				return types.size() == 1;
			}
		});
		types.clear();
		statuses.clear();
	}

	@After
	public void tearDown() {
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
		for (int i = 0; i < 600 && !done.call(); i++) {
			idle(step);
			Thread.sleep(10);
		}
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

	static Callable<Boolean> showing(final String name, final String expected) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				View v = d == null ? null : d.findViewById(id(name));
				return v instanceof TextView && ((TextView) v).getText().toString().contains(expected);
			}
		};
	}

	/** Buys goods dearer than the empty balance, and takes the offer to charge. */
	Dialog openChargeFromPurchase(int price) throws Exception {
		nex.buy(order("SN" + price, price));
		await(showing("gx_title", "余额不足"));
		ShadowDialog.getLatestDialog().findViewById(id("gx_btn_two")).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup tiles = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(id("gx_pay_method_type"));
				return tiles != null && tiles.getChildCount() > 0;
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
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView t = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(android.R.id.message);
			rows.add(t.getText().toString());
		}
		return rows;
	}

	static void clickRow(Dialog charge, int position) throws InterruptedException {
		ListView list = (ListView) charge.findViewById(android.R.id.list);
		Thread.sleep(100);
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

	@Test
	public void purchaseWithoutBalanceOffersTheChargeChannelsAndAmounts() throws Exception {
		Dialog charge = openChargeFromPurchase(100);
		List<String> expected = new ArrayList<String>();
		for (String t : new String[] { "支付宝", "银行卡", "短信", "Mo9", "充值卡" }) {
			expected.add(t);
		}
		assertEquals(expected, tileTitles(charge));
		// the first channel (Alipay) is chosen, with its amounts
		assertTrue(rows(charge).toString(), rows(charge).contains("￥500"));
	}
}
