/*
 * Posts the owner's message straight to the Tencent Weibo HTTP API with an access token and open
 * id, adds the image when one is set, and logs the response body. It builds the form parameters
 * and switches to the picture endpoint when an image is attached. It then hands the request to
 * WeiboShare.request, which blocks, so it runs off the UI thread, as postWeibo arranges.
 */
package com.share.core.third;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sina.weibo.sdk.net.WeiboParameters;
import com.tencent.utils.SystemUtils;
import com.tencent.utils.Util;

import org.apache.http.HttpResponse;

final class WeiboPostTask implements Runnable
{
    private final String openId;
    private final String accessToken;

    WeiboPostTask(WeiboShare weiboShare, String accessToken, String openId)
    {
        this.owner = weiboShare;
        this.accessToken = accessToken;
        this.openId = openId;
    }

    final WeiboShare owner;

    @Override
    public final void run()
    {
        WeiboParameters params = new WeiboParameters();

        params.put("format", "json");
        params.put("content", this.owner.getMessage());
        params.put("clientip", Util.getUserIp());
        params.put("access_token", accessToken);
        params.put("oauth_version", "");
        params.put("oauth_consumer_key", "");
        params.put("scope", "all");
        params.put("openid", openId);
        params.put("appkey", "");

        // The current time in whole seconds, as a string, feeds the signature computation.
        String ts = "" + (System.currentTimeMillis() / 1000);
        params.put("sign", SystemUtils.getAppSignatureMD5(this.owner.activity, ts));

        String url = "https://open.t.qq.com/api/t/add";

        if (this.owner.hasImage())
        {
            // An in-memory bitmap wins; otherwise the image file is decoded, and a file that fails
            // to decode leaves bitmap null.
            Bitmap bitmap = this.owner.getImage();

            if (bitmap == null)
            {
                bitmap = BitmapFactory.decodeFile(this.owner.getImagePath());
            }
            params.put("", bitmap);

            url = "https://open.t.qq.com/api/t/add_pic";
        }
        else
        {
            // When the body is form-encoded, request reads and removes this entry to set the
            // Content-Type header, so it is not sent as a form field.
            params.put("content-type", "application/x-www-form-urlencoded");
        }

        // request throws a WeiboException on I/O errors or on any non-200 status, which ends run
        // before anything is logged.
        HttpResponse response = this.owner.request(url, "POST", params);
        String body = WeiboShare.readBody(response);
        Log.i("", "-----" + body);
    }
}
