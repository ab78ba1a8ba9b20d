package com.share.core.third;

public interface AccountListener {

	void onSuccess(ThirdPartyAccount account);

	void onFailure(String message);
}
