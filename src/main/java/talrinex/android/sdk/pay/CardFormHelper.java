/*
 * Drives a ListView that pages through purchase or charge records. A tab click or show resets the
 * list and asks PayController for page 1, each footer click asks for the next page, and answers
 * arrive through the CallBack methods with the tab code as action. index counts the pages
 * requested, and loading blocks a second footer request while one is out.
 */
package talrinex.android.sdk.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import talrinex.android.sdk.account.CallBack;
import talrinex.android.sdk.account.Result;

/**
 * The record page of the charge dialog: two tabs, purchases (gx_buy_detial) and charges
 * (gx_charge_detial), each a list of 12 records a page with a "load more" footer.
 */
final class CardFormHelper implements CallBack, View.OnClickListener {
	private static final int WHAT_BUY = 1;
	private static final int WHAT_CHARGE = 2;

	private final PayController controller;
	private final ListView list;
	private final TextView emptyView;
	private final View footer;
	private final View buyTab;
	private final View chargeTab;
	private final BuyListAdapter buyAdapter;
	private final BuyListAdapter chargeAdapter;
	/**
	 * The tab whose answers are accepted; replies with the other action are dropped.
	 */
	private int what = WHAT_BUY;
	private int index;
	private boolean loading;

	CardFormHelper(Context context, View content, PayController controller, LayoutInflater inflater) {
		this.controller = controller;
		list = (ListView) content.findViewById(PayHelper.getResourceId(context, "gx2_buy_list", "id"));
		emptyView = (TextView) content.findViewById(PayHelper.getResourceId(context, "gx2_empty", "id"));
		buyTab = content.findViewById(PayHelper.getResourceId(context, "gx_buy_detial", "id"));
		chargeTab = content.findViewById(PayHelper.getResourceId(context, "gx_charge_detial", "id"));
		footer = inflater.inflate(PayHelper.getResourceId(context, "gx_list_footer", "layout"), list, false);
		// The footer is added before the first setAdapter, which older Android versions require.
		list.addFooterView(footer);
		buyAdapter = new BuyListAdapter(inflater, false);
		chargeAdapter = new BuyListAdapter(inflater, true);
		list.setAdapter(buyAdapter);
		buyTab.setOnClickListener(this);
		chargeTab.setOnClickListener(this);
		footer.setOnClickListener(this);
	}

	/** Shows the purchase records from their first page. */
	final void show() {
		select(WHAT_BUY);
	}

	private void select(int tab) {
		what = tab;
		buyTab.setSelected(tab == WHAT_BUY);
		chargeTab.setSelected(tab == WHAT_CHARGE);
		BuyListAdapter adapter = adapter();
		adapter.clear();
		list.setAdapter(adapter);
		// load raises index to 1 before asking, so each tab starts again at page 1.
		index = 0;
		load();
	}

	private BuyListAdapter adapter() {
		return what == WHAT_BUY ? buyAdapter : chargeAdapter;
	}

	private void load() {
		loading = true;
		index++;
		footer.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setText("正在加载...");
		if (what == WHAT_BUY) {
			controller.forwardCallback(this, index, WHAT_BUY);
		} else {
			controller.queryCallback(this, index, WHAT_CHARGE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == buyTab || v == chargeTab) {
			select(v == buyTab ? WHAT_BUY : WHAT_CHARGE);
		} else if (v == footer && !loading) {
			load();
		}
	}

	@Override
	public void onFailure(int action, Result result) {
	}

	@Override
	public void onProgress(int action) {
		if (action == what) {
			loading = false;
			// Undoes load's increment so the next footer click asks for the same page: page 2
			// fails, index returns to 1, and the retry requests 2.
			index--;
			emptyView.setText("网络连接错误,请稍后再试.");
			// The footer offers a retry only when rows are already shown.
			footer.setVisibility(adapter().getCount() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onSuccess(int action, Result result) {
		if (action != what) {
			return;
		}
		loading = false;
		if (result == null || !result.isSuccess()) {
			// A missing or unsuccessful result takes the same error path as a network failure.
			onProgress(action);
			return;
		}
		OrderListResponse page = (OrderListResponse) result;
		BuyListAdapter adapter = adapter();
		adapter.addAll(page.items);
		emptyView.setText("暂无记录");
		// The no-records text stays visible only while the list is empty.
		emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		// a full page may have more behind it
		footer.setVisibility(page.items.length >= 12 ? View.VISIBLE : View.GONE);
	}
}
