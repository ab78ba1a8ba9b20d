/*
 * Runnable that loads items; ListDialog runs it in the background, then reads getItems and passes
 * the clicked item to accept.
 */
package com.z.core;

import java.util.List;

public interface ListLoader<E> extends Runnable {

	boolean accept(E i);

	List<E> getItems();

}
