/*
 * Checks that download records and paged results map their fields to the server's JSON names.
 */
package talrinex.android.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadRecordTest {

	@Test
	public void readsRecordsByTheirServerNames() {
		// jycid in the JSON fills the field jycId, and findInList returns the very same parsed
		// object for that id.
		List<DownloadRecord> records = DownloadRecord.parseDownloadRecords(
				"[{\"jycid\":\"g1\",\"downloadId\":7,\"status\":2}]");

		DownloadRecord r = records.get(0);
		assertEquals("g1", r.jycId);
		assertEquals(7L, r.downloadId);
		assertEquals(2, r.status);
		assertSame(r, DownloadRecord.findInList(records, "g1"));
	}

	@Test
	public void pagedResultWritesItsServerNamesThroughTheRawToken() {
		PagedResult<String> page = new PagedResult<String>();
		page.recordCount = 3;
		page.reachRate = "50%";

		// toString writes JSON under the lowercase server names recordcount and reachrate.
		String json = page.toString();
		assertTrue(json, json.contains("\"recordcount\":3"));
		assertTrue(json, json.contains("\"reachrate\":\"50%\""));
	}
}
