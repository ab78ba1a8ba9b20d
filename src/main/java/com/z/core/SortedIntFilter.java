/*
 * Registry that accepts only item ids from a fixed list. The ids are sorted once in the
 * constructor so that register can binary-search them.
 */
package com.z.core;

import java.util.Arrays;

public final class SortedIntFilter extends ItemRegistry {

	private final int[] values;

	@SuppressWarnings("unused")
	private int count() {
		return values.length;
	}

	@SuppressWarnings("unused")
	private <E> E getItem(int i) {
		return lookup(values[i]);
	}

	private SortedIntFilter(int[] values) {
		if (values != null)
			this.values = values;
		else
			this.values = new int[0];
		// Sorts the caller's array in place, because the array is kept rather than copied.
		Arrays.sort(this.values);
	}

	@Override
	public final boolean register(int itemId, Object item) {
		boolean passed = false;
		// binarySearch relies on the sorted order. A non-negative index means the id is present;
		// otherwise register returns false without calling super.
		if (Arrays.binarySearch(values, itemId) >= 0) {
			passed = super.register(itemId, item);
		}
		return passed;
	}

}
