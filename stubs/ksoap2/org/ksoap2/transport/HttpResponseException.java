// Small replacement of the ksoap2 library class org.ksoap2.transport.HttpResponseException, written
// for this app: an HTTP reply whose status is not a success, with that status code.
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {
    private static final long serialVersionUID = 1L;

    private int statusCode;

    public HttpResponseException(String detailMessage, int statusCode) {
        super(detailMessage);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
