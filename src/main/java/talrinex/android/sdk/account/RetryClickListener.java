/*
 * Retry action for the waiting view of MyScoreFragment; each click calls its loadScores again.
 */
package talrinex.android.sdk.account;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
	final MyScoreFragment main;

	RetryClickListener(MyScoreFragment main) {
		this.main = main;
	}

	@Override
	public final void onClick(View view) {
		main.loadScores();
	}

}
