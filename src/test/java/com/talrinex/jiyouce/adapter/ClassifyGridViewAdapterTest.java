/*
 * Starts a download from a search result row and checks the result in ClassifyGridViewAdapter. It
 * searches "方块" through SearchListActivity against the local content server, taps the first row's
 * install button and confirms the network dialog if it shows. It then waits until Constants
 * records state 2 for game "2". A new grid adapter built over the same item must then label the
 * cell for install, and tapping its icon must start the package installer.
 */
package com.talrinex.jiyouce.adapter;

import static com.talrinex.jiyouce.ClassifyActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.SearchListActivity;
import com.talrinex.jiyouce.cons.Constants;
import com.talrinex.jiyouce.server.ContentServer;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.vo.ClassifyDetailVo;

@RunWith(RobolectricTestRunner.class)
public class ClassifyGridViewAdapterTest {

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	@Test
	public void resultRowDownloadsAndTheGridIconThenOpensTheInstaller() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class).putExtra("CONTENT", "方块");
		final Activity a = Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.fragment_classify_list_listview);
		// A count above 1 means at least one game besides the footer row.
		await(() -> list != null && list.getCount() > 1);
		ClassifyDetailVo game = (ClassifyDetailVo) list.getItemAtPosition(0);

		// the result row's download button
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.item_classify_listview_install).performClick();
		AlertDialog netTip = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation dialog shows only when the device is not on Wi-Fi, so the guard lets
		// the test run on either kind of network.
		if (netTip != null && netTip.isShowing()) { // not on Wi-Fi: confirm first
			netTip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// The state is read through Constants with the activity as context; the grid below reads
		// the same state when it binds the cell.
		await(() -> Constants.getGameState("2", a) == 2);

		// the downloaded game in the grid: tagged "install", and its icon opens the installer
		ClassifyGridViewAdapter grid = new ClassifyGridViewAdapter(a, new ImageLoaderUtil(a));
		grid.setItems(Arrays.asList(game));
		View cell = grid.getView(0, null, new FrameLayout(a));
		assertEquals(a.getString(R.string.download_install),
				((TextView) cell.findViewById(R.id.item_game_list_image_gray)).getText().toString());
		cell.findViewById(R.id.item_game_list_image).performClick();
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer intent must be a VIEW intent with the Android package-archive MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
