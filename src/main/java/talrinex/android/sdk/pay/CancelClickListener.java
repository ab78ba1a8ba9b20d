/*
 * Click listener that hides the owning dialog's title bar by calling setTitleBarVisible with
 * false.
 */
package talrinex.android.sdk.pay;

import android.view.View;

final class CancelClickListener
	implements View.OnClickListener
{
	final ChargeDialog owner;

	CancelClickListener(ChargeDialog dialog)
	{
		owner = dialog;
	}
	
	public final void onClick(View view)
	{
		owner.setTitleBarVisible(Boolean.FALSE.booleanValue());
	}
}
