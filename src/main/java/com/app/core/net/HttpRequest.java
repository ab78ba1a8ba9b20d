/*
 * A single-use HTTP client that is configured through setters for cache control, extra headers and
 * a byte transformer, then run through download, request or requestAsString. Each of these opens
 * an HttpURLConnection with the same timeout for connect and read. It then adds the headers and
 * streams the response in 7 KB chunks. The cancelled flag is checked before the input stream is
 * opened and after each chunk is read. download writes to a file and can report progress and the
 * final result to a Handler. request returns raw bytes and can send a body. requestAsString
 * decodes the text using the charset named in Content-Type.
 */
package com.app.core.net;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.z.core.ByteSource;

import talrinex.android.sdk.Config;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

/**
 * 发送 HTTP 请求
 */
public final class HttpRequest {

    private static final String TAG = "HttpRequest2";

    /**
     * These are Cache-Control header values; MAX_STALE_FORMAT takes a number of seconds through
     * String.format.
     */
    public final static String NO_CACHE = "no-cache";
    public final static String MAX_AGE_ZERO = "max-age=0";
    public final static String ONLY_IF_CACHED = "only-if-cached";
    public final static String MAX_STALE_FORMAT = "max-stale=%d";

    /**
     * These codes go into HttpResult.statusCode; a completed download stores 200 instead.
     */
    public final static int ERROR_EXCEPTION = -999;
    public final static int ERROR_CANCELLED = -998;
    private RequestBody requestBody;
    /**
     * When it is set, the bytes from its getBytes() replace what request and requestAsString read,
     * and replace a request body in request.
     */
    private ByteSource transformer;

    /**
     * This is sent as the Cache-Control header; setCacheControl ignores null or empty values, so
     * the default stays no-cache.
     */
    private String cacheControl = NO_CACHE;
    /**
     * The timeout is in milliseconds and is used for both connect and read, 20 seconds by default.
     */
    private int timeout = 20000;
    private HashMap<String, String> headers;
    private boolean cancelled;

    private void cancel() {
        if (requestBody != null) {
            RequestBody rb = requestBody;
        }
        // The read loops check this flag between chunks, so a cancel takes effect after the
        // current read returns.
        cancelled = Boolean.TRUE;
    }

    private void setTimeout(int time) {
        // Values of 100 or less are ignored and the previous timeout stays.
        if (time > 100) {
            timeout = time;
        }
    }

    private void addHeader(final String key, final String val) {
        // Cache-Control is refused here so it comes only from cacheControl; setHeaders has no such
        // filter.
        if (!"Cache-Control".equals(key)) {
            if (headers == null)
                headers = new HashMap<String, String>();
            headers.put(key, val);
        }
    }

    private boolean isCancelled() {
        return cancelled;
    }

    private boolean downloadFile(final String url, File dest,
                                 final Handler handler, final int messageType)
            throws MalformedURLException {
        HttpResult<File> result = download(url, dest, handler, messageType);
        // With a non-null handler, download returns null, so this reports false even after a
        // successful write.
        return !(result == null || result.body == null);

    }

    private byte[] requestBytes(final String url) throws IOException {
        return request(new URL(url));
    }

    private String requestString(final String url) throws IOException {
        return requestAsString(new URL(url));
    }

    /**
     * 下载文件到指定位置
     */
    public final HttpResult<File> download(final String url, File dest,
                                           final Handler handler, final int messageType)
            throws MalformedURLException {
        return download(new URL(url), dest, handler, messageType);
    }

    /**
     * 下载文件到指定位置；传入handler时通过消息通知进度和结果，并返回null
     */
    public final HttpResult<File> download(final URL url, File dest,
                                           final Handler handler, final int messageType) {
        if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
            Log.d(Config.getLogTag(), "request url " + url.toString());
        }
        HttpResult<File> result = new HttpResult<File>();

        try {
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            {
                // Cache-Control is added before the custom headers, and addRequestProperty appends
                // rather than replaces, so a Cache-Control entry from setHeaders adds a second
                // value.
                connection.addRequestProperty("Cache-Control", cacheControl);
                if (headers != null) {
                    Set<String> keys = headers.keySet();
                    for (String key : keys) {
                        connection.addRequestProperty(key, headers.get(key));
                    }
                }
            }

            if (handler != null) {
                // A message with what 0 is sent before any data is read, marking the start of the
                // transfer.
                handler.obtainMessage(0).sendToTarget();
            }

            // If the request was cancelled earlier, body stays null and statusCode stays at its
            // default 0, unless a handler is given, which turns it into ERROR_CANCELLED.
            if (cancelled == false) {
                InputStream in = connection.getInputStream();
                try {
                FileOutputStream fos = new FileOutputStream(dest);
                try {
                BufferedOutputStream bos = new BufferedOutputStream(fos);

                byte[] data = new byte[7 * 1024];

                int bytesRead = 0;
                int totalRead = 0;

                while ((bytesRead = in.read(data)) != -1) {

                    // The chunk just read is dropped. Breaking still reaches the lines that set
                    // body and 200, so a partly written file is returned as the body.
                    if (cancelled == Boolean.TRUE) {
                        break;
                    }

                    bos.write(data, 0, bytesRead);
                    totalRead += bytesRead;
                    if (handler != null) {
                        // Progress carries the running total in arg1; after two full 7168-byte
                        // chunks arg1 is 14336.
                        handler.obtainMessage(messageType, totalRead, 0)
                                .sendToTarget();
                    }
                }
                bos.flush();
                // The data is forced to storage before the streams close, so the file is complete
                // on disk once the method returns.
                fos.getFD().sync();
                bos.close();
                } finally {
                    fos.close();
                }
                } finally {
                    in.close();
                }

                result.body = dest;
                result.statusCode = 200;
            }
        } catch (Exception e) {
            // Any failure, including an error status that makes getInputStream throw, leaves body
            // null.
            result.statusCode = ERROR_EXCEPTION;
        }

        // When a handler is given, the result is delivered only in a message with what -1, and the
        // method returns null.
        if (handler != null) {

            if (cancelled == Boolean.TRUE) {
                result.statusCode = ERROR_CANCELLED;
            }

            handler.obtainMessage(-1, result)
                    .sendToTarget();
            result = null;
        }
        return result;
    }

    public final void setTransformer(ByteSource trans) {

        // After this call the field always equals trans, including null.
        if (transformer == null || transformer != trans) {
            this.transformer = trans;
        }

    }

    public final void setCacheControl(String cach) {
        if (!TextUtils.isEmpty(cach)) {
            cacheControl = cach;
        }
    }

    public final void setHeaders(HashMap<String, String> hdn) {
        // The given map is merged in, and its values overwrite existing keys; a null map changes
        // nothing.
        if (hdn != null) {
            if (headers == null) {
                headers = new HashMap<String, String>();
            }
            headers.putAll(hdn);
        }
    }

    /**
     * 请求数据，返回字节数组；已取消时返回null
     */
    public final byte[] request(URL url) throws IOException {

        if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
            Log.i(Config.getLogTag(), "request url " + url.toString());
        }

        byte[] bytes;
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        // API 14 及以上才设置缓存策略
        if (Build.VERSION.SDK_INT >= 14) {
            connection.addRequestProperty("Cache-Control", cacheControl);
        }

        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                connection.addRequestProperty(key, headers.get(key));
            }
        }

        // Setting doOutput makes HttpURLConnection send the body, switching a default GET to POST.
        if (requestBody != null) {
            byte[] body = requestBody.getBytes();
            if (transformer != null && body != null) {
                body = transformer.getBytes();
            }

            connection.setDoOutput(true);
            BufferedOutputStream out = new BufferedOutputStream(
                    connection.getOutputStream());
            out.write(body);
            out.flush();
            out.close();
        }

        // A request cancelled before reading returns null without opening the input stream.
        if (cancelled == false) {
            BufferedInputStream in = new BufferedInputStream(
                    connection.getInputStream());
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int buffLength = 1024 * 7;
            byte[] buf = new byte[buffLength];
            int character = 0;
            try {
            while ((character = in.read(buf)) != -1) {

                // On cancel the chunk just read is discarded, and the bytes gathered so far are
                // returned.
                if (cancelled == Boolean.TRUE) {
                    break;
                }

                output.write(buf, 0, character);
            }
            } finally {
                in.close();
            }

            bytes = output.toByteArray();
            // The transformer's bytes are used only when the request was not cancelled; a
            // cancelled request returns the partial raw bytes.
            if (transformer != null) {
                if ((cancelled == Boolean.FALSE)) {
                    bytes = transformer.getBytes();
                } else {

                }
            }
            output.reset();
            output.close();
        } else {
            bytes = null;
        }

        return bytes;
    }

    /**
     * 请求数据，返回字符串
     */
    public final String requestAsString(URL url) throws IOException {

        if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
            Log.i(Config.getLogTag(), "requestAsString url " + url.toString());
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);

        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                connection.addRequestProperty(key, headers.get(key));
            }
        }

        {
            connection.addRequestProperty("Cache-Control", cacheControl);
        }

        // Reading the content type connects the request, so every header must be added before
        // this line.
        String contentType = connection.getContentType();
        String encode = null;
        if (contentType != null) {
            // The last charset part wins. For "text/html; charset=\"ISO-8859-1\"", substring(8)
            // gives the quoted name and the quotes are then stripped.
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    encode = part.substring(8).trim().replace("\"", "");
                }
            }
        }

        // An absent charset falls back to utf-8 for decoding.
        if (TextUtils.isEmpty(encode)) {
            encode = "utf-8";// 默认编码为utf-8
        }

        InputStream in = connection.getInputStream();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int buffLength = 1024 * 7;
        byte[] buf = new byte[buffLength];
        int character = 0;
        try {
            while ((character = in.read(buf)) != -1) {
                output.write(buf, 0, character);
            }
        } finally {
            in.close();
        }

        byte[] bytes = output.toByteArray();

        if (transformer != null) {
            bytes = transformer.getBytes();
        }

        output.reset();
        output.close();

        // An unsupported charset name throws UnsupportedEncodingException to the caller.
        String result = new String(bytes, encode);
        if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
            Log.d(Config.getLogTag(), "requestAsString data  " + result);
        }

        return result;
    }
}
