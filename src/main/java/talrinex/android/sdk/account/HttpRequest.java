package talrinex.android.sdk.account;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * One request for HttpEngine. The server address is a setting: system properties
 * "talrinex.sdk.host" and "talrinex.sdk.port" (default 127.0.0.1:8686) replace the host and port
 * of every URL given to setUrl, so requests only reach the sign-in server on this machine.
 */
public abstract class HttpRequest {
	private static final int TIMEOUT_MS = 30000;
	protected HashMap<String, String> headers = new HashMap<String, String>();
	protected URL url;

	protected HttpRequest() {
	}

	public abstract HttpUriRequest createRequest();

	public int getTimeout() {
		return TIMEOUT_MS;
	}

	/**
	 * Called after a failed attempt.
	 */
	public void reset() {
	}

	public void setUrl(URL url) {
		try {
			this.url = new URL("http", System.getProperty("talrinex.sdk.host", "127.0.0.1"),
					Integer.getInteger("talrinex.sdk.port", 8686).intValue(), url.getFile());
		} catch (MalformedURLException e) {
			this.url = url;
		}
	}
}
