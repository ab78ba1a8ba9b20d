/*
 * Posted to the main looper by LoadBitmapTask to hand the decoded bitmap to the task's view, which
 * shows it with its fade-in.
 */
package com.z.core;

import android.graphics.Bitmap;

final class BitmapDisplayTask implements Runnable {
	
	final LoadBitmapTask task;
	private final Bitmap bitmap;

	BitmapDisplayTask(LoadBitmapTask task,Bitmap b) {

		this.task = task;
		bitmap = b;
	}

	@Override
	public final void run() {
		task.view.setBitmap(bitmap);
	}

}
