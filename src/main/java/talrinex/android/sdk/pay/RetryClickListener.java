/*
 * Retry click handler that shows the owner's loading state, sets the given text on the label, and
 * then asks the controller to fetch configs again.
 */
package talrinex.android.sdk.pay;

import android.view.View;
import android.widget.TextView;

final class RetryClickListener
	implements View.OnClickListener
{
	final ChargeDialog owner;
	private final String retry;
	private final TextView textView;
	
	RetryClickListener(ChargeDialog dialog, TextView textView, String retry)
	{
		owner = dialog;
		this.textView = textView;
		this.retry = retry;
	}

	public final void onClick(View view)
	{
		owner.showLoading();
		textView.setText(retry);
		owner.controller.fetchConfigs();
	}
}
