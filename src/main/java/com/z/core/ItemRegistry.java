/*
 * Stores objects by int id; register replaces any earlier object under the same id and always
 * returns true, and lookup gives null for unknown ids.
 */
package com.z.core;

import android.util.SparseArray;

/**
 * Items registered under int ids.
 */
public class ItemRegistry {
	private final SparseArray<Object> items = new SparseArray<Object>();

	@SuppressWarnings("unchecked")
	protected <E> E lookup(int itemId) {
		return (E) items.get(itemId);
	}

	public boolean register(int itemId, Object item) {
		items.put(itemId, item);
		return true;
	}
}
