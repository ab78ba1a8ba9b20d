/*
 * Builds an HttpPost to the rewritten URL with the entity from getEntity and every stored header.
 */
package talrinex.android.sdk.account;

import java.net.URL;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * A POST with the entity the subclass builds.
 */
public class PostRequest extends HttpRequest {
	private HttpEntity entity;

	/**
	 * Leaves url null, so setUrl must run before createRequest.
	 */
	public PostRequest() {
	}

	public PostRequest(URL url) {
		setUrl(url);
	}

	protected HttpEntity getEntity() {
		return entity;
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	@Override
	public HttpUriRequest createRequest() {
		HttpPost post = new HttpPost(url.toString());
		// getEntity is called instead of reading the field, so a subclass can supply the body.
		post.setEntity(getEntity());
		for (Map.Entry<String, String> h : headers.entrySet()) {
			post.setHeader(h.getKey(), h.getValue());
		}
		return post;
	}
}
