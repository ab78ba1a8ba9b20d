/*
 * Holds an int bit set: flags are ORed in, masked out, and tested by nonzero intersection.
 */
package com.z.core;

public class BitFlags {
	protected int flags;

	public BitFlags() {
		super();
	}
	public BitFlags(int value) {
		super();
		this.flags = value;
	}

	public final void clear() {
		flags = 0;
	}
	
	public final void addFlag(int flag) {
		flags = flags | flag;
	}
	
	public final int getFlags() {
		return flags;
	}
	
	public final void removeFlag(int flag) {
		flags = flags & ~flag;
	}
	
	public final boolean isEmpty()	 {
		return flags == 0;
	}

	/**
	 * True if any bit of the mask is set, so the mask 0b0110 tested against flags 0b0100 returns
	 * true.
	 */
	public final boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}
	
	@Override
	public String toString() {
		return String.format("SWITCH flag %d", this.flags);
	}
}
