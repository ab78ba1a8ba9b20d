/*
 * Holds a request's body and status code; HttpRequest in the same package writes the fields
 * directly, and statusCode starts at 0.
 */
package com.app.core.net;

public final class HttpResult<T> {
    final public static int STATUS_NONE = -1;

    T body;
    int statusCode;

    @SuppressWarnings("unused")
    private T getBody() {
        return body;
    }

    private int getStatusCode() {
        return statusCode;
    }
}
