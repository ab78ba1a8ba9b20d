/*
 * Text watcher that parses the amount field after each edit and passes the value, with the
 * adapter's current selectionFlags, to ChargeDialog.updateAmount on the owning dialog. Empty text
 * is sent as 0.
 */
package talrinex.android.sdk.pay;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class AmountWatcher
	implements TextWatcher
{
	final ChargeDialog owner;

	AmountWatcher(ChargeDialog dialog)
	{
		owner = dialog;
	}

	public final void afterTextChanged(Editable editable)
	{
		int amount = 0;
		String amountStr = editable.toString();
		if (!TextUtils.isEmpty(amountStr))
			amount = Integer.valueOf(amountStr).intValue();
		ChargeDialog.updateAmount(owner, amount, owner.adapter.selectionFlags);
	}

	public final void beforeTextChanged(CharSequence text, int start, int count, int after)
	{
	}

	public final void onTextChanged(CharSequence text, int start, int before, int count)
	{
	}
}
