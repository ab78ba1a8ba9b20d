/*
 * A do-nothing RequestSpec. Every getter returns null or zero except getTimeout, which returns the
 * interface's DEFAULT_TIMEOUT_MS, and onStart and onFinish are empty. Callers reading its URL,
 * headers, body or callback must handle null.
 */
package com.app.core.net;

import com.z.core.ByteSource;

import java.net.URL;
import java.util.HashMap;

public final class EmptyRequest implements RequestSpec {

	@Override
	public final URL getUrl() {
		return null;
	}

	@Override
	public final int getTimeout() {
		return DEFAULT_TIMEOUT_MS;
	}

	@Override
	public final HashMap<String, String> getHeaders() {
		return null;
	}

	@Override
	public final byte[] getBody() {
		return null;
	}

	@Override
	public final int getFlags() {
		return 0;
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onFinish() {
	}

	@Override
	public final Object getResult() {
		return null;
	}

	@Override
	public final ByteSource getCallback() {
		return null;
	}
}
