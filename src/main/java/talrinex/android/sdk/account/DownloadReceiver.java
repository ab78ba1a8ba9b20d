/*
 * Reacts to download-complete broadcasts for AccountManagerActivity, which registers and
 * unregisters it. A matching DownloadRecord in the activity's downloadTasks is marked successful,
 * and the download id is passed to the visible fragment when that fragment implements
 * ValueCallback.
 */
package talrinex.android.sdk.account;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import talrinex.android.sdk.model.DownloadRecord;

public class DownloadReceiver extends BroadcastReceiver
{
    final AccountManagerActivity activity;
    
    protected DownloadReceiver(AccountManagerActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
        {
            // Falls back to 0 when the broadcast has no id extra.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
            if (this.activity.downloadTasks != null)
            {
                DownloadRecord record = DownloadRecord.findInList(this.activity.downloadTasks, Long.valueOf(downloadId));
                if (record != null)
                {
                    record.status = DownloadManager.STATUS_SUCCESSFUL;
                    // The fragment is found through the activity's currentTag, so only the
                    // fragment under that tag is told.
                    Fragment fragment = this.activity.getSupportFragmentManager().findFragmentByTag(this.activity.currentTag);
                    if ((fragment != null) && ((fragment instanceof ValueCallback)))
                        ((ValueCallback) fragment).onValue(downloadId);
                }
            }
        }
    }
}
