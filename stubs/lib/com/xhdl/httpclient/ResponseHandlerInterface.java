// Stand-in for the vendor's com.xhdl.httpclient library, written from its callers; requests really run on OkHttp 3.14.9.
package com.xhdl.httpclient;

/**
 * What AsyncHttpClient calls on a handler, always on the main thread: once per request, with the
 * status code and body of the response, or with the error when no response arrived.
 */
public interface ResponseHandlerInterface {

    void sendResponseMessage(int statusCode, byte[] responseBody);

    void sendFailureMessage(Throwable error);
}
