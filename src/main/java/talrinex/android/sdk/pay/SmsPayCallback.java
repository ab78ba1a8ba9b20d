package talrinex.android.sdk.pay;

import com.upay.pay.upay_sms.UpaySmsCallback;

import org.json.JSONObject;

/**
 * Hears Upay's answer. A goods purchase (payPending) is told to the server on success and reported
 * as failed (14) or cancelled (13) otherwise; a 盛米 charge by SMS is polled for its result.
 */
final class SmsPayCallback implements UpaySmsCallback {
	private final PayController controller;

	SmsPayCallback(PayController controller) {
		this.controller = controller;
	}

	@Override
	public void onSuccess(JSONObject result) {
		if (controller.session == null) {
			return;
		}
		if (controller.payPending) {
			controller.payPending = false;
			controller.payTask.tradeNo = result.optString("tradeId");
			controller.startPayRequest(controller.order, controller.payTask.tradeNo);
		} else if (controller.progressDialog != null) {
			controller.showQueryResult();
		}
	}

	@Override
	public void onFail(JSONObject result) {
		if (controller.session == null) {
			return;
		}
		if (controller.payPending) {
			controller.payPending = false;
			boolean cancel = "cancel".equals(result.optString("code"));
			controller.handleChargeState(cancel ? 13 : 14, "", cancel ? "您取消了短信购买." : "短信购买失败.");
		} else if (controller.progressDialog != null) {
			controller.finishCharge(5, "充值失败");
		}
	}
}
