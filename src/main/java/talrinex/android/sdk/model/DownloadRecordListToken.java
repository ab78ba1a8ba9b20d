/*
 * Captures the List<DownloadRecord> generic type for Gson deserialization.
 */
package talrinex.android.sdk.model;

import com.google.mgson.reflect.TypeToken;

import java.util.List;

final class DownloadRecordListToken extends TypeToken<List<DownloadRecord>> {
}
