/*
 * Declares the int-keyed value store that DefaultValueStore backs with a SparseArray.
 */
package com.z.core;

/**
 * Values kept under int keys.
 */
public interface ValueStore {
	<E> void put(int key, E value);

	String getString(int key);

	<E> E get(int key);

	<E> E remove(int key);

	<E> E getOrDefault(int key, E def);

	boolean hasEntries();

	void clear();
}
