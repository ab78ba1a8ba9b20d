// TEMPORARY placeholder (sdk branch, issue 12) for the first-commit src/main/java/talrinex/android/sdk/pay/ApiClient.java,
// excluded until the pay issue (13) makes it compile; DELETE this file then. Only the two calls of
// talrinex.android.sdk.LoginController (balance, nickname), sent as the account stack sends them.
package talrinex.android.sdk.pay;

import talrinex.android.sdk.ConfigAccess;
import talrinex.android.sdk.account.AccountApi;
import talrinex.android.sdk.account.CallBack;

public final class ApiClient {
	private final AccountApi api;

	public ApiClient(ConfigAccess config) {
		api = new AccountApi(config);
	}

	public void queryInfo(CallBack listener, int flag) {
		api.syncBalance(listener);
	}

	public void setNickname(String nickName, CallBack listener) {
		api.updateNickName(nickName, listener);
	}
}
