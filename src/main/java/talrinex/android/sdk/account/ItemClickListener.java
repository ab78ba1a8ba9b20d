/*
 * Forwards a row button's click to GameListFragment.handleItemClick, casting the button's tag to
 * an Integer adapter position, so the tag must already be set.
 */
package talrinex.android.sdk.account;

import android.view.View;
import android.view.View.OnClickListener;

final class ItemClickListener implements OnClickListener {
    final GameListFragment fragment;

    ItemClickListener(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Object obj = v.getTag();
        int pos = (Integer) obj;
        fragment.handleItemClick(pos);
    }
}
