/*
 * Callback that ignores the event and config it receives and asks the owning fragment to show its
 * balance for the flipper's first child.
 */
package talrinex.android.sdk.account;

import talrinex.android.sdk.Config;
import talrinex.android.sdk.TalriNexCallback;

final class CountdownFlipperCallback implements TalriNexCallback {
	final AccountInfoFragment owner;

	CountdownFlipperCallback(AccountInfoFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int event, Config config) {
		this.owner.showBalance(this.owner.pageFlipper.getChildAt(0));
	}
}
