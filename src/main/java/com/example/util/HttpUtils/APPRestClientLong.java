/*
 * Sends HTTP GET, POST and PUT requests through one shared AsyncHttpClient that is built when the
 * class loads, and manages that client's SSL socket factory, cookie store and headers. Convenience
 * overloads turn JSONObject, JSONArray, Map or RequestParam arguments into a query string or a
 * body and content type. They hand these to a few methods that call the client. Most entry points
 * first check connectivity and, when offline, show a toast and return without calling the response
 * handler. Headers, cookies and the socket factory set here stay on the shared client for all
 * later requests.
 */
package com.example.util.HttpUtils;

import android.content.Context;
import android.net.Uri;

import com.example.util.LogUtils;
import com.example.util.OverallSituationData;
import com.example.util.PublicFunction;
import com.example.util.SharedHelper;
import com.example.util.Utils;
import com.example.xhdlsm.MyApplication;
import com.xhdl.httpclient.AsyncHttpClient;
import com.xhdl.httpclient.ResponseHandlerInterface;
import com.xhdl.httpclient.XhCookiesStore1;
import com.xhdl.httpclient.XhHttpSSLFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Cookie;

import org.json.JSONArray;
import org.json.JSONObject;

public class APPRestClientLong {
    /**
     * Single client shared by every method here; it is assigned only by createDefaultClient, which
     * the static block runs once.
     */
    private static AsyncHttpClient client = null;
    /**
     * Content type used when a caller gives none, and when a RequestParam argument is null.
     */
    private static final String DEFAULT_CONTENTTYPE = "application/json";
    private static final String DEFAULT_CHARSET = "utf-8";

    static {
        // Runs before any static method is used, so client is already set when the methods below
        // read it.
        createDefaultClient();
    }

    private static AsyncHttpClient createDefaultClient() {
        // The three timeout values are passed to the library as given; the user-agent, charset and
        // logging settings then apply to every request.
        client = new AsyncHttpClient(125000, 125000, 125000);
        client.addHeader("user-agent", "android");
        client.setCharset(DEFAULT_CHARSET);
        client.setLoggingEnabled(false);
        return client;
    }

    /**
     * 配置单张授信证书
     *
     * @param context
     * @param certificate
     */
    public static void setTrustSingleCertificate(Context context, String
            certificate) {
        // An empty certificate name is rejected before any file is read.
        if (Utils.isEmpty(certificate)) {
            throw new IllegalArgumentException("授信证书为空");
        }
        SSLSocketFactory sslSocketFactory = null;
        try {
            sslSocketFactory = XhHttpSSLFactory.sslFactoryForCertificates(context, certificate);
        } catch (Exception e) {
            // Any failure while building the factory is reported as a missing certificate file,
            // and the client keeps its current factory.
            throw new IllegalArgumentException("授信证书文件不存在，请检查文件名称");
        }
        if (sslSocketFactory == null) {
            throw new IllegalArgumentException("创建sslSocketFactory失败，请检查证书列表");
        }
        // Installed only after both checks pass; it affects every later request on the shared
        // client.
        client.setSSLSocketFactory(sslSocketFactory);
    }

    public static void deleteCer() {
        // Replaces any certificate trusted earlier with the library's default factory.
        SSLSocketFactory sslSocketFactory = XhHttpSSLFactory.getDefaultSSLFactory();
        client.setSSLSocketFactory(sslSocketFactory);
    }

    public static AsyncHttpClient getAsyncHttpClient() {
        return client;
    }

    /**
     * 获取cookies
     *
     * @return cookies,无则返回null
     */
    public static List<Cookie> getCookies() {
        // Gives the store's list, or null when the client has no store.
        XhCookiesStore1 store = client.getCookieStore();

        if (store != null) {
            return store.getCookies();
        }

        return null;
    }

    /**
     * http请求header操作，记录cookie并添加Connection与Authorization头
     */
    public static void setHttpHeader() {
        // Unlike getCookies, this reads the store directly, so it expects a cookie store to exist.
        List<Cookie> mCookies = getAsyncHttpClient().getCookieStore().getCookies();
        LogUtils.e("cookies", String.valueOf(mCookies.size()));
        if (mCookies.size() > 0) {
            // 存在cookies,直接装载cookies
            OverallSituationData.cookie = mCookies.get(0).toString().substring(0, mCookies.get(0).toString().indexOf(";"));
        }
        // Headers are added to the shared client, so they go out with every later request, not
        // just the next one.
        getAsyncHttpClient().addHeader("Connection", "keep-alive");
        if (!Utils.isEmpty(OverallSituationData.Authorization)){
            getAsyncHttpClient().addHeader("Authorization", OverallSituationData.Authorization);
            }
        // The current Authorization value is saved under "token" whether or not it is empty.
        SharedHelper.getInstance().savePS("token", OverallSituationData.Authorization);
    }

    public static void clearCookies() {
        // Resets the copy kept by setHttpHeader as well as the client's store, so both forget the
        // session.
        OverallSituationData.cookie = "";
        XhCookiesStore1 mStore = client.getCookieStore();
        if (mStore != null) {
            mStore.clear();
        }
    }

    public static void get(String url, JSONObject param, ResponseHandlerInterface responseHandler) {
        // When offline, a toast is shown and the handler is never called.
        if (!PublicFunction.isNetworkConnected(MyApplication.getInstance())) {
            PublicFunction.getToast(MyApplication.context, "网络异常!");
            return;
        }
        StringBuilder st = new StringBuilder();
        st.append(url);
        if (param != null) {
            try {
                Iterator<String> keys = param.keys();
                st.append("?");
                while (keys.hasNext()) {
                    String key = keys.next();

                    // Values are URL-encoded; keys are appended as they are.
                    st.append(key + "=" + Uri.encode(param.getString(key)) + "&");
                }
            } catch (Exception e) {
            }
        }
        // If reading a value throws, the pairs appended so far are kept and the request is still
        // sent.
        client.get(st.toString(), responseHandler);
    }

    public static void get(String url, Map<String, String> param, ResponseHandlerInterface responseHandler, String tag) {
        if (!PublicFunction.isNetworkConnected(MyApplication.getInstance())) {
            PublicFunction.getToast(MyApplication.context, "网络异常!");
            return;
        }
        StringBuilder st = new StringBuilder();
        st.append(url);
        // A null map is replaced by an empty one, so the URL is sent bare with no '?'.
        if (param == null) {
            param = new HashMap<String, String>();
        }
        if (param != null && param.size() > 0) {
            st.append("?");
            for (Map.Entry<String, String> entry : param.entrySet()) {
                // Keys go in unencoded and values through Uri.encode, in the map's iteration
                // order, which a HashMap does not fix.
                st.append(entry.getKey() + "=" + Uri.encode(entry.getValue()) + "&");
            }

        }
        client.get(st.toString(), responseHandler);
    }

    /**
     * Body and content type come from the RequestParam, or an empty JSON body when it is null; the
     * connectivity check happens in the five-argument post.
     */
    public static void post(String url, RequestParam params, ResponseHandlerInterface responseHandler) {
        String contentType = DEFAULT_CONTENTTYPE;
        String jsonParam = "";
        if (params != null) {
            contentType = params.getContentType();
            jsonParam = params.getParamsString();
        }
        post(url, jsonParam, contentType, responseHandler, null);
    }

    public static void post(String url, JSONObject params, ResponseHandlerInterface responseHandler) {
        if (!PublicFunction.isNetworkConnected(MyApplication.getInstance())) {
            PublicFunction.getToast(MyApplication.context, "网络异常!");
            return;
        }
        // A null JSONObject is sent as an empty body.
        post(url, params != null ? params.toString() : "", DEFAULT_CONTENTTYPE, responseHandler, null);
    }

    public static void post(String url, JSONObject params, ResponseHandlerInterface responseHandler, String tag) {
        if (!PublicFunction.isNetworkConnected(MyApplication.getInstance())) {
            PublicFunction.getToast(MyApplication.context, "网络异常!");
            return;
        }
        post(url, params != null ? params.toString() : "", DEFAULT_CONTENTTYPE, responseHandler, tag);
    }

    public static void post(String url, JSONArray params, ResponseHandlerInterface responseHandler, String tag) {
        if (!PublicFunction.isNetworkConnected(MyApplication.getInstance())) {
            PublicFunction.getToast(MyApplication.context, "网络异常!");
            return;
        }
        // params must not be null, since it is logged and serialised directly.
        LogUtils.e("params", params.toString());
        post(url, params.toString(), DEFAULT_CONTENTTYPE, responseHandler, tag);
    }

    public static void post(String url, RequestParam params, ResponseHandlerInterface responseHandler, String tag) {
        String contentType = DEFAULT_CONTENTTYPE;
        String jsonParam = "";
        if (params != null) {
            contentType = params.getContentType();
            jsonParam = params.getParamsString();
        }
        post(url, jsonParam, contentType, responseHandler, tag);
    }

    public static void post(String url, String params, ResponseHandlerInterface responseHandler) {
        if (!PublicFunction.isNetworkConnected(MyApplication.getInstance())) {
            PublicFunction.getToast(MyApplication.context, "网络异常!");
            return;
        }
        // Goes through the four-argument post, which checks connectivity again.
        post(url, params, DEFAULT_CONTENTTYPE, responseHandler);
    }

    public static void post(String url, String params, String contentType, ResponseHandlerInterface responseHandler, String tag) {
        if (!PublicFunction.isNetworkConnected(MyApplication.getInstance())) {
            PublicFunction.getToast(MyApplication.context, "网络异常!");
            return;
        }
        // Every POST overload in this class ends here or in the next method, and both call the
        // shared client directly.
        client.post(url, params, contentType, responseHandler);
    }

    public static void post(String url, String params, String contentType, ResponseHandlerInterface responseHandler) {
        if (!PublicFunction.isNetworkConnected(MyApplication.getInstance())) {
            PublicFunction.getToast(MyApplication.context, "网络异常!");
            return;
        }
        client.post(url, params, contentType, responseHandler);
    }

    public static void put(String url, String params, ResponseHandlerInterface responseHandler) {
        if (!PublicFunction.isNetworkConnected(MyApplication.getInstance())) {
            PublicFunction.getToast(MyApplication.context, "网络异常!");
            return;
        }
        // A null body becomes an empty string sent with the JSON content type.
        put(url, params != null ? params : "", DEFAULT_CONTENTTYPE, responseHandler);
    }

    public static void put(String url, String params, String contentType, ResponseHandlerInterface responseHandler) {
        // Unlike the three-argument put, this overload calls the client without a connectivity
        // check.
        client.put(url, params, contentType, responseHandler);
    }

    public static void cancelRequests() {
        // Delegates to the shared client, which every method here uses to send its requests.
        client.cancelRequests();
    }
}
