package com.dordazo.stubserver;

/**
 * One backend endpoint of the stand-in server: computes the reply text (usually JSON) from the
 * parsed request and the server's data.
 */
public interface Endpoint {
    String handle(Request request) throws Exception;
}
