/*
 * Supplies the bytes of a request body; HttpRequest.request reads getBytes.
 */
package com.app.core.net;

public interface RequestBody {

    byte[] getBytes();

    void release();
}
