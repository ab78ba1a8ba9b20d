/*
 * Builds the POST body for an image upload, taking the image either from a Bitmap compressed to
 * PNG or from the bytes of a file. The token, any third-party keys, the app id and the Base64
 * image go into one map. The map is signed with SignedRequest.signParams using the app key, and
 * its pairs are joined with the signature appended. The joined text is AES-encrypted with a key
 * from the app id and an IV from the app key, then sent as "params=<base64>&appid=<id>".
 */
package talrinex.android.sdk.account;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import talrinex.android.sdk.Config;
import talrinex.android.sdk.ConfigAccess;

import com.z.core.CoreUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public final class PicUploadRequest extends PostRequest {
    /**
     * Only one image source is used: a non-null bitmap wins, otherwise filePath is read.
     */
    private Bitmap bitmap;

    private ConfigAccess config;
    private String filePath;

    public PicUploadRequest(ConfigAccess config, Bitmap bitmap) {
        this.config = config;
        this.bitmap = bitmap;
    }

    private PicUploadRequest(ConfigAccess config, String filePath) {
        this.config = config;
        this.filePath = filePath;
    }

    @Override
    protected final HttpEntity getEntity() {
        HttpEntity entity = null;

        String appId = config.getAppId();
        String appKey = config.getAppKey();

        HashMap<String, String> params = new HashMap<String, String>();

        // Insertion order matters: a third-party key named "token" would replace this value, and
        // appid is put last so that nothing overrides it.
        params.put("token", config.getToken());
        params.putAll(config.getThirdKeys());
        params.put("appid", appId);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        } else {
            try {
                InputStream fis = new FileInputStream(new File(filePath));
                byte[] buffer = new byte[1024 * 7];
                int count = -1;
                // A read failure is only printed, so "pic" then holds whatever bytes were read,
                // possibly none.
                while ((count = fis.read(buffer)) > 0) {
                    baos.write(buffer, 0, count);
                }
                fis.close();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        byte[] imageEncode = android.util.Base64.encode(baos.toByteArray(),
                android.util.Base64.DEFAULT);
        params.put("pic", new String(imageEncode));

        // signParams hashes the raw values but replaces each map value with its URL-encoded form,
        // so the body loop below sends encoded values.
        String sign = CoreUtils.encodeBytes(SignedRequest
                .signParams(params, appKey));
        StringBuffer buffer = new StringBuffer();
        // HashMap iteration order is unspecified, so pair order in the body can vary; the
        // signature does not depend on it because signParams sorts the keys.
        for (String s : params.keySet()) {
            buffer.append(s)
                    .append(SignedRequest.kvSeparator)
                    .append(params.get(s))
                    .append(SignedRequest.pairSeparator);
        }
        params.clear();
        buffer.append("sign")
                .append(SignedRequest.kvSeparator)
                .append(sign);
        String sourceContent = buffer.substring(0);

        if (HttpRequestTask.DEBUG_LOG) {
            Log.i("HttpEngine", "Post mContent source  " + sourceContent);
        }

        buffer.delete(0, buffer.length());
        buffer.append("params=");

        byte[] key = CoreUtils.toKeyBytes(appId);
        byte[] iv = CoreUtils.toKeyBytes(appKey);

        try {
            byte[] mEncrypt = AccountUtils.encrypt(sourceContent.getBytes(), key, iv);
            buffer.append(Base64.encodeToString(mEncrypt, Base64.DEFAULT));
            buffer.append('&').append("appid=").append(appId);

            // If encryption or entity creation throws, only a debug log is written and null is
            // returned.
            entity = new StringEntity(buffer.substring(0));
        } catch (Exception e) {

            if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
                Log.d(Config.getLogTag(), String.valueOf(e.getMessage()));
            }
        }

        return entity;
    }
}
