/*
 * Runs the kiss game in QinQinFragment with the player's own photo. The choose buttons start a
 * gallery pick, which is answered with a transparent 300x200 PNG file, and the file's path goes to
 * CropImageActivity, whose result is handed back. Tapping the head shows the lips. Frames are then
 * drawn by hand while the looper clock advances, until a red score number sits over the result
 * picture. The score selects the caption from QinqinResult.resutl.
 */
package com.talrinex.jiyouce.fungames.cc;

import static com.talrinex.jiyouce.fungames.FunTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.usercenter.CropImageActivity;

/**
 * Native graphics give real bitmaps, which drawFrame and the crop need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QinQinFragmentTest {
	private ActivityController<FragmentActivity> controller;

	@After
	public void tearDown() {
		// tearDown assumes the controller was built, which the only test does first.
		controller.pause().stop().destroy();
	}

	@Test
	public void anOwnPhotoIsKissedAndScoredWithItsCaption() throws Exception {
		controller = Robolectric.buildActivity(FragmentActivity.class);
		final View v = show(controller, new QinQinFragment());
		ShadowActivity host = shadowOf(controller.get());
		v.findViewById(R.id.one_bt_choose).performClick();
		v.findViewById(R.id.two_bt_chooseImage).performClick();

		// the gallery answers with a 300x200 photo file
		Intent pick = host.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = photo(controller.get(), Color.TRANSPARENT);
		// A file URI here, unlike the media-store content URI in the personal-centre test.
		host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		// the crop screen gets the photo's path and answers with the square it cut
		Intent cropIntent = host.getNextStartedActivityForResult().intent;
		// The crop screen receives the file's own path in the "path" extra.
		assertEquals(photo.getPath(), cropIntent.getStringExtra("path"));
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		crop.findViewById(R.id.crop_ok).performClick();
		Intent cropped = shadowOf(crop).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		host.receiveResult(cropIntent, Activity.RESULT_OK, cropped);

		v.findViewById(R.id.two_head_sculpture).performClick();
		// the lips show and the kiss plays as the clock runs on, to its result
		assertTrue(onScreen(v.findViewById(R.id.two_lip)));
		// Robolectric draws no frames, so each poll draws one to move the kiss animation on by the
		// looper's clock.
		await(() -> {
			drawFrame(v);
			return redNumber((ViewGroup) v.findViewById(R.id.tree_image_rl)) != null;
		}, 100);
		assertTrue(onScreen(v.findViewById(R.id.three_tx_result), v.findViewById(R.id.three_bt_again)));
		TextView number = redNumber((ViewGroup) v.findViewById(R.id.tree_image_rl));
		// The number must be fully visible, with none of it clipped by the picture's layout.
		assertTrue(wholeOnScreen(number));

		assertNotNull(v.findViewById(R.id.three_imageView_result).getBackground());
		int score = Integer.parseInt(number.getText().toString());
		String caption = ((TextView) v.findViewById(R.id.three_tx_result)).getText().toString();
		// A score s of 0 or more maps to index s/2, so 66 gives 33. A negative score maps to
		// -s/2+49, so -10 gives 5+49=54 and -1 gives 49.
		assertEquals(QinqinResult.resutl[score < 0 ? -score / 2 + 49 : score / 2], caption);
	}
}
