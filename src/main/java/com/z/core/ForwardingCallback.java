/*
 * Background-thread callback that runs each message through a MessageFilter and sends any non-null
 * result to the attached handler.
 */
package com.z.core;

import android.os.Handler;
import android.os.Message;

final class ForwardingCallback implements Handler.Callback {

	private MessageFilter processor;

	private Handler owner;

	public ForwardingCallback(MessageFilter processor2  ) {
		this.processor = processor2;
	}

	public final void release() {
		owner = null;
			processor = null;
	}

	public final void attach(Handler h) {
		owner = h;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		
		if (processor != null) {
			Message newMsg = processor.filterMessage(msg);
			if ((newMsg != null) && (this.owner != null)) {
				this.owner.sendMessage(newMsg);
			}
		}
		// Returns true even after release, so the background handler's own handleMessage is never
		// reached.
		return true;
	}
}
