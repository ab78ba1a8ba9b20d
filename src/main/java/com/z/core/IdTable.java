package com.z.core;

/**
 * int to int table (resource ids by code).
 */
public interface IdTable {
	int get(int key);

	void put(int key, int value);
}
