/*
 * Callback that receives either a loaded third-party account or a failure message.
 */
package com.share.core.third;

public interface AccountListener {

	void onAccount(ThirdPartyAccount account);

	void onFailure(String message);
}
