package talrinex.android.sdk.account;

import android.util.Base64;
import android.util.Log;

import talrinex.android.sdk.Config;
import talrinex.android.sdk.TalriNexCallback;

import com.z.core.CoreUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class acts as the token-check request, as its own response callback, and as the parsed
 * result type handed to JsonResponseParser. Each send method writes a plaintext form body into
 * body2 and records appId and appKey. getEntity AES-encrypts body2 with a key from appId and an IV
 * from appKey, sending "params=<base64>&appid=<id>". requestSigned and requestWithBody block on
 * HttpEngine.requestSync, while the sendVerifyToken overloads use HttpEngine.execute with tag 1
 * and report through callback2 with code 16.
 */
public class VerifyTokenRequest extends PostRequest implements CallBack, Result {
    /**
     * Holds the raw JSON text of the response once parser has run.
     */
    String message = null;
    public boolean success;
    private byte[] body2;

    /**
     * Shares result handling with requestSigned: a parsed instance yields its message, a
     * FailureResult yields its msg, an Integer yields its decimal text, and anything else yields
     * null.
     */
    private String requestWithBody(String appId, String appKey, byte[] body) {
        this.appId = appId;
        this.appKey = appKey;
        this.body2 = body;

        JsonResponseParser parser = new JsonResponseParser(this,
                VerifyTokenRequest.class);

        parser.setKeys(this.appId, this.appKey);
        Object result = HttpEngine.requestSync(this, parser, 0);
        if (result != null) {
            if (result instanceof VerifyTokenRequest) {
                return ((VerifyTokenRequest) result).message;

            } else if (result instanceof FailureResult) {

                return ((FailureResult) result).getMsg();
            } else if (result instanceof Integer) {

                return "" + result;
            }
        }
        return null;
    }

    private static byte[] md5(String data) {
        byte[] sign = null;

        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(data.getBytes("utf-8"));
            sign = md5.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sign;
    }

    /**
     * Sorts the keys and joins "k=v&...". The signature is taken over that text plus appKey, and
     * the body is the text plus "&sign=S". For example, {userid:"7", token:"t"} signs
     * "token=t&userid=7K". Unlike signParams, values are sent without URL encoding.
     */
    public final String requestSigned(String appId, String appKey, HashMap<String, String> params) {
        this.appId = appId;
        this.appKey = appKey;

        String[] keys = new String[params.size()];
        StringBuffer buffer = new StringBuffer();

        params.keySet().toArray(keys);
        Arrays.sort(keys);

        for (String s : keys) {
            buffer.append(s)
                    .append(kvSeparator)
                    .append(params.get(s))
                    .append(pairSeparator);
        }
        buffer.delete(buffer.length() - 1, buffer.length());

        String sign = CoreUtils.encodeBytes(md5(new StringBuilder().append(buffer.toString()).append(appKey).toString()));
        buffer.append("&sign=").append(sign);
        Log.i("dev", "r------- " + buffer.toString());
        byte[] body = buffer.toString().getBytes();

        this.appId = appId;
        this.appKey = appKey;
        this.body2 = body;

        JsonResponseParser parser = new JsonResponseParser(this,
                VerifyTokenRequest.class);

        parser.setKeys(this.appId, this.appKey);
        Object result = HttpEngine.requestSync(this, parser, 0);
        if (result != null) {
            if (result instanceof VerifyTokenRequest) {
                return ((VerifyTokenRequest) result).message;

            } else if (result instanceof FailureResult) {

                return ((FailureResult) result).getMsg();
            } else if (result instanceof Integer) {

                return "" + result;
            }
        }
        return null;
    }

    /**
     * appId and appKey feed both the cipher key and IV in getEntity and the Config passed to the
     * callback.
     */
    private String appId;
    private String appKey;
    /**
     * Set only by the callback overload of sendVerifyToken; the other overload keeps any callback
     * already stored.
     */
    TalriNexCallback callback2;
    private long userId;
    private String pendingTag;

    /**
     * Set from altHost in the host-choosing constructor and passed to every Config built for the
     * callback.
     */
    boolean verifyToken;

    public VerifyTokenRequest() {
        super();

    }

    public VerifyTokenRequest(URL url) {
        super(url);
    }

    public VerifyTokenRequest(boolean altHost) {
        String host = altHost ? "user.alpha.example" : "user.beta.example";
        try {
            setUrl(new URL("http", host, "/auth/verifytoken"));
        } catch (MalformedURLException e) {

            e.printStackTrace();
        }
        verifyToken = altHost;
    }

    /**
     * Reports a Config whose verifyToken is false through the callback, with code 16.
     */
    @Override
    public final void onProgress(int step) {
        Config config = new Config(appId, appKey, verifyToken);
        config.setVerifyToken(false);
        if (callback2 != null) callback2.onResult(16, config);
    }

    /**
     * The result is cast to this class, so the parser must produce a VerifyTokenRequest. Its
     * success field becomes the Config's verifyToken.
     */
    @Override
    public final void onSuccess(int tag, Result result) {
        VerifyTokenRequest result2 = (VerifyTokenRequest) result;
        Config config = new Config(appId, appKey, verifyToken);
        config.setVerifyToken(result2.success);
        if (callback2 != null) callback2.onResult(16, config);
    }

    @Override
    protected final HttpEntity getEntity() {
        // appId and appKey must be set by a send method before the engine asks for the entity;
        // otherwise the key and IV come from null.
        byte[] key = CoreUtils.toKeyBytes(appId);
        byte[] iv = CoreUtils.toKeyBytes(appKey);
        HttpEntity e;
        try {
            StringBuffer buffer = new StringBuffer();
            byte[] mEncrypt = AccountUtils.encrypt(body2, key, iv);
            buffer.append("params=");
            buffer.append(Base64.encodeToString(mEncrypt, Base64.DEFAULT));
            buffer.append("&appid=").append(appId);
            Log.i("TalriNexSDK", buffer.toString());
            e = new StringEntity(buffer.substring(0));
        } catch (Exception e1) {
            e1.printStackTrace();
            // If encryption fails, the parent's entity is used instead.
            e = super.getEntity();
        }
        return e;
    }

    private static final char kvSeparator = '=';
    private static final char pairSeparator = '&';

    public final void sendVerifyToken(String app, String key,
                                String token, long user) {
        StringBuffer buffer = new StringBuffer();

        // The signature covers "token=T&userid=U" followed by the key, with no sorting, and the
        // body is that text plus "&sign=S".
        buffer.append("token=").append(token).append("&userid=").append(user);

        String sign = CoreUtils.encodeBytes(md5(new StringBuilder().append(buffer.toString()).append(key).toString()));
        buffer.append("&sign=").append(sign);


        this.body2 = buffer.toString().getBytes();

        this.appId = app;
        this.appKey = key;

        JsonResponseParser parser = new JsonResponseParser(this,
                VerifyTokenRequest.class);

        parser.setKeys(this.appId, this.appKey);
        HttpEngine.execute(this, parser, 1);
    }

    public final void sendVerifyToken(String app, String key, String token, long user, TalriNexCallback callback) {
        callback2 = callback;

        StringBuffer buffer = new StringBuffer();

        buffer.append("token=").append(token).append("&userid=").append(user);

        String sign = CoreUtils.encodeBytes(md5(new StringBuilder().append(buffer.toString()).append(key).toString()));
        buffer.append("&sign=").append(sign);

        byte[] body = buffer.toString().getBytes();

        this.appId = app;
        this.appKey = key;
        this.body2 = body;
        JsonResponseParser parser = new JsonResponseParser(this,
                VerifyTokenRequest.class);

        parser.setKeys(this.appId, this.appKey);
        HttpEngine.execute(this, parser, 1);
    }

    /**
     * The Result accessors return fixed values; callers read the parsed outcome from the public
     * success field instead.
     */
    @Override
    public boolean isSuccess() {
        return false;
    }

    @Override
    public int getCode() {
        return 0;
    }

    @Override
    public String getMsg() {
        return null;
    }

    @Override
    public void parser(JSONObject json) throws JSONException {
        // A response counts as a success only when "code" is 1; a missing "code" throws
        // JSONException before any field is set.
        boolean success = json.getInt("code") == 1;

        if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
            Log.d(Config.getLogTag(), json.toString() + "");
        }
        if (json != null) {
            message = json.toString();
        }
        this.success = success;
    }

    @Override
    public void setAttch(Object o) {

    }

    @Override
    public final void onFailure(int tag, Result result) {
    }

}
