package com.talrinex.jiyouce.fungames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class YuePaoFragmentTest {
	private ActivityController<FragmentActivity> controller;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		ContentServer.stop();
	}

	/** Starts the stand-in on the port the app's URLs reach, waiting while another run holds it. */
	static void startServer() throws Exception {
		for (int i = 0;; i++) {
			try {
				ContentServer.start(ContentServer.DEFAULT_PORT);
				return;
			} catch (java.net.BindException e) {
				if (i == 300) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	/** Shows the fragment in a plain activity, as the detail pager does. */
	static View show(ActivityController<FragmentActivity> controller, Fragment fragment) {
		FragmentActivity activity = controller.setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment.getView();
	}

	/** Runs the main looper (in steps of step ms of its clock) until the view shows text. */
	static void awaitText(TextView view, long step) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (view.getText().length() == 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			Thread.sleep(20);
		}
	}

	/** The stand-in's own answer to a command. */
	static JSONObject ask(int cmd, JSONObject data) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ContentServer.DEFAULT_PORT
				+ "/jiyouce/api").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(new JSONObject().put("cmd", cmd).put("data", data).toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(reply).getJSONObject("data");
	}

	@Test
	public void aNameGetsTheServersScoreText() throws Exception {
		startServer();
		controller = Robolectric.buildActivity(FragmentActivity.class);
		View v = show(controller, new YuePaoFragment());

		((EditText) v.findViewById(R.id.editText)).setText("张小明");
		v.findViewById(R.id.button1).performClick();
		TextView result = (TextView) v.findViewById(R.id.result);
		assertEquals("", result.getText().toString());
		awaitText(result, 200);

		String expected = ask(1031, new JSONObject().put("GameType", 1).put("Name", "张小明")).getString("Result");
		assertEquals(expected, result.getText().toString());
		assertEquals("张小明", ((TextView) v.findViewById(R.id.name1)).getText().toString());
	}
}
