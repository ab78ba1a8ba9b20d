/*
 * Token holding the PagedResult that parseJson works from; the token never reads the stored
 * reference itself.
 */
package talrinex.android.sdk.model;

import com.google.mgson.reflect.TypeToken;

final class PagedResultTypeToken extends TypeToken {

	final PagedResult pagedResult;
	
	PagedResultTypeToken(PagedResult pagedResult) {
		this.pagedResult = pagedResult;
	}

}
