/*
 * Maps int keys to int ids in a SparseIntArray; a key that was never put reads as 0.
 */
package com.z.core;

import android.util.SparseIntArray;

public class IdTableImpl implements IdTable {
	private final SparseIntArray ids = new SparseIntArray();

	@Override
	public int get(int key) {
		return ids.get(key);
	}

	@Override
	public void put(int key, int value) {
		ids.put(key, value);
	}
}
