/*
 * Retry action of the waiting view: each tap calls GameListFragment.loadData, starting another
 * background load.
 */
package talrinex.android.sdk.account;

import android.view.View;
import android.view.View.OnClickListener;

final class ReloadClickListener implements OnClickListener {
    final GameListFragment fragment;

    ReloadClickListener(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.loadData();
    }

}
