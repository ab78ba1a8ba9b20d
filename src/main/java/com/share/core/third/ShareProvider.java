/*
 * Contract for a login provider. bind attaches it to an Activity and an AccountListener, load
 * reads or refreshes an account, and onResult takes an activity result for a login mode.
 */
package com.share.core.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

public abstract interface ShareProvider {

	static final int BUFFER_SIZE = 1024;

	void bind(Activity activity, AccountListener listener);

	void load(ThirdPartyAccount exists, Context context)
			throws InterruptedException, JSONException;

	void onResult(int loginMode, int resultCode, Intent data);
}
