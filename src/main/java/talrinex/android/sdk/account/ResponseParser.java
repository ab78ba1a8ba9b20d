package talrinex.android.sdk.account;

import java.nio.ByteBuffer;

/**
 * Turns a response body into a result (worker thread) and reports it (UI thread).
 */
public interface ResponseParser {
	Object parseResponse(ByteBuffer body, String charset, int type);

	void onSuccess(Object result, int type);

	void onFailure(int type);

	void onStart();

	void onFinish();

	boolean isJsonResponse();

	Object getResult();
}
