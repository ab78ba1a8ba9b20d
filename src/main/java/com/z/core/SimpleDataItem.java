/*
 * Holds one entry's values in a single SparseArray; put and set write the same map, so a value
 * stored by either is read by every getter.
 */
package com.z.core;

import android.util.SparseArray;

public class SimpleDataItem implements DataItem {
	private final SparseArray<Object> values = new SparseArray<Object>();

	public SimpleDataItem() {
	}

	/**
	 * The byte only selects this constructor.
	 */
	public SimpleDataItem(byte unused) {
		this();
	}

	@Override
	public Object get(int key) {
		return values.get(key);
	}

	@Override
	public String getString(int key) {
		Object o = values.get(key);
		return o == null ? null : o.toString();
	}

	@Override
	public int getInt(int key) {
		Object o = values.get(key);
		// Missing or non-numeric values read as 0, and other numbers are truncated, so a stored
		// 2.9 gives 2.
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <E> E getValue(int key) {
		return (E) values.get(key);
	}

	@Override
	public void put(int key, Object value) {
		values.put(key, value);
	}

	@Override
	public void set(int key, Object value) {
		values.put(key, value);
	}
}
