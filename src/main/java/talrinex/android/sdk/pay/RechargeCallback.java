package talrinex.android.sdk.pay;

final class RechargeCallback implements ResultListener {
	final PayController owner;

	private final int requestId;

	RechargeCallback(PayController payController, int i) {
		this.owner = payController;
		this.requestId = i;
	}

	/**
	 * Acts only when no dialog is given; true fetches the result for payTask.tradeNo, false ends
	 * the charge with code 5.
	 */
	@Override
	public final void onResult(MessageDialog dialog, boolean flag) {
		if (dialog == null) {
			if (flag) {
				owner.updateStatus("正在获取充值结果");
				ApiClient service = owner.payService;
				PayCallbackHandler task = owner.payTask;
				int requestId2 = requestId;
				String[] param = { owner.payTask.tradeNo };
				service.submitChargeIds(task, requestId2, param);
			} else {
				owner.finishCharge(5, "充值未能完成");
			}
		}
	}
}
