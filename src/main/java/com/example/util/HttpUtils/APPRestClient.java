/*
 * Wraps one shared static AsyncHttpClient, created when the class loads with a fixed user-agent
 * header and utf-8 charset, behind static get, post and put helpers. Most helpers first check
 * connectivity through PublicFunction; when offline they show a toast and return without sending,
 * so the response handler gets no callback. The GET helpers build a query string from their
 * parameters, and the POST overloads turn their inputs into a body string and content type before
 * passing them down to client.post. The SSL, cookie and header methods change the shared client,
 * so their effects carry over to every later request.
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

/**
 * Http访问客户端
 * 1.设置SSL证书
 */
public class APPRestClient {
	private static final String DEFAULT_CHARSET = "utf-8";
	/**
	 * Content type used when no RequestParam supplies one, and by the JSON, string and
	 * three-argument put helpers.
	 */
	private static final String DEFAULT_CONTENTTYPE = "application/json";
	/**
	 * Shared by all methods here; headers, cookies and the SSL factory set on it stay in place
	 * until changed again.
	 */
	private static AsyncHttpClient client = createDefaultClient();
	
	private static AsyncHttpClient createDefaultClient() {
		// 默认设置
		AsyncHttpClient client = new AsyncHttpClient(30 * 1000, 30 * 1000, 30 * 1000);
		client.addHeader("user-agent", "android");
		client.setCharset(DEFAULT_CHARSET);
		client.setLoggingEnabled(false);// 是否打印详细请求日志
		return client;
	}
	
	// 设置服务器证书绑定
	public static void setTrustSingleCertificate(Context context, String certificateFileNames) {
		// An empty name throws before any factory is built, so the client keeps its current SSL
		// setup.
		if (Utils.isEmpty(certificateFileNames)) {
			throw new IllegalArgumentException("授信证书为空");
		}
		SSLSocketFactory sslFactory = null;
		// Any exception from building the factory is rethrown as IllegalArgumentException, so
		// callers only need to catch that type.
		try {
			sslFactory = XhHttpSSLFactory.sslFactoryForCertificates(context, certificateFileNames);
		} catch (Exception e) {
			throw new IllegalArgumentException("授信证书文件不存在，请检查文件名称");
		}
		if (sslFactory == null) {
			throw new IllegalArgumentException("创建sslSocketFactory失败，请检查证书列表");
		}
		// Replaces the factory on the shared client, so all requests made after this call use it.
		client.setSSLSocketFactory(sslFactory);
	}

	/**
	 * 删除证书，方法：加载默认的证书属性，就会删除之前加载的证书
	 */
	public static void deleteCer() {
		// Installing the library's default factory replaces the one set by
		// setTrustSingleCertificate.
		SSLSocketFactory sslSocketFactory = XhHttpSSLFactory.getDefaultSSLFactory();
		client.setSSLSocketFactory(sslSocketFactory);
	}

	/**
	 * 获取连接客户端
	 * @return
	 */
	public static AsyncHttpClient getAsyncHttpClient() {
		return client;
	}
	
	/**
	 * 获取当前缓存Cookies值（需要自行转换）
	 * @return
	 */
	public static List<Cookie> getCookies() {
		// Returns null when the client has no cookie store, so callers must handle a null list.
		XhCookiesStore1 cookieStore = client.getCookieStore();
		List<Cookie> cookies = null;
		if (cookieStore != null) {
			cookies = cookieStore.getCookies();
		}
		return cookies;
	}
	
	/**
	 * 设置头部协议内容 以及cookie信息
	 */
	public static void setHttpHeader() {
		// Requires a non-null cookie store and list; unlike getCookies, there is no null guard
		// here.
		List<Cookie> cookies = getAsyncHttpClient().getCookieStore().getCookies();//获取cookie
		LogUtils.e("cookies", String.valueOf(cookies.size()));
		if(cookies.size()>0) {
			// Keeps only the first cookie, cut at its first semicolon; for example "SESSION=abc;
			// path=/" becomes "SESSION=abc".
			OverallSituationData.cookie=cookies.get(0).toString().substring(0, cookies.get(0).toString().indexOf(";"));
		}
		getAsyncHttpClient().addHeader("Connection", "keep-alive");
		// The header is added only when a token exists.
		if(!Utils.isEmpty(OverallSituationData.Authorization)) {
			getAsyncHttpClient().addHeader("Authorization", OverallSituationData.Authorization);
		}
		// The value is saved under "token" even when it is empty.
		SharedHelper.getInstance().savePS("token", OverallSituationData.Authorization);
	}
	
	/**
	 * 清除当前缓存Cookie
	 */
	public static void clearCookies() {
		// Clears the global copy made by setHttpHeader as well as the store.
		OverallSituationData.cookie="";
		XhCookiesStore1 cookieStore = client.getCookieStore();
		if (cookieStore != null) {
			cookieStore.clear();
		}
	}
	
	public static void get(String url, JSONObject params, ResponseHandlerInterface responseHandler) {
		// When offline the handler is never invoked, so callers waiting on it get no failure
		// callback.
		if(!PublicFunction.isNetworkConnected(MyApplication.getInstance())){
			PublicFunction.getToast(MyApplication.context, "网络异常!");
        	return;
        }
		StringBuilder builder = new StringBuilder();
		builder.append(url);
		// A non-null object always adds "?", and every pair ends with "&". For example {"a":"x y"}
		// gives url?a=x%20y&. If reading a value fails, the URL is sent with whatever had been
		// appended up to that point.
		if (params != null) {
			try {
				Iterator<String> iter = params.keys();
				builder.append("?");
				while (iter.hasNext()) {
					String key = iter.next();
					String value = params.getString(key);
					builder.append(key + "=" + Uri.encode(value) + "&");
				}
			} catch (Exception e) {
			}
		}

		client.get(builder.toString(), responseHandler);
	}

	public static void get(String url, Map<String, String> params, ResponseHandlerInterface responseHandler, String type) {
		if(!PublicFunction.isNetworkConnected(MyApplication.getInstance())){
			PublicFunction.getToast(MyApplication.context, "网络异常!");
        	return;
        }
		StringBuilder builder = new StringBuilder();
		builder.append(url);
		// A null map becomes empty, so no "?" is added and the bare URL is sent.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if (params != null && params.size() > 0) {
			builder.append("?");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				// Values are percent-encoded with Uri.encode. For example b="1&2" is appended as
				// b=1%262&.
				builder.append(key + "=" + Uri.encode(value) + "&");
			}
		}
		client.get(builder.toString(), responseHandler);
	}

	/**
	 * 提交请求参数
	 * @param url
	 * @param param
	 * @param responseHandler
	 */
	public static void post(String url, RequestParam param, ResponseHandlerInterface responseHandler) {
		// A null param falls back to JSON content type and an empty body.
		String contentType = DEFAULT_CONTENTTYPE, data = "";
		if (param != null) {
			contentType = param.getContentType();
			data = param.getParamsString();
		}
		// Connectivity is checked in the five-argument post rather than here.
		post(url, data,contentType, responseHandler, null);
	}

	public static void post(String url, JSONObject params, ResponseHandlerInterface responseHandler) {
		if(!PublicFunction.isNetworkConnected(MyApplication.getInstance())){
			PublicFunction.getToast(MyApplication.context, "网络异常!");
        	return;
        }
		String entity = "";
		if (params != null) {
			entity = params.toString();
		}
		post(url, entity, DEFAULT_CONTENTTYPE, responseHandler, null);
	}

	public static void post(String url, JSONObject params, ResponseHandlerInterface responseHandler, String type) {
		if(!PublicFunction.isNetworkConnected(MyApplication.getInstance())){
			PublicFunction.getToast(MyApplication.context, "网络异常!");
        	return;
        }
		String entity = "";
		if (params != null) {
			entity = params.toString();
		}
		post(url, entity, DEFAULT_CONTENTTYPE, responseHandler, type);
	}

	public static void post(String url, JSONArray params, ResponseHandlerInterface responseHandler, String type) {
		if(!PublicFunction.isNetworkConnected(MyApplication.getInstance())){
			PublicFunction.getToast(MyApplication.context, "网络异常!");
        	return;
        }
		// params must be non-null, since toString is called on it twice.
		LogUtils.e("params",params.toString());
		post(url, params.toString(), DEFAULT_CONTENTTYPE, responseHandler, type);
	}

	public static void post(String url, RequestParam param, ResponseHandlerInterface responseHandler, String type) {
		String contentType = DEFAULT_CONTENTTYPE, data = "";
		if (param != null) {
			contentType = param.getContentType();
			data = param.getParamsString();
		}
		post(url, data, contentType, responseHandler, type);
	}

	public static void post(final String url, String postData, ResponseHandlerInterface responseHandler) {
		if(!PublicFunction.isNetworkConnected(MyApplication.getInstance())){
			PublicFunction.getToast(MyApplication.context, "网络异常!");
        	return;
        }
		// Connectivity is checked again inside the four-argument post.
		post(url, postData, DEFAULT_CONTENTTYPE, responseHandler);
	}

	public static void post(String url, String postData, String contentType, ResponseHandlerInterface responseHandler, String type) {
		if(!PublicFunction.isNetworkConnected(MyApplication.getInstance())){
			PublicFunction.getToast(MyApplication.context, "网络异常!");
        	return;
        }
		client.post(url, postData, contentType, responseHandler);
	}

	public static void post(String url, String postData, String contentType, ResponseHandlerInterface responseHandler) {
		if(!PublicFunction.isNetworkConnected(MyApplication.getInstance())){
			PublicFunction.getToast(MyApplication.context, "网络异常!");
        	return;
        }
		client.post(url, postData, contentType, responseHandler);
	}

	public static void put(String url, String postData, ResponseHandlerInterface responseHandler) {
		if(!PublicFunction.isNetworkConnected(MyApplication.getInstance())){
			PublicFunction.getToast(MyApplication.context, "网络异常!");
        	return;
        }
		String entity = "";
		// A null body is sent as an empty string.
		if (postData != null) {
			entity = postData;
		}
		put(url, entity, DEFAULT_CONTENTTYPE, responseHandler);
	}

	public static void put(String url, String postData, String contentType, ResponseHandlerInterface responseHandler) {
		// Sends directly, without the connectivity check that the three-argument put performs.
		client.put(url, postData, contentType,responseHandler);
	}
	
	/**
	 * 关闭或取消当前网络请求
	 */
	public static void cancelRequests() {
		// Acts on the shared client, so it cancels requests started by any caller.
		client.cancelRequests();
	}

}
