/*
 * Follows the first game cell on the home grid through download, install and open. The download
 * label is tapped and the mobile-network dialog confirmed. The test then idles until the label
 * reads "安装" and Constants records state 2 for game "1", and tapping again must start the package
 * installer. Finally it registers the game's package and launcher activity with the shadow package
 * manager and sends the ROOT_INSTALL_COMPLETE broadcast. After that the cell must read "打开" and a
 * tap must launch that package.
 */
package com.talrinex.jiyouce.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.MainFragmentTest;
import com.talrinex.jiyouce.cc.StartRunner;
import com.talrinex.jiyouce.cons.Constants;
import com.talrinex.jiyouce.server.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainGridGameAdapterTest {

	@After
	public void stopServer() {
		ContentServer.stop();
	}

	@Test
	public void downloadOverMobileNetworkAsksThenInstallsAndOpens() throws Exception {
		// a new process has no downloads yet; Robolectric keeps the static between tests
		Constants.download.clear();
		// startHome comes from MainFragmentTest and returns the home fragment once its grid has
		// been filled.
		GridView grid = MainFragmentTest.startHome().getView().findViewById(R.id.fragment_main_gridview_game);
		TextView state = (TextView) grid.getChildAt(0).findViewById(R.id.item_classify_listview_install);
		assertEquals("下载", state.getText().toString());
		// The cell must start out labelled "下载", which the clear of Constants.download above
		// relies on.
		state.performClick();
		// Robolectric's network is a mobile one: the download waits for the net_tip dialog
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Up to 600 rounds of StartRunner.idle(100) give the download as much as 60 s of looper
		// clock to finish; the loop exits as soon as the label changes.
		for (int i = 0; i < 600 && !"安装".equals(label(grid)); i++) {
			StartRunner.idle(100);
		}
		assertEquals("安装", label(grid));
		assertEquals(2, Constants.getGameState("1", grid.getContext()));
		// The view is looked up again instead of reusing the earlier reference, since the grid may
		// have rebuilt its cells while the label changed.
		state = (TextView) grid.getChildAt(0).findViewById(R.id.item_classify_listview_install);
		state.performClick();
		// The installer is started through the application context, so the test reads it from the
		// application's shadow, not from an activity.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// once the package is on the device, the cell opens it
		String game = "com.example.jiyouce.game01";
		// The package, and a launcher entry resolving to game + ".Main", let a MAIN/LAUNCHER
		// intent for the package resolve as on a device.
		PackageInfo info = new PackageInfo();
		info.packageName = game;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = game;
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = game;
		main.activityInfo.name = game + ".Main";
		main.activityInfo.applicationInfo = info.applicationInfo;
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.installPackage(info);
		packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(game), main);
		// The broadcast prompts the cell to check the package again. The test then idles 500 ms of
		// clock before reading the new label.
		grid.getContext().sendBroadcast(new Intent("com.talrinex.jiyouce.ROOT_INSTALL_COMPLETE"));
		StartRunner.idle(500);
		assertEquals("打开", label(grid));
		grid.getChildAt(0).findViewById(R.id.item_classify_listview_install).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The opened intent's component must belong to the game's package.
		assertEquals(game, open.getComponent().getPackageName());
	}

	/**
	 * Reads the label of the grid's first child cell. getChildAt returns null if the grid has not
	 * laid out that cell.
	 */
	private static String label(GridView grid) {
		View cell = grid.getChildAt(0);
		return ((TextView) cell.findViewById(R.id.item_classify_listview_install)).getText().toString();
	}
}
