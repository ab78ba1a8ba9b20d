/*
 * Wraps a database name that can be set only through its private constructor.
 */
package talrinex.android.sdk.account;

import android.database.sqlite.SQLiteDatabase;

public final class AccountDb {
	private String name;

	private AccountDb(String name) {
		this.name = name;
	}

	private static SQLiteDatabase openDatabase() {
		return null;
	}
}
