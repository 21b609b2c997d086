/*
 * Converts a platform WebResourceResponse into the SDK's WebResourceResponse. It passes the MIME
 * type, encoding, status code, reason phrase, headers and data stream to the six-argument
 * constructor, and a null response yields null.
 */
package com.example.adapter;

/**
 * 系统的 android.webkit.WebResourceResponse 转为 X5 的 WebResourceResponse
 */
public class WebResourceResponseAdapter {

    public static com.tencent.smtt.export.external.interfaces.WebResourceResponse adapter(android.webkit.WebResourceResponse response) {
        if (response == null) {
            return null;
        }
        return new com.tencent.smtt.export.external.interfaces.WebResourceResponse(response.getMimeType(),
                response.getEncoding(), response.getStatusCode(), response.getReasonPhrase(),
                response.getResponseHeaders(), response.getData());
    }
}
