/*
 * Tracks one download by an id string, a download number and a status; a list of these records can
 * be restored from JSON through DownloadRecordListToken.
 */
package talrinex.android.sdk.model;

import android.util.Log;

import com.google.mgson.Gson;
import com.google.mgson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.List;

public final class DownloadRecord {
	
	@SerializedName("jycid")
	public String jycId;
	
	@SerializedName("downloadId")
	public long downloadId;
	
	@SerializedName("status")
	public int status;
	
	public DownloadRecord(String pn, long did, int sta) {
		jycId = pn;
		downloadId = did;
		status = sta;
	}
	
	/**
	 * Scans the list linearly with each element's equals; with DownloadRecord elements, a String
	 * finds a record by jycId and a Long by downloadId. Returns null when nothing matches.
	 */
	public static <E> E findInList(List<E> list, Object o) {
		for (E e : list) {
			if (e.equals(o)) return e;
		}
		return null;
	}
	
	public static List<DownloadRecord> parseDownloadRecords(String s) {
        Gson gson = new Gson();
        // The TypeToken subclass keeps the generic List<DownloadRecord> type, which a plain class
        // literal would lose to erasure.
        Type listType = new DownloadRecordListToken().getType();
        return (List<DownloadRecord>) gson.fromJson(s, listType);
	}

	@Override
	public boolean equals(Object o) {
		Log.i("dev", "equals");
		// A String argument matches jycId and a Long matches downloadId; any other object falls
		// back to identity comparison.
		if (String.class.isInstance(o)) return String.valueOf(o).equals(jycId);
		else if (Long.class.isInstance(o)) return downloadId == Long.valueOf(String.valueOf(o));
		else
			return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Hashes on jycId only.
		return (jycId == null) ? 0 : jycId.hashCode();
	}
	
}
