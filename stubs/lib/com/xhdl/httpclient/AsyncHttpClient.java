// Stand-in for the vendor's com.xhdl.httpclient library, written from its callers; requests really run on OkHttp 3.14.9.
package com.xhdl.httpclient;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous HTTP client: each request runs on OkHttp's threads and its result is handed to the
 * handler on the main thread. Headers set with addHeader are sent on every request.
 */
public class AsyncHttpClient {
    private static final String TAG = "AsyncHttpClient";

    private final Map<String, String> headers = new LinkedHashMap<>();
    private final XhCookiesStore1 cookieStore = new XhCookiesStore1();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient okHttpClient;
    private String charset = "utf-8";
    private boolean loggingEnabled;

    public AsyncHttpClient(int connectTimeoutMs, int readTimeoutMs, int writeTimeoutMs) {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS)
                .cookieJar(cookieStore)
                .build();
    }

    /**
     * Sets a header sent on every later request; a later call with the same name replaces the value.
     */
    public synchronized void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Charset of request bodies whose content type names none.
     */
    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        try {
            okHttpClient = okHttpClient.newBuilder()
                    .sslSocketFactory(sslSocketFactory, XhHttpSSLFactory.trustManagerFor(sslSocketFactory))
                    .build();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public XhCookiesStore1 getCookieStore() {
        return cookieStore;
    }

    public void get(String url, ResponseHandlerInterface responseHandler) {
        send("GET", url, null, null, responseHandler);
    }

    public void post(String url, String body, String contentType, ResponseHandlerInterface responseHandler) {
        send("POST", url, body, contentType, responseHandler);
    }

    public void put(String url, String body, String contentType, ResponseHandlerInterface responseHandler) {
        send("PUT", url, body, contentType, responseHandler);
    }

    /**
     * Cancels every request in flight; their handlers are not called.
     */
    public void cancelRequests() {
        okHttpClient.dispatcher().cancelAll();
    }

    private void send(String method, String url, String body, String contentType,
                      final ResponseHandlerInterface responseHandler) {
        Request request;
        try {
            RequestBody requestBody = null;
            if (body != null || !"GET".equals(method)) {
                MediaType type = MediaType.parse(contentType == null ? "application/json" : contentType);
                if (type != null && type.charset() == null) {
                    type = MediaType.parse(type + "; charset=" + charset);
                }
                requestBody = RequestBody.create(type, body == null ? "" : body);
            }
            Request.Builder builder = new Request.Builder().url(url).method(method, requestBody);
            synchronized (this) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            request = builder.build();
        } catch (IllegalArgumentException e) {
            // e.g. a malformed URL: reported like a failed connection
            deliverFailure(responseHandler, e);
            return;
        }
        if (loggingEnabled) {
            Log.d(TAG, method + " " + url + (body != null ? " " + body : ""));
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    deliverFailure(responseHandler, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int statusCode = response.code();
                final byte[] responseBody;
                try {
                    responseBody = response.body().bytes();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                if (loggingEnabled) {
                    Log.d(TAG, statusCode + " " + call.request().url());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseHandler.sendResponseMessage(statusCode, responseBody);
                    }
                });
            }
        });
    }

    private void deliverFailure(final ResponseHandlerInterface responseHandler, final Throwable error) {
        if (loggingEnabled) {
            Log.d(TAG, "request failed", error);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.sendFailureMessage(error);
            }
        });
    }
}
