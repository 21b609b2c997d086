// Stand-in for the CacheWebView library, written from its callers; page resources are cached on disk by OkHttp's Cache.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Serves a WebView's scripts, styles, pictures and fonts from a disk cache, fetching them on a
 * miss; returns null for everything else so the WebView loads it itself.
 */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    private static final long CACHE_SIZE = 50L * 1024 * 1024;
    /** Cache lifetime (seconds) for resources whose server sends no Cache-Control. */
    private static final int MAX_AGE = 7 * 24 * 3600;
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("js", "application/javascript");
        MIME_TYPES.put("css", "text/css");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("svg", "image/svg+xml");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("ico", "image/x-icon");
        MIME_TYPES.put("woff", "font/woff");
        MIME_TYPES.put("woff2", "font/woff2");
        MIME_TYPES.put("ttf", "font/ttf");
    }

    private volatile OkHttpClient client;

    private WebViewCacheInterceptorInst() {
    }

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        client = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), "webview-cache"), CACHE_SIZE))
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        if (response.isSuccessful() && response.header("Cache-Control") == null) {
                            return response.newBuilder()
                                    .removeHeader("Pragma")
                                    .header("Cache-Control", "max-age=" + MAX_AGE)
                                    .build();
                        }
                        return response;
                    }
                })
                .build();
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (request == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString());
    }

    public WebResourceResponse interceptRequest(String url) {
        OkHttpClient cachedClient = client;
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (cachedClient == null || httpUrl == null) {
            return null;
        }
        String path = httpUrl.encodedPath();
        String mimeType = MIME_TYPES.get(path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        if (mimeType == null) {
            return null;
        }
        Response response;
        try {
            response = cachedClient.newCall(new Request.Builder().url(httpUrl).build()).execute();
        } catch (IOException e) {
            return null;
        }
        if (!response.isSuccessful()) {
            response.close();
            return null;
        }
        MediaType type = response.body().contentType();
        String encoding = type != null && type.charset() != null ? type.charset().name() : "UTF-8";
        Map<String, String> headers = new HashMap<>();
        for (String name : response.headers().names()) {
            headers.put(name, response.header(name));
        }
        String reason = response.message().isEmpty() ? "OK" : response.message();
        // the WebView reads the stream to its end, which also completes the cache entry
        return new WebResourceResponse(mimeType, encoding, response.code(), reason, headers,
                response.body().byteStream());
    }
}
