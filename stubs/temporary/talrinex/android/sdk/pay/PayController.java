// TEMPORARY placeholder (sdk branch, issue 12) for the first-commit src/main/java/talrinex/android/sdk/pay/PayController.java,
// which stays excluded until the pay issue (13) makes it compile; DELETE this file then. It stands in for the billing
// flow with only the members TalriNex and the account screens call, and answers every purchase "not paid".
package talrinex.android.sdk.pay;

import android.app.Activity;
import android.content.Context;

import talrinex.android.sdk.Order;
import talrinex.android.sdk.SdkConfig;
import talrinex.android.sdk.TalriNexCallback;

public final class PayController {
	private SdkConfig config;
	private TalriNexCallback callback;

	public PayController(Context context, SdkConfig config, TalriNexCallback callback) {
		this.config = config;
		this.callback = callback;
	}

	private void reportUnpaid(Order order) {
		if (config != null) {
			config.setOrderInfo(order, "", TalriNexCallback.ORDER_STATUS_OTHER_ERROR);
		}
		if (callback != null) {
			callback.onResult(TalriNexCallback.TYPE_BUY_RESULT, config);
		}
	}

	public void payOrder(Order order) {
		reportUnpaid(order);
	}

	public void startOrder(Order order, boolean direct) {
		reportUnpaid(order);
	}

	public void startChargeWithId(Context context, long id) {
		reportUnpaid(null);
	}

	public void startChargeDefault(Activity activity) {
		reportUnpaid(null);
	}

	public void showChargeDialog(Context context) {
		reportUnpaid(null);
	}

	public void prepareDialog(Activity activity) {
		reportUnpaid(null);
	}

	public void clearBalanceFlag() {
	}

	public void release() {
		callback = null;
		config = null;
	}

	public static void noopB() {
	}

	public static void noopC() {
	}
}
