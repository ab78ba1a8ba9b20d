/*
 * Keeps arbitrary values under int keys in one SparseArray, with typed reads that cast to whatever
 * type the caller assigns the result to.
 */
package com.z.core;

import android.util.SparseArray;

public class DefaultValueStore implements ValueStore {
	private final SparseArray<Object> values = new SparseArray<Object>();

	@Override
	public <E> void put(int key, E value) {
		values.put(key, value);
	}

	@Override
	public String getString(int key) {
		Object o = values.get(key);
		return o == null ? null : o.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <E> E get(int key) {
		return (E) values.get(key);
	}

	@Override
	public <E> E remove(int key) {
		E e = get(key);
		values.remove(key);
		return e;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <E> E getOrDefault(int key, E def) {
		Object o = values.get(key);
		// An absent key and a key stored with null both give def, since SparseArray.get returns
		// null for each.
		return o == null ? def : (E) o;
	}

	@Override
	public boolean hasEntries() {
		return values.size() > 0;
	}

	@Override
	public void clear() {
		values.clear();
	}
}
