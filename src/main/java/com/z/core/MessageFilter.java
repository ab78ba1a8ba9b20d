/*
 * Handler callback that can also transform a message; ForwardingCallback calls filterMessage on
 * the background thread and sends any non-null result onward.
 */
package com.z.core;

import android.os.Handler;
import android.os.Message;

public interface MessageFilter extends  Handler.Callback {
	public Message  filterMessage(Message m);
}
