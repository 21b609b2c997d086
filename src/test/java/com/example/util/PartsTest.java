/*
 * Robolectric tests of the util layer. Most requests go to the test server from AppTestBase; where
 * it lacks a behavior, a local HttpServer is used. The tests cover REST requests, error reporting,
 * cookies, certificate checks and cancellation, the token-refresh interceptor, coordinate
 * conversion, PublicFunction formatting, and the WebView page cache. Answer records each callback
 * a REST client makes, and done waits until onFinish has run, so checks read a completed call.
 * Several checks rely on the test server echoing each request's method and params under data.
 */
package com.example.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.amap.api.maps2d.model.LatLng;
import com.example.util.HttpUtils.APPResponseHandler;
import com.example.util.HttpUtils.APPRestClient;
import com.example.util.HttpUtils.APPRestClientLong;
import com.example.util.HttpUtils.OnSuccessException;
import com.example.util.HttpUtils.RefreshTokenInterceptor;
import com.example.util.webview.XHWebViewManage;
import com.example.xhdlsm.AppTestBase;
import com.example.xhdlsm.WebViewActivity;
import com.example.xhdlsm.map.GpsUtil;
import com.example.xhdlsm.map.MapUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class PartsTest extends AppTestBase {

	/** Records what the caller of a REST client hears. */
	static class Answer extends APPResponseHandler<JSONObject> {
		JSONObject json;
		String status, message;
		boolean finished;

		Answer() {
			super(JSONObject.class);
		}

		@Override
		public void onSuccess(JSONObject response) {
			json = response;
		}

		@Override
		public void onFailure(String statusCode, String msg) {
			status = statusCode;
			message = msg;
		}

		@Override
		public void onFinish() {
			finished = true;
		}

		/**
		 * Reads back the method and params the test server echoed under data, e.g. GET
		 * {"lineId":"12"}.
		 */
		String echoed() throws Exception {
			return json.getJSONObject("data").getString("method") + " " + json.getJSONObject("data").get("params");
		}
	}

	/**
	 * e.g. api("line/list") gives the server base URL followed by xhdl-e/api/v1/line/list.
	 */
	private String api(String path) {
		return server.baseUrl() + "xhdl-e/api/v1/" + path;
	}

	private static Answer done(Answer answer) {
		waitFor(() -> answer.finished);
		return answer;
	}

	/** A server of the test's own: a cookie, a non-JSON error and a slow answer (the stub has none of these). */
	private static HttpServer localServer() throws Exception {
		// Port 0 lets the system pick a free port, which local reads back.
		HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		local.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// /gateway answers 502 with a plain-text body, and every other path answers 200 with
			// JSON; /slow waits 500 ms first, so a cancel can happen before the answer arrives.
			byte[] body = (path.equals("/gateway") ? "Bad Gateway" : "{\"ok\":true}").getBytes(StandardCharsets.UTF_8);
			if (path.equals("/slow")) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return;
				}
			}
			// Every answer sets the SID cookie, which the cookie test later reads from the client.
			ex.getResponseHeaders().add("Set-Cookie", "SID=abc123; Path=/");
			ex.sendResponseHeaders(path.equals("/gateway") ? 502 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		local.start();
		return local;
	}

	private static String local(HttpServer local, String path) {
		return "http://127.0.0.1:" + local.getAddress().getPort() + path;
	}

	@Test
	public void restClientsSendQueryAndBodiesWithTheSharedAuthorization() throws Exception {
		// setHttpHeader copies the token into each client, so the token is set before both calls.
		OverallSituationData.Authorization = serverToken(ACCOUNT1, DB1);
		APPRestClient.setHttpHeader();
		APPRestClientLong.setHttpHeader();
		Answer get = new Answer(), byMap = new Answer(), post = new Answer(), put = new Answer();
		// Spaces, & and = inside a value must arrive as part of one parameter: the echo shows name
		// intact rather than split at &page=2.
		APPRestClient.get(api("line/list"), new JSONObject().put("lineId", "12").put("name", "10kV 城东&page=2"), get);
		Map<String, String> query = new HashMap<String, String>();
		query.put("name", "a+b&c=d");
		// The map overload must also keep + and & inside the value, as the echo of a+b&c=d shows.
		APPRestClient.get(api("line/list"), query, byMap, null);
		APPRestClientLong.post(api("device/control"), new JSONObject().put("cmd", "open"), post);
		APPRestClient.put(api("line/name"), "{\"name\":\"10kV\"}", put);
		// The four calls run concurrently; done waits for each one before its echo is read.
		assertEquals("GET {\"lineId\":\"12\",\"name\":\"10kV 城东&page=2\"}", done(get).echoed());
		assertEquals("GET {\"name\":\"a+b&c=d\"}", done(byMap).echoed());
		assertEquals("POST {\"cmd\":\"open\"}", done(post).echoed());
		assertEquals("PUT {\"name\":\"10kV\"}", done(put).echoed());
	}

	@Test
	public void responseHandlerReportsErrorsBadBodiesRefusedConnectionsAndFailingCallers() throws Exception {
		Answer unauthorized = new Answer(), picture = new Answer(), gateway = new Answer(), refused = new Answer();
		APPRestClient.get(api("line/list"), (JSONObject) null, unauthorized);
		// A PNG body under status 200 fails JSON parsing and is reported with status 200 and a
		// message starting 数据解析失败：.
		APPRestClient.get(server.baseUrl() + "festival.png", (JSONObject) null, picture);
		HttpServer local = localServer();
		APPRestClient.get(local(local, "/gateway"), (JSONObject) null, gateway);
		// Waiting before stopping the server means the next call to the same port is refused,
		// which is reported with status 0.
		done(gateway);
		local.stop(0);
		APPRestClient.get(local(local, "/gateway"), (JSONObject) null, refused);
		assertEquals("401 登录已失效，请重新登录", done(unauthorized).status + " " + unauthorized.message);
		assertEquals("200", done(picture).status);
		assertTrue(picture.message, picture.message.startsWith("数据解析失败："));
		assertEquals("502 Bad Gateway", gateway.status + " " + gateway.message);
		assertEquals("0", done(refused).status);

		// An exception thrown in onSuccess surfaces from done wrapped in OnSuccessException.
		// onFinish still runs and onFailure is not called, so status stays null.
		Answer failing = new Answer() {
			@Override
			public void onSuccess(JSONObject response) {
				throw new IllegalStateException("page gone");
			}
		};
		OverallSituationData.Authorization = serverToken(ACCOUNT1, DB1);
		APPRestClient.setHttpHeader();
		APPRestClient.get(api("line/list"), (JSONObject) null, failing);
		OnSuccessException thrown = assertThrows(OnSuccessException.class, () -> done(failing));
		assertEquals("page gone", thrown.getCause().getMessage());
		assertTrue(failing.finished);
		assertNull(failing.status);
	}

	@Test
	public void restClientKeepsCookiesPinsCertificatesAndCancels() throws Exception {
		HttpServer local = localServer();
		try {
			// The Set-Cookie value is kept by the client; setHttpHeader copies it into
			// OverallSituationData.cookie as SID=abc123, and clearCookies empties both.
			done(answerOf(local, "/cookie"));
			assertEquals("SID", APPRestClient.getCookies().get(0).name());
			APPRestClient.setHttpHeader();
			assertEquals("SID=abc123", OverallSituationData.cookie);
			APPRestClient.clearCookies();
			assertTrue(APPRestClient.getCookies().isEmpty());
			assertEquals("", OverallSituationData.cookie);

			// An empty certificate name and a file that does not exist are both rejected with
			// IllegalArgumentException and distinct messages.
			assertEquals("授信证书为空", assertThrows(IllegalArgumentException.class,
					() -> APPRestClient.setTrustSingleCertificate(app, "")).getMessage());
			assertEquals("授信证书文件不存在，请检查文件名称", assertThrows(IllegalArgumentException.class,
					() -> APPRestClientLong.setTrustSingleCertificate(app, "server.cer")).getMessage());
			APPRestClient.deleteCer();

			// The request is cancelled right after starting /slow. After waiting past the 500 ms
			// delay and running the main looper, onFinish has still not run, so a cancelled call
			// reports nothing.
			Answer cancelled = answerOf(local, "/slow");
			APPRestClient.cancelRequests();
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(cancelled.finished);

			// With no active network the client shows the 网络异常! toast and never calls the handler.
			shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
			Answer offline = answerOf(local, "/ok");
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("网络异常!", latestToast());
			assertFalse(offline.finished);
		} finally {
			local.stop(0);
		}
	}

	private static Answer answerOf(HttpServer local, String path) {
		Answer answer = new Answer();
		APPRestClient.get(local(local, path), (JSONObject) null, answer);
		return answer;
	}

	@Test
	public void refreshTokenInterceptorResendsWithTheSavedToken() throws Exception {
		AtomicInteger sent = new AtomicInteger();
		// The network interceptor counts requests that actually go out; the final count of 2 for
		// two calls shows the refresh interceptor sent no extra request.
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RefreshTokenInterceptor())
				.addNetworkInterceptor(chain -> {
					sent.incrementAndGet();
					return chain.proceed(chain.request());
				}).build();
		Request request = new Request.Builder().url(api("line/list?lineId=12"))
				.header("Authorization", serverToken(ACCOUNT1, DB1)).build();
		// Without saved refresh values, the params carry only the query.
		try (Response once = client.newCall(request).execute()) {
			assertEquals("{\"lineId\":\"12\"}", params(once));
		}
		// After FRESH_TOKEN_TIME is saved as now and TOKEN as tk-7, the interceptor adds
		// token=tk-7 to the query and sets the Android-APP user agent.
		SharedHelper.getInstance().savePS("FRESH_TOKEN_TIME", System.currentTimeMillis());
		SharedHelper.getInstance().savePS("TOKEN", "tk-7");
		try (Response again = client.newCall(request).execute()) {
			assertEquals("{\"lineId\":\"12\",\"token\":\"tk-7\"}", params(again));
			assertEquals("Android-APP", again.request().header("user-agent"));
		}
		assertEquals(2, sent.get());
	}

	private static String params(Response response) throws Exception {
		return new JSONObject(response.body().string()).getJSONObject("data").get("params").toString();
	}

	@Test
	public void coordinatesConvertBetweenWgsGcjAndBaidu() {
		// reference pairs (WGS-84 -> GCJ-02) of the published algorithm: Shanghai, Shenzhen, Beijing
		double[][] points = {{31.1774276, 121.5272106, 31.17530398364597, 121.531541859215},
				{22.543847, 113.912316, 22.540796131694766, 113.9171764808363},
				{39.911954, 116.377817, 39.91334545536069, 116.38404722455657}};
		// A tolerance of 1e-6 degrees is about 0.1 m of latitude.
		for (double[] p : points) {
			assertArrayEquals(new double[]{p[2], p[3]}, GpsUtil.Gps84ToGcj02(p[0], p[1]), 1e-6);
		}
		// a published pair: BD-09 (39.915, 116.404) <-> GCJ-02 (39.9086567, 116.3976273)
		LatLng gcj = MapUtil.BD2GCJ(new LatLng(39.915, 116.404));
		// A 1e-5 tolerance, about 1 m, is allowed both ways between BD-09 and GCJ-02.
		assertArrayEquals(new double[]{39.9086567, 116.3976273}, new double[]{gcj.latitude, gcj.longitude}, 1e-5);
		LatLng bd = MapUtil.GCJ2BD(new LatLng(39.9086567, 116.3976273));
		assertArrayEquals(new double[]{39.915, 116.404}, new double[]{bd.latitude, bd.longitude}, 1e-5);
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void publicFunctionFormatsValuesSizesAndTheDate() {
		// getMyValue keeps two decimals (0.256 to 0.26, 12.5 to 12.50) and getMyValue3 keeps
		// three. The string overload also handles leading zeros and a bare dot, and returns an
		// empty string for text that is not a number.
		assertEquals("0.26", PublicFunction.getMyValue(0.256));
		assertEquals("12.50", PublicFunction.getMyValue(12.5));
		assertEquals("0.500", PublicFunction.getMyValue3(0.5));
		assertEquals("7.10", PublicFunction.getMyValue("007.1"));
		assertEquals("0.33", PublicFunction.getMyValue(".33"));
		assertEquals("0.00", PublicFunction.getMyValue("000"));
		assertEquals("", PublicFunction.getMyValue("12kV"));
		// xxhdpi has density 3, so 16 dp is 48 px.
		assertEquals(48, PublicFunction.dip2px(app, 16));
		int statusBar = PublicFunction.getStateHeight(app);
		assertTrue(statusBar > 0);
		// At this density the value is the status-bar height divided by 3, plus 10, as a string;
		// e.g. 72 px gives "34.0".
		assertEquals(String.valueOf(statusBar / 3f + 10), PublicFunction.getDBStateHeight(app));
		// The date has a four-digit year and two-digit fields, with Chinese unit characters
		// between them.
		assertTrue(PublicFunction.getDate().matches("\\d{4}年\\d{2}月\\d{2}日 \\d{2}时\\d{2}分\\d{2}秒"));
	}

	@Test
	public void pageScriptsAndPicturesAreServedThroughTheCache() throws Exception {
		// Opening WebViewActivity installs its X5 view's client; the first intercepted request
		// fetches the picture from the server and caches it.
		WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("htmlUrl", OverallSituationData.getHtmlUrl("fault/searchSoe"))).setup().get();
		android.webkit.WebView view = (android.webkit.WebView) screen.webViewH5.getView();
		android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
		byte[] picture = Files.readAllBytes(Paths.get("stubs/server/festival.png"));
		assertArrayEquals(picture, read(client.shouldInterceptRequest(view, get(server.baseUrl() + "festival.png"))));
		server.stop();
		// served from the cache now that the server is gone
		WebResourceResponse cached = client.shouldInterceptRequest(view, get(server.baseUrl() + "festival.png"));
		assertEquals("image/png", cached.getMimeType());
		assertArrayEquals(picture, read(cached));
		// The home page URL is not intercepted: the client returns null and the WebView loads it
		// itself.
		assertNull(client.shouldInterceptRequest(view, get(OverallSituationData.getHtmlUrl("home"))));
		// a manager made without the bridge has no wait dialog to show while its pages load
		com.tencent.smtt.sdk.WebView bare = new com.tencent.smtt.sdk.WebView(screen);
		new XHWebViewManage(screen, bare);
		android.webkit.WebView bareView = (android.webkit.WebView) bare.getView();
		shadowOf(bareView).getWebViewClient().onPageStarted(bareView, OverallSituationData.getHtmlUrl("home"), null);
		shadowOf(bareView).getWebViewClient().onPageFinished(bareView, OverallSituationData.getHtmlUrl("home"));
	}

	/**
	 * A GET request for the url that is not the main frame, with no redirect, no gesture and no
	 * headers.
	 */
	private static WebResourceRequest get(String url) {
		return new WebResourceRequest() {
			public Uri getUrl() {
				return Uri.parse(url);
			}

			public boolean isForMainFrame() {
				return false;
			}

			public boolean isRedirect() {
				return false;
			}

			public boolean hasGesture() {
				return false;
			}

			public String getMethod() {
				return "GET";
			}

			public Map<String, String> getRequestHeaders() {
				return new HashMap<String, String>();
			}
		};
	}

	private static byte[] read(WebResourceResponse response) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = response.getData()) {
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns 0 or -1.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		}
		return out.toByteArray();
	}
}
