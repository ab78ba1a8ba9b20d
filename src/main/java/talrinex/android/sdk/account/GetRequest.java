/*
 * Builds an HttpGet for the stored URL, copying each header whose key is non-empty from the
 * inherited headers map, then clears that map so those headers apply to one built request only.
 */
package talrinex.android.sdk.account;

import android.text.TextUtils;

import java.net.URL;
import java.util.Iterator;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public final class GetRequest extends HttpRequest {
	private URL url;

	private GetRequest(URL url) {
		this.url = url;
	}

	@Override
	public final HttpUriRequest createRequest() {
		HttpUriRequest httpGet = null;
		try {
			httpGet = new HttpGet(this.url.toString());
			if (this.headers != null && !this.headers.isEmpty()) {
				Iterator<String> iterator = headers.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					if (!TextUtils.isEmpty(key)) {
						httpGet.setHeader(key, headers.get(key));
					}
				}
				this.headers.clear();
			}
		} catch (Exception ex) {
		}
		// If anything throws, the exception is dropped and the partly built request is returned,
		// or null if the HttpGet itself could not be built.
		return httpGet;
	}
}
