/*
 * Checks the RightFragmentTest drawer hosted in a plain FragmentActivity. In the first test an
 * account is parsed from a login JSON reply, set active on a Config and passed to onResult. The
 * drawer must then mark the user as registered in SharedPreferencesUtil and show the nickname. In
 * the second test an interest-list reply is posted to the drawer's handler after its activity has
 * been destroyed, and it must leave the items list empty.
 */
package com.talrinex.jiyouce.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.login.SharedPreferencesUtil;
import com.talrinex.jiyouce.server.ContentServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import talrinex.android.sdk.Config;
import talrinex.android.sdk.account.Account;

@RunWith(RobolectricTestRunner.class)
public class RightFragmentTestTest {

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	/** The SDK's login answer reaches the drawer: the user is registered on the server and named in the drawer. */
	@Test
	public void sdkLoginShowsTheNickname() throws Exception {
		// The server is started inside this test only; the second test sends no request that needs
		// an answer.
		ContentServer.start(ContentServer.DEFAULT_PORT);
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		RightFragmentTest drawer = new RightFragmentTest();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, drawer).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// The name view is captured before the login so the same view can be checked after the
		// reply.
		TextView name = (TextView) host.findViewById(R.id.user_name);

		Account account = new Account();
		// The result object carries the username, account type and user id the drawer reads from
		// the active account.
		account.parser(new JSONObject().put("code", 1).put("result",
				new JSONObject().put("username", "玩家一号").put("accounttype", 1).put("userid", 7001L)));
		Config config = new Config("YOUR_APP_ID", "YOUR_APP_KEY", false);
		config.setActive(account);
		drawer.onResult(2, config);
		long end = System.currentTimeMillis() + 15000;
		// Polls for up to 15 s, idling the main looper every 20 ms, until the register flag is set
		// by the server's reply.
		while (!SharedPreferencesUtil.getInstance(host).getRegister() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(SharedPreferencesUtil.getInstance(host).getRegister());
		assertEquals("玩家一号", name.getText().toString());
	}

	/** An interest list that comes after the drawer left its activity fills no grid and stops nothing. */
	@Test
	public void anInterestListAfterTheDrawerLeftIsDropped() throws Exception {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		RightFragmentTest drawer = new RightFragmentTest();
		controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, drawer).commit();
		controller.get().getSupportFragmentManager().executePendingTransactions();
		// Idling runs the drawer's startup work, including the request whose reply goes to its
		// handler.
		shadowOf(Looper.getMainLooper()).idle();
		// the request already sent holds the handler that the reply goes to
		android.os.Handler replies = drawer.handler;
		controller.pause().stop().destroy();

		// The message carries the reply as a JSON string whose data object holds an empty
		// IntereList, delivered after the activity is gone.
		replies.obtainMessage(1012, new JSONObject().put("data",
				new JSONObject().put("IntereList", new JSONArray())).toString()).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		// The drawer's items must stay empty, and the delivery must not throw.
		assertTrue(drawer.items.isEmpty());
	}
}
