/*
 * Shares to Tencent Weibo for the caller and turns the SDK callbacks into a single ShareListener
 * report. share looks up a stored account for the share code. Without one, it starts a QQ login
 * bind whose result arrives in onAccount, which saves the token and calls share again. With one,
 * it builds a Weibo client and posts a WeiboSendTask. The outcome reaches onComplete, onError,
 * onCancel, onFailure or onWeiboException, each reporting with the listener and share code saved
 * by the latest share. A blocking HTTP path, request with writeMultipart and readBody, serves
 * WeiboPostTask.
 */
package com.share.core.third;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.exception.WeiboHttpException;
import com.sina.weibo.sdk.net.NetStateManager;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.tencent.connect.auth.QQToken;
import com.tencent.t.Weibo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tencent.utils.HttpUtils;

import talrinex.android.sdk.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboShare extends ShareTargetBase implements RequestListener, IUiListener, AccountListener
{
    @Override
    public final void onIntent(Intent paramIntent)
    {
    }

    @Override
    public final void onAccount(ThirdPartyAccount paramSinaAuthInfo)
    {
        if (paramSinaAuthInfo != null)
        {
            if (this.authInfo != null)
            {
                this.authInfo.accessToken = paramSinaAuthInfo.accessToken;
                this.authInfo.expiresAt = paramSinaAuthInfo.expiresAt;
                this.authInfo.save(this.activity);
            }
            else
            {
                paramSinaAuthInfo.save(this.activity);
            }
            share(this.listener, this.shareCode);
        }
    }

    private ThirdPartyAccount authInfo;
    private ShareListener listener;
    private int shareCode;
    /**
     * Created once by share and read by WeiboSendTask; while it is non-null, share sends nothing.
     */
    Weibo weiboClient = null;
    private String appKey;
    private String appId;
    /**
     * Package-visible so that WeiboPostTask can compute the app signature with it.
     */
    Activity activity;

    @Override
    public void onComplete(String s)
    {
        if (this.listener != null)
        {
            this.listener.onShareComplete(this.shareCode, Boolean.TRUE, "");
        }
    }

    @Override
    public void onError(UiError e)
    {
        if (this.listener != null)
        {
            // If errorMessage is null, the concatenation yields the text "null".
            this.listener.onShareComplete(shareCode, Boolean.FALSE, "" + e.errorMessage);
        }
    }

    @Override
    public void onCancel()
    {
        com.tencent.a.b.a_2.a(null);
        if (this.listener != null)
        {
            this.listener.onShareComplete(this.shareCode, Boolean.FALSE, "");
        }
    }

    @Override
    public final void onFailure(String reason)
    {
        com.tencent.a.b.a_2.a(null);
        if (this.listener != null)
        {
            this.listener.onShareComplete(this.shareCode, Boolean.FALSE, "");
        }
    }

    @Override
    public final void init(String consumer, String secretKey, int linkTo, Activity activity)
    {
        // A null consumer becomes an empty string, so appId is never null when the token and login
        // bind use it.
        if (TextUtils.isEmpty(consumer) || "".equals(consumer))
        {
            this.appId = "";
        }
        else
        {
            this.appId = consumer;
        }
        this.appKey = secretKey;
        this.activity = activity;
        com.tencent.a.b.a_2.a(activity.getApplicationContext());
    }

    @Override
    public final boolean share(ShareListener listener, int shareCode)
    {
        // Saved first so that onAccount and the result callbacks can report to this caller.
        this.listener = listener;
        this.shareCode = shareCode;

        if (this.weiboClient == null)
        {
            // The share code doubles as the platform key for the stored account.
            this.authInfo = ThirdPartyAccount.findByPlatform(this.activity, this.shareCode);

            QQToken qqToken = new QQToken(this.appId);
            if (this.authInfo == null)
            {
                // With no stored account, the bind starts and share returns; onAccount calls share
                // again once a token exists.
                QQLoginPlatform qqLoginPlatform = new QQLoginPlatform(this.appId, this.shareCode);
                qqLoginPlatform.bind(this.activity, this);

                return Boolean.FALSE;
            }

            // The expiry passed is the current time plus 100000 ms, as a decimal string: at 5000
            // ms it is "105000". The stored expiresAt is not used here.
            qqToken.setAccessToken(this.authInfo.accessToken, String.valueOf(System.currentTimeMillis() + 100000L));
            qqToken.setOpenId(this.authInfo.openId);

            this.weiboClient = new Weibo(this.activity, qqToken);
            // Posting defers the send until after share returns. new Handler() binds to the
            // current thread's Looper, so share must be called on a thread that has one.
            new Handler().post(new WeiboSendTask(this));
            // The outcome arrives later through the listener callbacks.
            return Boolean.FALSE;
        }
        return Boolean.FALSE;
    }

    @Override
    public final String getName()
    {
        return "";
    }

    private static final String boundary;
    private static final String boundaryStart;
    private static final String boundaryEnd;

    /**
     * Builds an 11-character boundary once, at class load, with one character for each i from 1 to
     * 11, taken from the current time plus i. time % 3 picks the kind of character. For time 28,
     * the remainder is 1 and 28 % 26 is 2, giving 'C'. For 29, the remainder is 2 and 29 % 26 is
     * 3, giving 'd'.
     */
    static
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 1; i < 12; i++)
        {
            long time = System.currentTimeMillis() + i;
            if (time % 3L == 0L)
            {
                // The cast applies to time before % 9, so this appends the int remainder, 0 to 8,
                // as one decimal digit; for time 30 it appends "3".
                buffer.append((char) time % 9);
            }
            else if (time % 3L == 1L)
            {
                buffer.append((char) ((int) (time % 26L) + 65));
            }
            else
            {
                buffer.append((char) ((int) (time % 26L) + 97));
            }
        }
        boundary = buffer.toString();
        // boundaryStart opens every part and boundaryEnd closes the body in writeMultipart; both
        // must match the boundary named in the header that request sets.
        boundaryStart = "--" + boundary;
        boundaryEnd = "--" + boundary + "--";
    }

    /**
     * Sends a GET, POST or DELETE built from the parameters and blocks until the response arrives,
     * so it must run off the UI thread. A status other than 200 has its body read and thrown as a
     * WeiboHttpException, and an IOException is wrapped in a WeiboException, so a returned
     * response always has status 200.
     */
    final HttpResponse request(String url, String method, WeiboParameters parame)
    {
        try
        {
            HttpUriRequest request = null;

            HttpClient client = com.tencent.utils.HttpUtils.getHttpClient(this.activity, null, null);
            // The proxy comes from NetStateManager.getAPN on each call.
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    NetStateManager.getAPN());
            if (method.equals("GET"))
            {
                url = new StringBuilder(String.valueOf(url)).append("?").append(parame.encodeUrl())
                        .toString();
                request = new HttpGet(url);
            }
            else if (method.equals("POST"))
            {
                HttpPost post = new HttpPost(url);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Binary parameters need a multipart body whose parts are separated by the static
                // boundary.
                if (parame.hasBinaryData())
                {
                    post.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
                    WeiboShare.writeMultipart(baos, parame);
                }
                else
                {
                    Object object = parame.get("content-type");
                    if ((object != null) && (object instanceof String))
                    {
                        // Removed before encoding so that the entry becomes the header rather than
                        // a form field.
                        parame.remove("content-type");
                        post.setHeader("Content-Type", (String) object);
                    }
                    else
                    {
                        post.setHeader("Content-Type", "application/x-www-form-urlencoded");
                    }
                    baos.write(parame.encodeUrl().getBytes("UTF-8"));
                }
                ByteArrayEntity bae = new ByteArrayEntity(baos.toByteArray());
                post.setEntity(bae);
                request = post;
                baos.close();
            }
            else if (method.equals("DELETE"))
            {
                // DELETE sends no parameters.
                request = new HttpDelete(url);
            }

            HttpResponse response = client.execute(request);

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200)
            {
                String result = readBody(response);
                throw new WeiboHttpException(result, statusCode);
            }

            return response;
        }
        catch (IOException e)
        {
            throw new WeiboException(e);
        }
    }

    /**
     * Writes a multipart/form-data body in two passes over the keys. The first pass writes every
     * String value as a plain field. The second writes every Bitmap, as PNG at quality 100, and
     * every ByteArrayOutputStream as a file part with filename "file". Values of any other type
     * are skipped. Each part starts with boundaryStart and a CRLF, and the body ends with a CRLF
     * and boundaryEnd.
     */
    private static void writeMultipart(OutputStream out, WeiboParameters params)
    {
        try
        {
            Set<String> keys = params.keySet();
            Iterator<String> iterator = keys.iterator();
            StringBuilder builder = new StringBuilder(100);
            String key = null;

            while (iterator.hasNext())
            {
                key = iterator.next();
                Object object = params.get(key);
                if (object instanceof String)
                {
                    builder.setLength(0);
                    builder.append(boundaryStart).append("\r\n");
                    builder.append("content-disposition: form-data; name=\"").append(key).append(
                            "\"\r\n\r\n");
                    builder.append(params.get(key)).append("\r\n");
                    out.write(builder.toString().getBytes());
                }
            }

            iterator = keys.iterator();
            while (iterator.hasNext())
            {
                key = iterator.next();
                Object object = params.get(key);
                if (object instanceof Bitmap)
                {
                    builder = new StringBuilder();
                    builder.append(boundaryStart).append("\r\n");
                    builder.append("content-disposition: form-data; name=\"").append(key).append(
                            "\"; filename=\"file\"\r\n");
                    builder.append("Content-Type: application/octet-stream; charset=utf-8\r\n\r\n");
                    out.write(builder.toString().getBytes());

                    Bitmap bitmap = (Bitmap) object;
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    out.write(os.toByteArray());
                    out.write("\r\n".getBytes());
                }
                else if (object instanceof ByteArrayOutputStream)
                {
                    builder = new StringBuilder();
                    builder.append(boundaryStart).append("\r\n");
                    builder.append("content-disposition: form-data; name=\"").append(key).append(
                            "\"; filename=\"file\"\r\n");
                    builder.append("Content-Type: application/octet-stream; charset=utf-8\r\n\r\n");
                    out.write(builder.toString().getBytes());

                    ByteArrayOutputStream os = (ByteArrayOutputStream) object;
                    out.write(os.toByteArray());
                    out.write("\r\n".getBytes());
                    os.close();
                }
            }
            out.write(("\r\n" + boundaryEnd).getBytes());
        }
        catch (IOException e)
        {
            throw new WeiboException(e);
        }

    }

    private void postWeibo(String accessToken, String openId)
    {
        // request blocks on the network, so the post runs on a new thread; its result is only
        // logged and never reaches the listener.
        new Thread(new WeiboPostTask(this, accessToken, openId)).start();
    }

    /**
     * Reads the whole entity into memory in 8192-byte chunks and decodes it as UTF-8. A null
     * response gives null. A Content-Encoding header containing "gzip", in any letter case, wraps
     * the stream in a GZIPInputStream first. Read errors become a WeiboException, and the stream
     * is closed in the finally block.
     */
    static String readBody(HttpResponse response)
    {
        String body = null;
        if (response != null)
        {
            InputStream in = null;
            HttpEntity entity = response.getEntity();
            ByteArrayOutputStream outstream = new ByteArrayOutputStream();

            try
            {
                in = entity.getContent();
                Header header = response.getFirstHeader("Content-Encoding");
                if ((header != null) && (header.getValue().toLowerCase().indexOf("gzip") >= 0))
                {
                    in = new GZIPInputStream(in);
                }

                byte[] buffer = new byte[8192];
                int len = 0;
                while ((len = in.read(buffer)) != -1)
                {
                    outstream.write(buffer, 0, len);
                }

                body = new String(outstream.toByteArray(), "UTF-8");
            }
            catch (IOException e)
            {
                throw new WeiboException(e);
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        return body;
    }

    private static final String emptyText = "";

    /**
     * Builds the common request parameters.
     */
    private static Bundle buildCommonParams()
    {
        // The device fields come from android.os.Build: the OS release, the model, and the SDK
        // level as a string.
        Bundle params = new Bundle();

        params.putString("format", "json");
        params.putString("status_os", Build.VERSION.RELEASE);
        params.putString("status_machine", Build.MODEL);
        params.putString("status_version", Build.VERSION.SDK);
        params.putString("", "2.3.1");
        params.putString("", emptyText);
        params.putString("", emptyText);

        return params;
    }

    private void postSend()
    {
        // new Handler() binds to the calling thread's Looper, so this needs a thread with one, and
        // the task then runs on that thread.
        new Handler().post(new WeiboSendTask(this));
    }

    /**
     * Builds a multipart boundary from the current time.
     */
    private static String randomBoundary()
    {
        // Uses the same time-based rule as the static initializer but yields a new string on each
        // call; request and writeMultipart use the static boundary, not this one.
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i < 12; i++)
        {
            long time = System.currentTimeMillis() + i;
            if (time % 3L == 0L)
            {
                sb.append((char) time % 9);
            }
            else if (time % 3L == 1L)
            {
                sb.append((char) ((int) (time % 26L) + 65));
            }
            else
            {
                sb.append((char) ((int) (time % 26L) + 97));
            }
        }
        return sb.toString();
    }

    @Override
    public void onComplete(Object object)
    {
        // Treats the result as a JSONObject. A status integer of 0 means success with an empty
        // reason; otherwise the msg field, if present, becomes the reason.
        com.tencent.a.b.a_2.a(null);
        try
        {
            JSONObject result = (JSONObject) object;
            boolean succeed = Boolean.FALSE;
            String reason = "";
            if (result.getInt("") == 0)
            {
                succeed = Boolean.TRUE;
                reason = "";
            }
            else if (result.has("msg"))
            {
                reason = result.getString("msg");
            }

            if (this.listener != null)
            {
                this.listener.onShareComplete(this.shareCode, succeed, reason);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // an answer without its status is a failed share, so the caller is not left waiting
            if (this.listener != null)
            {
                this.listener.onShareComplete(this.shareCode, Boolean.FALSE, "");
            }
        }
    }

    @Override
    public void onWeiboException(WeiboException e)
    {
        // The message is logged only when debug logging is enabled for the SDK log tag.
        if (Log.isLoggable(Config.getLogTag(), Log.DEBUG))
        {
            Log.d(Config.getLogTag(), "SinaThrid " + e.getMessage());
        }
        if (this.listener != null)
        {
            this.listener.onShareComplete(this.shareCode, Boolean.FALSE, "" + e.getMessage());
        }
    }
}
