/*
 * Orders accounts by savedTime, newest first, by negating an ascending difference.
 */
package com.share.core.third;

import java.util.Comparator;

final class TimeComparator implements Comparator<ThirdPartyAccount> {

	@Override
	public final int compare(ThirdPartyAccount a1,
			ThirdPartyAccount a2) {
		return -compareByTime(a1, a2);
	}

	private static int compareByTime(
			ThirdPartyAccount a1, ThirdPartyAccount a2) {
		// For example, 170 against 100 gives 70, which compare negates to -70, so the 170 account
		// sorts first.
		return a1.savedTime - a2.savedTime;
	}
}
