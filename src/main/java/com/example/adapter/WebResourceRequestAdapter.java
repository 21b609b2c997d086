/*
 * Wraps an SDK WebResourceRequest in an anonymous android.webkit.WebResourceRequest so that code
 * written against the platform interface can read it. Each getter forwards to the wrapped request
 * when it is called, so the wrapper stays live and holds no copies of its own.
 */
package com.example.adapter;

import android.net.Uri;

import java.util.Map;

/**
 * X5 的 WebResourceRequest 转为系统的 android.webkit.WebResourceRequest
 */
public class WebResourceRequestAdapter {

    public static android.webkit.WebResourceRequest adapter(final com.tencent.smtt.export.external.interfaces.WebResourceRequest x5Request) {
        // Null in, null out, so callers must still check the result before using it.
        if (x5Request == null) {
            return null;
        }
        return new android.webkit.WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return x5Request.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return x5Request.isForMainFrame();
            }

            @Override
            public boolean isRedirect() {
                return x5Request.isRedirect();
            }

            @Override
            public boolean hasGesture() {
                return x5Request.hasGesture();
            }

            @Override
            public String getMethod() {
                return x5Request.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return x5Request.getRequestHeaders();
            }
        };
    }
}
