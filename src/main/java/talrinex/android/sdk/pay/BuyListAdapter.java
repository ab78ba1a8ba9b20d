/*
 * Shows order records in a list, choosing recharge or purchase label texts in the constructor.
 * createView inflates one row and stores an ItemViewHolder as its tag. bindView then uses that
 * holder to fill the name with count, the HTML price, a trimmed date and a coloured status text.
 * Separately from the items, status and purchaseCount track a pending state, and clear resets both
 * along with the list.
 */
package talrinex.android.sdk.pay;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

final class BuyListAdapter extends GenericListAdapter {
	private static final int TYPE_ONE = 1;

	private static final int TYPE_TWO = 2;

	private static final int TYPE_THREE = 3;

	private static final int TYPE_FOUR = 4;

	int layoutRes;

	final String amountFormat;

	final String priceFormat;

	final String failText;

	final String successText;

	final String countFormat;

	/**
	 * Index 0 colours status 0 (failure), index 2 colours status 2, and index 1 colours every
	 * other status (success).
	 */
	int[] stateColors;

	/**
	 * Starts at 2, and isPending is true while it stays 2. Each setStatus(2) call adds one to
	 * purchaseCount.
	 */
	int status;

	int purchaseCount = 0;

	public BuyListAdapter(LayoutInflater inflater, boolean isRecharge) {
		super(inflater);
		if (isRecharge) {
			// The two label sets differ only in the unit label after the price and in the success
			// and failure texts.
			this.priceFormat = " <font color=\"#fb6f58\">%s</font><font color=\"#a1a1a1\">元</font>";
			this.amountFormat = " %s";
			this.successText = "充值成功";
			this.failText = "充值失败";
			this.countFormat = "  X%d";
		} else {
			this.priceFormat = " <font color=\"#fb6f58\">%s</font><font color=\"#a1a1a1\">盛米</font>";
			this.amountFormat = " %s";
			this.successText = "购买成功";
			this.failText = "购买失败";
			this.countFormat = "  X%d";
		}
		this.stateColors = new int[] { Color.rgb(251, 111, 88),
				Color.rgb(161, 212, 111), Color.rgb(85, 193, 231) };
		this.status = 2;
	}

	protected final boolean isPending() {
		return status == 2;
	}

	/**
	 * Performs the same binding as bindView, but takes an already typed record.
	 */
	private void bindItem(OrderRecord record, View view) {
		ItemViewHolder holder = (ItemViewHolder) view.getTag();
		String amount = String.format(amountFormat, record.goodsName);
		if (record.goodsNum > 1) {
			amount += String.format(countFormat, record.goodsNum);
		}
		holder.nameView.setText(amount);
		holder.priceView.setText(Html.fromHtml(String.format(priceFormat,
				record.money)));
		// drop the seconds part and the ISO 'T' separator from the date
		if (!TextUtils.isEmpty(record.createDate)) {
			int firstPos = record.createDate.indexOf(":");
			int lastPos = record.createDate.lastIndexOf(":");
			if (firstPos != lastPos) {
				record.createDate = record.createDate.substring(0, lastPos);
			}
			if (record.createDate.contains("T")) {
				record.createDate = record.createDate.replace("T", " ");
			}
		}
		holder.dateView.setText(record.createDate);
		Object tag = holder.statusView.getTag();
		if (tag == null || ((Integer) tag).intValue() != record.status) {
			int color = stateColors[1];
			String state = successText;
			if (record.status == 0) {
				state = failText;
				color = stateColors[0];
			} else if (record.status == 2) {
				state = "等待超时";
				color = stateColors[2];
			}
			holder.statusView.setTag(record.status);
			holder.statusView.setText(state);
			holder.statusView.setTextColor(color);
		}
	}

	protected final View createView(ViewGroup parent) {
		// A value of 0 means the layout id has not been looked up yet. It is resolved by name once
		// and then cached for later rows.
		if (layoutRes == 0) {
			layoutRes = PayHelper.getResourceId(parent.getContext(),
					"gx2_item_buy_list", "layout");
		}
		// Inflates without attaching, because the list adds the row to the parent itself.
		View view = this.inflater.inflate(this.layoutRes, parent, Boolean.FALSE
				.booleanValue());
		view.setTag(new ItemViewHolder(view));
		return view;
	}

	protected final void setStatus(int status) {
		this.status = status;
		if (status == 2) {
			purchaseCount += 1;
		}
	}

	public final void clear() {
		super.clear();
		this.status = 2;
		this.purchaseCount = 0;
	}

	protected final void bindView(Object itemObj, View view) {
		OrderRecord record = (OrderRecord) itemObj;
		ItemViewHolder holder = (ItemViewHolder) view.getTag();
		String amount = String.format(amountFormat, record.goodsName);
		if (record.goodsNum > 1) {
			amount += String.format(countFormat, record.goodsNum);
		}
		holder.nameView.setText(amount);
		holder.priceView.setText(Html.fromHtml(String.format(priceFormat,
				record.money)));
		// drop the seconds part and the ISO 'T' separator from the date
		if (!TextUtils.isEmpty(record.createDate)) {
			// "dayT10:20:30" first becomes "dayT10:20" and then "day 10:20". The result is written
			// back into the record, so a later bind sees one colon and leaves it alone.
			int firstPos = record.createDate.indexOf(":");
			int lastPos = record.createDate.lastIndexOf(":");
			if (firstPos != lastPos) {
				record.createDate = record.createDate.substring(0, lastPos);
			}
			if (record.createDate.contains("T")) {
				record.createDate = record.createDate.replace("T", " ");
			}
		}
		holder.dateView.setText(record.createDate);
		Object tag = holder.statusView.getTag();
		// The tag holds the status last drawn on this recycled row, so text and colour are reset
		// only when it changes. The cast relies on this method being the only place that sets the
		// tag.
		if (tag == null || ((Integer) tag).intValue() != record.status) {
			int color = stateColors[1];
			String state = successText;
			if (record.status == 0) {
				state = failText;
				color = stateColors[0];
			} else if (record.status == 2) {
				state = "等待超时";
				color = stateColors[2];
			}
			holder.statusView.setTag(record.status);
			holder.statusView.setText(state);
			holder.statusView.setTextColor(color);
		}
	}
}
