package com.talrinex.jiyouce.fungames;

import static org.junit.Assert.assertEquals;
import static com.talrinex.jiyouce.fungames.FunTestSupport.*;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
