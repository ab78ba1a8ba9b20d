package talrinex.android.sdk.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import talrinex.android.sdk.model.DownloadRecord;
import talrinex.android.sdk.model.PagedResult;

/**
 * On DOWNLOAD_COMPLETE, updates the matching DownloadRecord and notifies the current fragment if
 * it implements ValueCallback.
 */
public class AccountManagerActivity$DownloadReceiver extends BroadcastReceiver
{
    final AccountManagerActivity activity;
    
    protected AccountManagerActivity$DownloadReceiver(AccountManagerActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if ("android.intent.action.DOWNLOAD_COMPLETE".equals(intent.getAction()))
        {
            long downloadId = intent.getLongExtra("extra_download_id", 0L);
            // downloadTasks is loaded only when opened on game detail. Otherwise it is null and
            // completions are ignored.
            if (this.activity.downloadTasks != null)
            {
                DownloadRecord record = DownloadRecord.findInList(this.activity.downloadTasks, Long.valueOf(downloadId));
                if (record != null)
                {
                    record.status = PagedResult.MAX_COUNT;
                    Fragment fragment = this.activity.getSupportFragmentManager().findFragmentByTag(this.activity.currentTag);
                    // Looks up the fragment by currentTag, which after a direct game-detail launch
                    // is home.
                    if ((fragment != null) && ((fragment instanceof ValueCallback)))
                        ((ValueCallback) fragment).onValue(downloadId);
                }
            }
        }
    }
}
