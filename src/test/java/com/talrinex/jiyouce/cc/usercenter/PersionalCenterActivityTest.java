/*
 * Drives the personal-centre screen end to end against the local ContentServer. First the launch
 * and a signup (command 1024) make a user, and the avatar view opens a chooser whose second item
 * starts a gallery pick. The pick is answered with a PNG written into the media store, and the
 * crop screen built from the next started intent answers with its square, which the avatar view
 * then shows. Saving uploads that picture, and the test checks the stored avatar URL, the image
 * served at it and the server's own reply to command 1026.
 */
package com.talrinex.jiyouce.cc.usercenter;

import static com.talrinex.jiyouce.fungames.FunTestSupport.ask;
import static com.talrinex.jiyouce.fungames.FunTestSupport.await;
import static com.talrinex.jiyouce.fungames.FunTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.StartRunner;
import com.talrinex.jiyouce.cc.login.SharedPreferencesUtil;
import com.talrinex.jiyouce.server.ContentServer;

/**
 * Native graphics give Bitmap real pixels, so the compress and decode steps work and the width and
 * height checks mean something.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersionalCenterActivityTest {

	/**
	 * The test binds the fixed default port through startServer, so stopping here frees it for the
	 * next test.
	 */
	@After
	public void stopServer() {
		ContentServer.stop();
	}

	@Test
	public void aGalleryPhotoIsCroppedUploadedAndBecomesTheAvatar() throws Exception {
		startServer();
		// the program's start registers the device, then the user signs up (1024)
		StartRunner.launch();
		// The signup carries whatever user id the launch left in the shared preferences, so the
		// server's user 7001 is tied to this device.
		SharedPreferencesUtil user = SharedPreferencesUtil.getInstance(
				org.robolectric.RuntimeEnvironment.getApplication());
		ask(1024, new JSONObject().put("OpenID", "7001").put("UserID", user.getUserid()).put("NickName", "小明"));
		// The reply to 1024 is discarded, so the registered flag and the profile fields are
		// written to the preferences by hand before the screen opens.
		user.saveBoolean("register", true);
		user.saveString("NickName", "小明");
		user.saveString("Gender", "m");
		user.saveString("Birthday", "1990-03-05 00:00:00");

		// setupActivity takes the screen through create, start and resume, so its views can be
		// clicked at once.
		PersionalCenterActivity center = Robolectric.setupActivity(PersionalCenterActivity.class);
		ShadowActivity shadow = shadowOf(center);
		center.findViewById(R.id.user_pic).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is the chooser's second entry, the one whose started intent is checked as
		// ACTION_PICK below.
		shadowOf(choose).clickOnItem(1);

		// the gallery answers with a media entry whose file is a 300x200 photo
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ContentValues entry = new ContentValues();
		entry.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
		entry.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// This returns a content URI for a media row rather than a file URI, so this test covers
		// the media-store path.
		Uri media = center.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entry);
		OutputStream out = center.getContentResolver().openOutputStream(media);
		// 300x200 means a square cut from the shorter side is 200x200, which is the size checked
		// on the shown and the uploaded picture.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(media));

		// the crop screen gets the media file's path and answers with its square
		Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		crop.findViewById(R.id.crop_ok).performClick();
		// This hands the crop screen's own result code and intent back to the centre, as the
		// framework would on finish.
		shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		Bitmap shown = ((BitmapDrawable) ((ImageView) center.findViewById(R.id.user_pic)).getDrawable()).getBitmap();
		assertEquals(200, shown.getWidth());
		assertEquals(200, shown.getHeight());

		// "保存" uploads the picture (1028), then the profile with its address (1025)
		center.onSaveUserInfo(null);
		// await only polls and gives no failure of its own, so a timeout shows up in the avatar
		// checks that follow.
		await(() -> "个人信息修改成功！".equals(ShadowToast.getTextOfLatestToast()), 200);
		String avatar = user.getAvatar();
		// The avatar is passed as the message, so a failure prints the URL the save produced.
		assertTrue(avatar, avatar.startsWith("http://127.0.0.1:" + ContentServer.DEFAULT_PORT + "/upload/"));
		Bitmap uploaded = BitmapFactory.decodeStream(new URL(avatar).openStream());
		assertEquals(200, uploaded.getWidth());
		// Command 1026 reads the profile back from the server, and its Avatar must equal the URL
		// stored on the device.
		assertEquals(avatar, ask(1026, new JSONObject().put("OpenID", "7001")).getString("Avatar"));
	}
}
