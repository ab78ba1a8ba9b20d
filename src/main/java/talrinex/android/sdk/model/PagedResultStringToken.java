/*
 * Token holding the PagedResult that toString serializes; the token never reads the stored
 * reference itself.
 */
package talrinex.android.sdk.model;

import com.google.mgson.reflect.TypeToken;

final class PagedResultStringToken extends TypeToken {

	final PagedResult pagedResult;
	
	PagedResultStringToken(PagedResult pagedResult) {
		this.pagedResult = pagedResult;
	}

}
