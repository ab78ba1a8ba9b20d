/*
 * Subclasses a Gson TypeToken so that List<DownloadRecord> keeps its element type at runtime;
 * GameDetailFragment.saveGameList serializes the download list with it.
 */
package talrinex.android.sdk.account;

import com.google.mgson.reflect.TypeToken;

import talrinex.android.sdk.model.DownloadRecord;

import java.util.List;

 final class DownloadListTypeToken extends TypeToken<List<DownloadRecord>> {
}
