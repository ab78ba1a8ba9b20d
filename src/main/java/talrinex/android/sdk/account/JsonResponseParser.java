/*
 * Turns a response body into a Result on the worker thread and relays outcomes to a CallBack.
 * parseResponse decodes and, once setKeys has run, decrypts the body, builds the Result and keeps
 * it for getResult, giving a FailureResult on any error. A failed request reaches the callback
 * through onProgress, which CardFormHelper treats as its network-error path.
 */
package talrinex.android.sdk.account;

import android.util.Base64;
import android.util.Log;

import com.z.core.CoreUtils;

import talrinex.android.sdk.Config;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON body into a new resultClass through Result.parser. With keys set the body is
 * Base64 text of the AES-encrypted JSON.
 */
public class JsonResponseParser implements ResponseParser {
	private final CallBack callBack;
	private final Class<? extends Result> resultClass;
	private byte[] key;
	private byte[] iv;
	private Object result;

	public JsonResponseParser(CallBack callBack, Class<? extends Result> resultClass) {
		this.callBack = callBack;
		this.resultClass = resultClass;
	}

	public void setKeys(String appId, String appKey) {
		// AES key from appId, IV from appKey; without this call parseResponse reads plain text in
		// charset.
		this.key = CoreUtils.toBytes(appId);
		this.iv = CoreUtils.toBytes(appKey);
	}

	/**
	 * The first of keys present in json; "" when none is or the value is the text "null".
	 */
	public static String getStringOrEmpty(JSONObject json, String... keys) throws JSONException {
		if (keys != null) {
			for (String k : keys) {
				if (json.has(k)) {
					String value = json.getString(k);
					// A JSON null comes back from getString as "null" too, so it also reads as "";
					// a present key ends the search either way.
					return value == null || "null".equalsIgnoreCase(value) ? "" : value;
				}
			}
		}
		return "";
	}

	@Override
	public Object parseResponse(ByteBuffer body, String charset, int type) {
		// Position 0 means a flipped buffer whose limit ends the data; otherwise 120 bytes written
		// and not flipped give size 120.
		int size = body.position() == 0 ? body.limit() : body.position();
		String data = null;
		Result parsed;
		try {
			if (key != null && iv != null) {
				byte[] encrypted = Base64.decode(body.array(), 0, size, Base64.DEFAULT);
				data = new String(AccountUtils.decryptAes(encrypted, key, iv), "UTF-8").trim();
			} else {
				data = new String(body.array(), 0, size, charset);
			}
			parsed = resultClass.newInstance();
			parsed.parser(new JSONObject(data));
			if (callBack != null) {
				callBack.onFailure(type, parsed);
			}
		} catch (Exception e) {
			if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
				Log.d(Config.getLogTag(), String.valueOf(e.getMessage()));
			}
			// data is still null when decoding or decryption failed, so the FailureResult then
			// carries no text.
			parsed = new FailureResult(data);
		}
		result = parsed;
		return parsed;
	}

	@Override
	public void onSuccess(Object result, int type) {
		if (callBack != null) {
			callBack.onSuccess(type, (Result) result);
		}
	}

	@Override
	public void onFailure(int type) {
		if (callBack != null) {
			callBack.onProgress(type);
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onFinish() {
	}

	@Override
	public boolean isJsonResponse() {
		return true;
	}

	@Override
	public Object getResult() {
		return result;
	}
}
