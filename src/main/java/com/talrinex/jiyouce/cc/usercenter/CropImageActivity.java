/*
 * Reads the picture named by extra "path", cuts out its centred square, shrinks that square to
 * SIZE when it is larger, and shows it. The OK button writes the square as a PNG into the cache
 * folder and returns the file's path in the same intent. The cancel button, or a picture that
 * cannot be decoded, returns RESULT_CANCELED instead.
 */
package com.talrinex.jiyouce.cc.usercenter;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrinex.gamebox.R;

/**
 * Crops the picture at extra "path" to its centred square (at most SIZE pixels a side) and, on
 * "确定", answers RESULT_OK with extra "path" = the cropped PNG file; "取消" answers
 * RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {
	private static final int SIZE = 480;

	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cc_crop_image);
		Bitmap source = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		if (source == null) {
			Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// A centre-crop example: an 800x600 picture gives a side of 600 starting at x 100 and y 0,
		// and that square is then scaled to 480x480.
		int side = Math.min(source.getWidth(), source.getHeight());
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
				(source.getHeight() - side) / 2, side, side);
		// Squares smaller than SIZE keep their own size and are never scaled up.
		cropped = side > SIZE ? Bitmap.createScaledBitmap(square, SIZE, SIZE, true) : square;
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);

		findViewById(R.id.crop_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timestamped name gives each save its own file in the cache folder.
				File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
					cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (Exception e) {
					Toast.makeText(CropImageActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
					// After a failed save the screen stays open with no result set, so the user
					// can try again or cancel.
					return;
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// The caller's intent is sent back, with "path" now pointing at the cropped file
				// instead of the source picture.
				setResult(RESULT_OK, getIntent().putExtra("path", file.getAbsolutePath()));
				finish();
			}
		});
		findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
