/*
 * Both synchronized byte accessors return null.
 */
package com.z.core;

public final class ByteSource  {

	private synchronized byte[] loadBytes() {
		return null;
	}
	public final synchronized byte[] getBytes() {
		return null;
	}
}
