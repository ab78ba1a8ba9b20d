/*
 * Main-loop callback that counts down once per second on the owning fragment's resend button while
 * the flipper shows its third child (index 2), re-arming itself until the deadline passes; on any
 * other page it stops.
 */
package talrinex.android.sdk.account;

import android.os.Handler;
import android.os.Message;

final class CountdownHandler implements Handler.Callback {
	final AccountInfoFragment owner;

	CountdownHandler(AccountInfoFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (this.owner.pageFlipper == null
				|| this.owner.pageFlipper.getDisplayedChild() != 2) {
			return true;
		}
		// Example: a deadline 4500 ms away shows label(4) by integer division; at zero or below,
		// the plain label returns, button2 on that page is enabled, and nothing is re-posted.
		long delta = this.owner.resendDeadline - System.currentTimeMillis();
		if (delta <= 0L) {
			this.owner.resendButton.setText(this.owner.resendButtonText);
			this.owner.pageFlipper.getChildAt(2)
			.findViewById(android.R.id.button2).setEnabled(Boolean.TRUE); 
		} else {
			this.owner.resendButton.setText(String.format("%s(%d)",
					this.owner.resendButtonText, delta / 1000));
			this.owner.handler.sendEmptyMessageDelayed(0, 1000);
		}
		return true;
	}
}
