// Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask). Nothing is paid: pay()
// answers at once with resultStatus={4000} (payment failed), unless a test has set resultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The status pay() reports; "4000" (failed, not paid) unless a test sets another. */
	public static String resultStatus = "4000";

	public PayTask(Activity activity) {
	}

	/** Answers in Alipay's form: resultStatus={..};memo={..};result={..}. */
	public String pay(String orderInfo) {
		String status = resultStatus;
		String memo = "9000".equals(status) ? "" : "未支付";
		String result = "9000".equals(status) ? orderInfo : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
