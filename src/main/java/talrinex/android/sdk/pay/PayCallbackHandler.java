package talrinex.android.sdk.pay;

import android.content.Intent;
import android.net.Uri;

import talrinex.android.sdk.PayLauncher;
import talrinex.android.sdk.account.CallBack;
import talrinex.android.sdk.account.Result;
import talrinex.android.sdk.pay2.PayResult;

/**
 * Hears every pay-host reply of its PayController; the flag tells which request answered (see
 * ApiClient). Replies come on the main thread through onSuccess, a lost connection through
 * onProgress; onFailure is the parser's early call on the worker thread and is not used.
 */
final class PayCallbackHandler implements CallBack {
	/** The charge waiting for its result; stopped when the charge dialog closes. */
	static final class ChargeTask {
		final PayController controller;

		ChargeTask(PayController controller) {
			this.controller = controller;
		}

		void stop() {
			controller.cancelPendingMessages();
		}
	}

	private PayController controller;
	/** The charge id of the running charge, polled for its result. */
	String tradeNo;
	ChargeTask payTask;

	PayCallbackHandler(PayController controller) {
		this.controller = controller;
	}

	void clearTask() {
		payTask = null;
	}

	void release() {
		payTask = null;
		controller = null;
	}

	@Override
	public void onFailure(int action, Result result) {
	}

	@Override
	public void onProgress(int action) {
		answer(action, null);
	}

	@Override
	public void onSuccess(int action, Result result) {
		answer(action, result);
	}

	private void answer(int flag, Result result) {
		PayController c = controller;
		if (c == null || c.session == null) {
			return;
		}
		boolean ok = result != null && result.isSuccess();
		String msg = result != null && result.getMsg() != null ? result.getMsg() : "网络连接错误,请稍后再试.";
		switch (flag) {
		case 1048581: // pay channels
			if (ok) {
				PayResult r = (PayResult) result;
				c.configs = r.payChannels;
				c.session.put(8, r.resultJson);
				if (c.progressDialog != null) {
					c.progressDialog.showPage(2);
				}
			} else if (c.progressDialog != null) {
				c.progressDialog.showPage(4);
			}
			break;
		case 1048582: // SMS purchase switch
			if (ok) {
				c.balanceMode = ((StatusResponse) result).status;
			}
			break;
		case 1048580: // balance before buying
			if (ok) {
				c.setBalance(((BalanceResponse) result).balance);
				if (c.order != null) {
					c.startOrder(c.order, false);
				}
			} else if (c.payDialog != null) {
				c.handleChargeState(result == null ? 9 : 10, "", msg);
			}
			break;
		case 1048584: // balance refresh
			if (ok) {
				c.setBalance(((BalanceResponse) result).balance);
			}
			break;
		case 1048579: // purchase with 盛米
			if (c.payDialog == null) {
				break;
			}
			if (ok) {
				PayResponse r = (PayResponse) result;
				c.setBalance(r.balance);
				c.handleChargeState(7, r.payId, r.getMsg());
			} else if (result != null && result.getCode() == PayResponse.ERROR_CODE) {
				c.handleChargeState(8, "", msg);
			} else {
				c.handleChargeState(result == null ? 9 : 10, "", msg);
			}
			break;
		case 1048583: // SMS purchase told to the server
			if (c.payDialog != null) {
				c.handleChargeState(ok ? 15 : 14, tradeNo == null ? "" : tradeNo, ok ? "购买成功" : msg);
			}
			break;
		case 65536: // Alipay
		case 131072: // bank card page
		case 1048576: // mo9 page
		case 262144: // SMS charge
		case 524288: // prepaid card
			if (c.progressDialog == null) {
				break;
			}
			if (!ok) {
				c.finishCharge(5, "充值失败," + msg);
				break;
			}
			ChargeResult charge = (ChargeResult) result;
			tradeNo = charge.chargeId;
			payTask = new ChargeTask(c);
			if (flag == 65536) {
				new PayLauncher().pay(charge.chargeUrl, c.mainHandler, c.context);
			} else if (flag == 262144) {
				c.payAmountWithUpaySms();
			} else if (flag == 524288) {
				c.showQueryResult();
			} else {
				Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(charge.chargeUrl));
				page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				c.context.startActivity(page);
				c.showAlert("充值", "请在打开的页面完成支付,完成后点击\"已完成支付\".", 1048578);
			}
			break;
		case 1048577: // poll
		case 1048578: // asked after the page was closed
			if (c.progressDialog == null) {
				break;
			}
			OrderListResponse list = ok ? (OrderListResponse) result : null;
			if (list != null && OrderListResponse.firstIsStatusOne(list)) {
				if (list.balance != null) {
					c.setBalance((int) Double.parseDouble(list.balance));
				}
				c.markChargeSuccess();
			} else if (list != null && OrderListResponse.firstIsStatusTwo(list)) {
				c.finishCharge(5, "充值失败,请核对后重试.");
			} else if (flag == 1048577 && c.mainHandler.hasMessages(-1000)) {
				c.schedulePoll();
			} else {
				c.finishCharge(5, "暂未获取到充值结果,请稍后查看充值记录.");
			}
			break;
		default:
			break;
		}
	}
}
