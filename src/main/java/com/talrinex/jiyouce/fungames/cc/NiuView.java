/*
 * Draws white circles rising across the view in 30 ms frames, driven by one Runnable that reposts
 * itself on the view. restart removes any pending frame before posting, so only one loop runs at a
 * time.
 */
package com.talrinex.jiyouce.fungames.cc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Flakes drifting up over the bragging screen; setFlakes(n) sets how many fly, pause() and
 * resume() stop and restart them.
 */
public class NiuView extends View {
	private static final int FRAME_MS = 30;

	private final List<float[]> flakes = new ArrayList<float[]>();
	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean running = true;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			for (float[] f : flakes) {
				// x, y, radius, speed
				f[1] -= f[3];
				// A flake that is fully above the top re-enters just below the bottom at a new
				// random x.
				if (f[1] < -f[2]) {
					f[0] = random.nextFloat() * Math.max(1, getWidth());
					f[1] = getHeight() + f[2];
				}
			}
			invalidate();
			// The loop ends when the view is paused or when setFlakes(0) has emptied the list.
			if (running && !flakes.isEmpty()) {
				postDelayed(this, FRAME_MS);
			}
		}
	};

	public NiuView(Context context) {
		super(context);
		paint.setColor(Color.WHITE);
	}

	public void setFlakes(int n) {
		while (flakes.size() > n) {
			flakes.remove(flakes.size() - 1);
		}
		while (flakes.size() < n) {
			// New flakes get radius 6..15 and speed 3..8 px per frame and start below the bottom
			// edge; surplus ones are removed from the end.
			float radius = 6 + random.nextInt(10);
			// Math.max keeps x defined before layout, when the width is still 0.
			flakes.add(new float[] { random.nextFloat() * Math.max(1, getWidth()), getHeight() + radius, radius,
					3 + random.nextInt(6) });
		}
		restart();
	}

	public void pause() {
		running = false;
		removeCallbacks(frame);
	}

	public void resume() {
		running = true;
		restart();
	}

	private void restart() {
		removeCallbacks(frame);
		if (running && !flakes.isEmpty()) {
			post(frame);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (float[] f : flakes) {
			canvas.drawCircle(f[0], f[1], f[2], paint);
		}
	}
}
