/*
 * Runs on the thread started by loadData. On API 9 or later it first loads stored download records
 * into pendingStates. It then asks GameListManager to refresh the game list with those records and
 * the fragment's main-looper handler.
 */
package talrinex.android.sdk.account;

import talrinex.android.sdk.push.GameListManager;

final class LoadDataRunnable implements Runnable {
    final GameListFragment fragment;

    LoadDataRunnable(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.supportsLongClick) {
            fragment.pendingStates = GameListManager
                    .loadDownloadList(fragment.activity);
        }
        // game data
        GameListManager.refreshGameList(fragment.activity,
                fragment.activity.getAccountManager(),
                fragment.pendingStates, fragment.handler);
    }
}
