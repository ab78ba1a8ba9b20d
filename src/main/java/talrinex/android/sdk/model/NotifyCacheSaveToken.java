/*
 * Gives Gson the NotifyCache<NotifyMessage> type for saving; the token stores the owner field but
 * never reads it.
 */
package talrinex.android.sdk.model;

import com.google.mgson.reflect.TypeToken;

final class NotifyCacheSaveToken extends
		TypeToken<NotifyCache<NotifyMessage>> {

	final NotifyCache owner;
	
	NotifyCacheSaveToken(NotifyCache notifyCache) {
		this.owner = notifyCache;
	}

}
