package com.z.core;

/**
 * Values of one entry (e.g. a pay channel) under int keys.
 */
public interface Item {
	Object get(int key);

	String getString(int key);

	int getInt(int key);

	<E> E getValue(int key);

	void put(int key, Object value);
}
