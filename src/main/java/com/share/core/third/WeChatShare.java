/*
 * Sends a text or an image to a WeChat chat session through the WeChat open SDK and reports the
 * outcome to a ShareListener. init creates and registers the IWXAPI handle. share builds a
 * SendMessageToWX request, with an image taking precedence over text, and returns at once. The
 * outcome arrives later: the host passes the callback Intent to onIntent, and the SDK then calls
 * onResp on this object. onResp reports to the listener and share code saved by the latest share
 * call, and init must run before share or onIntent.
 */
package com.share.core.third;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import com.z.core.BitmapScaler;

import java.io.ByteArrayOutputStream;

public class WeChatShare extends ShareTargetBase implements IWXAPIEventHandler
{
    @Override
    public final void onIntent(Intent paramIntent)
    {
        Log.i("", "--------onNewIntent---");
        this.wxApi.handleIntent(paramIntent, this);
    }

    /**
     * Set by share and read by onResp; while it is null the outcome is dropped.
     */
    private ShareListener listener;

    private IWXAPI wxApi;

    /**
     * Passed back unchanged in onShareComplete so the caller can tell which share finished.
     */
    private int shareCode;

    /**
     * Encodes the thumbnail as PNG, which is lossless and ignores the quality value, then recycles
     * the bitmap, so the caller must not use it afterwards.
     */
    private static byte[] bitmapToPngBytes(Bitmap thumb)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, output);
        thumb.recycle();
        byte[] result = output.toByteArray();
        try
        {
            output.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a request id from a prefix and the current time in milliseconds. For type "img" at
     * time 12345 this gives "img12345", and a null type gives just "12345", so requests made in
     * different milliseconds get different ids.
     */
    private static String buildTransaction(String type)
    {
        return type == null ? String.valueOf(System.currentTimeMillis()) : new StringBuilder(String.valueOf(type))
                .append(System.currentTimeMillis()).toString();
    }

    static final String SHARE_TAG = "AXShare";

    /**
     * Thumbnails are forced to 240 by 240 pixels; createScaledBitmap stretches the image to that
     * size and does not keep the aspect ratio.
     */
    private static final int THUMB_SIZE = 240;

    @Override
    public final void init(String consumer, String secretKey, int linkTo, Activity activity)
    {
        // The consumer string serves as the WeChat app id, both to create the handle and to
        // register the app. Until this runs, wxApi is null, and share or onIntent would fail.
        this.wxApi = WXAPIFactory.createWXAPI(activity, consumer);
        this.wxApi.registerApp(consumer);
    }

    @Override
    public final boolean share(ShareListener listener, int shareCode)
    {
        // Saved before sending because the result comes back later through onResp, which reads
        // these fields.
        this.shareCode = shareCode;
        this.listener = listener;
        // An image wins over text; when neither is present, nothing is sent.
        if (hasImage())
        {
            WXMediaMessage msg = new WXMediaMessage();
            WXImageObject imgObj = null;

            String imagePath = getImagePath();
            // A file path is preferred: the SDK takes the full image from the path, and only the
            // thumbnail is embedded in the message.
            if (!TextUtils.isEmpty(imagePath))
            {
                imgObj = new WXImageObject();
                imgObj.setImagePath(imagePath);
                Bitmap bmp = BitmapFactory.decodeFile(imagePath);

                Bitmap thumb = BitmapScaler.decodeScaled(imagePath, THUMB_SIZE, THUMB_SIZE);
                // a file that can't be decoded gives no bitmap and no thumbnail
                if (bmp != null)
                {
                    bmp.recycle();
                }
                if (thumb != null)
                {
                    // If no thumbnail could be made, thumbData stays unset and the image is still
                    // sent.
                    msg.thumbData = bitmapToPngBytes(thumb);
                }
            }
            else
            {
                // With no path, the in-memory bitmap serves both as the image and as the source of
                // the scaled thumbnail.
                Bitmap bmp = getImage();
                WXImageObject imageObject = new WXImageObject(getImage());
                imgObj = imageObject;
                Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                msg.thumbData = bitmapToPngBytes(thumb);
            }

            msg.mediaObject = imgObj;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            // WXSceneSession sends to a chat session rather than to the Moments timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            this.wxApi.sendReq(req);
        }
        else if (hasMessage())
        {
            String text = getMessage();
            // init a text object
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;
            // use the text object init a wx's message object
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = text;
            // create a req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            // send req
            this.wxApi.sendReq(req);
        }

        // Returns false in every case: the send is asynchronous, and success is reported only
        // through onResp to the listener.
        return false;
    }

    @Override
    public final String getName()
    {
        return "";
    }

    @Override
    public void onReq(BaseReq baseReq)
    {
        switch (baseReq.getType())
        {

        }
    }

    @Override
    public void onResp(BaseResp baseResp)
    {
        // Only ERR_OK leaves flag true; denied, cancelled and every other code report failure.
        boolean flag = Boolean.TRUE;
        String msg = "";
        switch (baseResp.errCode)
        {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            {
                msg = "";
                flag = Boolean.FALSE;
                break;
            }
            case BaseResp.ErrCode.ERR_OK:
            {
                break;
            }
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            {
                msg = "";
                flag = Boolean.FALSE;
                break;
            }
            default:
            {
                msg = "";
                flag = Boolean.FALSE;
                break;
            }
        }

        if (this.listener != null)
        {
            // Reports with the share code saved by the latest share call.
            this.listener.onShareComplete(this.shareCode, flag, msg);
        }
    }

    /**
     * Builds and sends the same image or text request as share, but saves no listener or share
     * code, so onResp reports to whatever share last stored.
     */
    private void sendWeChatMessage()
    {
        if (hasImage())
        {
            WXMediaMessage msg = new WXMediaMessage();
            WXImageObject imgObj = null;

            String imagePath = getImagePath();
            if (!TextUtils.isEmpty(imagePath))
            {
                imgObj = new WXImageObject();
                imgObj.setImagePath(imagePath);
                Bitmap bmp = BitmapFactory.decodeFile(imagePath);

                Bitmap thumb = BitmapScaler.decodeScaled(imagePath, THUMB_SIZE, THUMB_SIZE);
                // a file that can't be decoded gives no bitmap and no thumbnail
                if (bmp != null)
                {
                    bmp.recycle();
                }
                if (thumb != null)
                {
                    msg.thumbData = bitmapToPngBytes(thumb);
                }
            }
            else
            {
                Bitmap bmp = getImage();
                WXImageObject imageObject = new WXImageObject(getImage());
                imgObj = imageObject;
                Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                msg.thumbData = bitmapToPngBytes(thumb);
            }

            msg.mediaObject = imgObj;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            this.wxApi.sendReq(req);
        }
        else if (hasMessage())
        {
            String text = getMessage();
            // init a text object
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;
            // use the text object init a wx's message object
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = text;
            // create a req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            // send req
            this.wxApi.sendReq(req);
        }
    }
}
