package talrinex.android.sdk.account;

import android.util.Base64;
import android.util.Log;

import talrinex.android.sdk.Config;
import talrinex.android.sdk.ConfigAccess;

import com.z.core.CoreUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;

/**
 * POST request whose body is a signed, AES-encrypted parameter string, or, with the two-argument
 * URL constructor, a caller-supplied content string. getEntity adds the token, third-party keys
 * and app id to the parameters, signs them with the app key and joins them with the sign. It
 * encrypts the joined text with a key from the app id and an IV from the app key. The entity is
 * then stored through the parent's setter, so later calls reuse it, while this class's own
 * setEntity ignores outside calls.
 */
public final class SignedRequest extends PostRequest {
    /**
     * Consumed by getEntity: the map is mutated and cleared, so it cannot be reused after the body
     * is built.
     */
    private HashMap<String,String> params;
    private ConfigAccess config;
    
    private String content;
    
    static final char kvSeparator = '=';
    static final char pairSeparator='&';
    
    /**
     * Returns the raw 16-byte digest of the UTF-8 text, or null if hashing fails.
     */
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
     * 把Map按照key排序后,拼接成key=value&key=value...并加上后缀的key,返回MD5值
     */
    static byte[] signParams(HashMap<String,String> map,String key){
        // For example, {b:"2", a:"x y"} with key K hashes "a=x y&b=2K", and the map then holds
        // a="x+y". Only the trailing '&' is removed before the key is appended.
        String[] keys = new String[map.size()];
        map.keySet().toArray(keys);
        Arrays.sort(keys);
        
        StringBuffer buffer = new StringBuffer();
        
        String value;
        for (String s : keys) {
            value = map.get(s);
            buffer.append(s)
                .append(kvSeparator)
                .append(value)
                .append(pairSeparator);
            
            // Values are replaced by URLEncoder.encode after they are appended, so the signature
            // covers raw values while callers later send encoded ones.
            map.put(s, URLEncoder.encode(value));
        }
        buffer.delete(buffer.length()-1,buffer.length())
            .append(key);
        
        return md5(buffer.toString());
    }
    
    @Override
    protected final HttpEntity getEntity() {
        // Once the body has been built and stored, it is returned directly and the parameters are
        // not re-signed.
        if(super.getEntity() != null){
            return super.getEntity();
        }
        if(params != null){
            // A "z" entry marks a request without a token: the entry is removed and the token is
            // skipped.
            if(params.remove("z")==null) {
                params.put("token", config.getToken());
            }
            if(config.getThirdKeys()!=null){
                params.putAll(config.getThirdKeys());
            }
            // appid is put after the third-party keys so that it always wins.
            params.put("appid", config.getAppId());
            String sign = CoreUtils.encodeBytes(signParams(params, config.getAppKey()));
            StringBuffer buffer = new StringBuffer();
            for (String s : params.keySet()) {
                buffer.append(s)
                    .append(kvSeparator)
                    .append(params.get(s))
                    .append(pairSeparator);
            }
            params.clear();
            buffer.append("sign")
                .append(kvSeparator)
                .append(sign);
            // sourceContent is the plaintext "k=v&...&sign=S" that is encrypted below.
            String sourceContent = buffer.substring(0);
            
            if(HttpRequestTask.DEBUG_LOG){
                Log.i("HttpEngine", "Post mContent source  "+sourceContent);
            }
            
            buffer.delete(0, buffer.length());
            buffer.append("params=");
            //使用AES的加密方式
            
            byte[] key = CoreUtils.toKeyBytes(config.getAppId());
            byte[] iv = CoreUtils.toKeyBytes(config.getAppKey());
            try{
                byte[] mEncrypt = AccountUtils.encrypt(sourceContent.getBytes(), key, iv);
                buffer.append(Base64.encodeToString(mEncrypt, Base64.DEFAULT));
                buffer.append('&').append("appid=").append(config.getAppId());
                content = buffer.substring(0);
            }catch(Exception e){
                // On failure, content keeps whatever the buffer holds, which begins with
                // "params=".
                content = buffer.toString();
                if(Log.isLoggable(Config.getLogTag(), Log.DEBUG)){
                    Log.d(Config.getLogTag(), String.valueOf(e.getMessage()));
                }
            }
            
        }
        
        HttpEntity entity;
        // UTF-8 is always supported, so this rethrow is not expected in practice.
        try { entity = new StringEntity(content,"UTF-8"); } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
        super.setEntity(entity);
        return entity;
    }
    
    @Override
    public final void setEntity(HttpEntity entity) {
        //do-nothing
        //不可像父类一样修改body
    }
    
    public SignedRequest(String path,HashMap<String,String> parmas,ConfigAccess config) {
        this.params = parmas;
        this.config = config;
        try {
            // The host is chosen by config flag 2, and the scheme is http on its default port. If
            // the URL is malformed the error is only printed and no URL is set.
            setUrl(new URL("http",(this.config.hasFlag2(2) ? "user.alpha.example":"user.beta.example"),path));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    
    public SignedRequest(URL url,HashMap<String,String> parmas,ConfigAccess config){
        super(url);
        this.params = parmas;
        this.config = config;
    }
    
    /**
     * Sends the given content as is; config and params stay null, so getEntity skips the signing
     * branch.
     */
    public SignedRequest(URL url,String content) {
        super(url);
        this.content = content;
    }

    private static HttpEntity buildEmptyEntity(String text){
        try {
            byte[] body = text.getBytes("UTF-8");
            byte[] entitiy = new byte[body.length+64];
            entitiy = Base64.encode(entitiy, 0, 0, 0);
            return new ByteArrayEntity(entitiy);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
