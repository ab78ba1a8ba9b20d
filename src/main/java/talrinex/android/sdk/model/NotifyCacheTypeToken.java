/*
 * Gives Gson the NotifyCache<NotifyMessage> generic type so that load can parse the cache file.
 */
package talrinex.android.sdk.model;

import com.google.mgson.reflect.TypeToken;

final class NotifyCacheTypeToken extends TypeToken<NotifyCache<NotifyMessage>> {

}
