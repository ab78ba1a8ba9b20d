/*
 * Runs work on a private background thread and delivers results on the main thread. Messages sent
 * through it go to a background Handler whose ForwardingCallback has the MessageFilter process
 * them there. Any message the filter returns is sent to this main-looper Handler, where the same
 * filter's handleMessage receives it. After release the background looper is quit and every later
 * send returns false.
 */
package com.z.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public final class BackgroundHandler  extends Handler  {

	final MessageFilter callback;

	final ForwardingCallback forwarder;
	
	
	
	private Handler backgroundHandler;
	public BackgroundHandler(MessageFilter callback) {
		// The filter is also the main-thread callback, which is how replies forwarded from the
		// background thread reach its handleMessage.
		super(Looper.getMainLooper(), callback);
		this.callback = callback;
		forwarder =  new ForwardingCallback(this.callback);
		// Attaching this handler is what lets the forwarder send filtered messages back to the
		// main thread.
		forwarder.attach(this);
		HandlerThread thread = new HandlerThread("background",	4);
		thread.start();
		backgroundHandler = new Handler(thread.getLooper(), forwarder);
		
	}
	private void cancelTask(Runnable task) {
		if (backgroundHandler != null) {
			backgroundHandler.removeCallbacks(task);
		}
	}
	private  boolean  postTask(Runnable task, int delay) {
		boolean ok = false;
		if ((task != null) && (backgroundHandler != null)) {
			ok = backgroundHandler.postDelayed(task, delay);
		}
		return ok;
	}

	private  void clearPending() {
		if (backgroundHandler != null) {
			backgroundHandler.removeCallbacksAndMessages(null);
		}
	}

	private boolean forwardPayload(int what, int arg1, int arg2, Object obj) {
		return sendPayload(what, arg1, arg2, obj);
	}

	private boolean hasPendingMessages(int what) {
		boolean pending = false;
		if (backgroundHandler != null) {
			pending = backgroundHandler.hasMessages(what);
		}
		return pending;
	}

	/**
	 * Clears both queues before quitting the looper, then nulls the background handler so later
	 * sends and cancels do nothing.
	 */
	public final void release() {
		this.removeCallbacksAndMessages(null);
		if (backgroundHandler != null) {
			backgroundHandler.removeCallbacksAndMessages(null);
			backgroundHandler.getLooper().quit();
			backgroundHandler = null;
		}
		if (forwarder != null) {
			forwarder.release();
		}
	}
	public final void cancelMessages(int what) {
		if (backgroundHandler != null) {
			backgroundHandler.removeMessages(what);
		}
	}

	public final boolean  sendEmptyDelayed(int what, int delay) {
		boolean ok = false;
		if (backgroundHandler != null) {
			// A zero or negative delay sends at once through obtainMessage; true is reported
			// whenever the background handler exists.
			if (delay <= 0)
			{
				Message m = backgroundHandler.obtainMessage(what);
				m.sendToTarget();
				ok = true;
			} else {
				ok = backgroundHandler.sendEmptyMessageDelayed(what, delay);
			}
		}
		return ok;
	}
	public final boolean sendPayload(int what, int arg1, int arg2, Object obj) {
		boolean ok = false;
		if (backgroundHandler != null) {
			Message m = backgroundHandler.obtainMessage(what, arg1, arg2, obj);
			m.sendToTarget();
			ok = true;
		}
		return ok;
	}

	public final boolean sendEmpty(int what) {
		return sendEmptyDelayed(what, 0);
	}

	/**
	 * Reached only when the callback's handleMessage returns false, because Handler tries the
	 * callback first; it falls back to the default Handler behaviour.
	 */
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

}
