/*
 * Sends the owner's message through its Weibo client, attaching the image file when a path is set,
 * and passes the owner as the callback for the result.
 */
package com.share.core.third;

import android.text.TextUtils;

final class WeiboSendTask implements Runnable
{
    final WeiboShare owner;

    WeiboSendTask(WeiboShare weiboShare)
    {
        this.owner = weiboShare;
    }

    @Override
    public final void run()
    {
        // Only the path is checked, so an in-memory bitmap without a path is sent as text only.
        if (!TextUtils.isEmpty(this.owner.getImagePath()))
        {
            this.owner.weiboClient.sendPicText(this.owner.getMessage(), this.owner.getImagePath()
                    , this.owner);
        }
        else
        {
            this.owner.weiboClient.sendText(this.owner.getMessage(), this.owner);
        }
    }
}
