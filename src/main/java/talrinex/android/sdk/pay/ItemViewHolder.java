/*
 * Looks up the four text views of one row once, by the platform ids text1, text2, summary and
 * message, and keeps them in final fields.
 */
package talrinex.android.sdk.pay;

import android.view.View;
import android.widget.TextView;

/**
 * The views of one gx2_item_buy_list row.
 */
final class ItemViewHolder {
	final TextView nameView;
	final TextView priceView;
	final TextView dateView;
	final TextView statusView;

	ItemViewHolder(View view) {
		nameView = (TextView) view.findViewById(android.R.id.text1);
		priceView = (TextView) view.findViewById(android.R.id.text2);
		dateView = (TextView) view.findViewById(android.R.id.summary);
		statusView = (TextView) view.findViewById(android.R.id.message);
	}
}
