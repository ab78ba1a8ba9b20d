package com.share.core.third;

/**
 * Told when a share finishes.
 */
public interface ShareListener {
	void onShareComplete(int type, boolean ok, String msg);
}
