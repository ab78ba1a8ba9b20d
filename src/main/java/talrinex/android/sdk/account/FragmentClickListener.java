/*
 * Forwards every click to GameDetailFragment.registerCallback, which restarts the screenshot
 * request. onCreateView passes it to AccountUtils.createWaitingView.
 */
package talrinex.android.sdk.account;

import android.view.View;

 final class FragmentClickListener implements View.OnClickListener {
     final GameDetailFragment f;

    FragmentClickListener(final GameDetailFragment f) {
        this.f = f;
    }

    @Override
    public final void onClick(View v) {
       f.registerCallback();
    }
}
