package com.z.core;

/**
 * An Item that is filled with set. The pay code also names this type ParamSet and Record.
 */
public interface DataItem extends Item {
	void set(int key, Object value);
}
